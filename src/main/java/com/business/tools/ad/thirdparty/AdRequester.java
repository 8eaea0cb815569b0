/*
 * Wires every third-party ad in an array to one loader. Each ad gets a listener that forwards its
 * load, error, impression and click events to the given listener, and every event names the loader
 * rather than the AdResult that fired it.
 */
package com.business.tools.ad.thirdparty;

import com.adsdk.core.AdListener;
import com.adsdk.core.AdLoader;
import com.ads.base.AdCallback;
import com.ads.base.AdResult;

/**
 * Joins third-party ads to a loader: their events reach the loader's listener, with the loader as
 * the ad.
 */
public class AdRequester {

    public static void attach(AbstractThirdPartyAd[] ads, final AdLoader loader, final AdListener listener, AdLoader owner) {
        // A null array returns at once without wiring anything.
        if (ads == null) {
            return;
        }
        for (AbstractThirdPartyAd ad : ads) {
            // The forwarding listener ignores which AdResult fired, so events from every ad in the
            // array look the same to the listener.
            ad.setup(ad, new com.ads.base.AdListener() {
                @Override
                public void onAdLoaded(AdResult ad) {
                    listener.onAdLoadFinish(loader);
                }

                @Override
                public void onAdError(AdResult ad, String error) {
                    listener.onAdError(loader, error);
                }

                @Override
                public void onAdImpression(AdResult ad) {
                    listener.onAdImpression(loader);
                }

                @Override
                public void onAdClicked(AdResult ad) {
                    listener.onAdClicked(loader);
                }
            }, (AdCallback) null);
        }
    }
}
