// Stand-in for an ad network's native ad (ad networks are not rebuilt here): the view it is
// registered on reports its clicks (performClick) as the ad's.
package com.batmobi;

import android.view.View;

import java.util.List;

public class BatNativeAd {
    private final List<Ad> ads;
    private final Runnable onClick;

    public BatNativeAd(List<Ad> ads, Runnable onClick) {
        this.ads = ads;
        this.onClick = onClick;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, Ad ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        view.setClickable(false);
    }
}
