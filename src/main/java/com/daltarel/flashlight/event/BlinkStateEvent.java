/*
 * Immutable value built by FlashEvents.createPeriodEvent; both fields are final and set once in
 * the constructor.
 */
package com.daltarel.flashlight.event;

/**
 * From the service: a timed blinking has ended (finished) after count periods.
 */
public class BlinkStateEvent {
    public final boolean finished;
    public final int count;

    public BlinkStateEvent(boolean finished, int count) {
        this.finished = finished;
        this.count = count;
    }
}
