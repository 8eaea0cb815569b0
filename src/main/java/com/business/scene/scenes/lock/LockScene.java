/*
 * Decides when to open the charge lock or the screen lock. start registers SystemEventReceiver for
 * connectivity, screen, power, battery and time-tick broadcasts, initializes LockHolder and
 * preloads both ads. After the first 5 seconds, the receiver turns a power connect, screen on or
 * off, or a battery-full transition into loadStrategy calls that carry the charge or screen fun
 * id. applyConfig sends config data for a fun id to tryChargeLock or tryScreenLock. Each of those
 * is a chain of checks that returns at the first failure; if every check passes, it stores the
 * config in SceneConfigHolder and starts LockActivity with type 1 or 2. start must run first,
 * since the checks read telephonyManager.
 */
package com.business.scene.scenes.lock;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.business.scene.LockActivity;
import com.business.scene.bean.ChargeLockConfig;
import com.business.scene.bean.SceneConfig;
import com.business.scene.common.ChannelProvider;
import com.business.scene.core.broadcast.BroadcastListener;
import com.business.scene.core.broadcast.BroadcastManager;
import com.business.scene.scenes.BaseStrategyLoader;
import com.business.scene.scenes.SceneConfigHolder;
import com.business.scene.scenes.SceneStats;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.holder.LockHolder;
import com.business.scene.utils.Logger;
import com.business.scene.utils.SpUtils;
import com.business.scene.utils.StringUtils;
import com.business.scene.util.TimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockScene extends BaseStrategyLoader {
    private Context context;
    private SystemEventReceiver receiver;
    private TelephonyManager telephonyManager;
    /**
     * Set in start. The receiver triggers no lock until 5 seconds after this time; for example, a
     * power connect 3 s after start only records the status.
     */
    private long startTimeMillis;
    /**
     * Static, so the last known status is shared across instances and readable through
     * getBatteryStatus. It stays UNKNOWN until a power connect or a battery broadcast with a known
     * status.
     */
    private static int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN; //init value;
    /**
     * Both fun ids come from preferences (defaults 10 and 8). applyConfig and the receiver compare
     * against them to route config to the right lock path.
     */
    private int chargeLockFunId;
    private int screenLockFunId;

    public LockScene(Context context) {
        this.context = context;
        loadFunIds();
    }

    private void loadFunIds() {
        // Read once in the constructor, so a later change to these keys affects only a newly built
        // LockScene.
        chargeLockFunId = (int) SpUtils.get(context.getApplicationContext(), "sp_key_fun_id_charge_lock", 10);
        screenLockFunId = (int) SpUtils.get(context.getApplicationContext(), "sp_key_fun_id_screen_lock", 8);
    }


    @Override
    public void start() {
        super.start();
        // Must be set before any applyConfig call, since both try methods read the call state
        // through this field.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        startTimeMillis = System.currentTimeMillis();
        receiver = new SystemEventReceiver();
        // One receiver handles all six actions; stop unregisters it.
        BroadcastManager.create().addActions(ConnectivityManager.CONNECTIVITY_ACTION,
                Intent.ACTION_SCREEN_ON,
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_TIME_TICK).register(receiver);

        // Initialized here, before the try methods call LockHolder.isHolder.
        LockHolder.init(context);

        // 预加载充电锁屏和自定义锁屏广告
        LockAdManager.getInstance().preloadChargeLockAd(context, false);
        LockAdManager.getInstance().preloadScreenLockAd(context, false);

        SceneStats.reportEvent("lock", new String[]{"action", "open"});
    }

    @Override
    public void applyConfig(String data, int funId) {
        // A fun id that matches neither stored id is ignored. If both stored ids were equal, only
        // the charge path would run.
        if (funId == chargeLockFunId) {
            tryChargeLock(data);
        } else if (funId == screenLockFunId) {
            tryScreenLock(data);
        }
    }

    private void tryChargeLock(String data) {
        // Both flags start false and are set only by the time-window and interval checks below.
        boolean spareTime = false;
        boolean timeLimit = false;
        try {
            // Invalid JSON throws and is caught at the end. Only the first element of the configs
            // array is used, and a missing or empty array ends the method without a log.
            JSONObject json = new JSONObject(data);
            if (json != null) {
                JSONArray array = json.optJSONArray("configs");
                if (array != null && array.length() > 0) {
                    JSONObject value = array.optJSONObject(0);
                    if (value != null) {
                        // The checks run in this order, and each returns on failure: config,
                        // holder, call state, local switch, manual-off time, platform switch, init
                        // delay, time window, interval, daily limit, placement id.
                        ChargeLockConfig info = ChargeLockConfig.parse(value);
                        if (info == null) {
                            Logger.log("no control info,default :off");
                            return;
                        }

                        if (!LockHolder.isHolder(context)) {
                            Logger.log("is not holder");
                            return;
                        }

                        // 待机状态才开始
                        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                            // A ringing or active call blocks the charge lock; only the idle call
                            // state goes on.
                            Logger.log("the phone is not standby state");
                            return;
                        }

                        // 充电锁屏初始开关
                        boolean isChargeLockOpen = (boolean) SpUtils.get(context.getApplicationContext(), "sp_key_switch_charge_lock", true);
                        // The local switch defaults to on when it was never stored.
                        if (!isChargeLockOpen) {
                            Logger.log("init close charge lock scene");
                            return;
                        }

                        // 开发者对充电锁屏的手动开关
                        long userManualTurnOffChargeLockMillis = (long) SpUtils.get(context, "user_manual_turn_off_charge_lock_time", 0L);
                        // A stored manual-off time above 0 blocks the lock. A reopen interval of 0
                        // or less blocks it for as long as the time is stored. Otherwise the block
                        // ends once the interval has passed; for example, 24 hours is 86,400,000
                        // ms after the stored time. The switch is then turned on and the time
                        // reset to 0, so later calls skip this block.
                        if (userManualTurnOffChargeLockMillis > 0) {
                            Logger.log("dev switch:off");
                            long time = System.currentTimeMillis();
                            Logger.log("interval=" + info.getReopenIntervalHours() + ",time=" + (time - userManualTurnOffChargeLockMillis));
                            if (info.getReopenIntervalHours() <= 0 || time - userManualTurnOffChargeLockMillis <= info.getReopenIntervalHours() * 60 * 60 * 1000) {
                                return;
                            } else {
                                Logger.log("interval >" + info.getReopenIntervalHours() + " open chargelock again");
                                ChannelProvider.getInstance().updateChargeLockSwitch(context, true);
                                SpUtils.put(context, "user_manual_turn_off_charge_lock_time", 0L);
                            }
                        }

                        // 充电锁屏平台开关
                        if (!info.isEnabled()) {
                            // The platform switch is checked after the reopen step, so an expired
                            // manual-off time is cleared even when the config disables the lock.
                            Logger.log("chargelock switch:off");
                            return;
                        }

                        // 充电锁屏初始化延时控制
                        // 从sdk初始化到收到充电广播的时间隔应该大于我们定义的时间，才能展示充电锁屏
                        long sdkInitTime = (long) SpUtils.get(context, "sdk_initialized_time", 0L); // 获取sdk初始化的时间戳
                        long curSystem = System.currentTimeMillis();
                        // With no stored init time the default of 0 makes the offset the whole
                        // current epoch time, so the delay check passes.
                        long offset = curSystem - sdkInitTime;
                        // The 1000L keeps the product in long, e.g. 30 minutes gives 1,800,000 ms.
                        // BusinessService stores the init time when it first starts the scenes.
                        long preMillis = info.getInitDelayMinutes() * 60 * 1000L; //在chargeLockTime分钟之后打开
                        if (offset < preMillis) {
                            Logger.log("chargelock delayed limit");
                            return;
                        }

                        // 投放时间段控制
                        ArrayList<String> times = info.getSpareTimes();
                        // When no windows are configured, any time is allowed.
                        if (times == null || times.size() <= 0) {
                            spareTime = true;
                        } else {
                            // Each entry is a "begin-end" pair compared inclusively, as plain
                            // integers, against TimeUtils.getCurrentTime; the first match ends the
                            // loop. For example, with entries 800-1200 and 1800-2200 and a current
                            // value of 1900, the second entry matches.
                            int curTime = TimeUtils.getCurrentTime();
                            for (int i = 0; i < times.size(); i++) {
                                String s = times.get(i);
                                // Empty entries are skipped. An entry without "-" or with a
                                // non-number throws, which the catch at the end turns into no
                                // lock.
                                if (!TextUtils.isEmpty(s)) {
                                    String[] range = s.split("-");
                                    int begin = Integer.valueOf(range[0]);
                                    int end = Integer.valueOf(range[1]);
                                    if (begin <= curTime && curTime <= end) {
                                        spareTime = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (!spareTime) {
                            Logger.log("no in space time");
                            return;
                        }

                        // 时间间隔过滤判断
                        int interval = info.getShowInterval();
                        // The last show time defaults to 0, so with no record the elapsed value is
                        // the current epoch milliseconds and passes the comparison.
                        long lastChargeTime = (long) SpUtils.get(context, "charge_lock_time", 0L);
                        long offsetTime = System.currentTimeMillis() - lastChargeTime;
                        if (offsetTime > interval) {
                            timeLimit = true;
                        }

                        // An interval of 0 skips the gap test. Otherwise more than interval
                        // milliseconds must have passed since charge_lock_time.
                        if (interval == 0 || timeLimit) {
                            // 累计充电锁频控处理
                            if (LockCounter.isChargeLockOverDailyLimit(context, info.getDailyLimit())) {
                                Logger.log("more than daily limit");
                                return;
                            }

                            // 检查广告placementId是否为空
                            if (!StringUtils.isEmpty(info.getPlacementId())) {
                                SpUtils.put(context, "sp_key_placement_id_charge_lock", info.getPlacementId());
                            } else {
                                if (StringUtils.isEmpty((String) SpUtils.get(context.getApplicationContext(), "sp_key_placement_id_charge_lock", ""))) {
                                    Logger.log("placementId is null");
                                    return;
                                }
                            }

                            // 保存当前投放的广告渠道
                            LockCounter.setChargeLockAdChannel(!TextUtils.isEmpty(info.getAdChannel()) ? Integer.valueOf(info.getAdChannel()) : 1);

                            // A non-numeric ad channel in the line above throws and ends the
                            // attempt before this point. The config is stored before the activity
                            // starts because ChargeLockFragment reads primaryInfo for its ad
                            // check; type 1 opens the charge lock screen.
                            SceneConfigHolder.primaryInfo = info;
                            LockActivity.startActivity(context, 1);
                        } else {
                            Logger.log("interval limit");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or runtime failure ends the attempt; the stack trace prints only when
            // Logger.DEBUG is set.
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Unregisters the receiver registered in start and reports the close event.
        BroadcastManager.unregister(receiver);
        SceneStats.reportEvent("lock", new String[]{"action", "close"});
    }

    /**
     * Runs the same check chain as tryChargeLock for the screen lock, with its own preference
     * keys. At each exit it reports a distinct SceneStats action, so the reason for not showing is
     * counted.
     */
    private void tryScreenLock(String data) {
        boolean isInSpareTime = false;
        boolean isOverTime = false;
        try {
            JSONObject json = new JSONObject(data);
            if (json != null) {
                JSONArray array = json.optJSONArray("configs");
                if (array != null && array.length() > 0) {
                    JSONObject value = array.optJSONObject(0);
                    if (value != null) {
                        SceneConfig info = SceneConfig.parse(value);
                        if (info == null) {
                            Logger.log("no screen control info :default:close");
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_no_screen_ctrl_info"});
                            return;
                        }

                        if (!LockHolder.isHolder(context)) {
                            Logger.log("is not holder");
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_is_not_holder"});
                            return;
                        }

                        // 待机状态才开始
                        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                            Logger.log("the phone is not standby state");
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_call_state_offlock"});
                            return;
                        }

                        // 自定义锁屏初始开关
                        boolean isScreenLockOpen = (boolean) SpUtils.get(context.getApplicationContext(), "sp_key_switch_screen_lock", true);
                        // The local screen-lock switch defaults to on when it was never stored.
                        if (!isScreenLockOpen) {
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_init_switch_off"});
                            return;
                        }

                        // 自定义锁屏的开发者手动开关
                        long userManualTurnOffScreenLockMillis = (long) SpUtils.get(context, "user_manual_turn_off_screen_lock_time", 0L);

                        // Same reopen rule as the charge lock. A manual-off time above 0 blocks
                        // the lock until the reopen interval in hours has passed, then turns the
                        // screen-lock switch on and clears the time to 0. A reopen interval of 0
                        // or less keeps it blocked.
                        if (userManualTurnOffScreenLockMillis > 0) {
                            Logger.log("developer switch state is off,can not launcher ScreenLock");
                            long time = System.currentTimeMillis();
                            if (info.getReopenIntervalHours() <= 0 || time - userManualTurnOffScreenLockMillis <= info.getReopenIntervalHours() * 60 * 60 * 1000) {
                                SceneStats.reportEvent("lock", new String[]{"action", "trigger_user_manual_trun_off"});
                                return;
                            } else {
                                Logger.log("interval >" + info.getReopenIntervalHours() + " open ScreenLock again");
                                ChannelProvider.getInstance().updateScreenLockSwitch(context, true);
                                SpUtils.put(context, "user_manual_turn_off_screen_lock_time", 0L);
                            }
                        }

                        Logger.log(info.toString());

                        // 平台对自定义锁屏的开关
                        if (!info.isEnabled()) {
                            Logger.log("screen lock switch state:  false");
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_lock_switch_off"});
                            return;
                        }

                        // 自定义锁屏初始化延时控制
                        long sdkInitTime = (long) SpUtils.get(context, "sdk_initialized_time", 0L); // 获取sdk初始化的时间戳
                        long curSystem = System.currentTimeMillis();
                        long offset = curSystem - sdkInitTime;
                        // For example, 5 minutes gives 300,000 ms.
                        long preMillis = info.getInitDelayMinutes() * 60 * 1000;
                        if (offset < preMillis) {
                            Logger.log("screen lock delayed limit");
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_delayed_limit"});
                            return;
                        }

                        // 广告投放可在时间段内
                        ArrayList<String> times = info.getSpareTimes();
                        if (times == null || times.size() <= 0) {
                            isInSpareTime = true;
                        } else {
                            // Same inclusive begin-end window match as in tryChargeLock, with the
                            // same exception on malformed entries.
                            int curTime = TimeUtils.getCurrentTime();
                            for (int i = 0; i < times.size(); i++) {
                                String s = times.get(i);
                                if (!TextUtils.isEmpty(s)) {
                                    String[] range = s.split("-");
                                    int begin = Integer.valueOf(range[0]);
                                    int end = Integer.valueOf(range[1]);
                                    if (begin <= curTime && curTime <= end) {
                                        isInSpareTime = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (!isInSpareTime) {
                            Logger.log("not in spareTime");
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_not_in_spare_time"});
                            return;
                        }

                        // 对展示间隔进行控制
                        int interval = info.getShowInterval();
                        // The last show time defaults to 0, so with no record the elapsed value
                        // passes any interval.
                        long lastShowTime = (long) SpUtils.get(context, "screen_lock_show_time", 0L);
                        long offsetTime = System.currentTimeMillis() - lastShowTime;
                        if (offsetTime > interval) {
                            isOverTime = true;
                        }

                        // 时间间隔控制
                        if (interval == 0 || isOverTime) {
                            // 每日广告数量频控
                            if (LockCounter.isScreenLockOverDailyLimit(context, info.getDailyLimit())) {
                                // As in the charge path, the daily limit applies only after the
                                // interval test has passed.
                                Logger.log("dailyDisplayLimit");
                                SceneStats.reportEvent("lock", new String[]{"action", "trigger_daily_show_limit"});
                                return;
                            }

                            // 检查广告placementId是否为空
                            if (!StringUtils.isEmpty(info.getPlacementId())) {
                                // A config placement id overwrites the stored screen-lock id.
                                // Without one, an id stored earlier still lets the lock go on.
                                SpUtils.put(context, "sp_key_placement_id_screen_lock", info.getPlacementId());
                            } else {
                                if (StringUtils.isEmpty((String) SpUtils.get(context.getApplicationContext(), "sp_key_placement_id_screen_lock", ""))) {
                                    SceneStats.reportEvent("lock", new String[]{"action", "trigger_unitid_isnull"});
                                    Logger.log("placementId is null");
                                    return;
                                }
                            }

                            // 保存当前投放的广告渠道
                            LockCounter.setScreenLockAdChannel(!TextUtils.isEmpty(info.getAdChannel()) ? Integer.valueOf(info.getAdChannel()) : 1);

                            // Stored in secondaryConfig, apart from the charge path's primaryInfo,
                            // before LockActivity is started with type 2.
                            SceneConfigHolder.secondaryConfig = info;
                            LockActivity.startActivity(context, 2);
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_start"});
                        } else {
                            Logger.log("time interval control");
                            SceneStats.reportEvent("lock", new String[]{"action", "trigger_time_interval_ctrl"});
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            // Unlike the charge path, exceptions are also reported to SceneStats by their
            // toString.
            SceneStats.reportEvent("lock", new String[]{"exception", e.toString()});
        }
    }

    /**
     * Returns the status last recorded by any LockScene's receiver, since the field is static.
     */
    public static int getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Inner class, so it reads the enclosing scene's startTimeMillis and fun ids and calls its
     * loadStrategy.
     */
    class SystemEventReceiver implements BroadcastListener {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // now is read once, so the duration reports and the stored times in one broadcast use
            // the same instant.
            long now = System.currentTimeMillis();
            // Connectivity broadcasts are received but lead to no action.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            }
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) { // 连接电源
                // The status is set to charging even within the first 5 seconds, so a later screen
                // event goes to the charge lock path.
                batteryStatus = BatteryManager.BATTERY_STATUS_CHARGING;
                if (System.currentTimeMillis() - startTimeMillis >= 1000 * 5) { // 启动后5秒内不触发
                    loadStrategy(context, chargeLockFunId);
                    // Reports the time since the previous power connect, then stores now for the
                    // next one. On the first connect the default equals now, so 0 is reported.
                    SceneStats.reportDuration("sys_charge", (int) (now - (long) SpUtils.get(context, "last_charge_time_millis", now)), new String[0]);
                    SpUtils.put(context, "last_charge_time_millis", now);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) { // 自定义锁屏触发屏幕状态
                Logger.d("debug_info", "onReceive screen off or on:" + action);
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Screen on reports how long the screen was off, from the time stored at the
                    // last screen off; with none stored it reports 0.
                    SceneStats.reportDuration("sys_lock", (int) (now - (long) SpUtils.get(context, "last_screen_off", now)), new String[0]);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    SpUtils.put(context, "last_screen_off", now);
                }


                // After the first 5 seconds, both screen on and screen off trigger a check.
                // CHARGING or FULL goes to the charge lock; any other status, UNKNOWN included,
                // goes to the screen lock.
                if (now - startTimeMillis >= 5000L) { // 启动后5秒内不触发
                    if (batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING && batteryStatus != BatteryManager.BATTERY_STATUS_FULL) {
                        loadStrategy(context, screenLockFunId);
                    } else {
                        Logger.d("ScreenOnOffReceiver", "Action:" + action + "  " + System.currentTimeMillis());
                        loadStrategy(context, chargeLockFunId);
                    }
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { // 电量信息变化广播
                // A level of 0, which is also the default when the extra is missing, is not
                // stored.
                int curLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (curLevel != 0) {
                    SpUtils.put(context, "battery_level", curLevel);
                }
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // An unknown status leaves batteryStatus unchanged and ends handling.
                if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                    return;
                }
                // Within the first 5 seconds the status is only recorded, which gives the
                // full-transition test below a starting value.
                if (System.currentTimeMillis() - startTimeMillis < 1000 * 5) {
                    batteryStatus = status;
                } else {
                    // Only a change into FULL from another status triggers the charge lock. For
                    // example, CHARGING then FULL triggers once, while FULL then FULL does not.
                    boolean charged = batteryStatus != BatteryManager.BATTERY_STATUS_FULL &&
                            status == BatteryManager.BATTERY_STATUS_FULL;
                    if (charged) { // 电量从非满电状态到满电状态的过程
                        loadStrategy(context, chargeLockFunId);
                    }
                    batteryStatus = status;
                }
            } else if (Intent.ACTION_TIME_TICK.equals(action)) { // 定时广播，预加载广告
                // Each time tick requests both ads with the flag true, where start passes false.
                LockAdManager.getInstance().preloadChargeLockAd(context, true);
                LockAdManager.getInstance().preloadScreenLockAd(context, true);
            }
        }


    }
}
