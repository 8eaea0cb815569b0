/*
 * Immutable event carrying one final on-or-off flag set at construction.
 */
package com.daltarel.flashlight.event;

/**
 * To the service: the steady light on, or off.
 */
public class FlashForceEvent {
    public final boolean on;

    public FlashForceEvent(boolean on) {
        this.on = on;
    }
}
