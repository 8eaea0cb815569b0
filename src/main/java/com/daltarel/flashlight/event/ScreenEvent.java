/*
 * Immutable event with a single final flag, built by FlashEvents.createScreenEvent.
 */
package com.daltarel.flashlight.event;

/**
 * From the service: the screen went on or off.
 */
public class ScreenEvent {
    public final boolean on;

    public ScreenEvent(boolean on) {
        this.on = on;
    }
}
