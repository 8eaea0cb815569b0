/*
 * Turns the presenter's state into FlashStateEvent snapshots and posts them on the default
 * EventBus. Posting happens only between start and stop unless the caller forces it. The context
 * argument is not stored.
 */
package com.daltarel.flashlight.flash.presenter.notify;

import android.content.Context;

import com.daltarel.flashlight.event.FlashStateEvent;
import com.daltarel.flashlight.flash.presenter.FlashContract;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the light's state on EventBus as a FlashStateEvent, between start and stop.
 */
public class FlashStateNotifier {
    private boolean started;

    public FlashStateNotifier(Context context) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void dispatchState(FlashContract.FlashState state) {
        // Never forced, so states reported before start or after stop are dropped.
        sendStateEvent(new FlashStateEvent(state), false);
    }

    /**
     * Forced, the event goes out even before start or after stop.
     */
    public void sendStateEvent(FlashStateEvent event, boolean force) {
        if (started || force) {
            EventBus.getDefault().post(event);
        }
    }
}
