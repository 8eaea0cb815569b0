/*
 * Callbacks for one scene's ad, from request through fill or error to impression and click, each
 * naming the scene and the ad source.
 */
package com.business.scene.scenes;

/**
 * Told of a scene's ad requests and their outcome.
 */
public interface AdStatsReporter {
    void onAdRequest(String scene, String source);

    void onAdFill(String scene, String source);

    void onAdError(String scene, String source, String error);

    void onAdImpression(String scene, String source);

    void onAdClick(String scene, String source);
}
