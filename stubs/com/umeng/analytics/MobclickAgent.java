// Stand-in for the MobclickAgent analytics SDK, an analytics service: each call is logged under
// the tag "MobclickAgent" instead of being reported.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    /**
     * No page duration is timed, unlike Umeng.
     */
    public static void onPageStart(String viewName) {
        Log.i(TAG, "page start " + viewName);
    }

    public static void onPageEnd(String viewName) {
        Log.i(TAG, "page end " + viewName);
    }

    /**
     * Umeng's version turns on the SDK's own debug output; this one changes nothing.
     */
    public static void setDebugMode(boolean enable) {
        Log.i(TAG, "debug mode " + enable);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        Log.i(TAG, "event " + eventId + " " + params + " " + value);
    }

    public static void onEvent(Context context, List list, int value, String label) {
        Log.i(TAG, "event " + list + " " + value + " " + label);
    }
}
