/*
 * Builds the charge lock screen and keeps it updated while it is shown. onCreateView inflates the
 * layout, and initViews wires the views, shows a preloaded ad or loads one on the spot, preloads
 * the next ad, reports the lock and tells the weakly held lifecycle listeners. registerReceivers
 * then connects system broadcasts and battery listeners that refresh the date, wave and percent
 * views. onDestroy undoes this: it releases the views and ads, unregisters the receiver, reports
 * the unlock with the click flag, notifies and drops the listeners, and detaches the battery
 * listeners. Callbacks null-check percentView and adLayout because onDestroy clears them.
 */
package com.business.scene.scenes.lock;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.batmobi.chargelock.HttpRequest;
import com.business.newscene.R;
import com.business.scene.common.ChannelProvider;
import com.business.scene.core.broadcast.BroadcastListener;
import com.business.scene.core.broadcast.BroadcastManager;
import com.business.scene.scenes.SceneConfigHolder;
import com.business.scene.scenes.lock.ad.ChargeLockAdLayout;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.lock.LockMonitor;
import com.business.scene.scenes.lock.lock.LockStateManager;
import com.business.scene.tasks.TaskExecutor;
import com.business.scene.util.DeviceUtils;
import com.business.scene.utils.AdClickTracker;
import com.business.scene.utils.Logger;
import com.business.scene.utils.SpUtils;
import com.business.scene.widget.ChargeLayout;
import com.business.scene.widget.ChargePercentView;
import com.business.scene.widget.DateTimeView;
import com.business.scene.widget.WaveBubbleAnimView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Description:充电锁屏页面
 */
public class ChargeLockFragment extends Fragment implements DateTimeView.DateTimeCallback {
    /**
     * Outer layout; it gets bottom padding equal to the navigation bar height when the device has
     * one.
     */
    private View rootView;
    /**
     * Created in registerReceivers and kept so that onDestroy can unregister this same instance.
     */
    private BroadcastListener systemReceiver;
    private DateTimeView dateTimeView;
    /**
     * Set to null in onDestroy after releaseAd, which is why the close-dialogs branch of the
     * receiver checks it first.
     */
    private ChargeLockAdLayout adLayout;
    private ChargePercentView percentView;
    private WaveBubbleAnimView waveView;
    /**
     * Weak references, so this fragment does not keep the listeners reachable, and collected
     * entries are skipped. The list is passed by reference to the ChargeLayoutListener, and
     * onDestroy clears it and then sets it to null.
     */
    private ArrayList<WeakReference<LockLifecycleListener>> listeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout params are not resolved against
        // the container. All setup happens in initViews before the view is returned.
        View view = inflater.inflate(R.layout.fragment_charge_lock, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        rootView = view.findViewById(R.id.rl_parent);
        // Padding is added only when a navigation bar exists, so that the content sits above it.
        if (DeviceUtils.hasNavigationBar(getActivity())) {
            rootView.setPadding(0, 0, 0, DeviceUtils.getNavigationBarHeight(getActivity()));
        }

        percentView = (ChargePercentView) view.findViewById(R.id.mChargePercentView);
        // All three colors come from the ChannelProvider singleton, so the host channel decides
        // the percent view's palette.
        percentView.setColors(ChannelProvider.getInstance().getPrimaryColor(), ChannelProvider.getInstance().getSecondaryColor(), ChannelProvider.getInstance().getAccentColor());

        ChargeLayout chargeLayout = (ChargeLayout) view.findViewById(R.id.mChargeLayout);
        // Type 1 is the value LockScene passes to LockActivity when it starts the charge lock.
        // This fragment passes 1 to every lock-type argument, including the display option,
        // onLocked, recordLockShown and onUnLocked.
        chargeLayout.setLockType(1);

        dateTimeView = (DateTimeView) view.findViewById(R.id.mDateTimeView);
        if (dateTimeView != null) {
            dateTimeView.setParentActivity(getActivity());
            // The fragment is its own DateTimeView callback, so a positive click on that view runs
            // onUnlock at the bottom of this class.
            dateTimeView.setOnPositiveClickCallback(this);
            dateTimeView.setDisplayOption(LockCounter.getDisplayOption(getActivity(), 1));
        }

        waveView = (WaveBubbleAnimView) view.findViewById(R.id.waveBubbleAnimView);

        FrameLayout adContain = (FrameLayout) view.findViewById(R.id.adLayoutContainer);
        adLayout = (ChargeLockAdLayout) view.findViewById(R.id.adLayout);
        // The layout gets its container before showAd or loadAd can run on it.
        adLayout.setParentView(adContain);
        // The ad steps run only when LockCounter allows them for the config that LockScene put in
        // SceneConfigHolder.primaryInfo before it started the activity.
        if (LockCounter.shouldShowAd(getActivity(), SceneConfigHolder.primaryInfo)) {
            // 获取预加载的充电锁屏广告
            Object ad = LockAdManager.getInstance().getChargeLockAd();
            if (ad != null) {//有预加载
                Logger.d("ChargeLockFragment", "show preload charge lock ad");
                // After the preloaded ad is shown, the manager's reference to it is released, and
                // the preload call below asks for a new one.
                adLayout.showAd(ad);
                LockAdManager.getInstance().releaseChargeLockAd();
            } else {//没有预加载则实时加载
                Logger.d("ChargeLockFragment", "no preload ad ,real time load charge lock ad");
                adLayout.loadAd();
            }
            // 指定当前广告显示为充电锁屏
            LockAdManager.getChargeLockSlot().setShown(true);
            // 预加载下一次使用的充电锁屏广告
            LockAdManager.getInstance().preloadChargeLockAd(getActivity(), false);
        }
        // Receivers and battery listeners are registered only after the views and ad are wired, so
        // their callbacks find the fields set.
        registerReceivers();
        // Reports the lock display through HttpRequest with a fixed statistic string.
        HttpRequest.uploadStatisticData(getActivity(), "|101|1||||||||1||1");
        if (ChannelProvider.getInstance().getLockListener() != null) {
            ChannelProvider.getInstance().getLockListener().onLocked(1);
        }
        LockCounter.recordLockShown(getActivity(), 1);
        // The click flag is reset here, so the onUnLocked report in onDestroy reflects only ad
        // clicks made while this screen was up.
        AdClickTracker.getInstance().setClicked(false);

        // Listeners hear of creation only after the ads, receivers and reports are set up. Null
        // references and collected targets are skipped.
        for (WeakReference<LockLifecycleListener> r : listeners) {
            if (r != null) {
                LockLifecycleListener l = r.get();
                if (l != null) {
                    l.onLockCreated();
                }
            }
        }
        // The listener receives the activity and the same list object, so it sees later changes to
        // the list, including the clear in onDestroy.
        chargeLayout.setOnChargeLayoutListener(new ChargeLayoutListener(getActivity(), listeners));
    }

    private void registerReceivers() {
        systemReceiver = new BroadcastListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored.
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // This branch hands the preloaded charge lock ad to the layout, marks the charge
                // lock slot as showing and preloads the next charge lock ad. The statistic carries
                // the charge lock placement id saved by LockScene.
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    if (adLayout != null) {
                        adLayout.onSystemDialogsClosed(LockAdManager.getInstance().getChargeLockAd());
                    }
                    LockAdManager.getChargeLockSlot().setShown(true);
                    LockAdManager.getInstance().preloadChargeLockAd(context, false);

                    String placeId = (String) SpUtils.get(context, "sp_key_placement_id_charge_lock", "");
                    HttpRequest.uploadStatisticData(context, "|102|1|" + ChargeLockAdLayout.getAdStyle() + "|" + ChargeLockAdLayout.getAdSource() + "||||" + placeId + "||1||1||||||");
                } else if ("action_business_refresh_ad".equals(action)) {
                    // A refresh broadcast finishes the hosting activity, which also destroys this
                    // fragment and runs onDestroy.
                    getActivity().finish();
                } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                    if (dateTimeView != null) {
                        dateTimeView.refreshTime();
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // The wave animation follows the screen state, running on screen on and
                    // stopping on screen off.
                    if (waveView != null) {
                        waveView.setAnimating(true);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (waveView != null) {
                        waveView.setAnimating(false);
                    }
                }
            }
        };
        // One listener serves all five actions; onReceive dispatches on the action string.
        BroadcastManager.create().addActions(Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                "action_business_refresh_ad",
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_SCREEN_ON,
                Intent.ACTION_SCREEN_OFF).register(systemReceiver);

        /** charge level refresh **/
        LockStateManager.getInstance(getActivity()).addListener(batteryListener);
        // These listeners and the battery listener added just before are removed in onDestroy,
        // which must pass these same field instances.
        LockMonitor.getInstance(getActivity()).addListener(chargeStateListener);
        int curLevel = LockStateManager.getInstance(getActivity()).getLevel();
        Logger.d("TAG", "level=" + curLevel);
        // A level of 0 is not drawn right away. The view is refreshed 800 ms later with a new read
        // of level and status, giving a battery update time to arrive.
        if (curLevel == 0) {
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int curLevel = LockStateManager.getInstance(getActivity()).getLevel();
                    // percentView is checked again because onDestroy may have set it to null
                    // during the delay.
                    if (percentView != null) {
                        percentView.updateLevel(curLevel, LockStateManager.getInstance(getActivity()).getStatus());
                    }
                }
            }, 800L);
        } else {
            if (percentView != null) {
                percentView.updateLevel(curLevel, LockStateManager.getInstance(getActivity()).getStatus());
            }
        }
    }

    /**
     * Each level change redraws the percent view, taking the current charge status from
     * LockStateManager.
     */
    private LockStateManager.BatteryLevelListener batteryListener = new LockStateManager.BatteryLevelListener() {
        @Override
        public void onLevelChanged(int level) {
            if (percentView != null) {
                percentView.updateLevel(level, LockStateManager.getInstance(getActivity()).getStatus());
            }
        }
    };

    /**
     * Only a connect event updates the view; a disconnect leaves it as it is.
     */
    private LockMonitor.LockStateListener chargeStateListener = new LockMonitor.LockStateListener() {
        @Override
        public void onChargeStateChanged(boolean isConnected) {
            if (isConnected) {
                if (percentView != null) {
                    percentView.onPowerConnected(LockStateManager.getInstance(getActivity()).getLevel(), LockStateManager.getInstance(getActivity()).getStatus());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // All release steps share one try. An exception stops the rest of them, but the click
        // reset and super.onDestroy after the block still run.
        try {
            if (percentView != null) {
                percentView.release();
                percentView = null;
            }
            if (adLayout != null) {
                adLayout.releaseAd();
                adLayout = null;
            }
            BroadcastManager.unregister(systemReceiver);
            LockAdManager.getInstance().releaseAll();
            if (ChannelProvider.getInstance().getLockListener() != null) {
                // Reports the unlock as type 1, along with whether an ad was clicked since
                // initViews reset the flag.
                ChannelProvider.getInstance().getLockListener().onUnLocked(1, AdClickTracker.getInstance().isClicked());
            }

            if (listeners != null) {
                for (WeakReference<LockLifecycleListener> r : listeners) {
                    if (r != null) {
                        LockLifecycleListener l = r.get();
                        if (l != null) {
                            l.onLockDestroyed();
                        }
                    }
                }
                listeners.clear();
                // Once the list is null, a repeated onDestroy skips this block through the null
                // check.
                listeners = null;
            }
            LockStateManager.getInstance(getActivity()).removeListener(batteryListener);
            LockMonitor.getInstance(getActivity()).removeListener(chargeStateListener);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        // Cleared after the unlock report, so the next lock screen starts with the flag false.
        AdClickTracker.getInstance().setClicked(false);
        super.onDestroy();
    }


    @Override
    public void onUnlock() {
        // Turns the charge lock switch on through ChannelProvider and stores the current time. In
        // LockScene.tryChargeLock, a stored time above 0 holds back the charge lock until the
        // configured reopen interval has passed since that moment.
        ChannelProvider.getInstance().updateChargeLockSwitch(getActivity(), true);
        SpUtils.put(getActivity(), "user_manual_turn_off_charge_lock_time", System.currentTimeMillis());
    }
}
