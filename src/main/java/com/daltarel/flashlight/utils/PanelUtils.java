/*
 * Collapses the notification panel by broadcasting the system close-dialogs intent from the app
 * context.
 */
package com.daltarel.flashlight.utils;

import android.content.Intent;

import com.ox.component.AppContext;

public class PanelUtils {

    /**
     * Closes the notification panel.
     */
    public static void collapsePanel() {
        AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
