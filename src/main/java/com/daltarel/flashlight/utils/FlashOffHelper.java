/*
 * Records the light as off by clearing the flash-on flag held on the application object.
 */
package com.daltarel.flashlight.utils;

import android.content.Context;

import com.daltarel.flashlight.app.AppApplication;

public class FlashOffHelper {

    /**
     * The user has switched the light off.
     */
    public static void onFlashOff(Context context) {
        AppApplication.getInstance().setFlashOn(false);
    }
}
