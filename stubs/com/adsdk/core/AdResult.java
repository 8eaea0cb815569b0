// Stand-in for an ad network SDK's load result (ad networks are not rebuilt here).
package com.adsdk.core;

public interface AdResult {
}
