/*
 * Tells whether a service of this app is running by scanning the system's running-service list.
 */
package com.daltarel.flashlight.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceRunningUtils {

    /**
     * Whether a service of this app whose class is called name runs.
     */
    public static boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getPackageName().equals(context.getPackageName())
                    && info.service.getClassName().endsWith("." + name)) {
                return true;
            }
        }
        return false;
    }
}
