/*
 * Reads and writes one private preferences file, "business_scene", on the application context. The
 * default's runtime type picks the typed getter, and the value's type picks the typed setter. A
 * key must be read with a default of the type it was stored with, or the typed getter throws
 * ClassCastException.
 */
package com.business.scene.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scenes' preferences; a value's type is that of the default given (Integer, Long, Boolean or
 * String).
 */
public class SpUtils {

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so a caller passing an activity still reaches the same
        // file.
        return context.getApplicationContext().getSharedPreferences("business_scene", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default, null included, is read as a String; a null default gives null for a
        // missing key, and a non-String default fails at the cast.
        return prefs.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Anything not Integer, Long or Boolean is cast to String; a null value passed to
            // putString removes the key.
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes to disk later, so a get right after put sees the
        // new value.
        editor.apply();
    }
}
