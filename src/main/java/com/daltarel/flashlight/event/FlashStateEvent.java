/*
 * Snapshot of a FlashContract.FlashState, copied into final fields at construction, so later
 * changes to the presenter's shared state object cannot alter an event already posted. Some fields
 * are derived rather than copied.
 */
package com.daltarel.flashlight.event;

import com.daltarel.flashlight.flash.presenter.FlashContract;

/**
 * From the service: the light's state.
 */
public class FlashStateEvent {
    /** The level: 0 steady, 1 to 3 blinking, 4 SOS. */
    public final int gear;
    /** The torch can be used. */
    public final boolean ready;
    /** The torch is lit at this moment. */
    public final boolean lightOn;
    /** The light is switched off. */
    public final boolean lightOff;
    /** The light is switched on and blinking (level above 0). */
    public final boolean strobing;
    public final boolean blinkOn;
    /** 0 none, 1 no torch, 2 the torch could not be lit. */
    public final int errorCode;

    public FlashStateEvent(FlashContract.FlashState state) {
        gear = state.mode;
        ready = state.ready;
        lightOn = state.torchOn;
        lightOff = !state.lightOn;
        // For example, mode 2 with lightOn true gives true, while mode 0 gives false even while
        // the light is lit.
        strobing = state.lightOn && state.mode > 0;
        blinkOn = strobing;
        errorCode = state.errorCode;
    }
}
