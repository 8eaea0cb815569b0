/*
 * Runs the scene features while this component lives: onInit registers one listener for seven
 * update actions, records the first start time, starts the lock scene when any lock switch is on
 * and the notification scene when its switch is on, then starts the strategy controller that
 * fetches configs. onDestroy stops whatever was started and unregisters the listener. While
 * running, a charge- or screen-lock update action re-reads the three lock switches and creates or
 * drops the lock scene to match.
 */
package com.business.scene;

import android.content.Context;
import android.content.Intent;

import com.business.scene.core.broadcast.BroadcastManager;
import com.business.scene.core.broadcast.BroadcastListener;
import com.business.scene.common.CustomService;
import com.business.scene.utils.SpUtils;
import com.business.scene.utils.Logger;
import com.business.scene.scenes.Strategy;
import com.business.scene.scenes.StrategyController;
import com.business.scene.scenes.lock.LockScene;
import com.business.scene.scenes.notification.NotificationScene;

public class BusinessService extends CustomService {
    private Strategy chargeStrategy;
    private Strategy screenStrategy;
    /**
     * Held only through the Strategy interface; created on init when its switch is on.
     */
    private Strategy notificationScene;
    private Strategy lockScene;
    private StrategyController strategyController;
    private BusinessBroadcastReceiver broadcastReceiver;

    @Override
    protected void handleCommand(Intent intent) {
    }

    @Override
    protected void onInit(Intent intent) {
        // Kept in a field so onDestroy can unregister this same instance.
        broadcastReceiver = new BusinessBroadcastReceiver();
        // One registration covers all seven actions; each of them reaches
        // BusinessBroadcastReceiver.onReceive.
        BroadcastManager.getInstance().addActions(
                "com.business.scene.ACTION_UPDATE_CHARGE_LOCK",
                "com.business.scene.ACTION_UPDATE_SCREEN_LOCK",
                "com.business.scene.ACTION_UPDATE_UNLOCK_FULL",
                "com.business.scene.ACTION_UPDATE_NOTIFICATION",
                "com.business.scene.ACTION_UPDATE_APP_EXIT",
                "com.business.scene.ACTION_UPDATE_APP_SWITCH",
                "com.business.scene.ACTION_UPDATE_WIFI"
        ).register(broadcastReceiver);

        // The scenes' start time, kept from the first start: the strategy's 15 s and the lock
        // configs' init_delay_minutes count from it.
        if ((long) SpUtils.get(getApplicationContext(), "sdk_initialized_time", 0L) == 0L) {
            SpUtils.put(getApplicationContext(), "sdk_initialized_time", System.currentTimeMillis());
        }

        // Each switch defaults to true, so with nothing stored the lock scene is started.
        if ((boolean) SpUtils.get(getApplicationContext(), "sp_key_switch_charge_lock", true) ||
                (boolean) SpUtils.get(getApplicationContext(), "sp_key_switch_screen_lock", true) ||
                (boolean) SpUtils.get(getApplicationContext(), "sp_key_switch_unlock", true)) {
            lockScene = new LockScene(getApplicationContext());
            lockScene.start();
        }

        if ((boolean) SpUtils.get(getApplicationContext(), "sp_key_switch_notification", true)) {
            // When the field is already set, the existing scene is started again instead of being
            // replaced.
            if (notificationScene == null) {
                // A stored 0 is treated like a missing value: both end up as function id 16.
                int funId = (int) SpUtils.get(getApplicationContext(), "sp_key_fun_id_notification", 16);
                if (funId == 0) {
                    funId = 16;
                }
                notificationScene = new NotificationScene(getApplicationContext(), funId);
            }
            notificationScene.start();
        }

        // Started after both scenes on every init, whatever the switches say.
        strategyController = new StrategyController(getApplicationContext());
        strategyController.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each scene is stopped only if it reports running, and the reference is then dropped.
        if (chargeStrategy != null) {
            if (chargeStrategy.isRunning()) {
                chargeStrategy.stop();
            }
            chargeStrategy = null;
        }

        if (screenStrategy != null) {
            if (screenStrategy.isRunning()) {
                screenStrategy.stop();
            }
            screenStrategy = null;
        }

        if (notificationScene != null) {
            if (notificationScene.isRunning()) {
                notificationScene.stop();
            }
            notificationScene = null;
        }

        // The lock scene is stopped whenever it exists, without an isRunning check.
        if (lockScene != null) {
            lockScene.stop();
        }

        if (strategyController != null) {
            strategyController.stop();
            strategyController = null;
        }
        // Removes the listener registered in onInit, so no further lock updates arrive.
        BroadcastManager.unregister(broadcastReceiver);
    }

    /**
     * Inner (non-static) so it can read and replace the service's lockScene field.
     */
    class BusinessBroadcastReceiver implements BroadcastListener {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("BusinessService", intent.getAction());
            switch (intent.getAction()) {
                case "com.business.scene.ACTION_UPDATE_CHARGE_LOCK":
                case "com.business.scene.ACTION_UPDATE_SCREEN_LOCK":
                    // The lock scene is created when any of the three lock switches is on, and it
                    // is stopped and dropped only when all three are off, as in onInit.
                    boolean charge = (boolean) SpUtils.get(context, "sp_key_switch_charge_lock", true);
                    boolean screen = (boolean) SpUtils.get(context, "sp_key_switch_screen_lock", true);
                    boolean unlock = (boolean) SpUtils.get(context, "sp_key_switch_unlock", true);
                    // Example: no lock scene, charge and unlock off, screen on: one switch is on,
                    // so a scene is created and started; with a scene present and all three off,
                    // it is stopped and set to null.
                    if (lockScene == null) {
                        if (charge || screen || unlock) {
                            lockScene = new LockScene(getApplicationContext());
                            lockScene.start();
                        }
                    } else {
                        if (!charge && !screen && !unlock) {
                            lockScene.stop();
                            lockScene = null;
                        }
                    }
                    break;
                // These five actions are only logged above; no branch acts on them.
                case "com.business.scene.ACTION_UPDATE_UNLOCK_FULL":
                case "com.business.scene.ACTION_UPDATE_NOTIFICATION":
                    break;
                case "com.business.scene.ACTION_UPDATE_APP_EXIT":
                case "com.business.scene.ACTION_UPDATE_APP_SWITCH":
                case "com.business.scene.ACTION_UPDATE_WIFI":
                    break;
            }
        }
    }
}
