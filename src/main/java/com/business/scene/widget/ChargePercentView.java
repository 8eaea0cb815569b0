/*
 * A text view the caller feeds with a level and a status: updateLevel writes "NN%" and picks one
 * of the three colours given to setColors. All three colours are 0 until setColors is called, so
 * it should come first.
 */
package com.business.scene.widget;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The battery's percent, in the accent colour while charging, the primary colour when full and
 * the secondary colour otherwise.
 */
public class ChargePercentView extends TextView {
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;

    public ChargePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int primary, int secondary, int accent) {
        primaryColor = primary;
        secondaryColor = secondary;
        accentColor = accent;
    }

    public void updateLevel(int level, int status) {
        setText(level + "%");
        // Full wins over charging; any other status, such as discharging or unknown, uses the
        // secondary colour. For example, 80 while charging shows "80%" in the accent colour.
        setTextColor(status == BatteryManager.BATTERY_STATUS_FULL ? primaryColor
                : status == BatteryManager.BATTERY_STATUS_CHARGING ? accentColor : secondaryColor);
    }

    public void onPowerConnected(int level, int status) {
        // The status passed in is replaced by charging, so the accent colour shows even when a
        // full status was given.
        updateLevel(level, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    public void release() {
        // Cancels any animation running on this view's animator.
        animate().cancel();
    }
}
