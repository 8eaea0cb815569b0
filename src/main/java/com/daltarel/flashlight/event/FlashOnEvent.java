package com.daltarel.flashlight.event;

/**
 * From the service: the notification is turning the light on.
 */
public class FlashOnEvent {
}
