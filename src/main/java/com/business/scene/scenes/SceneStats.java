package com.business.scene.scenes;

/**
 * Both overloads file events under the "scene" category. The int overload also passes a numeric
 * value.
 */
public class SceneStats {
    public static void reportEvent(String action, String... args) {
        com.daltarel.statistics.EventTracker.track("scene", action, false, args);
    }

    public static void reportEvent(String action, int value, String... args) {
        com.daltarel.statistics.EventTracker.track("scene", action, false, value, args);
    }

    /**
     * A duration (ms) under the "scene" category, as the value of the event.
     */
    public static void reportDuration(String action, int duration, String... args) {
        reportEvent(action, duration, args);
    }

}
