/*
 * Runs a one-at-a-time Wi-Fi safety scan in a floating window when Wi-Fi connects or the screen
 * unlocks, and follows it with an ad or a result. A connection or an unlock calls tryShowAd, which
 * loads the ad first or goes to tryShowPriorityAd. That method calls startScan, which shows the
 * window 500 ms later and registers this object for scan callbacks. onScanResult gathers
 * riskFlags, and a ScanEndEvent on the event bus reaches onWifiSwitchScanEnd, which shows the ad
 * or a result and schedules the 5 s auto-hide. The flags scanning, screenUnlocked, pendingScan and
 * priorityPending are shared by the broadcast receivers, the event-bus handlers and the delayed
 * runnables.
 */
package com.daltarel.wifiscan.function.wifi.wifiswitch;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ox.component.utils.thread.ThreadPool;
import com.daltarel.core.ads.base.listener.data.AdEventData;
import com.daltarel.core.common.PriorityManager;
import com.daltarel.core.common.StatsLogger;
import com.daltarel.core.control.ScanAdController;
import com.daltarel.core.intent.IntentActions;
import com.daltarel.wifiscan.R;
import com.daltarel.wifiscan.eventbus.event.AdClickEvent;
import com.daltarel.wifiscan.eventbus.event.OnWifiScanEvent;
import com.daltarel.wifiscan.eventbus.event.PurchaseStatusEvent;
import com.daltarel.wifiscan.eventbus.event.WifiAdLoadedEvent;
import com.daltarel.wifiscan.eventbus.event.WifiAdRequestErrorEvent;
import com.daltarel.wifiscan.function.wifi.WifiAdManager;
import com.daltarel.wifiscan.function.wifi.WifiFeatureHub;
import com.daltarel.wifiscan.function.wifi.WifiScanner;
import com.daltarel.wifiscan.function.wifi.WifiSpeedMonitor;
import com.daltarel.wifiscan.function.wifi.WifiStateHelper;
import com.daltarel.wifiscan.util.SdkUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WifiSwitchDetector — Wi-Fi 连接后触发扫描的核心类。
 *
 * 监听锁屏/解锁广播，在 Wi-Fi 连接且屏幕已解锁时弹出悬浮窗进行扫描，
 * 扫描结束后展示结果或广告。
 */
public class WifiSwitchDetector  implements WifiScanner.ScanStateListener, WifiStateHelper.WifiStateListener {

    private static final String TAG = WifiSwitchDetector.class.getName();
    /**
     * Public mirror of WifiFeatureHub.isWifiSwitchOn(), updated only by refreshWifiSwitch.
     */
    public boolean wifiSwitchOn = false;

    /**
     * Set by the window's close button and reset at each scan start. At scan end it picks the
     * stop-scan title instead of the speed subtitle.
     */
    private boolean closeClicked;
    /**
     * Kept as one instance so that cancelAutoHide can remove exactly the callback that
     * scheduleAutoHide posted.
     */
    private Runnable hideRunnable;
    private Context appContext;
    /** 最近一次扫描回调返回的状态。 */
    private int scanState;
    // 扫描开始时记录的 Wi-Fi 名称，用于结果展示
    private String currentSsid;
    /**
     * Records a scan that was requested while the screen was locked. The unlock receiver consumes
     * it and retries.
     */
    private boolean pendingScan;
    private WifiSwitchUnlockedReceiver unlockedReceiver;
    private WifiSwitchLockedReceiver lockedReceiver;
    /**
     * Guards register and unregister so that each runs once per state change. Unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiversUnregistered;

    // Wi-Fi 状态检测
    private WifiStateHelper wifiHelper;

    /**
     * True from the scan request until scan end or closeFloatWindow. While true, startScan
     * refuses to start again.
     */
    private boolean scanning;
    /**
     * Created lazily by the first delayed scan start and reused afterwards. It stays null until
     * then, which onWifiSwitchScanEnd checks for.
     */
    private FloatWindow floatWindow;
    private static WifiSwitchDetector instance;
    private ScanAdController adController;
    /**
     * Set to 4 when the window starts scanning and to 0 at scan end. It can also be changed from
     * outside through setScanStep.
     */
    private int scanStep;
    /**
     * Starts true, so a scan can run before any lock broadcast arrives. The lock receiver clears
     * it and the unlock receiver sets it.
     */
    private boolean screenUnlocked;
    /**
     * True while PriorityManager has refused to show. The deferred priority callback acts only
     * while this is still true.
     */
    private boolean priorityPending;
    /**
     * Bits set in onScanResult: 1 for scan state 2, 2 for scan state 3, 4 for risk level 1.
     * Cleared at each scan start.
     */
    private int riskFlags;

    /**
     * Counts ad reloads after request errors in auto mode, at most 3. It is reset on a successful
     * load or once the retries are used up.
     */
    private int adRetryCount;

    /**
     * Registers with the event bus and registers both receivers at once, so receiversUnregistered
     * starts false. The Wi-Fi state listener is added only by registerReceivers.
     */
    private WifiSwitchDetector() {
        // Dismisses the window without clearing scanning, so an auto-hide after a finished scan
        // leaves scanning unchanged; onWifiSwitchScanEnd has already cleared it.
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (WifiSwitchDetector.this.floatWindow != null) {
                    WifiSwitchDetector.this.floatWindow.dismiss();
                }
            }
        };
        WifiSwitchDetector.this.adRetryCount = 0;
        scanState = 0;
        riskFlags = 0;
        scanStep = 0;
        screenUnlocked = true;
        pendingScan = false;
        receiversUnregistered = false;
        scanning = false;
        priorityPending = false;
        // Uses the application context so the receivers and the window do not hold on to a
        // short-lived context.
        appContext = WifiFeatureHub.getContext().getApplicationContext();
        wifiHelper = WifiStateHelper.getInstance();
        adController = WifiFeatureHub.getScanAdController();
        WifiFeatureHub.getEventBus().register(this);
        unlockedReceiver = new WifiSwitchUnlockedReceiver();
        lockedReceiver = new WifiSwitchLockedReceiver();
        IntentFilter unlockFilter = new IntentFilter();
        unlockFilter.addAction(IntentActions.EXTRA_UNLOCK_ACTION);
        unlockFilter.addAction(IntentActions.UNLOCK_ACTION);
        // The unlock receiver takes both unlock actions, here and in registerReceivers.
        appContext.registerReceiver(unlockedReceiver, unlockFilter);
        appContext.registerReceiver(lockedReceiver, new IntentFilter(IntentActions.LOCK_ACTION));
        receiversUnregistered = false;
    }

    private void unregisterReceivers() {
        // Removes the Wi-Fi listener on every call. The receivers are unregistered only once,
        // because of the guard flag.
        wifiHelper.removeWifiStateListener(instance);
        if (!receiversUnregistered) {
            appContext.unregisterReceiver(lockedReceiver);
            appContext.unregisterReceiver(unlockedReceiver);
            receiversUnregistered = true;
        }
    }

    private void createFloatWindow() {
        if (floatWindow == null) {
            // onInteract cancels the pending auto-hide, so the window stays while the user touches
            // it.
            floatWindow = new FloatWindow(appContext, new FloatWindow.Callback() {
                @Override
                public void onInteract() {
                    WifiSwitchDetector.this.cancelAutoHide();
                }

                @Override
                public void onClose() {
                    closeClicked = true;
                    if (WifiStateHelper.getInstance().isAutoMode()) {
                        StatsLogger.logEvent("wifi_close_click", new String[]{"style", "auto"});
                    } else {
                        StatsLogger.logEvent("wifi_close_click", new String[]{"style", "manual"});
                    }
                    // Lets an in-progress scan still end through onWifiSwitchScanEnd with code 0,
                    // where closeClicked selects the stop-scan title.
                    if (scanning) {
                        WifiFeatureHub.post(new ScanEndEvent(0));
                    }
                    closeFloatWindow();
                }

                @Override
                public void onShow() {
                }
            });
        }
    }

    /**
     * Lazy, synchronized singleton. The first call runs the constructor, which registers receivers
     * and the event bus.
     */
    public static synchronized WifiSwitchDetector getInstance() {
        if (instance == null) {
            instance = new WifiSwitchDetector();
        }
        return instance;
    }

    /**
     * Three checks must pass: the screen is unlocked, no scan is running, and the request is
     * auto-triggered or the ad manager is enabled. When locked, it only sets pendingScan. A manual
     * request with the ad manager disabled does nothing.
     */
    private void startScan(boolean autoTriggered) {
        if (WifiStateHelper.getInstance().isAutoMode()) {
            StatsLogger.logEvent("wifi_prepare_start_scan", new String[]{"style", "auto"});
        } else {
            StatsLogger.logEvent("wifi_prepare_start_scan", new String[]{"style", "manual"});
        }
        if (screenUnlocked) {
            // The SSID is read at request time for the start event. The display name shown in the
            // window is read later, inside the delayed runnable.
            final String ssid = wifiHelper.getSsid();
            if (!scanning) {
                if (autoTriggered || WifiAdManager.getInstance().isEnabled()) {
                    if (!WifiAdManager.getInstance().isAdLoaded(appContext)) {
                        WifiAdManager.getInstance().loadAd(appContext);
                    }
                    // Set before the 500 ms delay, so a second call during the delay is refused as
                    // already scanning.
                    scanning = true;
                    ThreadPool.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (WifiStateHelper.getInstance().isAutoMode()) {
                                StatsLogger.logEvent("wifi_start_scan", new String[]{"style", "auto"});
                            } else {
                                StatsLogger.logEvent("wifi_start_scan", new String[]{"style", "manual"});
                            }
                            cancelAutoHide();
                            scanning = true;
                            createFloatWindow();
                            // State is cleared before this object is added as a scan listener, so
                            // callbacks from this scan start from a fresh state and a fresh set of
                            // flags.
                            scanState = 0;
                            WifiSwitchDetector.this.riskFlags = 0;
                            closeClicked = false;
                            floatWindow.show();
                            currentSsid = WifiSwitchDetector.this.wifiHelper.getDisplayName();
                            floatWindow.setSubtitle(currentSsid);
                            WifiSwitchDetector.this.wifiHelper.addScanStateListener((WifiScanner.ScanStateListener) WifiSwitchDetector.this);
                            scanStep = 4;
                            floatWindow.startScanAnimation();
                            WifiFeatureHub.markScanStarted();
                            WifiFeatureHub.post(OnWifiScanEvent.ofStartScan(ssid));
                        }
                    }, 500L);
                }
            } else {
                if (WifiStateHelper.getInstance().isAutoMode()) {
                    StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "scaning"});
                } else {
                    StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "scaning"});
                }
                com.ox.component.log.Logger.d(TAG, "不满足展示条件");
            }
        } else {
            if (WifiStateHelper.getInstance().isAutoMode()) {
                StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "no_unlock"});
            } else {
                StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "no_unlock"});
            }
            pendingScan = true;
        }
    }

    /**
     * Dismisses the window 5000 ms after a result is shown, unless onInteract or a new scan
     * cancels it.
     */
    private void scheduleAutoHide() {
        ThreadPool.postDelayed(WifiSwitchDetector.this.hideRunnable, 5000L);
    }

    // 优先级不允许展示时，等待回调后再自动扫描
    private void tryShowPriorityAd() {
        // When requestShow returns false, the runnable is kept as a later retry. It re-enters
        // through tryShowAd, which checks again whether the ad is loaded. A later successful
        // request clears priorityPending, which disables the stale retry.
        if (!PriorityManager.getInstance().requestShow("wifi", WifiAdManager.getInstance().getPriority(), new Runnable() {
            @Override
            public void run() {
                if (WifiSwitchDetector.this.priorityPending) {
                    StatsLogger.logEvent("wifi_priority_auto_scan");
                    WifiSwitchDetector.this.tryShowAd();
                }
            }
        })) {
            priorityPending = true;
            StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "priority_no_can_show"});
        } else {
            priorityPending = false;
            startScan(false);
        }
    }

    private void registerReceivers() {
        // Also used as the switch-on path: what is already registered is not registered again.
        wifiHelper.removeWifiStateListener(instance);
        wifiHelper.addWifiStateListener((WifiStateHelper.WifiStateListener) instance);
        if (receiversUnregistered) {
            IntentFilter unlockFilter = new IntentFilter(IntentActions.UNLOCK_ACTION);
            unlockFilter.addAction(IntentActions.EXTRA_UNLOCK_ACTION);
            appContext.registerReceiver(unlockedReceiver, unlockFilter);
            appContext.registerReceiver(lockedReceiver, new IntentFilter(IntentActions.LOCK_ACTION));
            receiversUnregistered = false;
        }
    }

    private void cancelAutoHide() {
        ThreadPool.removeCallbacks(hideRunnable);
    }

    /**
     * Works only while the feature is enabled, and always switches to auto mode first. If no ad is
     * loaded, it requests one. The scan then continues from onWifiAdLoaded, which calls
     * tryShowPriorityAd in auto mode.
     */
    private void tryShowAd() {
        if (WifiFeatureHub.isFeatureEnabled()) {
            WifiStateHelper.getInstance().setAutoMode(true);
            if (!WifiAdManager.getInstance().isAdLoaded(appContext)) {
                if (WifiAdManager.getInstance().isEnabled()) {
                    WifiAdManager.getInstance().loadAd(appContext);
                }
            } else {
                tryShowPriorityAd();
            }
        }
    }

    public int getScanState() {
        return scanState;
    }

    /**
     * Counts matches and returns true if the count is above zero. The first check compares
     * riskFlags & flag with 1; bits 2 and 4 are checked whatever flag is. Example: riskFlags 4 and
     * flag 4 gives 4 == 1 false, bit 2 absent, bit 4 present, so count 1 and the result is true.
     */
    public boolean hasRiskFlag(int flag) {
        boolean result = true;
        int count = 0;
        if ((riskFlags & flag) == 1) {
            count = 1;
        }
        if ((riskFlags & 2) == 2) {
            count++;
        }
        if ((riskFlags & 4) == 4) {
            count++;
        }
        if (count <= 0) {
            result = false;
        }
        return result;
    }

    @Override
    public void onWifiConnected() {
        tryShowAd();
    }

    @Override
    public void onScanResult(int result) {
        // The flags gather across callbacks within one scan. They are cleared only at the next
        // scan start.
        scanState = result;

        // States 2 and 3 each add their own bit, and other states add none. Risk level 1 adds bit
        // 4 whatever the state is.
        if (scanState == 2) {
            riskFlags |= 1;
        } else if (scanState == 3) {
            riskFlags |= 2;
        }

        if (wifiHelper.getRiskLevel() == 1) {
            riskFlags |= 4;
        }
        WifiSpeedMonitor.getInstance().notifyState(1002);
    }

    /**
     * Passes autoTriggered true, so the scan starts even when the ad manager is disabled.
     */
    public void onAdStatusChanged(String key, AdEventData data) {
        startScan(true);
    }

    /**
     * Called at startup paths and on purchase changes. When on, it re-adds the Wi-Fi listener and
     * re-registers the receivers; when off, it removes both.
     */
    public void refreshWifiSwitch() {
        wifiSwitchOn = WifiFeatureHub.isWifiSwitchOn();
        if (wifiSwitchOn) {
            registerReceivers();
        } else {
            unregisterReceivers();
        }
    }

    /**
     * scanning is cleared only when a window exists to dismiss.
     */
    public void closeFloatWindow() {
        if (floatWindow != null) {
            floatWindow.dismiss();
            scanning = false;
        }
    }

    public int getScanStep() {
        return scanStep;
    }

    public boolean isCloseClicked() {
        return closeClicked;
    }

    /** 点击广告后关闭悬浮窗。 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClick(AdClickEvent event) {
        closeFloatWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseStatusChanged(PurchaseStatusEvent event) {
        refreshWifiSwitch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiAdLoaded(WifiAdLoadedEvent event) {
        // A successful load resets the retry budget. In auto mode it goes on to the priority check
        // and the scan.
        adRetryCount = 0;
        if (WifiStateHelper.getInstance().isAutoMode()) {
            tryShowPriorityAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiAdRequestError(WifiAdRequestErrorEvent event) {
        if (WifiStateHelper.getInstance().isAutoMode()) {
            // Example: errors 1, 2 and 3 each trigger a reload. The 4th error resets the count to
            // 0 without reloading, so a later error starts a new round of three retries.
            if (adRetryCount < 3) {
                adRetryCount++;
                WifiAdManager.getInstance().loadAd(appContext);
            } else {
                adRetryCount = 0;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiSwitchScanEnd(ScanEndEvent event) {
        // A window is needed to show anything. Without one, only a failure stat is logged, and
        // scanning is left unchanged.
        if (floatWindow == null) {
            if (WifiStateHelper.getInstance().isAutoMode()) {
                StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "scan_end_window_null"});
            } else {
                StatsLogger.logEvent("trigger_fail", new String[]{"wifi-manual", "scan_end_window_null"});
            }
        } else {
            scanStep = 0;
            floatWindow.stopScanAnimation();
            // Code 0 is a normal end. With a loaded ad that may be shown, it shows the ad layout
            // and schedules no auto-hide. Otherwise it shows a safe or risky result from
            // hasRiskFlag(4) and schedules the auto-hide.
            if (event.code == 0) {
                if (WifiStateHelper.getInstance().isAutoMode()) {
                    StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "scan_end_ok"});
                } else {
                    StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "scan_end_ok"});
                }
                floatWindow.setTitle(R.string.wifi_switch_float_title_safe);
                if (WifiAdManager.getInstance().hasInvalidAd()) {
                    if (WifiStateHelper.getInstance().isAutoMode()) {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "has_ad_but_invalid"});
                    } else {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "has_ad_but_invalid"});
                    }
                }
                if (WifiAdManager.getInstance().isAdLoaded(appContext) && WifiFeatureHub.canShowAd()) {
                    floatWindow.showAdLayout();
                    WifiSpeedMonitor.getInstance().stopMonitor();
                    if (WifiStateHelper.getInstance().isAutoMode()) {
                        StatsLogger.logEvent("wifi_ready_show_ad", new String[]{"style", "auto"});
                    } else {
                        StatsLogger.logEvent("wifi_ready_show_ad", new String[]{"style", "manual"});
                    }
                    WifiAdManager.getInstance().showAd(appContext);
                } else {
                    if (WifiStateHelper.getInstance().isAutoMode()) {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "scan_end_no_ad"});
                    } else {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "scan_end_no_ad"});
                    }
                    if (closeClicked) {
                        floatWindow.setTitle(R.string.wifi_switch_float_stop_scan);
                    } else {
                        floatWindow.setSubtitle("Speed " + WifiSpeedMonitor.getInstance().getSpeed());
                    }
                    if (hasRiskFlag(4)) {
                        WifiFeatureHub.post(OnWifiScanEvent.ofRisky(wifiHelper.getSsid()));
                        floatWindow.setResultText(R.string.wifi_switch_float_has_risk, null);
                        floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
                    } else {
                        WifiFeatureHub.post(OnWifiScanEvent.ofSafe(wifiHelper.getSsid()));
                        floatWindow.setResultText(R.string.wifi_switch_float_enjoy, null);
                        floatWindow.setIcon(R.drawable.wifi_icon_safe);
                    }
                    floatWindow.showResult();
                    scheduleAutoHide();
                }
            } else if (event.code == 1) {
                if (WifiStateHelper.getInstance().isAutoMode()) {
                    StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "scan_end_has_a_problem"});
                } else {
                    StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "scan_end_has_a_problem"});
                }
                floatWindow.setTitle(R.string.wifi_switch_float_title_risk);
                floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
                floatWindow.setResultText(R.string.wifi_scanning_result_desc_need_portal, currentSsid);
                floatWindow.showResult();
                scheduleAutoHide();
            } else if (event.code == 2) {
                if (WifiStateHelper.getInstance().isConnected()) {
                    if (WifiStateHelper.getInstance().isAutoMode()) {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "scan_end_has_a_problem2"});
                    } else {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "scan_end_has_a_problem2"});
                    }
                    floatWindow.setTitle(R.string.wifi_switch_float_title_risk);
                    floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
                    floatWindow.setResultText(R.string.wifi_scanning_result_desc_need_portal, currentSsid);
                    floatWindow.showResult();
                } else {
                    if (WifiStateHelper.getInstance().isAutoMode()) {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi", "scan_end_wifi_isdisconn"});
                    } else {
                        StatsLogger.logEvent("trigger_fail", new String[]{"wifi_manual", "scan_end_wifi_isdisconn"});
                    }
                    floatWindow.setTitle(R.string.wifi_switch_float_wifi_disconnected);
                    floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
                    floatWindow.setResultText(R.string.wifi_switch_float_wifi_disconnected_tip, null);
                    floatWindow.showResult();
                }
                scheduleAutoHide();
            }
            // Runs for every code, so the loading view is hidden and scanning is cleared whichever
            // branch ran.
            floatWindow.getLoadingView().setVisibility(View.GONE);
            scanning = false;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void onWifiDisconnected() {
        closeFloatWindow();
    }

    public void setScanStep(int step) {
        scanStep = step;
    }

    public class WifiSwitchUnlockedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a resolved ACTION_VIEW it asks the keyguard. If input is still restricted, the
            // device is not really unlocked and the broadcast is ignored.
            String action = IntentActions.resolve(intent.getAction());
            if (Intent.ACTION_VIEW.equals(action)) {
                KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguard.inKeyguardRestrictedInputMode()) {
                    return;
                }
            }
            screenUnlocked = true;
            // 锁屏期间错过的扫描在解锁后补上
            if (!pendingScan && (WifiFeatureHub.getUnlockTriggerMode() != 0 || SdkUtil.getSdkVersion() < 17)) {
                return;
            }
            pendingScan = false;
            if (wifiHelper.isConnected()) {
                tryShowAd();
            }
        }
    }

    public class WifiSwitchLockedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Blocks startScan until the next accepted unlock, which turns later requests into
            // pendingScan.
            screenUnlocked = false;
        }
    }
}
