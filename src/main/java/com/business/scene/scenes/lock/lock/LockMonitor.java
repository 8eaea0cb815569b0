/*
 * A lazily created singleton that registers one receiver for power connected and disconnected on
 * the application context. It passes each event to its listeners as a boolean. The receiver stays
 * registered for the life of the process; callers only add and remove listeners.
 */
package com.business.scene.scenes.lock.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when power is connected or disconnected.
 */
public class LockMonitor {
    private static LockMonitor instance;
    /**
     * Copy-on-write, so a listener can add or remove listeners from inside its callback without
     * breaking the loop over them.
     */
    private final List<LockStateListener> listeners = new CopyOnWriteArrayList<>();

    private LockMonitor(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Uses the application context, so the receiver holds no reference to the caller's
        // activity.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter allows only two actions, so false always means power was
                // disconnected.
                boolean connected = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
                for (LockStateListener listener : listeners) {
                    listener.onChargeStateChanged(connected);
                }
            }
        }, filter);
    }

    /**
     * Only the first call's context is used; later calls ignore theirs.
     */
    public static synchronized LockMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new LockMonitor(context);
        }
        return instance;
    }

    public void addListener(LockStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LockStateListener listener) {
        listeners.remove(listener);
    }

    public interface LockStateListener {
        void onChargeStateChanged(boolean isConnected);
    }
}
