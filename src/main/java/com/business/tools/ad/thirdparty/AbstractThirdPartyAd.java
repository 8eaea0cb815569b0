/*
 * Wraps one third-party ad placement and tracks its lifecycle in an integer state. It times the
 * ad's validity from the moment it fills and relays load, error, impression, click and close
 * events to an AdListener and an AdCallback, recording most of them through EventTracker. Callers
 * must call setup() with a listener before load(), which otherwise throws. The protected hooks
 * onLoaded, onError, onImpression, onClick and onClose are where provider results enter.
 * destroy(), run on close or on expiry in getValidAd(), clears every reference, so setup() is
 * needed again before another load.
 */
package com.business.tools.ad.thirdparty;

import android.view.View;

import com.ads.base.AdCallback;
import com.ads.base.AdListener;
import com.ads.base.AdResult;
import com.ads.base.ExtendedAdListener;
import com.ox.component.log.Logger;
import com.ox.component.utils.DebugUtils;
import com.daltarel.statistics.EventTracker;

public abstract class AbstractThirdPartyAd implements AdResult, ExtendedAdListener {
    protected String placementId; // third party placement id
    protected long loadTime = 0; // ad loaded time, in millisecond
    protected boolean cacheable;
    protected int state; // 1 load, 2 error, 3 loaded, 4 shown, 5 clicked, 6 closed

    protected AdListener adListener;
    protected AdCallback callback;
    // The callback that load() builds when setup() gave none; it tells the listener itself.
    private AdCallback defaultCallback;
    protected Object loadedAd;
    protected AdResult ad;

    public AbstractThirdPartyAd(boolean cacheable) {
        this.cacheable = cacheable;
    }

    // A loaded ad stays valid for 40 minutes
    public boolean isValid() {
        // 40 * 60 * 1000 = 2,400,000 ms. Before any fill, loadTime is 0, so the difference is the
        // whole current epoch time and the ad counts as invalid. After onLoaded at time T, the ad
        // is valid until T + 2,400,000.
        boolean valid = (System.currentTimeMillis() - loadTime) < 40 * 60 * 1000;
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " isValid: " + valid);
        }
        return valid;
    }

    public void destroy() {
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " destory  " + placementId);
        }
        ad = null;
        callback = null;
        adListener = null;
        placementId = null;
        loadedAd = null;
        // State 6 marks the ad closed. Because adListener is now null, a later load() throws until
        // setup() supplies a listener again.
        state = 6;
    }

    public Object getValidAd() {
        if (!isValid()) {
            destroy();
            return null;
        }
        return loadedAd;
    }

    @Override
    public void load(String placementId) {
        state = 1;
        this.placementId = placementId;
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " load  " + (null != this.placementId ? this.placementId : "null"));
        }
        // This check runs after state and placementId are set, so a failed load still leaves state
        // at 1.
        if (null == adListener) {
            throw new RuntimeException("must assign AdListener, ");
        }

        if (null == callback) {
            // Keeping the same object in defaultCallback lets onImpression() and onClick() tell it
            // apart from a callback given to setup(). This default callback already notifies
            // adListener, so those methods skip their direct call and the listener is not told
            // twice. It reports this.ad and ignores the argument it receives.
            callback = defaultCallback = new AdCallback() {
                @Override
                public void onLoaded(Object loaded) {
                    if (null != adListener) {
                        adListener.onAdLoaded(AbstractThirdPartyAd.this.ad);
                    }
                }

                @Override
                public void onError(String message) {
                    if (null != adListener) {
                        adListener.onAdError(AbstractThirdPartyAd.this.ad, message);
                    }
                }

                @Override
                public void onImpression() {
                    if (null != adListener) {
                        adListener.onAdImpression(AbstractThirdPartyAd.this.ad);
                    }
                }

                @Override
                public void onClick() {
                    if (null != adListener) {
                        adListener.onAdClicked(AbstractThirdPartyAd.this.ad);
                    }
                }
            };
        }

        // When setup() gave no wrapper ad, listeners receive this object itself.
        if (null == ad) {
            ad = this;
        }
    }

    public void setup(AdResult ad, AdListener adListener, AdCallback callback) {
        this.ad = ad;
        this.callback = callback;
        this.adListener = adListener;
    }

    protected void request() {
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " request " + placementId);
        }
        trackEvent(placementId, "request");

        if (null != adListener && (adListener instanceof AdLifecycleListener)) {
            ((AdLifecycleListener) adListener).onAdRequest(ad);
        }
    }

    protected void onLoaded(Object ad) {
        // loadTime is set first so that isValid() measures from the fill. The callback receives
        // this wrapper, while the provider object is kept in loadedAd.
        loadTime = System.currentTimeMillis();

        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " loaded " + ad.getClass().getName() + "   " + placementId);
        }
        trackEvent(placementId, "fill");

        state = 3;
        loadedAd = ad;
        // With a callback from setup(), the listener hears of the load only through that callback.
        // Here and in onError there is no direct listener call, unlike in onClick and
        // onImpression.
        if (null != callback) {
            callback.onLoaded(this);
        }
    }

    protected void onError(String error) {
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " load error  " + error + " " + placementId);
        }
        state = 2;
        if (null != callback) {
            callback.onError(error);
        }
    }

    protected void onClick() {
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " clicked  " + placementId);
        }

        trackEvent(placementId, "click");
        // A click after the 40-minute window is tracked twice, once as "click" and once as
        // "expired".
        if (!isValid()) {
            trackEvent(placementId, "expired");
        }


        state = 5;
        if (null != callback) {
            callback.onClick();
        }

        if (null != adListener && callback != defaultCallback) {
            adListener.onAdClicked(ad);
        }
    }

    protected void onImpression() {
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " impression  " + placementId);
        }

        trackEvent(placementId, "show");
        state = 4;
        if (null != callback) {
            callback.onImpression();
        }

        if (null != adListener && callback != defaultCallback) {
            adListener.onAdImpression(ad);
        }
    }

    protected void onClose() {
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " close  " + placementId);
        }
        state = 6;
        // This must run before destroy(), which nulls adListener and ad.
        if (null != adListener && (adListener instanceof AdLifecycleListener)) {
            ((AdLifecycleListener) adListener).onAdClosed(ad);
        }

        destroy();
    }

    public boolean isLoaded() {
        return loadedAd != null;
    }

    /**
     * Loaded, not closed, and still valid.
     */
    public boolean isAvailable() {
        return isLoaded() && state != 6 && isValid();
    }

    public Object getAd() {
        return loadedAd;
    }

    /**
     * In this class it only logs.
     */
    public void registerView(View view) {
        if (DebugUtils.isDebug()) {
            Logger.log("AbstractThirdParty", getAdType() + " registerViewForInteraction  " + placementId);
        }
    }

    public void trackEvent(String placementId, String event) {
        // The label joins the placement and the event, so placement "p1" filling gives "p1_fill".
        // A null placementId gives "null_fill".
        EventTracker.track("ad", "source", false, new String[]{getAdType(), placementId + "_" + event});
    }



}
