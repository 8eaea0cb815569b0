/*
 * Reports whether the running app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo;
 * it is false while AppContext holds no context yet.
 */
package com.ox.component.utils;

import android.content.pm.ApplicationInfo;

import com.ox.component.AppContext;

public class DebugUtils {

    /**
     * Whether the app is a debuggable build.
     */
    public static boolean isDebug() {
        return AppContext.getContext() != null
                && (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
