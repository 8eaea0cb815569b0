/*
 * Reads and flips the mobile-data switch through TelephonyManager and reports connection changes.
 * Where the needed permission is missing, reading reports off and flipping opens a system settings
 * screen instead. The value passed to the listener combines the data switch with a ready SIM.
 */
package com.daltarel.flashlight.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Mobile data: the SIM, the data switch, and changes of the connection.
 */
public class DataFlowHelper {
    private final Context context;
    private final TelephonyManager telephonyManager;

    public DataFlowHelper(Context context) {
        // The application context is kept, so the registered receiver and the settings launch hold
        // no activity.
        this.context = context.getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The listener hears whether mobile data is on at each change of the connection.
     */
    public void setListener(final NetworkStateListener listener) {
        // Each call registers one more receiver for connectivity broadcasts on the application
        // context.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Counts as on only when data is enabled and the SIM is ready; either one alone
                // reports false.
                listener.onNetworkStateChanged(getDataState() == 1 && hasSimCard());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean hasSimCard() {
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 1 when mobile data is on, else 0.
     */
    public int getDataState() {
        try {
            return telephonyManager.isDataEnabled() ? 1 : 0;
        } catch (SecurityException e) {
            return 0;
        }
    }

    public void toggle() {
        try {
            // Turns data on whenever it reads as off, including when the read was refused.
            telephonyManager.setDataEnabled(getDataState() != 1);
        } catch (SecurityException e) {
            openDataUsageSettings(context);
        }
    }

    public static void openDataUsageSettings(Context context) {
        // NEW_TASK is added so the screen can be started from the application context, which has
        // no task of its own.
        context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
