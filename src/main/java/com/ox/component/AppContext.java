/*
 * Keeps the process-wide application context in a static field; init must run first, and before
 * that get and getContext both return null.
 */
package com.ox.component;

import android.content.Context;

/**
 * Holds the application context; the Application class sets it when the app starts.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
