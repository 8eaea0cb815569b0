/*
 * Draws a translucent filled sine wave whose phase comes from an endlessly repeating two-second
 * linear animator, so the wave slides sideways by one full wavelength per cycle. The constructor
 * sets up the animator and starts it at once. Each update stores the new phase and invalidates the
 * view, and onDraw rebuilds the one shared path from that phase. setAnimating starts or cancels
 * the animator, and detaching from the window cancels it.
 */
package com.business.scene.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A wave rolling along the bottom of the page while animating.
 */
public class WaveBubbleAnimView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * With linear interpolation the phase grows evenly from 0 to 1 in each cycle, and since phase
     * is added to x/width inside the sine, one cycle is exactly one period, so the restart at 0
     * shows no jump.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private float phase;

    public WaveBubbleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x5545E0FF);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        setAnimating(true);
    }

    public void setAnimating(boolean animating) {
        // The isStarted check keeps a second call from restarting a running animator at phase 0.
        if (animating && !animator.isStarted()) {
            animator.start();
        } else if (!animating) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        path.reset();
        path.moveTo(0, height);
        // Samples every 8 px; for example, at x = 0 with phase 0.25 the sine is 1, so y = height/2
        // + height/4, three quarters of the way down.
        for (int x = 0; x <= width; x += 8) {
            path.lineTo(x, height / 2 + (float) Math.sin(2 * Math.PI * (x / width + phase)) * height / 4);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
