// Stand-in for an ad mediation SDK's listener (ad networks are not rebuilt here).
package com.ads.base;

public interface AdListener {
    void onAdLoaded(AdResult ad);

    void onAdError(AdResult ad, String error);

    void onAdImpression(AdResult ad);

    void onAdClicked(AdResult ad);
}
