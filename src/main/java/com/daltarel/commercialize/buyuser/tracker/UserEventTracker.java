/*
 * Sends an analytics event under the given category, with the action as a parameter and the
 * application context from AppContext; the second overload also attaches an integer value.
 */
package com.daltarel.commercialize.buyuser.tracker;

import com.daltarel.analytics.Analytics;
import com.ox.component.AppContext;

/**
 * The user's actions, handed on to the analytics.
 */
public class UserEventTracker {

    public static void track(String category, String action) {
        new Analytics.Event.EventBuilder(AppContext.getContext(), category).addParam("action", action).send();
    }

    public static void track(String category, String action, int value) {
        new Analytics.Event.EventBuilder(AppContext.getContext(), category).addParam("action", action).sendWithValue(value);
    }
}
