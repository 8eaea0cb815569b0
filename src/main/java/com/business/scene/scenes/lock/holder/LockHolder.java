/*
 * Keeps, in the scenes' preferences, the package name of the app that holds the lock-page role.
 * init writes this app's package only while the key is empty, so whoever wrote first keeps the
 * role. isHolder compares the stored name with this app's package.
 */
package com.business.scene.scenes.lock.holder;

import android.content.Context;

import com.business.scene.utils.SpUtils;

/**
 * Which app on the phone shows the lock pages: the one that first took the role, this app unless
 * another one already holds it.
 */
public class LockHolder {
    private static final String KEY = "sp_key_lock_holder";

    public static void init(Context context) {
        if (((String) SpUtils.get(context, KEY, "")).isEmpty()) {
            SpUtils.put(context, KEY, context.getPackageName());
        }
    }

    /**
     * After a new strategy: takes the role again if nobody holds it.
     */
    public static void reload(Context context) {
        // Behaves exactly like init: an existing holder is never replaced.
        init(context);
    }

    public static boolean isHolder(Context context) {
        // Before any init the stored value is empty, so this returns false.
        return context.getPackageName().equals(SpUtils.get(context, KEY, ""));
    }
}
