/*
 * Stores the call screen's on/off switch, the chosen style and the list of unzipped style packages
 * in the preferences file "incall". Every accessor fetches the preferences anew and every write
 * uses apply, so values can be read at once and reach disk in the background. Without a saved
 * choice, the style is the built-in neon package.
 */
package com.daltarel.incall;

import android.content.Context;
import android.content.SharedPreferences;

import com.ox.component.AppContext;

/**
 * The incoming-call screen's settings, kept in preferences. The selected style is one value:
 * the preview saves it with setSelectedKey and the call screen reads it with getPluginName.
 */
public class InCallSettings {
    private static final String KEY_ENABLED = "incall_enabled";
    private static final String KEY_SELECTED = "incall_selected_key";
    private static final String KEY_SELECTED_NAME = "incall_selected_name";
    /**
     * Packages each followed by '#', e.g. "a#b#"; the value is empty when there are none.
     */
    private static final String KEY_LOADED = "incall_loaded_packages";
    private static final String KEY_STORE_URL = "store_url";
    private static final String DEFAULT_PLUGIN = "com.daltarel.flashlight.plugins.neon";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("incall", Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static String getSelectedKey() {
        return prefs().getString(KEY_SELECTED, DEFAULT_PLUGIN);
    }

    public static void setSelectedKey(String key) {
        prefs().edit().putString(KEY_SELECTED, key).apply();
    }

    public static void setSelectedName(String name) {
        prefs().edit().putString(KEY_SELECTED_NAME, name).apply();
    }

    public static String getPluginName() {
        return getSelectedKey();
    }

    /**
     * The address of the store's JSON: the setting, else the resource incall_store_url.
     */
    public static String getStoreUrl() {
        return prefs().getString(KEY_STORE_URL, AppContext.getContext().getString(R.string.incall_store_url));
    }

    /**
     * The unzipped plugins' packages, '#'-joined.
     */
    public static String getLoadedPackages() {
        return prefs().getString(KEY_LOADED, "");
    }

    public static void addLoadedPackage(String pkg) {
        // Wrapping both sides in '#' matches whole names only: with "ab#" stored, "#ab##" doesn't
        // contain "#a#", so a is added, giving "ab#a#"; a package that is already present is not
        // added twice.
        if (!("#" + getLoadedPackages() + "#").contains("#" + pkg + "#")) {
            prefs().edit().putString(KEY_LOADED, getLoadedPackages() + pkg + "#").apply();
        }
    }

    public static void removeLoadedPackage(String pkg) {
        // The leading '#' gives the first entry a delimiter on both sides, and substring(1)
        // removes it again: removing a from "a#b#" gives "#a#b#", then "#b#", then "b#". A package
        // that is absent leaves the string unchanged.
        prefs().edit().putString(KEY_LOADED, ("#" + getLoadedPackages()).replace("#" + pkg + "#", "#").substring(1)).apply();
    }
}
