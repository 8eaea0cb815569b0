// Stand-in for an ad network's statistics upload (ad networks are not rebuilt here): logs each
// record.
package com.batmobi.chargelock;

import android.content.Context;
import android.util.Log;

public class HttpRequest {

    public static void uploadStatisticData(Context context, String data) {
        Log.d("HttpRequest", data);
    }
}
