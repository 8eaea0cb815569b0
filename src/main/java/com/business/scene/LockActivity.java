/*
 * Opens one of two lock pages over the keyguard, chosen by the "type" extra. The charge lock is
 * added as a fragment; the screen lock is an ad layout built in code. startActivity is the way in
 * from outside an activity. The screen lock shows the ad LockAdManager already holds, or else asks
 * its layout to load one. It then records the show through LockCounter, so the daily limit and
 * show interval see it.
 */
package com.business.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.business.scene.scenes.lock.ChargeLockFragment;
import com.business.scene.scenes.lock.LockCounter;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;

/**
 * A lock page over the lock screen: type 1 the charge lock, type 2 the screen lock with its ad.
 */
public class LockActivity extends Activity {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because a service or receiver context cannot start an activity
     * without it.
     */
    public static void startActivity(Context context, int type) {
        context.startActivity(new Intent(context, LockActivity.class)
                .putExtra("type", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window draw above the keyguard without unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // A missing extra counts as 1, the charge lock; every other value, not only 2, takes the
        // screen-lock branch.
        if (getIntent().getIntExtra("type", 1) == 1) {
            // On recreation the fragment manager restores the fragment itself, so adding it again
            // would stack a second ChargeLockFragment.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(android.R.id.content, new ChargeLockFragment()).commit();
            }
        } else {
            FrameLayout parent = new FrameLayout(this);
            ScreenLockAdLayout adLayout = new ScreenLockAdLayout(this);
            parent.addView(adLayout);
            setContentView(parent);
            // The layout is told of its container only after that container has become the content
            // view.
            adLayout.setParentView(parent);
            Object ad = LockAdManager.getInstance().getScreenLockAd();
            if (ad != null) {
                adLayout.showAd(ad);
                // Marks the held screen-lock ad as used once it is handed to the layout.
                LockAdManager.getScreenLockSlot().setShown(true);
            } else {
                adLayout.loadAd();
            }
            // Only the screen-lock branch records a show here: type 2 writes screen_lock_show_time
            // and bumps today's screen-lock count.
            LockCounter.recordLockShown(this, 2);
        }
    }
}
