package com.daltarel.flashlight.event;

/**
 * To the service: the light off and its level cleared.
 */
public class FlashForceStopEvent {
}
