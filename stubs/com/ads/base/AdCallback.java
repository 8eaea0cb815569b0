// Stand-in for an ad mediation SDK's callback (ad networks are not rebuilt here).
package com.ads.base;

public interface AdCallback {
    void onLoaded(Object loaded);

    void onError(String message);

    void onImpression();

    void onClick();
}
