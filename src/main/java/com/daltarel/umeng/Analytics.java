/*
 * Forwards the app's events to com.daltarel.analytics with the context held by AppContext, so
 * AppContext.init must have run first. onEvent and logEvent send the same event; dialog events go
 * under the category "dialog" with the action as a parameter.
 */
package com.daltarel.umeng;

import com.ox.component.AppContext;

/**
 * The app's custom events, handed on to com.daltarel.analytics.
 */
public class Analytics {

    public static void onEvent(String eventId) {
        com.daltarel.analytics.Analytics.Event.onEvent(AppContext.getContext(), eventId);
    }

    public static void logEvent(String eventId) {
        onEvent(eventId);
    }

    /**
     * An event of the options dialog.
     */
    public static void logDialogEvent(String action) {
        new com.daltarel.analytics.Analytics.Event.EventBuilder(AppContext.getContext(), "dialog").addParam("action", action).send();
    }
}
