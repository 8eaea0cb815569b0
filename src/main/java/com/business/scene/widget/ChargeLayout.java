/*
 * A container that watches touches for a rightward swipe and then tells its listener to unlock.
 * onInterceptTouchEvent feeds every event to onTouchEvent but returns false. Children therefore
 * still get the events while the layout records where a gesture began.
 */
package com.business.scene.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The charge lock's page: a swipe to the right across a third of its width unlocks it.
 */
public class ChargeLayout extends FrameLayout {
    private OnChargeLayoutListener listener;
    private int lockType;
    /**
     * The x of the last ACTION_DOWN, in this view's coordinates.
     */
    private float downX;

    public ChargeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public void setOnChargeLayoutListener(OnChargeLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        // Never intercepts, so children keep handling their own taps.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() - downX > getWidth() / 3f && listener != null) {
            listener.onUnlock();
        }
        // Returning true means that when no child takes the press, this layout gets the rest of
        // the gesture, including ACTION_UP.
        return true;
    }

    public interface OnChargeLayoutListener {
        void onUnlock();
    }
}
