/*
 * Fetches the strategy for all seven function ids from StrategySdk, saves the response as
 * "sdk_strategy_control_info" (the key BaseStrategyLoader reads locally) and then calls
 * LockHolder.reload. start reads the channel, function ids, entrance id and stats switch once,
 * fetches right away, then listens for time ticks; a tick fetches again after 10 minutes or when
 * the SDK version changes. stop removes the tick listener. A null context makes start return
 * without doing anything.
 */
package com.business.scene.scenes;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.business.scene.core.broadcast.BroadcastManager;
import com.business.scene.core.broadcast.BroadcastListener;
import com.business.scene.tasks.TaskExecutor;
import com.business.scene.common.ChannelProvider;
import com.business.scene.utils.Logger;
import com.business.scene.utils.SpUtils;
import com.business.scene.scenes.lock.holder.LockHolder;
import com.business.tools.StrategySdk;
import com.strategy.sdk.StrategyCfg;
import com.strategy.sdk.StrategyError;
import com.strategy.sdk.StrategyListener;

import org.json.JSONObject;

public class StrategyController {
    /**
     * Filled once by start and used by every later request, so changed preferences are picked up
     * only on the next start.
     */
    String channel;
    int chargeLockFunId;
    int screenLockFunId;
    int unlockFunId;
    int notificationFunId;
    int appSwitchFunId;
    int appExitFunId;
    int wifiFunId;
    int entranceId;
    boolean statisticsEnabled;

    /**
     * SDK version at the last fetch attempt; a different value on a tick forces a refetch.
     */
    private String cachedVersion;
    private TimeTickReceiver timeTickReceiver;
    private Context context;

    /**
     * Static, so shared by all instances; in a fresh process it is 0, so the first tick fetches
     * again even right after the fetch in start.
     */
    private static long lastRefreshTime = 0;


    public StrategyController(Context context) {
        this.context = context;
    }

    public void start() {
        if (context == null) {
            Logger.log("StrategyController", "StrategyController init failed.context can't be null");
            return;
        }

        cachedVersion = StrategySdk.getVersion();
        channel = ChannelProvider.getInstance().getChannel(context);

        // With nothing stored the ids are 10, 8, 3, 16, 5, 6 and 4.
        chargeLockFunId = (int) SpUtils.get(context, "sp_key_fun_id_charge_lock", 10);
        screenLockFunId = (int) SpUtils.get(context, "sp_key_fun_id_screen_lock", 8);
        unlockFunId = (int) SpUtils.get(context, "sp_key_fun_id_unlock", 3);
        notificationFunId = (int) SpUtils.get(context, "sp_key_fun_id_notification", 16);
        appSwitchFunId = (int) SpUtils.get(context, "sp_key_fun_id_app_switch", 5);
        appExitFunId = (int) SpUtils.get(context, "sp_key_fun_id_app_exit", 6);
        wifiFunId = (int) SpUtils.get(context, "sp_key_fun_id_wifi", 4);
        entranceId = (int) SpUtils.get(context, "sp_key_strategy_entrace_id", 1);
        statisticsEnabled = (boolean) SpUtils.get(context, "sp_key_strategy_statistic_switch", true);
        // Fetched before the tick listener exists, so the first request does not wait for a tick.
        fetchStrategy(context);

        timeTickReceiver = new TimeTickReceiver();
        // Android sends this once a minute, so the refresh check below runs about every minute.
        BroadcastManager.getInstance().addActions(Intent.ACTION_TIME_TICK).register(timeTickReceiver);
    }

    private void fetchStrategy(Context context) {
        long currentTime = System.currentTimeMillis();
        long initializedTime = (long) SpUtils.get(context, "sdk_initialized_time", 0L);
        // Skipped while the SDK has no version yet and was initialized less than 15 s ago
        if (!TextUtils.isEmpty(StrategySdk.getVersion()) || (currentTime - initializedTime > 15000L)) {
            // When the gate skips, the calling tick has already moved lastRefreshTime, so the next
            // try waits another 10 minutes or for a version change.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    StrategySdk.requestStrategy(new StrategyCfg(channel, new StrategyListener() {
                        @Override
                        public void onStrategySuccess(JSONObject response) {
                            if (response != null) {
                                Logger.log("StrategyController", "onStrategySuccess: " + response.toString());
                                // Replaces the previous response; reload is called only after it
                                // is saved.
                                SpUtils.put(context, "sdk_strategy_control_info", response.toString());
                                LockHolder.reload(context);
                            }
                        }

                        @Override
                        public void onStrategyError(StrategyError error) {
                            // Only logged; the next try comes from a later tick.
                            Logger.log("StrategyController", "onStrategyError: " + error.getErrorMessage());
                        }
                    }).setEntranceId(entranceId)
                            .setFunIds(chargeLockFunId, screenLockFunId, unlockFunId, notificationFunId, appSwitchFunId, appExitFunId, wifiFunId)
                            .setOpenedStats(statisticsEnabled));
                }
            });
        }
    }

    public void stop() {
        BroadcastManager.unregister(timeTickReceiver);
    }

    class TimeTickReceiver implements BroadcastListener {

        @Override
        public void onReceive(Context context, Intent intent) {
            String newVersion = StrategySdk.getVersion();
            // 600000 ms is 10 minutes. Example: with the same version, a tick 9 minutes after the
            // last refresh does nothing, one 11 minutes after fetches.
            if (System.currentTimeMillis() - lastRefreshTime > 600000L ||
                    !newVersion.equals(cachedVersion)) {
                // Both are updated before fetching, so later ticks compare against this attempt
                // even if it is skipped or fails.
                cachedVersion = newVersion;
                lastRefreshTime = System.currentTimeMillis();
                fetchStrategy(context);
            }
        }
    }
}
