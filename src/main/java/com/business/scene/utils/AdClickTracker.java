/*
 * One process-wide flag for an ad click, set and read through the shared instance; volatile, so a
 * write on one thread is seen by reads on others.
 */
package com.business.scene.utils;

/**
 * Whether the user clicked an ad during the current lock.
 */
public class AdClickTracker {
    private static final AdClickTracker INSTANCE = new AdClickTracker();
    private volatile boolean clicked;

    public static AdClickTracker getInstance() {
        return INSTANCE;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClicked() {
        return clicked;
    }
}
