/*
 * Wraps WifiManager for reading the Wi-Fi state, switching Wi-Fi on or off and opening the Wi-Fi
 * settings screen.
 */
package com.daltarel.flashlight.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiUtils {

    private static WifiManager wifi(Context context) {
        // Taken from the application context, so the manager holds no activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static int getWifiState(Context context) {
        // Returns one of WifiManager's WIFI_STATE_ values, which include the enabling and
        // disabling phases that isWifiEnabled doesn't show.
        return wifi(context).getWifiState();
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    /**
     * False when the system refuses the change.
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        return wifi(context).setWifiEnabled(enabled);
    }

    public static void openWifiSettings(Context context) {
        // NEW_TASK lets a non-activity context start the screen.
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
