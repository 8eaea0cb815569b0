/*
 * Runs a long-lived started service that owns the flashlight presenter and a persistent
 * notification with quick toggles for Wi-Fi, mobile data, the flashlight, screen rotation,
 * Bluetooth and a cleanup page. Commands arrive three ways: EventBus events handled by the
 * @Subscribe methods, broadcasts from notification taps and system state changes handled by the
 * inner receiver, and a few actions passed through startService to onStartCommand. Presenter state
 * changes come back through onStateChanged and go to the state notifier, while flash on/off events
 * drive the wake lock and the notification's flashlight images. Every notification update changes
 * one shared RemoteViews and re-posts it under the same foreground id, and onDestroy undoes what
 * onCreate registers.
 */
package com.daltarel.flashlight.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ox.component.AppContext;
import com.daltarel.flashlight.R;
import com.daltarel.flashlight.app.AppApplication;
import com.daltarel.flashlight.config.FlashSettings;
import com.daltarel.flashlight.event.CameraHoldEvent;
import com.daltarel.flashlight.event.FlashControllerEvent;
import com.daltarel.flashlight.event.FlashEvents;
import com.daltarel.flashlight.event.FlashForceEvent;
import com.daltarel.flashlight.event.FlashForceStopEvent;
import com.daltarel.flashlight.event.FlashPeriodEvent;
import com.daltarel.flashlight.event.FlashStateEvent;
import com.daltarel.flashlight.event.FlashStateQueryEvent;
import com.daltarel.flashlight.feature.switches.BluetoothController;
import com.daltarel.flashlight.feature.switches.RotationController;
import com.daltarel.flashlight.flash.device.FlashDeviceFactory;
import com.daltarel.flashlight.flash.device.FlashParams;
import com.daltarel.flashlight.flash.presenter.FlashContract;
import com.daltarel.flashlight.flash.presenter.FlashLightPresenter;
import com.daltarel.flashlight.flash.presenter.notify.FlashStateNotifier;
import com.daltarel.flashlight.ui.FlashlightActivity;
import com.daltarel.flashlight.ui.cleanup.CleanupActivity;
import com.daltarel.flashlight.utils.DataFlowHelper;
import com.daltarel.flashlight.utils.FlashOffHelper;
import com.daltarel.flashlight.utils.NetworkStateListener;
import com.daltarel.flashlight.utils.PanelUtils;
import com.daltarel.flashlight.utils.PrefUtil;
import com.daltarel.flashlight.utils.ServiceRunningUtils;
import com.daltarel.flashlight.utils.ToastUtils;
import com.daltarel.flashlight.utils.WifiUtils;
import com.daltarel.umeng.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the presenter's state listener, so flash state changes arrive through onStateChanged,
 * and the network listener, so DataFlowHelper can report connectivity for the mobile data icon.
 */
public class FlashControlService extends Service implements FlashContract.StateListener, NetworkStateListener {
    private FlashSettings flashConfig;
    /**
     * Created when the service object is constructed, so posted tasks run on that thread's looper;
     * the only task it ever carries is delayedTask.
     */
    private Handler handler = new Handler();
    public long timestamp = -1;
    private FlashActionReceiver receiver;
    private DataFlowHelper dataFlowHelper;
    private BluetoothController bluetoothController;
    private RotationController rotationController;
    private RotationObserver rotationObserver;

    /**
     * A single reused instance, so handler.removeCallbacks can find and cancel an earlier pending
     * post of it.
     */
    private DelayedStateTask delayedTask = new DelayedStateTask();

    private FlashStateNotifier stateNotifier;
    private FlashLightPresenter presenter;

    /**
     * The one foreground notification; it stays null when notifications are disabled in settings
     * or hidden through toggleNotification, and setNotifyImage skips updates while it is null.
     */
    private Notification notification;

    private PowerManager powerManager;
    /**
     * Created lazily by acquireWakeLock and set back to null on release, so each flash-on period
     * gets a fresh lock.
     */
    private PowerManager.WakeLock wakeLock;


    public static void start(Context ctx) {
        ctx.startService(new Intent(ctx, FlashControlService.class));
    }

    public static void startIfNotRunning(Context ctx) {
        if (!isRunning(ctx)) {
            start(ctx);
        }
    }

    /**
     * Matches the running service by this name string, not by the class object.
     */
    public static boolean isRunning(Context ctx) {
        return ServiceRunningUtils.isServiceRunning(ctx, "FlashControlService");
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, FlashControlService.class));
    }

    /**
     * Delivered to onStartCommand, which answers through the state notifier; a null context
     * returns without sending anything.
     */
    public static void queryState(Context ctx) {
        if (ctx == null) {
            return;
        }

        final Intent service = new Intent(ctx, FlashControlService.class);
        service.setAction("com.millennium.flashlight.flashlight.query.state");
        ctx.startService(service);
    }

    /**
     * The extra goes straight to toggleNotification: true builds the notification if none exists,
     * false removes it and leaves the foreground state.
     */
    public static void requestDismissNotification(Context ctx, boolean show) {
        final Intent service = new Intent(ctx, FlashControlService.class);
        service.setAction("com.millennium.flashlight.flashlight.dismiss_notify");
        service.putExtra("NOTIFICATION", show);
        ctx.startService(service);
    }


    /**
     * Order matters here: the controllers and the data helper are created before showNotification,
     * because updateBluetoothIcon, updateRotationIcon and isMobileDataOn inside it read them, and
     * the receiver object must exist before registerActions registers it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("FlashControlService", "onCreate:");

        flashConfig = FlashSettings.getInstance();

        dataFlowHelper = new DataFlowHelper(getBaseContext());
        dataFlowHelper.setListener(this);

        bluetoothController = new BluetoothController();
        rotationController = new RotationController();
        rotationObserver = new RotationObserver();
        // Watches descendant URIs too (true); onChange runs on the Handler created inside
        // RotationObserver, keeping the rotation icon in step with changes made outside the app.
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true,
                rotationObserver);

        // Registered before the presenter exists, which is why every @Subscribe handler checks for
        // a null presenter and either logs or throws.
        EventBus.getDefault().register(this);

        initReceiver();

        registerActions();

        showNotification();

        // 初始化手电通知器
        stateNotifier = new FlashStateNotifier(this);
        stateNotifier.start();

        // The device chosen by the factory is wrapped by the presenter, which reports state back
        // through this service as its StateListener; the notifier is already started when that
        // happens.
        presenter = new FlashLightPresenter(FlashDeviceFactory.create(this), this);
        presenter.init();

        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Returns null, so clients cannot bind; the service is only ever started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isNotificationEnabled() {
        if (flashConfig.isNotificationEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Builds the notification only when settings allow it; otherwise the service does not enter
     * the foreground here.
     */
    private void showNotification() {
        if (isNotificationEnabled()) {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_page);

            // Only the on states are set at build time; otherwise these image views keep whatever
            // the layout defines until a state change updates them.
            if (isWifiOn()) {
                views.setImageViewResource(R.id.notify_img_first, R.drawable.notification_icon_wifi_on);
            }
            if (isMobileDataOn()) {
                views.setImageViewResource(R.id.notify_img_second, R.drawable.notification_icon_netword_on);
            }

            // Each button fires a broadcast with its action, which FlashActionReceiver handles.
            bindAction(views, R.id.notify_item_first, "com.millennium.flashlight.flashlight.change.wifi");
            bindAction(views, R.id.notify_item_second, "com.millennium.flashlight.flashlight.change.dataflow");
            bindAction(views, R.id.notify_item_third, "com.millennium.flashlight.flashlight.notify.on.off");
            bindAction(views, R.id.notify_item_screen, "com.millennium.flashlight.flashlight.notify.screenrotation");
            bindAction(views, R.id.notify_item_fourth, "com.millennium.flashlight.flashlight.change.bluetooth");
            bindAction(views, R.id.notify_item_fifth, "com.millennium.flashlight.flashlight.notify.speedup");

            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setContent(views)
                    .setTicker(getResources().getString(R.string.noti_on))
                    .setSmallIcon(getNotifyIcon())
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();

            // Notification.FLAG_NO_CLEAR
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // Called after the notification exists, since setNotifyImage does nothing while it is
            // null.
            updateBluetoothIcon();
            updateRotationIcon();
            // Every update reuses the id 0x1209, so each startForeground call replaces this same
            // notification instead of adding another.
            startForeground(0x1209, notification);
            Analytics.onEvent("display");
        }
    }

    /**
     * All PendingIntents share request code 0, but their actions differ, so the system keeps them
     * as separate intents; FLAG_UPDATE_CURRENT refreshes an existing one instead of creating a
     * duplicate.
     */
    private void bindAction(RemoteViews views, int viewId, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private int getNotifyIcon() {
        // Lollipop and later get the dedicated status-bar icon; older releases fall back to the
        // launcher image.
        final boolean use5L = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return use5L ? R.drawable.status_bar_icon_flashlight : R.drawable.ic_launcher_120_120;
    }

    private void initReceiver() {
        receiver = new FlashActionReceiver();
    }

    /**
     * Mixes the app's own actions from notification buttons and in-app commands with system
     * broadcasts whose changes drive the notification icons.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.millennium.flashlight.flashlight.on.off");
        filter.addAction("com.millennium.flashlight.flashlight.notify.on.off");
        filter.addAction("com.millennium.flashlight.flashlight.blink");
        filter.addAction("com.millennium.flashlight.flashlight.screen");
        filter.addAction("com.millennium.flashlight.flashlight.app.home");
        filter.addAction("com.millennium.flashlight.flashlight.query.state");
        filter.addAction("com.millennium.flashlight.flashlight.notify.screenrotation");
        filter.addAction("com.millennium.flashlight.flashlight.force.stop");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.millennium.flashlight.flashlight.dismiss_notify");
        filter.addAction("com.millennium.flashlight.flashlight.change.bluetooth");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.millennium.flashlight.flashlight.change.dataflow");
        filter.addAction("com.millennium.flashlight.flashlight.notify.speedup");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction("com.millennium.flashlight.flashlight.change.wifi");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Only senders holding the app's own signature permission (and the system) reach it.
        registerReceiver(receiver, filter, "com.daltarel.flashlight.permission.FLASH_ACTION", null);
    }

    /**
     * Handles only the query and show/hide actions; any other action is logged and ignored, and a
     * null intent or action is skipped. The return value is whatever restart mode the base Service
     * chooses.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("FlashControlService", "onStartCommand: ");
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            switch (action) {
                case "com.millennium.flashlight.flashlight.query.state":
                    sendFlashState();
                    break;
                case "com.millennium.flashlight.flashlight.dismiss_notify":
                    toggleNotification(intent.getBooleanExtra("NOTIFICATION", true));
                    break;

                default:
                    Log.w("FlashControlService", "onStartCommand: unknown action name of " + action);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStateChanged(FlashContract.FlashState state) {
        if (stateNotifier != null) {
            stateNotifier.dispatchState(state);
        }
    }

    @Subscribe
    public void handleFlashState(FlashStateEvent stateEvent) {
        if (stateEvent.lightOff || stateEvent.lightOn || stateEvent.blinkOn) {
            if (stateEvent.lightOn || stateEvent.blinkOn) {
                onFlashOn();
            } else {
                onFlashOff();
            }
        }
    }

    /**
     * The flag set on AppApplication mirrors the flash state for other parts of the app; the
     * notification is only touched when settings enable it.
     */
    private void onFlashOff() {
        releaseWakeLock();
        AppApplication.getInstance().setFlashOn(false);
        if (isNotificationEnabled()) {
            notification.contentView.setImageViewResource(R.id.notify_flashlight_bg, R.drawable.notification_icon_bg_off);
            notification.contentView.setImageViewResource(R.id.notify_img_third, R.drawable.notification_icon_light_off);
            startForeground(0x1209, notification);
        }
    }

    /**
     * Keeps the CPU awake with the wake lock for as long as the flash stays on.
     */
    private void onFlashOn() {
        acquireWakeLock();
        AppApplication.getInstance().setFlashOn(true);
        if (isNotificationEnabled()) {
            notification.contentView.setImageViewResource(R.id.notify_flashlight_bg, R.drawable.notification_icon_bg_on);
            notification.contentView.setImageViewResource(R.id.notify_img_third, R.drawable.notification_icon_light_on);
            startForeground(0x1209, notification);
        }
    }

    /**
     * Static, so it outlives one service instance; it holds the presenter's period count captured
     * just before a new period starts and is posted when a level 0 period event arrives.
     */
    private static int periodCount = 0;

    /**
     * True only when the presenter mode is 4, the light is on and the current params have a
     * duration of 0; any other mode, an off light or a non-zero duration gives false.
     */
    private boolean isPeriodActive() {
        final FlashContract.FlashState state = presenter.getState();
        final FlashParams.Builder flashParams = presenter.getParams();
        if (state.mode == 4 && state.lightOn
                && flashParams.getDuration() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acquired without a timeout, so it stays held until releaseWakeLock runs on a flash-off event
     * or in onDestroy; the isHeld check keeps repeated on events from stacking acquisitions.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PowerChangedReciever");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Nulling after release makes the next acquireWakeLock create a new lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Subscribe
    public void onFlashControllerEvent(FlashControllerEvent event) {
        if (presenter == null) {
            Log.w("FlashControlService", "onFlashControllerEvent: FlashLightPresenter null!!");
            return;
        }
        if (event.levelChanged) {
            final FlashParams.Builder builder = new FlashParams.Builder();
            builder.setLevel(event.level);
            presenter.setParams(builder);
        } else {
            presenter.toggle();
        }
    }

    @Subscribe
    public void onFlashControllerWithPeriodEvent(FlashPeriodEvent event) {
        if (presenter == null) {
            Log.e("FlashControlService", "onFlashControllerWithPeriodEvent: FlashLightPresenter null!!");
            return;
        }

        if (isPeriodActive()) {
            // Do nothing if the PERIOD flash is active.
            return;
        }
        if (event.level == 0) {
            EventBus.getDefault().post(FlashEvents.createPeriodEvent(true, periodCount));
            presenter.turnOff();

        } else if (event.level > 0) {
            // 更新手电周期数据值
            if (presenter.isOn()) {
                presenter.turnOff();
            }
            periodCount = presenter.getPeriodCount();
            final FlashParams.Builder builder = new FlashParams.Builder();
            builder.setLevel(event.level);
            builder.setDuration(event.duration);
            presenter.setParams(builder);
            presenter.toggle();
        }
    }

    @Subscribe
    public void onFlashForceStopEvent(FlashForceStopEvent event) {
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }

        presenter.setParams(null);
        presenter.turnOff();
    }

    @Subscribe
    public void onFlashForceEvent(FlashForceEvent event) {
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }

        if (event.on) {
            presenter.setParams(null);
            if (!presenter.isOn()) {
                presenter.toggle();
            }
        } else {
            presenter.turnOff();
        }
    }

    @Subscribe
    public void onFlashStateQueryEvent(FlashStateQueryEvent event) {
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }
        // 对手电当前的状态进行查询, 并发送出去
        final FlashContract.FlashState state = presenter.getState();
        if (state != null) {
            EventBus.getDefault().post(new FlashStateEvent(state));
        }
    }

    @Subscribe
    public void onCameraHoldEvent(CameraHoldEvent event) {
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }
        presenter.setCameraHold(event.hold);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("FlashControlService", "onDestroy:");
        EventBus.getDefault().unregister(this);

        handler.removeCallbacks(delayedTask);

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (rotationObserver != null) {
            getContentResolver().unregisterContentObserver(rotationObserver);
        }

        if (stateNotifier != null) {
            stateNotifier.stop();
            stateNotifier = null;
        }

        if (presenter != null) {
            presenter.release();
        }

        releaseWakeLock();
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected) {
            setNotifyImage(R.id.notify_img_second, R.drawable.notification_icon_netword_on);
        } else {
            setNotifyImage(R.id.notify_img_second, R.drawable.notification_icon_netword_off);
        }
    }

    /**
     * Registered in registerActions for the life of the service and unregistered in onDestroy; it
     * switches on the action string and ignores actions that match no case.
     */
    class FlashActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.millennium.flashlight.flashlight.change.wifi":
                    toggleWifi();
                    break;
                case "com.millennium.flashlight.flashlight.change.bluetooth":
                    toggleBluetooth();
                    break;
                case "com.millennium.flashlight.flashlight.notify.screenrotation":
                    toggleRotation();
                    break;
                case "com.millennium.flashlight.flashlight.notify.on.off":
                    // Counted unless the sender passes EXTRA_IS_NEED_STATISTIC as false; a
                    // broadcast with no extras is counted.
                    if (intent.getExtras() == null || intent.getExtras().getBoolean("EXTRA_IS_NEED_STATISTIC", true)) {
                        countSwitchClick();
                    }

                    // The toggle itself runs 100 ms later in DelayedStateTask; see
                    // postDelayedUpdate for how repeated taps are merged.
                    postDelayedUpdate(100, false);
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra reads as disabled, and only WIFI_STATE_ENABLED shows the on
                    // image.
                    int extraWifiState = intent.getIntExtra(
                            WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    updateWifiIcon(extraWifiState == WifiManager.WIFI_STATE_ENABLED);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    updateBluetoothIcon();
                    break;
                case "com.millennium.flashlight.flashlight.change.dataflow":
                    // Lollipop and later open the data usage settings instead of toggling data
                    // directly; both paths show the opening image until onNetworkStateChanged
                    // reports the result.
                    if (dataFlowHelper.hasSimCard()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            DataFlowHelper.openDataUsageSettings(getBaseContext());
                        } else {
                            dataFlowHelper.toggle();
                        }
                        setNotifyImage(R.id.notify_img_second, R.drawable.notification_icon_netword_opening);
                    } else {
                        // Without a SIM the toast is posted 200 ms later through the application's
                        // handler, and the icon stays unchanged.
                        AppApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getApplicationContext(), R.string.no_sim_card);
                            }
                        }, 200);
                    }

                    // A failure to collapse the notification panel is printed and ignored, so the
                    // analytics event below still fires.
                    try {
                        PanelUtils.collapsePanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Analytics.onEvent("4g");
                    break;
                case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                    // The extra being true means airplane mode was switched on, and a missing
                    // extra is treated as on. When it turns off, the icon returns to on only if
                    // data is on and a SIM exists; otherwise it is left as it was.
                    boolean isOpen = intent.getBooleanExtra("state", true);
                    if (isOpen) {
                        setNotifyImage(R.id.notify_img_second, R.drawable.notification_icon_netword_off);
                    } else {
                        if (isMobileDataOn() && dataFlowHelper.hasSimCard()) {
                            setNotifyImage(R.id.notify_img_second, R.drawable.notification_icon_netword_on);
                        }
                    }
                    break;
                case "com.millennium.flashlight.flashlight.screen":
                    // If the light is on, it is toggled with level 0 params before the activity
                    // opens in show mode 2; if it is off, nothing is toggled and a warning is
                    // logged, but the activity still opens.
                    if (presenter != null && presenter.isOn()) {
                        presenter.setParams(new FlashParams.Builder(0));
                        presenter.toggle();
                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    openFlashlightActivity(context, 2);
                    break;

                case "com.millennium.flashlight.flashlight.app.home":
                    openFlashlightActivity(context, 0);
                    break;

                case "com.millennium.flashlight.flashlight.on.off":
                    if (presenter != null) {
                        presenter.toggle();
                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    break;
                case "com.millennium.flashlight.flashlight.blink":
                    if (presenter != null) {
                        // A missing LEVEL extra means 0; only the params change here, there is no
                        // toggle.
                        final int level = intent.getIntExtra("LEVEL", 0);
                        presenter.setParams(new FlashParams.Builder(level));
                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    break;
                case "com.millennium.flashlight.flashlight.force.stop":
                    // Behaves like onFlashForceStopEvent, including the exception when the
                    // presenter is null.
                    if (presenter == null) {
                        throw new IllegalStateException("FlashLightPresenter null!!");
                    }
                    presenter.setParams(null);
                    presenter.turnOff();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Screen changes are reposted on the bus for other subscribers; this service
                    // does not act on them itself.
                    EventBus.getDefault().post(FlashEvents.createScreenEvent(false));
                    break;
                case Intent.ACTION_SCREEN_ON:
                    EventBus.getDefault().post(FlashEvents.createScreenEvent(true));
                    break;
                case "com.millennium.flashlight.flashlight.notify.speedup":
                    openCleanup();
                    break;
                case "com.millennium.flashlight.flashlight.notify.screen":
                    openScreenPage();
                    break;
                case "com.millennium.flashlight.flashlight.open.clock":
                    openClock();
                    break;
                case "com.millennium.flashlight.flashlight.query.state":
                    sendFlashState();
                    break;
            }
        }
    }

    /**
     * Runs the deferred notification toggle. From off it posts a flash-on event and sets level 0
     * params before toggling; from on it calls FlashOffHelper first. Either way exactly one toggle
     * runs per executed post.
     */
    private class DelayedStateTask implements Runnable {
        boolean flag;

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            if (presenter != null) {
                if (!presenter.isOn()) {
                    EventBus.getDefault().post(FlashEvents.createFlashOnEvent());
                    presenter.setParams(new FlashParams.Builder(0));
                } else {
                    FlashOffHelper.onFlashOff(AppContext.getContext());
                }
                presenter.toggle();
            } else {
                Log.w("FlashControlService", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context here is a service or receiver context,
     * not an activity.
     */
    private void openFlashlightActivity(Context context, int showMode) {
        Intent i = FlashlightActivity.createIntent(context, showMode, 2);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        //关闭notification panel
        try {
            PanelUtils.collapsePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling before posting merges fast taps: two taps 50 ms apart leave a single pending task
     * that runs 100 ms after the second, giving one toggle instead of two, while analytics still
     * logs both taps.
     */
    private void postDelayedUpdate(long delay, boolean immute) {
        delayedTask.setFlag(immute);
        // Remove the previous pending task
        handler.removeCallbacks(delayedTask);
        handler.postDelayed(delayedTask, delay);
        Analytics.onEvent("flash");
    }

    /**
     * Opens the activity in the same show mode 2 as the screen action, but leaves the light alone.
     */
    private void openScreenPage() {
        Intent i = FlashlightActivity.createIntent(getBaseContext(), 2, 2);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // 点击之后 关闭panel.
        try {
            PanelUtils.collapsePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openClock() {
    }

    private void openCleanup() {
        startActivity(CleanupActivity.createIntent(getApplicationContext()));
        try {
            PanelUtils.collapsePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.onEvent("clean");
    }

    private void updateWifiIcon(boolean isOpen) {
        if (isOpen) {
            setNotifyImage(R.id.notify_img_first, R.drawable.notification_icon_wifi_on);
        } else {
            setNotifyImage(R.id.notify_img_first, R.drawable.notification_icon_wifi_off);
        }
    }

    /**
     * Flips the current Wi-Fi state; if setWifiEnabled reports failure, the Wi-Fi settings screen
     * opens instead. The icon itself changes later, on WIFI_STATE_CHANGED_ACTION.
     */
    private void toggleWifi() {
        if (!WifiUtils.setWifiEnabled(this, !WifiUtils.isWifiEnabled(this))) {
            WifiUtils.openWifiSettings(this);
        }
        Analytics.onEvent("wifi");
    }

    /**
     * Shows the opening image at once, even when the controller is null; the final on or off image
     * comes from ACTION_STATE_CHANGED through updateBluetoothIcon.
     */
    private void toggleBluetooth() {
        if (bluetoothController != null) {
            bluetoothController.setEnabled(!bluetoothController.isEnabled());
        }
        setNotifyImage(R.id.notify_img_fifth, R.drawable.notification_icon_bluetooth_opening);
        Analytics.onEvent("bluetooth");
    }

    /**
     * Turning on is checked before enabled, so that state wins when both report true.
     */
    private void updateBluetoothIcon() {
        if (bluetoothController.isTurningOn()) {
            setNotifyImage(R.id.notify_img_fifth, R.drawable.notification_icon_bluetooth_opening);
        } else if (bluetoothController.isEnabled()) {
            setNotifyImage(R.id.notify_img_fifth, R.drawable.notification_icon_bluetooth_on);
        } else {
            setNotifyImage(R.id.notify_img_fifth, R.drawable.notification_icon_bluetooth_off);
        }
    }

    /**
     * The icon is refreshed right away from the controller, and RotationObserver refreshes it
     * again when the settings change is observed.
     */
    private void toggleRotation() {
        if (rotationController != null) {
            rotationController.setAutoRotate(!rotationController.isAutoRotate());
        }
        updateRotationIcon();
        Analytics.onEvent("rotate");
    }

    /**
     * Constructed in onCreate, so its Handler binds to the thread onCreate runs on and onChange is
     * delivered there.
     */
    class RotationObserver extends ContentObserver {

        public RotationObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateRotationIcon();
        }
    }

    private void updateRotationIcon() {
        if (rotationController.isAutoRotate()) {
            setNotifyImage(R.id.notify_img_fourth, R.drawable.notification_icon_auto_rotate);
        } else {
            setNotifyImage(R.id.notify_img_fourth, R.drawable.notification_icon_portrait);
        }
    }

    /**
     * Unlike onFlashStateQueryEvent, this answers through the state notifier instead of posting on
     * the bus directly, passing true as the second argument.
     */
    private void sendFlashState() {
        if (presenter != null) {
            final FlashContract.FlashState state = presenter.getState();
            final FlashStateEvent stateEvent = new FlashStateEvent(state);
            stateNotifier.sendStateEvent(stateEvent, true);
        } else {
            Log.w("FlashControlService", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
        }
    }

    /**
     * Updates the shared RemoteViews and re-posts it under the foreground id; while the
     * notification is hidden or disabled, updates are dropped, not queued.
     */
    private void setNotifyImage(int id, int drawableId) {
        if (notification != null && notification.contentView != null) {
            notification.contentView.setImageViewResource(id, drawableId);
            startForeground(0x1209, notification);
        }
    }

    /**
     * Enabling counts as on, so the first icon shows on while Wi-Fi is still starting.
     */
    private boolean isWifiOn() {
        final int state = WifiUtils.getWifiState(this);
        return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
    }

    private boolean isMobileDataOn() {
        // Both conditions must hold; a data state of 1 without a SIM still reads as off.
        return dataFlowHelper.getDataState() == 1 && dataFlowHelper.hasSimCard();
    }

    /**
     * Runs before the delayed toggle, so it counts taps made while the light is on, which are the
     * taps that will turn it off; the stored count is read and written back plus one, so 4 becomes
     * 5.
     */
    private void countSwitchClick() {
        if (presenter != null && presenter.isOn()) {
            final int count = PrefUtil.getInstance("DEFAULT_SP_FILE").getInt("CLICK_SWITCH_BUTTON_ON", 0);
            PrefUtil.getInstance("DEFAULT_SP_FILE").putInt("CLICK_SWITCH_BUTTON_ON", count + 1);
        }
    }

    /**
     * Showing rebuilds the whole notification only when none exists and settings allow it,
     * re-reading every toggle state. Hiding drops the reference first so later setNotifyImage
     * calls do nothing, then stopForeground(true) removes the notification.
     */
    private void toggleNotification(boolean show) {
        if (show) {
            if (notification == null) {
                showNotification();
            }
        } else {
            if (notification != null) {
                notification = null;
                stopForeground(true);
            }
        }
    }

}
