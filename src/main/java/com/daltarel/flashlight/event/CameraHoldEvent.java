/*
 * Immutable event with one final flag, set once in the constructor.
 */
package com.daltarel.flashlight.event;

/**
 * To the service: another user holds the camera (hold), or has let it go.
 */
public class CameraHoldEvent {
    public final boolean hold;

    public CameraHoldEvent(boolean hold) {
        this.hold = hold;
    }
}
