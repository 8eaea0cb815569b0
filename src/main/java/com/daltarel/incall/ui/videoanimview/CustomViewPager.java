/*
 * A ViewPager whose touch handling is switched off until setIsCanScroll(true); while disabled it
 * neither consumes touches nor intercepts them from its children, so pages cannot be swiped.
 */
package com.daltarel.incall.ui.videoanimview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Starts false, so swiping is disabled from construction.
     */
    private boolean canScroll = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanScroll(boolean isCanScroll) {
        canScroll = isCanScroll;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !canScroll ? false : super.onTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !canScroll ? false : super.onInterceptTouchEvent(event);
    }
}
