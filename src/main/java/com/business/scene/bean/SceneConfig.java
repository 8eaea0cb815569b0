/*
 * Holds one lock scene's settings read from a JSON object: parse builds an instance and read fills
 * it, and subclasses reuse read through their own parse. Every key is optional and falls back to
 * off, zero, an empty list or an empty string, so a config of {} gives a disabled scene with no
 * limits.
 */
package com.business.scene.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A lock scene's config, one entry of the strategy's "configs".
 */
public class SceneConfig {
    private boolean enabled;
    private int reopenIntervalHours;
    private int initDelayMinutes;
    /**
     * Only ever appended to in read, so calling read twice on one instance adds the times a second
     * time.
     */
    private ArrayList<String> spareTimes = new ArrayList<>();
    private int showInterval;
    private int dailyLimit;
    private String placementId;
    private String adChannel;

    public static SceneConfig parse(JSONObject json) {
        SceneConfig config = new SceneConfig();
        config.read(json);
        return config;
    }

    /**
     * Keys: switch (1 on), reopen_interval_hours, init_delay_minutes, spare_times ("HHmm-HHmm"
     * each), show_interval (ms), daily_limit (0: none), placement_id, ad_channel.
     */
    protected void read(JSONObject json) {
        // Only the integer 1 turns the scene on; a missing key, 0 or any other number leaves it
        // off.
        enabled = json.optInt("switch", 0) == 1;
        reopenIntervalHours = json.optInt("reopen_interval_hours", 0);
        initDelayMinutes = json.optInt("init_delay_minutes", 0);
        JSONArray times = json.optJSONArray("spare_times");
        // A missing or non-array "spare_times" leaves the list empty instead of failing.
        for (int i = 0; times != null && i < times.length(); i++) {
            // Entries are kept as raw text; nothing here parses or checks the HHmm-HHmm form.
            spareTimes.add(times.optString(i));
        }
        showInterval = json.optInt("show_interval", 0);
        dailyLimit = json.optInt("daily_limit", 0);
        placementId = json.optString("placement_id", "");
        adChannel = json.optString("ad_channel", "");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getReopenIntervalHours() {
        return reopenIntervalHours;
    }

    public int getInitDelayMinutes() {
        return initDelayMinutes;
    }

    /**
     * Returns the field itself, so a caller who changes the list changes this config.
     */
    public ArrayList<String> getSpareTimes() {
        return spareTimes;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdChannel() {
        return adChannel;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{enabled=" + enabled + ", reopenIntervalHours=" + reopenIntervalHours
                + ", initDelayMinutes=" + initDelayMinutes + ", spareTimes=" + spareTimes + ", showInterval=" + showInterval
                + ", dailyLimit=" + dailyLimit + ", placementId=" + placementId + ", adChannel=" + adChannel + "}";
    }
}
