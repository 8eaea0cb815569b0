/*
 * Adds callbacks for the request and the closing of an ad to the base ad listener.
 */
package com.business.tools.ad.thirdparty;

import com.ads.base.AdListener;
import com.ads.base.AdResult;

/**
 * An ad listener that also hears of requests and closes.
 */
public interface AdLifecycleListener extends AdListener {
    void onAdRequest(AdResult ad);

    void onAdClosed(AdResult ad);
}
