/*
 * Draws a rainbow sweep gradient around a centre point and spins it with a repeating 0-to-360
 * animator. Each animator frame stores the angle and invalidates the view, and onDraw rotates the
 * canvas by that angle. start, pause and stop map onto the animator, and stop also turns the
 * drawing back to angle 0.
 */
package com.daltarel.incall.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A rainbow turning around a centre point, a full turn every 3 s.
 */
public class InCallRainbowView extends View {
    /**
     * Red at both ends, so the end of the sweep meets its start with no seam.
     */
    protected static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float angle;
    /**
     * Vertical position of the spin centre in pixels; the horizontal centre is always half the
     * width.
     */
    protected int rotateCenterY;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 360);

    public InCallRainbowView(Context context) {
        super(context);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setRotateCenterY(int rotateCenterY) {
        this.rotateCenterY = rotateCenterY;
        invalidate();
    }

    public void startRainbow() {
        // Resumes from a pause at the same angle; while the animator is already running, nothing
        // happens.
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pauseRainbow() {
        animator.pause();
    }

    public void stopRainbow() {
        animator.cancel();
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // The shader is rebuilt on every frame, so changes of size or centre take effect at once.
        paint.setShader(new SweepGradient(cx, rotateCenterY, COLORS, null));
        canvas.save();
        canvas.rotate(angle, cx, rotateCenterY);
        // A radius of width plus height reaches every corner from any centre inside the view: 1080
        // x 1920 gives 3000.
        canvas.drawCircle(cx, rotateCenterY, getWidth() + getHeight(), paint);
        canvas.restore();
    }
}
