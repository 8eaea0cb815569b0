/*
 * Callback for DataFlowHelper: true when mobile data is on and the SIM is ready.
 */
package com.daltarel.flashlight.utils;

public interface NetworkStateListener {
    void onNetworkStateChanged(boolean connected);
}
