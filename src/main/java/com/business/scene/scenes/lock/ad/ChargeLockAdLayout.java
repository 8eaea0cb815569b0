/*
 * Reuses the screen lock's ad layout for the charge lock page. It only switches placementKey to
 * the preference key that holds the charge lock's placement id, so the inherited loading reads
 * that id.
 */
package com.business.scene.scenes.lock.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.adsdk.core.AdLoader;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;

/**
 * The charge lock page's ad layout: the screen lock's layout, loading the charge lock's placement.
 */
public class ChargeLockAdLayout extends ScreenLockAdLayout {

    public ChargeLockAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        placementKey = "sp_key_placement_id_charge_lock";
    }

    /** Shows the ad that the preloaded loader holds in place of the current one. */
    public void onSystemDialogsClosed(Object ad) {
        // A loader is unwrapped to the ad it loaded, as AdSession.getAd does, before refreshAd
        // replaces the shown ad; any other object is passed as it is.
        refreshAd(ad instanceof AdLoader ? ((AdLoader) ad).getLoadedAd() : ad);
    }
}
