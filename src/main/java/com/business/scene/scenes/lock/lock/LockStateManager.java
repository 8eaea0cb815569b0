/*
 * A lazily created singleton holding the battery level as a percent and the last status, kept
 * current by a receiver for ACTION_BATTERY_CHANGED. Registering returns the last sticky intent,
 * which seeds the state at once, so getLevel and getStatus are usable before any new broadcast.
 * Listeners hear only changes of level; a status change at the same level notifies nobody.
 */
package com.business.scene.scenes.lock.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The battery's level (percent) and status, kept from its broadcasts.
 */
public class LockStateManager {
    private static LockStateManager instance;
    private final List<BatteryLevelListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Stays 0 until the first battery intent is read.
     */
    private int level;
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

    private LockStateManager(Context context) {
        Intent sticky = context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(intent);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Null when no battery broadcast exists yet; level then stays 0 and status unknown.
        if (sticky != null) {
            update(sticky);
        }
    }

    public static synchronized LockStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockStateManager(context);
        }
        return instance;
    }

    private void update(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales to a percent with integer division: level 45 of scale 50 gives 90. A missing or
        // non-positive scale counts as 100.
        int newLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
        // A missing status keeps the previous one.
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, status);
        // The seed runs in the constructor, before any listener can exist; listeners added later
        // are not told the current level and must read getLevel.
        if (newLevel != level) {
            level = newLevel;
            for (BatteryLevelListener listener : listeners) {
                listener.onLevelChanged(level);
            }
        }
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public void addListener(BatteryLevelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BatteryLevelListener listener) {
        listeners.remove(listener);
    }

    public interface BatteryLevelListener {
        void onLevelChanged(int level);
    }
}
