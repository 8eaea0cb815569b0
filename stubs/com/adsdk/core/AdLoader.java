// Stand-in for an ad network SDK's loader (ad networks are not rebuilt here): a load fills the
// placement, on the main thread, with one plain placeholder ad whose image is the app's icon; a
// click on the view it is registered on reaches the listener.
package com.adsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.business.tools.ad.thirdparty.AbstractThirdPartyAd;

import java.util.Collections;

public class AdLoader implements AdResult {
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private Object loadedAd;

    public AdLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public AdLoader setCreativeSizes(String[] sizes) {
        return this;
    }

    public AdLoader setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public AdLoader setThirdPartyAds(AbstractThirdPartyAd[] ads) {
        return this;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String image = "android.resource://" + context.getPackageName() + "/" + context.getApplicationInfo().icon;
                Ad ad = new Ad(placementId, "Ad", image, image);
                loadedAd = new BatNativeAd(Collections.singletonList(ad), new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked(AdLoader.this);
                        }
                    }
                });
                if (listener != null) {
                    listener.onAdLoadFinish(AdLoader.this);
                }
            }
        });
    }

    public Object getLoadedAd() {
        return loadedAd;
    }

    public Object getRawAd() {
        return loadedAd;
    }

    public void destroy() {
        listener = null;
        loadedAd = null;
    }
}
