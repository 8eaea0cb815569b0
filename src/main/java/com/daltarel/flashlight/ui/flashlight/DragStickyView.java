/*
 * Moves a view by touch points passed in from outside: a down fixes the start point, and each move
 * shifts the view by its distance from that point. Any other action animates the view back to no
 * offset.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The gear marker: dragged, its centre follows the given point; let go, it slides back to its
 * slot.
 */
public class DragStickyView extends View {
    /**
     * Start point of the current drag, in the same coordinates as the points given later.
     */
    private int downX;
    private int downY;

    public DragStickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Points are in the parent's coordinates; a down gives the point the drag starts from.
     */
    public void onStickyTouch(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // An offset, not an absolute place: a down at (100, 200) and then a move to (130,
                // 180) shift the view by (30, -20).
                setTranslationX(x - downX);
                setTranslationY(y - downY);
                break;
            // Up, cancel or any other action slides the view back over 150 ms.
            default:
                animate().translationX(0).translationY(0).setDuration(150).start();
                break;
        }
    }

    public void reset() {
        // Cancels a running return first, so it can't move the view again after the snap.
        animate().cancel();
        setTranslationX(0);
        setTranslationY(0);
    }
}
