/*
 * Static logging over android.util.Log. The log, d, debug and print methods write at debug level,
 * and warn and error at their own levels. All use the tag "business" unless a tag is given.
 */
package com.business.scene.utils;

import android.util.Log;

import com.ox.component.utils.DebugUtils;

/**
 * The scenes' log, under the tag "business" unless one is given.
 */
public class Logger {
    private static final String TAG = "business";
    /** A debuggable build: stack traces are printed too. */
    public static boolean DEBUG = DebugUtils.isDebug();
    /**
     * This and the next two flags are copied from DEBUG once, when the class loads; setting DEBUG
     * later leaves them unchanged.
     */
    public static boolean debug = DEBUG;
    public static boolean debugEnabled = DEBUG;
    public static boolean isDebug = DEBUG;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void print(String msg) {
        log(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
