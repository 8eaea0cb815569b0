// Stand-in for an outside logging library: logs under the tag "BusLogger".
package com.bmb.logger;

import android.util.Log;

public class BusLogger {

    public static void bsLog(String msg) {
        Log.d("BusLogger", msg);
    }
}
