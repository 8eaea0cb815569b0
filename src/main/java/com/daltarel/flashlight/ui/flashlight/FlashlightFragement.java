/*
 * Drives the main flashlight screen, where a toggle button, a gear slider and a top image show and
 * control the light run by FlashControlService through EventBus posts. On start the fragment
 * registers on the bus and checks the camera permission: it either requests the permission or asks
 * the service for its state. FlashStateEvent replies then update the button, the image and the
 * application's flashOn flag. User taps and gear changes post FlashEvents after a permission check
 * and log analytics. Bitmaps and the star animation are created in onViewCreated and released in
 * onDestroyView, and bus registration is paired across onStart and onStop.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.log.Logger;
import com.ox.component.utils.ScreenUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.daltarel.analytics.Analytics;
import com.daltarel.commercialize.buyuser.tracker.UserEventTracker;
import com.daltarel.flashlight.R;
import com.daltarel.flashlight.app.AppApplication;
import com.daltarel.flashlight.config.FlashSettings;
import com.daltarel.flashlight.event.FlashEvents;
import com.daltarel.flashlight.event.FlashStateEvent;
import com.daltarel.flashlight.event.PowerDialogEvent;
import com.daltarel.flashlight.event.BlinkStateEvent;
import com.daltarel.flashlight.service.FlashControlService;
import com.daltarel.flashlight.ui.SettingsActivity;
import com.daltarel.flashlight.ui.BaseFragment;
import com.daltarel.flashlight.ui.dialog.OptionsDialog;
import com.daltarel.flashlight.ui.ad.AdManager;
import com.daltarel.flashlight.utils.BitmapLoader;
import com.daltarel.flashlight.utils.PermissionChecker;
import com.daltarel.flashlight.utils.FlashHelper;
import com.daltarel.flashlight.utils.FlashOffHelper;
import com.daltarel.flashlight.utils.PrefUtil;
import com.daltarel.flashlight.utils.ToastUtils;
import com.daltarel.flashlight.widget.FlashButtonView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlashlightFragement extends BaseFragment implements
        FlashlightSlideView.GearChangeListener {

    private static final String logTag = FlashlightFragement.class.getSimpleName();
    /**
     * The same array feeds both the denial check and the permission request, so only the camera
     * permission is ever asked for.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA
    };
    @Bind(R.id.main_btn_flash_open)
    ImageButton mMainBtnFlashOpen;
    @Bind(R.id.main_btn_flash_open_bg)
    FlashButtonView mMainBtnFlashOpenBg;
    @Bind(R.id.flash_slideview)
    FlashlightSlideView mSlideView;
    @Bind(R.id.ad_star)
    ImageView mStarAdIcon;
    @Bind(R.id.top_content_img)
    ImageView mTopContentImg;
    private PermissionChecker permissionHelper;
    /**
     * Set in initFromArguments. While it is true, an off report re-runs applyCurrentGear and gear
     * statistics are logged. It is cleared by the first state report that is not a failure.
     */
    private boolean pulledFromHome;
    /**
     * Cleared by a failed state report or a denied permission, and set again by markStateOk. While
     * it is false, applyCurrentGear shows a toast and resets the UI instead of posting.
     */
    private boolean flashAvailable = true;
    /**
     * When true, the next FlashStateEvent moves the slider to the gear it reports. It is set
     * before each state query so that the slider follows the service.
     */
    private boolean gearChangePending = true;
    private FlashStateEvent lastFlashState;
    /**
     * Stays true until the button is first tapped or a state report first switches it on. While it
     * is true, each on report schedules FlashHelper.refresh after 300 ms.
     */
    private boolean firstToggle = true;
    /**
     * These are the three top backgrounds, decoded in onViewCreated and recycled in onDestroyView,
     * and updateTopImage picks one of them for each state.
     */
    private Bitmap bitmapOpen;
    private Bitmap bitmapClose;
    private Bitmap bitmapFlash;


    private ObjectAnimator starTranslateYAnimator;

    private ObjectAnimator starTranslateXAnimator;

    private AnimatorSet starAnimatorSet;
    private ObjectAnimator starRotationAnimator;
    boolean dialogReady = true;

    private Runnable starAdRunnable = new Runnable() {

        @Override
        public void run() {
            if (mStarAdIcon != null) {
            }
        }
    };

    @Override
    protected boolean needsAdBanner() {
        return false;
    }

    /**
     * The flag is stored under PULL_FROM_HOME and read back by initFromArguments, where it counts
     * only if auto-open is also enabled in FlashSettings.
     */
    public static FlashlightFragement newInstance(boolean pullFromHome) {
        Bundle args = new Bundle();
        args.putBoolean("PULL_FROM_HOME", pullFromHome);
        FlashlightFragement fragment = new FlashlightFragement();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This call only schedules the analytics runnable with a 500 ms delay, so inflation does
        // not wait for logging.
        sendMainShowStatistics();
        return inflater.inflate(R.layout.fragment_flashlight, container, false);
    }

    //发送主界面打开的自定义事件.
    private void sendMainShowStatistics() {
        ThreadPool.executeDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log(logTag, "statistic main show");
                com.daltarel.umeng.Analytics.logEvent("show");
                UserEventTracker.track("open", null);
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so bus events reach this fragment only while
        // it is started.
        EventBus.getDefault().register(this);

        if (permissionHelper == null) {
            permissionHelper = new PermissionChecker(getContext());
        }
        // true when the camera permission still has to be requested
        if (permissionHelper.hasDenied(requiredPermissions)) {
            // Request code 2 marks the startup request, and on a grant onRequestPermissionsResult
            // restarts the service without applying a gear.
            requestCameraPermission(2);
        } else {
            // The permission is already held, so the service is only queried, and
            // gearChangePending makes its reply set the slider.
            startFlashService(false);
        }
        if (!FlashSettings.getInstance().isAdFree()) {
            if (FlashSettings.getInstance().isStarShown()) {
            }
            // The star flag is set in FlashSettings the first time this runs while ads are
            // enabled.
            if (!FlashSettings.getInstance().isStarShown()) {
                FlashSettings.getInstance().setStarShown(true);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(FlashlightFragement.class.getName());
        clearPendingState();
        if (dialogReady) {
            dialogReady = false;
        }
        // The dialog appears once per flag: the flag is cleared before show, so later resumes skip
        // the dialog even when it is cancelled.
        if (FlashSettings.getInstance().shouldShowCallFlashDialog()) {
            OptionsDialog optionsDialog = new OptionsDialog(getContext());
            List<OptionsDialog.OptionItem> itemList = new ArrayList<>(2);
            itemList.add(new OptionsDialog.OptionItem(1, R.drawable.setting_icon_effect,
                    R.string.led_incall_screen_hint));
            itemList.add(new OptionsDialog.OptionItem(2, R.drawable.setting_icon_phone,
                    R.string.setting_call_led));

            optionsDialog.setOptions(itemList);
            optionsDialog.setOnOptionClickListener(new OptionsDialog.OptionClickListener() {
                @Override
                public void onOptionClick(OptionsDialog.OptionItem item) {
                    // Option ids 1 and 2 match the two OptionItems added above, opening the
                    // in-call preview and the settings screen respectively.
                    if (item.id == 1) {
                        startActivity(com.daltarel.incall.ui.InCallPreviewActivity.createIntent(getContext()));
                        com.daltarel.umeng.Analytics.logDialogEvent("screen_flash");
                    } else if (item.id == 2) {
                        Intent settingsIntent = SettingsActivity.createIntent(getContext());
                        startActivity(settingsIntent);

                        com.daltarel.umeng.Analytics.logDialogEvent("call_flash");
                    }
                    dialogReady = true;
                }
            });

            optionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mStarAdIcon.postDelayed(starAdRunnable, 1000);
                }
            });

            optionsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    com.daltarel.umeng.Analytics.logDialogEvent("display");
                }
            });

            FlashSettings.getInstance().setShowCallFlashDialog(false);
            optionsDialog.show(getContext());
            com.daltarel.umeng.Analytics.logDialogEvent("ready_display");
        }

    }

    private void clearPendingState() {
    }

    /**
     * Picks the background from two selection flags and the gear. With the button off it shows the
     * closed image, and with the button on and gear 0 the open image. With a non-zero gear the
     * image's own selected flag chooses between open and flash. For example, button on, gear 2 and
     * the image unselected gives bitmapFlash.
     */
    private void updateTopImage() {
        if (!mMainBtnFlashOpen.isSelected()) {
            mTopContentImg.setImageBitmap(bitmapClose);
        } else {
            if (mSlideView.getSelectedGear() == 0) {
                mTopContentImg.setImageBitmap(bitmapOpen);
            } else {
                if (mTopContentImg.isSelected()) {
                    mTopContentImg.setImageBitmap(bitmapOpen);
                } else {
                    mTopContentImg.setImageBitmap(bitmapFlash);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(FlashlightFragement.class.getName());
        FlashSettings.getInstance().setPaused(true);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // An ad that is still showing is dismissed when the fragment stops, the same as
        // handleBackPressed does on back.
        if (AdManager.isShowing()) {
            AdManager.dismiss(getActivity());
        }
    }

    @Override
    protected void onViewCreated(final View rootView) {
        // Binding has to come before any view access below, because the @Bind fields stay null
        // until then.
        ButterKnife.bind(this, rootView);
        // The listener is attached in a posted runnable, which defers it past the current message,
        // and isAdded skips it if the fragment was detached in the meantime.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mSlideView.setGearChangeListener(FlashlightFragement.this);
                }
            }
        });
        int width = ScreenUtils.getScreenWidth(getContext());
        // Bitmaps are decoded at the screen width by 43% of it. For example, a screen 1080 px wide
        // gives 1080 × 464 (1080 × 0.43 = 464.4, truncated by the cast).
        int height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.43f);
        bitmapOpen = BitmapLoader.decodeSampled(getResources(),
                R.drawable.flashlight_bg_open,
                width, height);
        bitmapClose = BitmapLoader.decodeSampled(getResources(),
                R.drawable.flashlight_bg_close,
                width, height);
        bitmapFlash = BitmapLoader.decodeSampled(getResources(),
                R.drawable.flashlight_flashbg,
                width, height);
        // With both the button and the image unselected, this first update shows bitmapClose.
        mTopContentImg.setSelected(false);
        updateTopImage();
        startStarAnimations();
    }

    /**
     * The star drifts ±4 dp vertically and from −8 dp to 0 horizontally while rotating 0–60°, each
     * animation reversing without end. Durations of 7 s, 6 s and 7 s keep the X drift out of phase
     * with the other two. At 3 px per dp, for example, Y spans −12 to 12 px.
     */
    private void startStarAnimations() {
        float maxDown = ScreenUtils.dpToPx(AppApplication.getAppContext(), 4.0f);
        starTranslateYAnimator = ObjectAnimator.ofFloat(mStarAdIcon, "translationY", -maxDown, maxDown);
        starTranslateYAnimator.setDuration(7000);
        starTranslateYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        starTranslateYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starTranslateXAnimator = ObjectAnimator.ofFloat(mStarAdIcon, "translationX", -maxDown * 2, 0);
        starTranslateXAnimator.setDuration(6000);
        starTranslateXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        starTranslateXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starRotationAnimator = ObjectAnimator.ofFloat(mStarAdIcon, "rotation", 0, 60);
        starRotationAnimator.setDuration(7000);
        starRotationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        starRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

        starAnimatorSet = new AnimatorSet();
        starAnimatorSet.playTogether(starTranslateYAnimator, starTranslateXAnimator, starRotationAnimator);
        starAnimatorSet.start();
    }

    @Override
    protected void initFromArguments() {
        // Auto-open needs both the FlashSettings switch and the argument, and a missing argument
        // counts as true.
        pulledFromHome = (FlashSettings.getInstance().isAutoOpenEnabled() && getArguments().getBoolean("PULL_FROM_HOME",
                true));
        dialogReady = pulledFromHome;
    }

    /**
     * With userAction the service is stopped and started again. Otherwise it is only queried, with
     * gearChangePending set so that its reply repositions the slider.
     */
    private void startFlashService(boolean userAction) {
        if (userAction) {
            FlashControlService.stop(getContext());
            FlashControlService.start(getContext());
        } else {
            gearChangePending = true;
            FlashControlService.queryState(getContext());
        }
    }

    public void requestCameraPermission(int requestCode) {
        ActivityCompat.requestPermissions(getActivity(),
                requiredPermissions,
                requestCode);
    }

    /**
     * Returns false at the first denied entry, so an empty array returns true.
     */
    private boolean allGranted(final int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, and runnables posted earlier, such as the one in
        // applyPendingGear, check for that. The isRecycled guards keep any bitmap from being
        // recycled twice.
        releaseResources();
        ButterKnife.unbind(this);
        if (bitmapFlash != null && !bitmapFlash.isRecycled()) {
            bitmapFlash.recycle();
        }
        if (bitmapOpen != null && !bitmapOpen.isRecycled()) {
            bitmapOpen.recycle();
        }
        if (bitmapClose != null && !bitmapClose.isRecycled()) {
            bitmapClose.recycle();
        }
        if (starAnimatorSet != null) {
            starAnimatorSet.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the startup request, so only the service is restarted. Code 1 comes from a
        // tap, so the user's gear is applied as well. Any denial, or any other code, shows the
        // denial toast and marks the flash unavailable.
        if (requestCode == 2 && allGranted(grantResults)) {
            startFlashService(true);
        } else if (requestCode == 1 && allGranted(grantResults)) {
            startFlashService(true);
            applyCurrentGear();
        } else {
            showPermissionDenied();
        }
    }

    private void showPermissionDenied() {
        Toast.makeText(getContext().getApplicationContext(),
                R.string.open_permission_first,
                Toast.LENGTH_LONG).show();
        flashAvailable = false;
    }

    @OnClick(R.id.main_btn_flash_open)
    void onFlashOpenBtnClicked() {
        // Taps during the background's expand or collapse animation are ignored, which keeps the
        // button and its background in step.
        if (mMainBtnFlashOpenBg.isAnimating()) return;

        // The UI is flipped first, because checkPermissionAndToggle and the statistics read the
        // new selected state to decide what to post and log.
        boolean selected = !mMainBtnFlashOpen.isSelected();
        mMainBtnFlashOpen.setSelected(selected);
        firstToggle = false;
        mTopContentImg.setSelected(selected);
        updateTopImage();
        updateSwitchButton();
        checkPermissionAndToggle();

        FlashHelper.refresh();
        if (!selected) {
            FlashOffHelper.onFlashOff(getContext());
        }
    }

    private void updateSwitchButton() {
        if (mMainBtnFlashOpen.isSelected()) {
            mMainBtnFlashOpenBg.expand();
        } else {
            mMainBtnFlashOpenBg.collapse();
        }
    }

    private void checkPermissionAndToggle() {
        // Request code 1 lets onRequestPermissionsResult apply the gear once the permission is
        // granted.
        if (permissionHelper.hasDenied(requiredPermissions)) {
            requestCameraPermission(1);
        } else {
            logSwitchStatistic();
            applyCurrentGear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashClickedByPowerManagerDialogEvent(PowerDialogEvent event) {
        // Re-applies the gear only while the button shows on, and it goes through the same
        // permission check as a tap.
        if (event.isFlashClicked()) {
            if (mMainBtnFlashOpen.isSelected()) {
                checkPermissionAndToggle();
            }
        }
    }

    /**
     * No thread mode is given, so EventBus's default POSTING mode runs this on the poster's
     * thread.
     */
    @Subscribe
    public void onFLashStateEvent(final FlashStateEvent flashStateEvent) {
        lastFlashState = flashStateEvent;
        applyPendingGear(flashStateEvent.gear);

        // All three flags false means the service is neither ready nor lighting. The UI is forced
        // off and flashAvailable is cleared, so the next tap only shows a toast.
        if (!flashStateEvent.ready && !flashStateEvent.lightOn && !flashStateEvent.strobing) {
            resetFlashOff();
            if (flashStateEvent.errorCode != 0) {
            }
            return;
        }

        markStateOk();
        // Otherwise the button follows whether light or strobe is active, and pulledFromHome is
        // cleared after this first valid report.
        if (!flashStateEvent.lightOn && !flashStateEvent.strobing) {
            turnFlashOffState();
        } else {
            turnFlashOnState();
        }

        pulledFromHome = false;
        // While strobing, each report carries the lit or dark phase, and the top image follows it
        // by switching its selected flag.
        if (flashStateEvent.strobing) {
            if (flashStateEvent.lightOn) {
                showTopImageOn();
            } else {
                showTopImageOff();
            }
        }
        // Error code 2 also shows the open-error toast, even though the rest of the state was
        // applied.
        if (flashStateEvent.errorCode == 2) {
            ToastUtils.show(getContext().getApplicationContext(), getContext().getString(R.string.flashlight_open_error));
        }

    }

    @Subscribe
    public void onBlinkStateChange(BlinkStateEvent blinkStateEvent) {
        // Sets gearChangePending and requests the state, so the slider moves to the gear in the
        // reply.
        gearChangePending = true;
        EventBus.getDefault().post(FlashEvents.requestState());
    }

    /**
     * The pending flag is consumed once. The slider update is posted to the view's queue and
     * skipped if the view was unbound before it ran.
     */
    private void applyPendingGear(final int pendingGear) {
        if (gearChangePending) {
            gearChangePending = false;
            mSlideView.post(new Runnable() {
                @Override
                public void run() {
                    if (mSlideView != null)
                        mSlideView.applyGear(pendingGear, false);
                }
            });
        }
    }

    private void showTopImageOff() {
        if (mTopContentImg != null) {
            mTopContentImg.setSelected(false);
            updateTopImage();
        }
    }

    private void showTopImageOn() {
        if (mTopContentImg != null) {
            mTopContentImg.setSelected(true);
            updateTopImage();
        }
    }

    private void turnFlashOffState() {
        mMainBtnFlashOpen.setSelected(false);
        updateSwitchButton();
        showTopImageOff();
        // While pulledFromHome holds, applyCurrentGear runs, and because the button was just
        // deselected it posts FlashEvents.create(false, 0) and logs the gear statistic.
        if (pulledFromHome) applyCurrentGear();
        AppApplication.getInstance().setFlashOn(false);
        mTopContentImg.setSelected(false);
        updateTopImage();
    }

    /**
     * The two firstToggle branches differ only in clearing the flag. Both select the button,
     * expand the background, show the on image and set flashOn. Nothing changes when the button
     * already shows on.
     */
    private void turnFlashOnState() {
        if (firstToggle) {
            mTopContentImg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlashHelper.refresh();
                }
            }, 300);

        }

        if (!mMainBtnFlashOpen.isSelected()) {
            if (firstToggle) {
                mMainBtnFlashOpen.setSelected(true);
                updateSwitchButton();
                firstToggle = false;
                showTopImageOn();
            } else {
                mMainBtnFlashOpen.setSelected(true);
                updateSwitchButton();
                showTopImageOn();
            }
            AppApplication.getInstance().setFlashOn(true);
        }
    }

    private void resetFlashOff() {
        mMainBtnFlashOpen.setSelected(false);
        updateSwitchButton();
        flashAvailable = false;
        AppApplication.getInstance().setFlashOn(false);
        mTopContentImg.setSelected(false);
        updateTopImage();
    }

    private void markStateOk() {
        flashAvailable = true;
    }

    /**
     * With the button on and a gear above 0 it posts create(true, gear) followed by create(false,
     * 0), and otherwise only create(false, 0). For example, gear 3 with the button on posts
     * create(true, 3) and then create(false, 0). If the flash is unavailable, nothing is posted.
     */
    private void applyCurrentGear() {
        if (!flashAvailable) {
            ToastUtils.show(AppApplication.getInstance().getApplicationContext(), getContext().getString(R.string.flashlight_inavailable_try_other_light_source));

            resetFlashOff();
            return;
        }
        int gear = mSlideView.getSelectedGear();
        if (gear > 0 && mMainBtnFlashOpen.isSelected()) {
            EventBus.getDefault().post(FlashEvents.create(true, gear));
            EventBus.getDefault().post(FlashEvents.create(false, 0));
        } else {
            EventBus.getDefault().post(FlashEvents.create(false, 0));
        }
        logGearStatistic(gear, false);
    }

    /**
     * Slider changes post the chosen gear directly, with no permission or availability check, and
     * are logged as manual.
     */
    private void applyManualGear(int gear) {
        logGearStatistic(gear, true);
        EventBus.getDefault().post(FlashEvents.create(true, gear));
    }

    private void logGearStatistic(int gear, boolean isManual) {
        // Logs only when the button is on or the screen was auto-opened. Gears 0–4 each map to one
        // event, with 4 giving "ms", and any other gear reaches only the UserEventTracker call.
        if (mMainBtnFlashOpen.isSelected() || pulledFromHome) {

            Logger.log(logTag, "statistic level :" + gear + " 是否手动：" + isManual);
            if (isManual) {
                com.daltarel.umeng.Analytics.logEvent("strobe");
            }
            if (gear == 4) {
                com.daltarel.umeng.Analytics.logEvent("ms");
            } else if (gear == 0) {
                com.daltarel.umeng.Analytics.logEvent("m0");
            } else if (gear == 1) {
                com.daltarel.umeng.Analytics.logEvent("m1");
            } else if (gear == 2) {
                com.daltarel.umeng.Analytics.logEvent("m2");
            } else if (gear == 3) {
                com.daltarel.umeng.Analytics.logEvent("m3");
            }

            UserEventTracker.track("switch", "level", gear);
        }
    }

    private void logSwitchStatistic() {
        String statisticeSwitchName;
        if (mMainBtnFlashOpen.isSelected()) {
            statisticeSwitchName = "switch_open";
            // Counts switch-on taps in preferences by reading the stored count, starting at 0, and
            // writing it back plus one.
            int clickSwitchBtnCount = PrefUtil.getInstance("DEFAULT_SP_FILE").getInt("CLICK_SWITCH_BUTTON_ON", 0);
            PrefUtil.getInstance("DEFAULT_SP_FILE").putInt("CLICK_SWITCH_BUTTON_ON", clickSwitchBtnCount + 1);

        } else {
            statisticeSwitchName = "switch_close";
        }
        com.daltarel.umeng.Analytics.logEvent(statisticeSwitchName);
        Logger.log(logTag, "statistic flash switch :" + statisticeSwitchName);
    }

    private void releaseResources() {
    }

    @Override
    public boolean handleBackPressed() {
        // Back is consumed only to close a visible ad, and returning false leaves the press to the
        // host.
        if (AdManager.isShowing()) {
            AdManager.dismiss(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public void onGearChanged(int gear, boolean fromTouch) {
        applyManualGear(gear);
        // The top image is refreshed right away because the choice of background depends on the
        // gear.
        updateTopImage();
    }

    @OnClick(R.id.setting_btn)
    void onClickSettingBtn() {
        AppApplication.getAppContext().startActivity(SettingsActivity.createIntent(AppApplication.getAppContext()));
        getActivity().overridePendingTransition(R.anim.activity_open_enter_translate, R.anim.activity_open_exit);

        Logger.log(logTag, "statistic click setting icon");
        com.daltarel.umeng.Analytics.logEvent("settings");
    }

    @OnClick(R.id.ad_star)
    void onClickAdStarBtn() {
        AdManager.show(getActivity());

        Logger.log(logTag, "statistic click giftbox icon");
        com.daltarel.umeng.Analytics.logEvent("giftbox");
    }
}
