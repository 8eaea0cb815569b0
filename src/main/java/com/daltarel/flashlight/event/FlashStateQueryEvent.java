package com.daltarel.flashlight.event;

/**
 * To the service: post the light's state as a FlashStateEvent.
 */
public class FlashStateQueryEvent {
}
