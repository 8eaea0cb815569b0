/*
 * Runs a notification scene that loads a strategy for its function id and reports open and close
 * events through SceneStats. The constructor registers a receiver for the system minute tick. On
 * each tick the receiver re-reads the id from shared preferences and calls start() again, so
 * start() keeps running until stop() removes the receiver. applyConfig hands a config to
 * NotificationHelper only when its id matches the current function id.
 */
package com.business.scene.scenes.notification;

import android.content.Context;
import android.content.Intent;

import com.bmb.logger.BusLogger;
import com.business.scene.core.broadcast.BroadcastListener;
import com.business.scene.core.broadcast.BroadcastManager;
import com.business.scene.scenes.BaseStrategyLoader;
import com.business.scene.scenes.SceneStats;
import com.business.scene.utils.Logger;
import com.business.scene.utils.SpUtils;

public class NotificationScene extends BaseStrategyLoader {
    private Context context;
    private int funId;
    private TimeTickReceiver receiver;

    public NotificationScene(Context context, int funId) {
        this.context = context;
        this.funId = funId;

        receiver = new TimeTickReceiver();
        BroadcastManager.getInstance().addAction(Intent.ACTION_TIME_TICK).register(receiver);
    }

    @Override
    public void start() {
        super.start();
        BusLogger.bsLog("notifySceneImpl = " + funId);
        loadStrategy(context, funId);
        SceneStats.reportEvent("notify", new String[]{"action", "open"});
    }

    @Override
    public void applyConfig(String config, int id) {
        BusLogger.bsLog("notify_config = " + config);
        // An id of 0 is never applied, even when funId is itself 0, so a config must carry the
        // non-zero id this scene currently holds.
        if (id != 0 && funId == id) {
            NotificationHelper.handleConfig(context, config);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (receiver != null) {
            BroadcastManager.unregister(receiver);
        }
        SceneStats.reportEvent("notify", new String[]{"action", "close"});
    }

    // Re-reads the configured function id and restarts the scene every minute
    class TimeTickReceiver implements BroadcastListener {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    BusLogger.bsLog("---------time tick-------------");
                    // The stored value defaults to 16 when absent. A stored value that is not an
                    // Integer makes the cast throw; the catch below swallows it and funId keeps
                    // its earlier value.
                    funId = (Integer) SpUtils.get(ctx, "sp_key_fun_id_notification", 16);
                    if (funId == 0) {
                        funId = 16;
                    }
                    // Every tick therefore reports another "open" event as well as reloading the
                    // strategy.
                    start();
                }
            } catch (Exception e) {
                if (Logger.debugEnabled) e.printStackTrace();
            }
        }
    }
}
