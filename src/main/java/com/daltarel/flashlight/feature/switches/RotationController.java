/*
 * Reads and writes the system auto-rotate setting. A stored value of 1 means on; any other value,
 * or a missing setting (read as 0), means off.
 */
package com.daltarel.flashlight.feature.switches;

import android.provider.Settings;

import com.ox.component.AppContext;

/**
 * The system's auto-rotation setting.
 */
public class RotationController {

    public boolean isAutoRotate() {
        return Settings.System.getInt(AppContext.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void setAutoRotate(boolean autoRotate) {
        Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoRotate ? 1 : 0);
    }
}
