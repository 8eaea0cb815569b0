/*
 * Posts a state-request event on the default EventBus, so that any subscriber registered for it
 * can answer.
 */
package com.daltarel.flashlight.utils;

import com.daltarel.flashlight.event.FlashEvents;

import org.greenrobot.eventbus.EventBus;

public class FlashHelper {

    /**
     * Asks the service for the light's state, so every screen shows it.
     */
    public static void refresh() {
        EventBus.getDefault().post(FlashEvents.requestState());
    }
}
