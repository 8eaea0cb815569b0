/*
 * Singleton over the private preferences file flash_settings. Each getter reads one boolean key
 * with its default, and each setter writes that key with apply, which updates the in-memory values
 * at once and saves to disk in the background. The preferences are looked up through AppContext on
 * every call, so AppContext must be initialized before any method here is used.
 */
package com.daltarel.flashlight.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ox.component.AppContext;

/**
 * The flashlight's settings, kept in preferences.
 */
public class FlashSettings {
    private static final FlashSettings INSTANCE = new FlashSettings();

    public static FlashSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("flash_settings", Context.MODE_PRIVATE);
    }

    /** The toolbar notification of the service. */
    public boolean isNotificationEnabled() {
        // Defaults to true, so the notification is on until the user turns it off.
        return prefs().getBoolean("notification", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean("notification", enabled).apply();
    }

    /** The light goes on when the app opens. */
    public boolean isAutoOpenEnabled() {
        // Defaults to true, so a fresh install lights up on opening.
        return prefs().getBoolean("auto_open", true);
    }

    public void setAutoOpenEnabled(boolean enabled) {
        prefs().edit().putBoolean("auto_open", enabled).apply();
    }

    /** Bought freedom from ads: nothing here sells it, so it stays false. */
    public boolean isAdFree() {
        return prefs().getBoolean("ad_free", false);
    }

    /**
     * Reads false until setStarShown(true) has been stored.
     */
    public boolean isStarShown() {
        return prefs().getBoolean("star_shown", false);
    }

    public void setStarShown(boolean shown) {
        prefs().edit().putBoolean("star_shown", shown).apply();
    }

    /** The options dialog of the first run. */
    public boolean shouldShowCallFlashDialog() {
        // Defaults to true, so the dialog shows until setShowCallFlashDialog(false) is stored.
        return prefs().getBoolean("call_flash_dialog", true);
    }

    public void setShowCallFlashDialog(boolean show) {
        prefs().edit().putBoolean("call_flash_dialog", show).apply();
    }

    /**
     * Only writes the paused key; nothing in this class reads it back.
     */
    public void setPaused(boolean paused) {
        prefs().edit().putBoolean("paused", paused).apply();
    }
}
