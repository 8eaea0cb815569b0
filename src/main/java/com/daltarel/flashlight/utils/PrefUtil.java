/*
 * Reads and writes ints in a named, app-private preferences file of the app context.
 */
package com.daltarel.flashlight.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ox.component.AppContext;

/**
 * A preferences file.
 */
public class PrefUtil {
    private final SharedPreferences prefs;

    private PrefUtil(String file) {
        prefs = AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call; wrappers for the same file see the same stored values.
     */
    public static PrefUtil getInstance(String file) {
        return new PrefUtil(file);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, and a following getInt already sees the new
        // value.
        prefs.edit().putInt(key, value).apply();
    }
}
