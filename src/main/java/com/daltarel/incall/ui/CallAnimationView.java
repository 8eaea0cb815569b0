/*
 * The calls a call style's view takes: the caller details to show, and an animation lifecycle that
 * runs from start through pause and stop to release.
 */
package com.daltarel.incall.ui;

import android.graphics.Bitmap;

/**
 * A call style: the caller's avatar, number and name over an animation.
 */
public interface CallAnimationView {

    void setInCallName(String name);

    void setInCallNumber(String number);

    void setCallerAvatar(Bitmap avatar);

    void startAnimation(int... colors);

    void pauseAnimation();

    void stopAnimation();

    void releaseAnimation();
}
