/*
 * Drives the flashlight screen end to end under Robolectric. Each test opens FlashlightActivity
 * and acts on its views, then plays the host by handing every FlashControlService start the app
 * requested to one service instance. That instance is built on demand or by the test itself. Torch
 * state is read back from the shadow camera manager, and every FlashStateEvent posted on the
 * EventBus is caught into lastState. Settings singletons are set before open(), and host() follows
 * each action that should reach the service.
 */
package com.daltarel.flashlight.ui.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import com.daltarel.flashlight.R;
import com.daltarel.flashlight.config.FlashSettings;
import com.daltarel.flashlight.event.FlashEvents;
import com.daltarel.flashlight.event.FlashStateEvent;
import com.daltarel.flashlight.service.FlashControlService;
import com.daltarel.flashlight.service.FlashControlServiceTest;
import com.daltarel.flashlight.ui.FlashlightActivity;
import com.daltarel.flashlight.ui.SettingsActivity;
import com.daltarel.flashlight.ui.ad.AdManager;
import com.daltarel.incall.InCallSettings;
import com.daltarel.incall.ui.InCallPreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashlightFragementTest {
    private Application app;
    private CameraManager cameras;
    private ActivityController<FlashlightActivity> controller;
    private FlashlightActivity activity;
    /**
     * Built by the first host() call that finds a service start, or up front by a test; every
     * later command reuses the same instance.
     */
    private ServiceController<FlashControlService> service;
    /**
     * Latest FlashStateEvent seen by onState; it stays null until one is posted after setUp
     * registers this test.
     */
    private FlashStateEvent lastState;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // addBackTorch prepares the camera manager before the torch of camera "0" is switched off,
        // so every test starts with the light dark. A CameraAccessException fails setup rather
        // than the test.
        FlashControlServiceTest.addBackTorch(cameras);
        try {
            cameras.setTorchMode("0", false);
        } catch (android.hardware.camera2.CameraAccessException e) {
            throw new AssertionError(e);
        }
        // The first-run dialog is kept off so it cannot cover the screen; only the first-run test
        // turns it back on.
        FlashSettings.getInstance().setShowCallFlashDialog(false);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The controller is null when a test never opened the screen. Pause, stop and destroy
        // expect a resumed activity, which is why tests that pause it also resume it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Subscribe
    public void onState(FlashStateEvent event) {
        lastState = event;
    }

    /** The host's part: runs the service commands that the app sent. */
    private void host() {
        // idle(0) runs only tasks already due, without moving the clock, so starts posted by the
        // last action are queued before the queue is drained.
        idle(0);
        // Each call to getNextStartedService takes one intent off the queue; starts of other
        // components are skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().equals(FlashControlService.class.getName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(FlashControlService.class).create();
            }
            // Every command uses start id 1 and no flags, and the same service instance receives
            // them in the order they were sent.
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(app).clearStartedServices();
        // Runs any work the commands posted to the main looper before the caller asserts.
        idle(0);
    }

    private void open(boolean cameraAllowed) {
        if (cameraAllowed) {
            // Without the grant the activity sees the camera permission as missing and requests
            // it.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup() takes the activity through create, start, resume and visible, so the service
        // starts it sends while opening are already queued for host().
        controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        activity = controller.get();
        host();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        host();
        // A further second of looper time lets delayed UI work, such as image swaps, finish before
        // the caller checks.
        idle(1000);
    }

    private int topImageCentre() {
        ImageView top = (ImageView) view(R.id.top_content_img);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) top.getDrawable()).getBitmap();
        // The centre pixel of the top image's bitmap acts as a fingerprint that changes when the
        // drawable is swapped. A drawable that is not a BitmapDrawable fails with
        // ClassCastException.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theAppOpensOnTheScreenAndWithTheCameraTheLightFollowsTheService() {
        // Auto-open keeps its default here, so opening with the camera allowed lights the torch at
        // once.
        open(true);
        assertTrue(view(R.id.main_btn_flash_open) != null);
        assertTrue(service != null);
        assertTrue(torch());
        assertTrue(view(R.id.main_btn_flash_open).isSelected());

        // No host() or idle follows the post, so the torch and the button must change while the
        // event is being delivered.
        EventBus.getDefault().post(FlashEvents.create(false, 0));
        assertFalse(torch());
        assertFalse(view(R.id.main_btn_flash_open).isSelected());
    }

    @Test
    public void withoutTheCameraTheScreenAsksForIt() {
        open(false);
        // Request code 2 is the same code that
        // aDeniedCameraIsToldAndALaterSwitchFindsTheLightUnavailable feeds back by hand.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theSwitchTurnsTheLightOnAndOffAndTheImagesFollow() {
        // With auto-open off the torch stays dark after open(), which gives a closed image to
        // compare against.
        FlashSettings.getInstance().setAutoOpenEnabled(false);
        open(true);
        assertFalse(torch());
        int closed = topImageCentre();

        click(R.id.main_btn_flash_open);
        assertTrue(torch());
        assertTrue(view(R.id.main_btn_flash_open).isSelected());
        assertTrue(closed != topImageCentre());

        click(R.id.main_btn_flash_open);
        assertFalse(torch());
        // The same centre pixel as before shows the closed image is back after the second press.
        assertEquals(closed, topImageCentre());
    }

    @Test
    public void aGearTappedOrDraggedSetsTheBlinking() {
        open(true);
        // The SOS button selects gear 4 with strobing on, as reported in the next state event.
        click(R.id.sos_btn);
        assertEquals(4, lastState.gear);
        assertTrue(lastState.strobing);

        FlashlightSlideView slide = (FlashlightSlideView) view(R.id.flash_slideview);
        View marker = view(R.id.sticky_view);
        View three = view(R.id.three_btn);
        // The drag starts at the centre of the sticky marker and ends at the centre of the three
        // button on the same row. A midpoint move comes first so the slide view sees continuous
        // motion.
        float x = (marker.getLeft() + marker.getRight()) / 2f;
        float y = (marker.getTop() + marker.getBottom()) / 2f;
        float toX = (three.getLeft() + three.getRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, y, 0));
        // host() delivers whatever service start the drag queued before the gear is checked.
        host();
        assertEquals(3, slide.getSelectedGear());
        assertEquals(3, lastState.gear);
        assertTrue(lastState.strobing);
    }

    @Test
    public void aDeniedCameraIsToldAndALaterSwitchFindsTheLightUnavailable() {
        open(false);
        // The denial is delivered by hand with request code 2, and the screen answers with the
        // permission toast.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.open_permission_first), ShadowToast.getTextOfLatestToast());

        // Granting the permission afterwards is not enough: the switch still reports the light as
        // unavailable and stays unselected.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.main_btn_flash_open);
        assertEquals(app.getString(R.string.flashlight_inavailable_try_other_light_source), ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.main_btn_flash_open).isSelected());
        assertFalse(torch());
    }

    @Test
    public void theSettingsSwitchesTakeEffect() {
        open(true);
        click(R.id.setting_btn);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The settings activity is built from the very intent the gear button started. Each toggle
        // then flips a default: auto-open from on to off, in-call from off to on, and notification
        // from on to off.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((Switch) settings.findViewById(R.id.setting_auto_open)).toggle();
        assertFalse(FlashSettings.getInstance().isAutoOpenEnabled());
        ((Switch) settings.findViewById(R.id.setting_incall)).toggle();
        assertTrue(InCallSettings.isEnabled());
        ((Switch) settings.findViewById(R.id.setting_notification)).toggle();
        assertFalse(FlashSettings.getInstance().isNotificationEnabled());
        // host() delivers the command the notification switch sent; after it the service must have
        // left the foreground.
        host();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void theStarShowsTheAdAndBackOrLeavingClosesIt() {
        open(true);
        click(R.id.ad_star);
        assertTrue(AdManager.isShowing());
        // Back closes only the ad, and the activity must not finish.
        activity.onBackPressed();
        assertFalse(AdManager.isShowing());
        assertFalse(activity.isFinishing());

        click(R.id.ad_star);
        // Pausing and stopping also closes the ad. The controller is resumed again so tearDown can
        // run its full pause, stop, destroy.
        controller.pause().stop();
        assertFalse(AdManager.isShowing());
        controller.start().resume();
    }

    private void clickOption(int index) {
        // Expects the dialog's content view to hold a scroll container whose first child lists the
        // options in order. In the first-run test, index 0 opens the call styles and index 1 opens
        // the settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void theFirstRunOptionsOpenTheCallStylesOrTheSettings() {
        // The flag must be true before open() for the first-run dialog to appear, and choosing an
        // option clears it.
        FlashSettings.getInstance().setShowCallFlashDialog(true);
        open(true);
        clickOption(0);
        assertEquals(InCallPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FlashSettings.getInstance().shouldShowCallFlashDialog());

        FlashSettings.getInstance().setShowCallFlashDialog(true);
        // With the flag set again, pausing and resuming brings the dialog back, so clickOption
        // finds a fresh latest dialog.
        controller.pause().resume();
        clickOption(1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analyticsReceivesThePageAndTheScreensEvents() {
        FlashSettings.getInstance().setAutoOpenEnabled(false);
        open(true);
        click(R.id.main_btn_flash_open);
        StringBuilder logs = new StringBuilder();
        // Analytics calls are read back from the log under this tag and joined into one string for
        // the contains checks.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            logs.append(item.msg).append('\n');
        }
        assertTrue(logs.toString().contains("page start " + FlashlightFragement.class.getName()));
        assertTrue(logs.toString().contains("event switch_open"));
        assertTrue(logs.toString().contains("event m0"));
    }

    @Test
    public void theScreenTakesTheServicesGearAndShowsItsErrors() {
        FlashSettings.getInstance().setAutoOpenEnabled(false);
        // The service is built before the screen opens, and host() then reuses it instead of
        // creating a second one.
        service = Robolectric.buildService(FlashControlService.class).create();
        // This gear-2 event is posted before the screen exists, and the screen must still show
        // that gear once it opens.
        EventBus.getDefault().post(FlashEvents.create(true, 2));
        open(true);
        // 100 ms more of looper time lets the screen apply the gear it receives.
        idle(100);
        assertEquals(2, ((FlashlightSlideView) view(R.id.flash_slideview)).getSelectedGear());

        // After CameraHoldEvent(true), the next press of the switch must show the open-error toast
        // and leave the button unselected.
        EventBus.getDefault().post(new com.daltarel.flashlight.event.CameraHoldEvent(true));
        click(R.id.main_btn_flash_open);
        assertEquals(app.getString(R.string.flashlight_open_error), ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.main_btn_flash_open).isSelected());
    }
}
