/*
 * Runs FlashControlService under Robolectric with a shadow camera that has a back torch. It drives
 * the service through EventBus events, through broadcasts whose actions share one prefix, and
 * through start commands sent via the service controller. The test registers itself on the default
 * EventBus and collects every FlashStateEvent and ScreenEvent, so assertions read the latest state
 * from states. Whether the torch is really lit is read from the shadow CameraManager's torch mode
 * for camera "0". Notification icons are read by inflating the foreground notification's
 * RemoteViews.
 */
package com.daltarel.flashlight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltarel.flashlight.R;
import com.daltarel.flashlight.event.CameraHoldEvent;
import com.daltarel.flashlight.event.FlashEvents;
import com.daltarel.flashlight.event.FlashForceEvent;
import com.daltarel.flashlight.event.FlashForceStopEvent;
import com.daltarel.flashlight.event.FlashPeriodEvent;
import com.daltarel.flashlight.event.FlashStateEvent;
import com.daltarel.flashlight.event.ScreenEvent;
import com.daltarel.flashlight.ui.FlashlightActivity;
import com.daltarel.flashlight.ui.cleanup.CleanupActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashControlServiceTest {
    /**
     * Every action used here is this prefix plus a suffix such as "on.off", and the tests expect
     * the service to react to those full strings.
     */
    private static final String ACTION = "com.millennium.flashlight.flashlight.";
    private Application app;
    private CameraManager cameras;
    private ServiceController<FlashControlService> controller;
    private final List<FlashStateEvent> states = new ArrayList<>();
    private final List<ScreenEvent> screens = new ArrayList<>();

    /** A phone whose back camera has a torch. */
    public static void addBackTorch(CameraManager cameras) {
        // FLASH_INFO_AVAILABLE set to true makes the camera usable as a torch, and the id "0" must
        // match the one torch() reads; FlashLightPresenterTest reuses this setup.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", characteristics);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        addBackTorch(cameras);
        // Registering before the service is created means states posted during its creation are
        // collected too.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(FlashControlService.class).create();
    }

    @After
    public void tearDown() {
        // The service is destroyed before unregistering, so it stops posting while the test still
        // listens; the default bus is shared, so leaving this instance registered would keep it
        // collecting events.
        controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onState(FlashStateEvent event) {
        states.add(event);
    }

    @Subscribe
    public void onScreen(ScreenEvent event) {
        screens.add(event);
    }

    private boolean torch() {
        // Reflects the last setTorchMode call the service made on the shadow, with true meaning
        // lit.
        return shadowOf(cameras).getTorchMode("0");
    }

    private FlashStateEvent last() {
        // Throws IndexOutOfBoundsException if no state has been posted yet.
        return states.get(states.size() - 1);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery, and idle(0) runs the due main looper tasks, so
        // receivers have finished when this returns.
        idle(0);
    }

    /** Torch switch-ons in the given time. */
    private int flashes(long millis) {
        int on = 0;
        boolean was = torch();
        // Samples the torch every 10 ms and counts off-to-on changes, so flashes(3000) takes 300
        // samples, and a flash or gap shorter than 10 ms can be missed.
        for (long t = 0; t < millis; t += 10) {
            idle(10);
            if (torch() && !was) {
                on++;
            }
            was = torch();
        }
        return on;
    }

    private int icon(int id) {
        // The notification is the one from the latest startForeground, and applying its
        // RemoteViews gives real views whose drawables remember their resource id.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aControllerEventTogglesTheTorchAndTellsTheState() {
        // create(false, 0) toggles: the first post lights the torch and the second darkens it,
        // with the assertions checked right after each post.
        EventBus.getDefault().post(FlashEvents.create(false, 0));
        assertTrue(torch());
        assertTrue(last().lightOn);
        EventBus.getDefault().post(FlashEvents.create(false, 0));
        assertFalse(torch());
        assertTrue(last().lightOff);
    }

    @Test
    public void levelsBlinkFasterAndEventsDoWhatTheirHandlersSay() {
        int[] counts = new int[4];
        // For each level, create(true, level) picks the level, create(false, 0) switches it on, 3
        // s of flashes are counted and a last toggle switches it off; counts[0] stays unused.
        for (int level = 1; level <= 3; level++) {
            EventBus.getDefault().post(FlashEvents.create(true, level));
            EventBus.getDefault().post(FlashEvents.create(false, 0));
            counts[level] = flashes(3000);
            assertTrue(last().strobing);
            assertEquals(level, last().gear);
            EventBus.getDefault().post(FlashEvents.create(false, 0));
        }
        // Strictly rising counts show that a higher gear blinks faster.
        assertTrue(counts[1] > 0 && counts[1] < counts[2] && counts[2] < counts[3]);

        // After this event the torch blinks within the first 900 ms and is dark with lightOff set
        // 1100 ms after the post.
        EventBus.getDefault().post(new FlashPeriodEvent(2, 1000));
        assertTrue(flashes(900) > 0);
        idle(200);
        assertFalse(torch());
        assertTrue(last().lightOff);

        // Forcing on lights the torch steadily with gear 0, and forcing off darkens it.
        EventBus.getDefault().post(new FlashForceEvent(true));
        assertTrue(torch());
        assertEquals(0, last().gear);
        EventBus.getDefault().post(new FlashForceEvent(false));
        assertFalse(torch());

        EventBus.getDefault().post(FlashEvents.create(true, 3));
        EventBus.getDefault().post(FlashEvents.create(false, 0));
        // A force stop ends the running level 3 blink, darkens the torch and resets gear to 0.
        EventBus.getDefault().post(new FlashForceStopEvent());
        assertFalse(torch());
        assertEquals(0, last().gear);

        // While the camera is held, a toggle leaves the torch dark and reports errorCode 2; the
        // hold is released afterwards.
        EventBus.getDefault().post(new CameraHoldEvent(true));
        EventBus.getDefault().post(FlashEvents.create(false, 0));
        assertFalse(torch());
        assertEquals(2, last().errorCode);
        EventBus.getDefault().post(new CameraHoldEvent(false));

        // Clearing first makes the count exact: one request yields exactly one state.
        states.clear();
        EventBus.getDefault().post(FlashEvents.requestState());
        assertEquals(1, states.size());
    }

    @Test
    public void broadcastsAndStartCommandsReachThePresenterOrOpenTheScreen() {
        // on.off lights the torch, blink with LEVEL 3 switches to gear 3, and force.stop darkens
        // it and resets gear to 0.
        broadcast(new Intent(ACTION + "on.off"));
        assertTrue(torch());
        broadcast(new Intent(ACTION + "blink").putExtra("LEVEL", 3));
        assertEquals(3, last().gear);
        broadcast(new Intent(ACTION + "force.stop"));
        assertFalse(torch());
        assertEquals(0, last().gear);

        states.clear();
        broadcast(new Intent(ACTION + "query.state"));
        assertEquals(1, states.size());
        // The query action sent as a start command also yields exactly one state, here with start
        // id 1.
        controller.withIntent(new Intent(ACTION + "query.state")).startCommand(0, 1);
        assertEquals(2, states.size());

        broadcast(new Intent(ACTION + "on.off"));
        // The screen action switches the torch off and starts FlashlightActivity in
        // SHOW_MODE_SCREEN, and that activity sets window brightness to full, 1f.
        broadcast(new Intent(ACTION + "screen"));
        assertFalse(torch());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashlightActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(FlashlightActivity.SHOW_MODE_SCREEN, screen.getIntExtra("SHOW_MODE", -1));
        FlashlightActivity light = Robolectric.buildActivity(FlashlightActivity.class, screen).setup().get();
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
        // app.home starts an activity with SHOW_MODE 0.
        broadcast(new Intent(ACTION + "app.home"));
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("SHOW_MODE", -1));

        // System screen off and screen on broadcasts are relayed, in order, as ScreenEvents.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(screens.get(0).on);
        assertTrue(screens.get(1).on);

        // NOTIFICATION false takes the service out of the foreground; start id 2 follows the 1
        // used above.
        controller.withIntent(new Intent(ACTION + "dismiss_notify").putExtra("NOTIFICATION", false)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void theToolbarButtonsDoTheirJobsAndTheIconsFollow() {
        // The foreground notification uses the notify_page layout and starts with the light-off
        // icon.
        assertEquals(R.layout.notify_page, shadowOf(controller.get()).getLastForegroundNotification().contentView.getLayoutId());
        assertEquals(R.drawable.notification_icon_light_off, icon(R.id.notify_img_third));

        // Each notify.on.off toggles the light, and idle(100) lets delayed work run before the
        // torch and icons are checked. Both the light icon and the background icon track the
        // light, and the fourth press leaves it off.
        broadcast(new Intent(ACTION + "notify.on.off"));
        idle(100);
        assertTrue(torch());
        assertEquals(R.drawable.notification_icon_light_on, icon(R.id.notify_img_third));
        broadcast(new Intent(ACTION + "notify.on.off"));
        idle(100);
        assertFalse(torch());
        assertEquals(R.drawable.notification_icon_light_off, icon(R.id.notify_img_third));
        assertEquals(R.drawable.notification_icon_bg_off, icon(R.id.notify_flashlight_bg));
        broadcast(new Intent(ACTION + "notify.on.off"));
        idle(100);
        assertEquals(R.drawable.notification_icon_bg_on, icon(R.id.notify_flashlight_bg));
        broadcast(new Intent(ACTION + "notify.on.off"));
        idle(100);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiWas = wifi.isWifiEnabled();
        // change.wifi flips the shadow WifiManager's enabled state.
        broadcast(new Intent(ACTION + "change.wifi"));
        assertEquals(!wifiWas, wifi.isWifiEnabled());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, change.dataflow shows the no_sim_card toast, and idle(200) lets the toast
        // be posted; with a ready SIM it opens the data roaming settings.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        broadcast(new Intent(ACTION + "change.dataflow"));
        idle(200);
        assertEquals(app.getString(R.string.no_sim_card), ShadowToast.getTextOfLatestToast());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        broadcast(new Intent(ACTION + "change.dataflow"));
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        boolean bluetoothWas = BluetoothAdapter.getDefaultAdapter().isEnabled();
        // change.bluetooth flips the default adapter's enabled state.
        broadcast(new Intent(ACTION + "change.bluetooth"));
        assertEquals(!bluetoothWas, BluetoothAdapter.getDefaultAdapter().isEnabled());

        // notify.screenrotation sets ACCELEROMETER_ROTATION to 1, read with a default of 0, and
        // shows the auto-rotate icon.
        broadcast(new Intent(ACTION + "notify.screenrotation"));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.notification_icon_auto_rotate, icon(R.id.notify_img_fourth));
        // Hiding and then showing the notification again, with start ids 2 and 3, rebuilds it with
        // the auto-rotate icon kept.
        controller.withIntent(new Intent(ACTION + "dismiss_notify").putExtra("NOTIFICATION", false)).startCommand(0, 2);
        controller.withIntent(new Intent(ACTION + "dismiss_notify").putExtra("NOTIFICATION", true)).startCommand(0, 3);
        assertEquals(R.drawable.notification_icon_auto_rotate, icon(R.id.notify_img_fourth));

        // notify.speedup opens CleanupActivity.
        broadcast(new Intent(ACTION + "notify.speedup"));
        assertEquals(CleanupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staticHelpersStartStopAndQueryTheService() {
        // Clearing earlier starts makes the next getNextStartedService return the start made by
        // start().
        shadowOf(app).clearStartedServices();
        FlashControlService.start(app);
        assertEquals(FlashControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        FlashControlService.stop(app);
        assertEquals(FlashControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        FlashControlService.queryState(app);
        assertEquals(ACTION + "query.state", shadowOf(app).getNextStartedService().getAction());
        FlashControlService.requestDismissNotification(app, false);
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("NOTIFICATION", true));

        // isRunning is false while the shadow ActivityManager lists no running services, so
        // startIfNotRunning starts one.
        assertFalse(FlashControlService.isRunning(app));
        FlashControlService.startIfNotRunning(app);
        assertTrue(shadowOf(app).getNextStartedService() != null);
        // Once the shadow ActivityManager lists this service as running, isRunning turns true and
        // startIfNotRunning starts nothing, so the next started service is null.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FlashControlService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(FlashControlService.isRunning(app));
        FlashControlService.startIfNotRunning(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
