/*
 * Builds a FlashDevice, the only way to create one from outside its package.
 */
package com.daltarel.flashlight.flash.device;

import android.content.Context;

public class FlashDeviceFactory {

    public static FlashDevice create(Context context) {
        return new FlashDevice(context);
    }
}
