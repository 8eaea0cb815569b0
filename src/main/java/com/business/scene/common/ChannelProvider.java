/*
 * One shared instance answers the host app's questions. It gives the channel stored in the scenes'
 * preferences, three fixed colours, and three hooks that are all null here, so callers must handle
 * a missing listener, reporter or pool. The two switch updaters write the preference that
 * LockCounter's needChargeLockAd and needScreenLockAd read. They then send an in-app broadcast
 * through BroadcastManager, which only listeners registered for that action hear.
 */
package com.business.scene.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.business.scene.core.broadcast.BroadcastManager;
import com.business.scene.scenes.AdStatsReporter;
import com.business.scene.utils.SpUtils;
import com.business.tools.ad.thirdparty.AdPool;

/**
 * What the app that hosts the scenes provides: its channel, its colours, and the hooks it may
 * give (a lock listener, an ad stats reporter, a pool of third-party ads); this app gives none.
 */
public class ChannelProvider {
    private static final ChannelProvider INSTANCE = new ChannelProvider();

    public static ChannelProvider getInstance() {
        return INSTANCE;
    }

    public String getChannel(Context context) {
        // Falls back to "default" when no channel has been stored.
        return (String) SpUtils.get(context, "sp_key_channel", "default");
    }

    public int getPrimaryColor() {
        return Color.parseColor("#FFC52A");
    }

    public int getSecondaryColor() {
        return Color.parseColor("#525962");
    }

    public int getAccentColor() {
        return Color.WHITE;
    }

    /**
     * Always null here, so callers must check before telling a listener of a lock or unlock.
     */
    public LockListener getLockListener() {
        return null;
    }

    public AdStatsReporter getAdStatsReporter() {
        return null;
    }

    public AdPool getAdPool() {
        return null;
    }

    /**
     * Stores the charge lock's switch and tells the business service.
     */
    public void updateChargeLockSwitch(Context context, boolean on) {
        SpUtils.put(context, "sp_key_switch_charge_lock", on);
        // The switch is stored before the broadcast is sent, and apply updates the in-memory value
        // at once, so a listener reading it on receipt sees the new value.
        BroadcastManager.getInstance().setIntent(new Intent("com.business.scene.ACTION_UPDATE_CHARGE_LOCK")).send();
    }

    public void updateScreenLockSwitch(Context context, boolean on) {
        SpUtils.put(context, "sp_key_switch_screen_lock", on);
        BroadcastManager.getInstance().setIntent(new Intent("com.business.scene.ACTION_UPDATE_SCREEN_LOCK")).send();
    }

    public interface LockListener {
        void onLocked(int type);

        void onUnLocked(int type, boolean adClicked);
    }
}
