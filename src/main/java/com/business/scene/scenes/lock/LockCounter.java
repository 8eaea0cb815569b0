/*
 * Static helpers over the scenes' preferences for the lock pages, where type 1 is the charge lock
 * and 2 the screen lock. Each show stores its time and increments a per-type counter whose key
 * carries today's date. Counts therefore start again at zero when the date changes, and the
 * daily-limit checks read that counter. The ad-need checks read the switch keys ChannelProvider
 * writes, defaulting to on.
 */
package com.business.scene.scenes.lock;

import android.content.Context;

import com.business.scene.bean.ChargeLockConfig;
import com.business.scene.utils.SpUtils;
import com.business.scene.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock pages' counts and ad choices: type 1 is the charge lock, type 2 the screen lock.
 * Shows are counted per day in the scenes' preferences.
 */
public class LockCounter {
    /**
     * Held in memory only, so these values return to 1 whenever the process starts.
     */
    private static int adStyle = 1;
    private static int chargeLockAdChannel = 1;
    private static int screenLockAdChannel = 1;

    private static String todayKey(int type) {
        // Gives "lock_count_" plus the type, "_", and the local date as yyyyMMdd. Locale.US keeps
        // the digits ASCII in any device language, and keys for past days are never removed here.
        return "lock_count_" + type + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Records a shown lock page: its time (read by the lock scene's show interval) and today's
     * count.
     */
    public static void recordLockShown(Context context, int type) {
        // Type 1 writes charge_lock_time; any other type writes screen_lock_show_time.
        SpUtils.put(context, type == 1 ? "charge_lock_time" : "screen_lock_show_time", System.currentTimeMillis());
        // The first show of a day reads the default 0 and stores 1.
        SpUtils.put(context, todayKey(type), (int) SpUtils.get(context, todayKey(type), 0) + 1);
    }

    private static boolean isOverDailyLimit(Context context, int type, int limit) {
        // A limit of 0 or below means no limit. With a limit of 3 and a stored count of 3, the
        // page counts as over its limit.
        return limit > 0 && (int) SpUtils.get(context, todayKey(type), 0) >= limit;
    }

    public static boolean isChargeLockOverDailyLimit(Context context, int limit) {
        return isOverDailyLimit(context, 1, limit);
    }

    public static boolean isScreenLockOverDailyLimit(Context context, int limit) {
        return isOverDailyLimit(context, 2, limit);
    }

    /** An ad is preloaded while the lock is switched on. */
    public static boolean needChargeLockAd(Context context) {
        // A switch that was never stored counts as on.
        return (boolean) SpUtils.get(context, "sp_key_switch_charge_lock", true);
    }

    public static boolean needScreenLockAd(Context context) {
        return (boolean) SpUtils.get(context, "sp_key_switch_screen_lock", true);
    }

    /**
     * The charge lock shows an ad when it has a config and a placement id is stored.
     */
    public static boolean shouldShowAd(Context context, ChargeLockConfig config) {
        // The config's own fields are not read: only its presence and a stored placement id that
        // is not blank, since StringUtils.isEmpty treats whitespace as empty.
        return config != null && !StringUtils.isEmpty((String) SpUtils.get(context, "sp_key_placement_id_charge_lock", ""));
    }

    /**
     * What the lock page's time view shows: 1 the time, 2 the date, 3 both (the default).
     */
    public static int getDisplayOption(Context context, int type) {
        // Uses a per-type key, such as sp_key_display_option_1 for the charge lock; the values are
        // the bits DateTimeView.setDisplayOption reads.
        return (int) SpUtils.get(context, "sp_key_display_option_" + type, 3);
    }

    /** The kind of the last ad shown on a lock page. */
    public static void saveAdType(Context context, int type) {
        SpUtils.put(context, "lock_ad_type", type);
    }

    public static int getAdStyle() {
        return adStyle;
    }

    public static void setAdStyle(int style) {
        adStyle = style;
    }

    public static void setChargeLockAdChannel(int channel) {
        chargeLockAdChannel = channel;
    }

    public static void setScreenLockAdChannel(int channel) {
        screenLockAdChannel = channel;
    }
}
