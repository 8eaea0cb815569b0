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

}
