// Stand-in for the statistics SDK, an analytics service: it only logs each event.
package com.umeng.statistics;

import android.util.Log;

import java.util.Arrays;

public class StatisticsUtils {

    public static void statisics(String category, String action) {
        statisics(category, action, null);
    }

    public static void statisics(String category, String action, String[] labels) {
        Log.d("Statistics", category + " " + action + (labels == null ? "" : " " + Arrays.toString(labels)));
    }
}
