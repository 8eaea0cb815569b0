// Stand-in for an ad mediation SDK's network adapter (ad networks are not rebuilt here).
package com.ads.base;

public interface ExtendedAdListener {
    void load(String placementId);

    String getAdType();
}
