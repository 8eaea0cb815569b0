/*
 * Declares the listener callback and the mutable state object the presenter hands to it. The
 * presenter reuses one FlashState, so a listener receives the same instance on every call.
 */
package com.daltarel.flashlight.flash.presenter;

public interface FlashContract {

    interface StateListener {
        void onStateChanged(FlashState state);
    }

    class FlashState {
        /** The level: 0 steady, 1 to 3 blinking, 4 SOS. */
        public int mode;
        /** Switched on, steady or blinking. */
        public boolean lightOn;
        /** The torch is lit at this moment. */
        public boolean torchOn;
        public boolean ready;
        /** 0 none, 1 no torch, 2 the torch could not be lit. */
        public int errorCode;
    }
}
