/*
 * Immutable event that exposes its single flag through isFlashClicked rather than as a public
 * field.
 */
package com.daltarel.flashlight.event;

/**
 * From a power dialog: whether its flash button was clicked.
 */
public class PowerDialogEvent {
    private final boolean flashClicked;

    public PowerDialogEvent(boolean flashClicked) {
        this.flashClicked = flashClicked;
    }

    public boolean isFlashClicked() {
        return flashClicked;
    }
}
