// Stand-in for an ad network's ad view (ad networks are not rebuilt here); never loaded here.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private final AdSize adSize;

    public NativeExpressAdView(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
