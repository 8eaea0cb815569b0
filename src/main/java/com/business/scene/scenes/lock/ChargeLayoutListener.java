/*
 * Links ChargeLayout's unlock gesture to the lock page: onUnlock finishes the activity given at
 * construction, which ends the page.
 */
package com.business.scene.scenes.lock;

import android.app.Activity;

import com.business.scene.widget.ChargeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The charge lock's swipe: unlocks by closing the lock page, whose listeners then hear of it.
 */
public class ChargeLayoutListener implements ChargeLayout.OnChargeLayoutListener {
    private final Activity activity;

    public ChargeLayoutListener(Activity activity, ArrayList<WeakReference<LockLifecycleListener>> listeners) {
        this.activity = activity;
    }

    @Override
    public void onUnlock() {
        activity.finish();
    }
}
