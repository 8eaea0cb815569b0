/*
 * Immutable event; level and duration are both final and set once in the constructor.
 */
package com.daltarel.flashlight.event;

/**
 * To the service: blink at a level for a duration (ms); level 0 ends it.
 */
public class FlashPeriodEvent {
    public final int level;
    public final long duration;

    public FlashPeriodEvent(int level, long duration) {
        this.level = level;
        this.duration = duration;
    }
}
