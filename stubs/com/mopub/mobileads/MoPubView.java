// Stand-in for an ad network's banner view (ad networks are not rebuilt here); never loaded here.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public MoPubView(Context context) {
        super(context);
    }
}
