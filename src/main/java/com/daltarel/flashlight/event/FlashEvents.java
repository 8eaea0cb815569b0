/*
 * Static factories for the flashlight events, one per kind, so callers never call the constructors
 * directly. Each call returns a new instance, even for the state query, which has no fields.
 */
package com.daltarel.flashlight.event;

public class FlashEvents {

    public static FlashControllerEvent create(boolean levelChanged, int level) {
        return new FlashControllerEvent(levelChanged, level);
    }

    public static FlashStateQueryEvent requestState() {
        return new FlashStateQueryEvent();
    }

    public static BlinkStateEvent createPeriodEvent(boolean finished, int count) {
        return new BlinkStateEvent(finished, count);
    }

    public static ScreenEvent createScreenEvent(boolean on) {
        return new ScreenEvent(on);
    }

    public static FlashOnEvent createFlashOnEvent() {
        return new FlashOnEvent();
    }
}
