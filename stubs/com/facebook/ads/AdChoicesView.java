// Stand-in for an ad network's ad-choices mark (ad networks are not rebuilt here).
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd ad) {
        this(context, ad, false);
    }

    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        // The expandable flag is ignored here.
        setText("AdChoices");
    }
}
