/*
 * Supplies the third-party ads to show for a given scene name.
 */
package com.business.tools.ad.thirdparty;

/**
 * The third-party ads that the host app offers for a scene.
 */
public interface AdPool {
    AbstractThirdPartyAd[] getAds(String scene);
}
