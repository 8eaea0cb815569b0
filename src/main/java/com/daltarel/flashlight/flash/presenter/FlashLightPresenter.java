/*
 * Runs the torch as a small state machine on a main-thread handler. start either lights the torch
 * steadily or runs the blink runnable, which schedules its own next step; when the params give a
 * duration, a separate timeout runnable calls turnOff. Every torch change goes through setTorch,
 * which updates the one shared FlashState and notifies the listener, and a failed change stops the
 * timers and sets error 2. init should run first so that ready and errorCode reflect the device.
 * The runnables change the same fields without locks on the main thread.
 */
package com.daltarel.flashlight.flash.presenter;

import android.os.Handler;
import android.os.Looper;

import com.daltarel.flashlight.flash.device.FlashDevice;
import com.daltarel.flashlight.flash.device.FlashParams;

/**
 * Drives the torch: level 0 lights it steadily, levels 1 to 3 blink it at three speeds, level 4
 * blinks SOS in Morse; a duration above 0 turns it off after that time. Each change of the torch
 * is told to the listener.
 */
public class FlashLightPresenter {
    /** Half a blink period of levels 1 to 3, in ms. */
    private static final long[] BLINK_MS = {0, 500, 200, 80};
    /** The Morse unit of SOS, in ms. */
    static final long MORSE_UNIT_MS = 200;
    /** S O S: torch on and off in turn, in Morse units; the last gap ends the word. */
    private static final int[] SOS = {1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1, 7};

    private final FlashDevice device;
    private final FlashContract.StateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FlashContract.FlashState state = new FlashContract.FlashState();
    private FlashParams.Builder params = new FlashParams.Builder();
    private boolean cameraHeld;
    private int periodCount;
    private int step;

    /**
     * Each run is one step: even steps light the torch and odd steps darken it. For levels 1 to 3
     * every step waits BLINK_MS[level]; level 2, for example, gives 200 ms on and 200 ms off, a
     * 400 ms period, counted when the torch goes on. For level 4, step modulo 18 picks the SOS
     * entry: step 5 is dark for 3 × 200 = 600 ms. One whole round is 34 units, 6800 ms, counted at
     * entry 0.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            boolean on = step % 2 == 0;
            long delay;
            if (state.mode >= 4) {
                delay = SOS[step % SOS.length] * MORSE_UNIT_MS;
                // SOS has an even length, so even entries are always lit and odd entries are gaps,
                // round after round.
                on = step % SOS.length % 2 == 0;
                if (step % SOS.length == 0) {
                    periodCount++;
                }
            } else {
                delay = BLINK_MS[state.mode];
                if (on) {
                    periodCount++;
                }
            }
            // The step advances before the torch call, so the next run handles the next entry even
            // if this one reschedules late.
            step++;
            // Rescheduling only after a successful change ends the loop when the torch fails; by
            // then setTorch has already cleared the timers and set error 2.
            if (setTorch(on)) {
                handler.postDelayed(this, delay);
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            turnOff();
        }
    };

    public FlashLightPresenter(FlashDevice device, FlashContract.StateListener listener) {
        this.device = device;
        this.listener = listener;
    }

    public void init() {
        // Without a usable torch, errorCode becomes 1 and start will refuse to light.
        state.ready = device.isAvailable();
        state.errorCode = state.ready ? 0 : 1;
        notifyState();
    }

    public FlashContract.FlashState getState() {
        return state;
    }

    public FlashParams.Builder getParams() {
        return params;
    }

    /**
     * Null clears the params to a steady light. A light that is on goes on with the new params.
     */
    public void setParams(FlashParams.Builder params) {
        // The caller's builder is stored as it is, and start reads its duration and the level
        // copied into state.mode. A light that is on restarts: the counters reset and the timeout
        // runs again for the full duration.
        this.params = params != null ? params : new FlashParams.Builder();
        state.mode = this.params.getLevel();
        if (state.lightOn) {
            start();
        } else {
            notifyState();
        }
    }

    public void toggle() {
        if (state.lightOn) {
            turnOff();
        } else {
            start();
        }
    }

    public void turnOff() {
        // The listener is told exactly once: through setTorch when the torch is lit, directly
        // otherwise, as in the dark half of a blink.
        stopTimers();
        state.lightOn = false;
        if (state.torchOn) {
            setTorch(false);
        } else {
            notifyState();
        }
    }

    public boolean isOn() {
        return state.lightOn;
    }

    /**
     * The blink periods (SOS rounds for level 4) since the light last went on.
     */
    public int getPeriodCount() {
        return periodCount;
    }

    /**
     * While another user holds the camera the torch stays off.
     */
    public void setCameraHold(boolean hold) {
        // Releasing the hold does not relight the torch; while the hold lasts, start refuses with
        // error 2.
        cameraHeld = hold;
        if (hold) {
            turnOff();
        }
    }

    public void release() {
        turnOff();
        // Also drops anything else posted on this handler, beyond the two runnables turnOff
        // already removed.
        handler.removeCallbacksAndMessages(null);
    }

    private void start() {
        stopTimers();
        // Refused starts keep the light off: error 1 when there is no torch, 2 when the torch
        // exists but the camera is held.
        if (!state.ready || cameraHeld) {
            state.lightOn = false;
            state.errorCode = state.ready ? 2 : 1;
            notifyState();
            return;
        }
        state.lightOn = true;
        state.errorCode = 0;
        // Resetting here makes getPeriodCount count from this start, and step 0 makes the first
        // blink step a lit one.
        periodCount = 0;
        step = 0;
        // A duration of 0 or less posts no timeout, so the light stays on until it is turned off.
        if (params.getDuration() > 0) {
            handler.postDelayed(timeout, params.getDuration());
        }
        if (state.mode == 0) {
            setTorch(true);
        } else {
            // Running the step directly lights the torch now instead of after a first delay.
            blink.run();
        }
    }

    private void stopTimers() {
        handler.removeCallbacks(blink);
        handler.removeCallbacks(timeout);
    }

    /**
     * A torch that can't be set turns the light off with error 2.
     */
    private boolean setTorch(boolean on) {
        boolean done = device.setTorch(on);
        // torchOn is true only when the torch was asked to go on and the device accepted it.
        state.torchOn = on && done;
        if (!done) {
            stopTimers();
            state.lightOn = false;
            state.errorCode = 2;
        }
        notifyState();
        return done;
    }

    private void notifyState() {
        listener.onStateChanged(state);
    }
}
