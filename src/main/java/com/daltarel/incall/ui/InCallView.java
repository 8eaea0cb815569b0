/*
 * The incoming-call window's contract: caller details, an animation to start and stop, showing and
 * hiding, and callbacks for its close and answer actions.
 */
package com.daltarel.incall.ui;

/**
 * The incoming-call window.
 */
public interface InCallView {

    void setInCallName(String name);

    void setInCallNumber(String number);

    void setCallerUri(String uri);

    void resetCallerInfo();

    void startAnimation(int customR, int customG);

    void stopAnimation();

    void setActionListener(ActionListener actionListener);

    void showWindow();

    boolean isShowing();

    void hideWindow();

    interface ActionListener {
        void onClose();

        void onAnswer();
    }
}
