/*
 * A builder: each getInstance or create call returns a fresh object, and its action list and
 * intent apply to it alone, while REGISTRATIONS is shared. register subscribes a listener to the
 * collected actions as system broadcasts on the application context, and stores it. send finds
 * every stored listener whose actions include the intent's action and posts its onReceive to the
 * main thread. A listener has at most one registration, and unregister removes it from both paths.
 */
package com.business.scene.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.ox.component.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands broadcasts to listeners: the system's through a receiver on the application context, the
 * app's own (send) on the main thread to the listeners registered for their action.
 */
public class BroadcastManager {
    /**
     * Keyed by listener and guarded by synchronizing on the map itself; an entry and its listener
     * stay here until unregister.
     */
    private static final Map<BroadcastListener, Registration> REGISTRATIONS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Belongs to this builder only; it is not shared with other instances.
     */
    private final List<String> actions = new ArrayList<>();
    private Intent intent;

    public static BroadcastManager getInstance() {
        return new BroadcastManager();
    }

    public static BroadcastManager create() {
        return new BroadcastManager();
    }

    public BroadcastManager addAction(String action) {
        actions.add(action);
        return this;
    }

    public BroadcastManager addActions(String... actions) {
        this.actions.addAll(Arrays.asList(actions));
        return this;
    }

    public void register(final BroadcastListener listener) {
        // Registering again replaces the earlier receiver and its actions instead of adding a
        // second one.
        unregister(listener);
        // Copies the actions, so later addAction calls on this builder don't change what send()
        // matches for this listener.
        Registration receiver = new Registration(listener, AppContext.getContext(), new ArrayList<>(actions));
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registered on the application context, so the receiver outlives any activity that set it
        // up until unregister is called.
        receiver.context.registerReceiver(receiver, filter);
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(listener, receiver);
        }
    }

    public BroadcastManager setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public void send() {
        // setIntent must come before send; with no intent, getAction below throws. The intent is
        // read once, so every posted runnable delivers the same one.
        final Intent sent = intent;
        // Targets are copied under the lock, so the map may change while their callbacks wait on
        // the main thread.
        List<BroadcastListener> targets = new ArrayList<>();
        synchronized (REGISTRATIONS) {
            for (Registration registration : REGISTRATIONS.values()) {
                // Matching is plain equality of action strings; categories, data and extras play
                // no part.
                if (registration.actions.contains(sent.getAction())) {
                    targets.add(registration.listener);
                }
            }
        }
        for (final BroadcastListener listener : targets) {
            // Each delivery is queued on the main looper, so even a send from the main thread
            // reaches listeners only after send returns.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(AppContext.getContext(), sent);
                }
            });
        }
    }

    public static void unregister(BroadcastListener listener) {
        Registration receiver;
        synchronized (REGISTRATIONS) {
            receiver = REGISTRATIONS.remove(listener);
        }
        // A listener that was never registered, or was already removed, is ignored.
        if (receiver != null) {
            receiver.context.unregisterReceiver(receiver);
        }
    }

    /**
     * A listener's receiver of system broadcasts, with the context it is registered on and the
     * actions that send() hands it.
     */
    private static class Registration extends BroadcastReceiver {
        final BroadcastListener listener;
        final Context context;
        final List<String> actions;

        Registration(BroadcastListener listener, Context context, List<String> actions) {
            this.listener = listener;
            this.context = context;
            this.actions = actions;
        }

        /**
         * A system broadcast goes straight to the listener, with the receiving context, on the
         * thread the receiver runs on.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onReceive(context, intent);
        }
    }
}
