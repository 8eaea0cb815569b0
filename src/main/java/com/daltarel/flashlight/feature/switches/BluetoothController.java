/*
 * Wrapper over the default Bluetooth adapter. On a device without Bluetooth the adapter is null,
 * so every query returns false and setEnabled does nothing.
 */
package com.daltarel.flashlight.feature.switches;

import android.bluetooth.BluetoothAdapter;

public class BluetoothController {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        if (adapter != null) {
            if (enabled) {
                // enable and disable only start the change, so isTurningOn can report the state in
                // between.
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    public boolean isTurningOn() {
        return adapter != null && adapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
    }
}
