/*
 * Builds one analytics event per call from the application context, with the category, the action,
 * and all labels joined into one "labels" parameter, then sends it with or without a numeric
 * value. Arrays.toString turns labels "a", "b" into "[a, b]" and no labels into "[]".
 */
package com.daltarel.statistics;

import com.daltarel.analytics.Analytics;
import com.ox.component.AppContext;

import java.util.Arrays;

/**
 * Scene and ad events, handed on to the analytics with their labels.
 */
public class EventTracker {

    public static void track(String category, String action, boolean realtime, String... labels) {
        builder(category, action, labels).send();
    }

    public static void track(String category, String action, boolean realtime, int value, String... labels) {
        builder(category, action, labels).sendWithValue(value);
    }

    private static Analytics.Event.EventBuilder builder(String category, String action, String[] labels) {
        return new Analytics.Event.EventBuilder(AppContext.getContext(), category)
                .addParam("action", action)
                .addParam("labels", Arrays.toString(labels));
    }
}
