/*
 * Estimates the navigation bar's height as the display's real height minus the height the app may
 * use.
 */
package com.business.scene.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceUtils {

    /**
     * Whether a navigation bar takes part of the screen.
     */
    public static boolean hasNavigationBar(Activity activity) {
        return getNavigationBarHeight(activity) > 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // For example, a real height of 2340 and a usable height of 2210 give 130. The result is
        // clamped at 0, so it is never negative.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
