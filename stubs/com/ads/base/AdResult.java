// Stand-in for an ad mediation SDK's ad (ad networks are not rebuilt here).
package com.ads.base;

public interface AdResult {
}
