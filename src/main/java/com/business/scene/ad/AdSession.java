/*
 * Holds either a ready ad or an AdLoader. getAd unwraps a loader to the ad it loaded; release
 * destroys a loader and clears the session, so isValid turns false.
 */
package com.business.scene.ad;

import com.adsdk.core.AdLoader;

/**
 * An ad on show: what was handed in (an ad or the loader that loaded it) until released.
 */
public class AdSession {
    private Object ad;

    public AdSession(Object ad) {
        this.ad = ad;
    }

    public boolean isValid() {
        return ad != null;
    }

    /**
     * The ad itself: a loader gives the ad it loaded.
     */
    public Object getAd() {
        return ad instanceof AdLoader ? ((AdLoader) ad).getLoadedAd() : ad;
    }

    public void release() {
        if (ad instanceof AdLoader) {
            ((AdLoader) ad).destroy();
        }
        // Cleared for every kind of ad, so after release getAd returns null and isValid returns
        // false.
        ad = null;
    }
}
