/*
 * Reads the charge lock's settings with exactly the keys and defaults of SceneConfig.read, adding
 * no fields of its own.
 */
package com.business.scene.bean;

import org.json.JSONObject;

/**
 * The charge lock's config: the keys of a scene config.
 */
public class ChargeLockConfig extends SceneConfig {

    public static ChargeLockConfig parse(JSONObject json) {
        ChargeLockConfig config = new ChargeLockConfig();
        config.read(json);
        return config;
    }
}
