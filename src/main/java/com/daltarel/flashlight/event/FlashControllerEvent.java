/*
 * Immutable event built by FlashEvents.create; both fields are final and fixed at construction.
 */
package com.daltarel.flashlight.event;

/**
 * To the service: a new level when levelChanged, else a toggle of the light.
 */
public class FlashControllerEvent {
    public final boolean levelChanged;
    public final int level;

    public FlashControllerEvent(boolean levelChanged, int level) {
        this.levelChanged = levelChanged;
        this.level = level;
    }
}
