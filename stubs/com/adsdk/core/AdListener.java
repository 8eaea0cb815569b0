// Stand-in for an ad network SDK's load listener (ad networks are not rebuilt here).
package com.adsdk.core;

public abstract class AdListener {

    public abstract void onAdLoadFinish(AdResult result);

    public abstract void onAdError(AdResult result, String error);

    public void onAdShow(AdResult result) {
    }

    public void onAdImpression(AdResult result) {
    }

    public abstract void onAdClicked(AdResult result);
}
