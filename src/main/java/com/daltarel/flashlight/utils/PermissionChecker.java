/*
 * Checks a set of runtime permissions against the context given at construction.
 */
package com.daltarel.flashlight.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * True when any of the permissions is not granted.
     */
    public boolean hasDenied(String[] permissions) {
        // Stops at the first permission that is not granted; an empty array returns false.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
