/*
 * Draws a round button as a stroked ring with a filled disc on top whose radius animates between
 * empty and full. expand grows the disc with overshoot over 250 ms and collapse shrinks it over
 * 150 ms; each cancels the other's animator first. state holds the target, 0 collapsed and 1
 * expanded, and onSizeChanged snaps the disc to it after a resize. animating is true while an
 * animator runs and is cleared by its end or cancel listener.
 */
package com.daltarel.flashlight.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.ox.component.utils.ScreenUtils;
import com.daltarel.flashlight.app.AppApplication;

public class FlashButtonView extends View{
    private int state;
    private int strokeColor;
    private int fillColor;
    private int innerRadius;
    private int outerRadius;
    private int strokeWidth;
    private int radius;
    private Paint strokePaint;
    private Paint fillPaint;
    private boolean animating;
    private ValueAnimator expandAnimator;
    private ValueAnimator shrinkAnimator;
    private AccelerateInterpolator accelerateInterpolator;
    private OvershootInterpolator overshootInterpolator;

    public FlashButtonView(Context context) {
        super(context);
        state = 0;
        strokeColor = 0xff525962;
        fillColor = 0xffffc52a;
        animating = false;
        initPaints();
    }

    public FlashButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = 0;
        strokeColor = 0xff525962;
        fillColor = 0xffffc52a;
        animating = false;
        initPaints();
    }

    public FlashButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        state = 0;
        strokeColor = 0xff525962;
        fillColor = 0xffffc52a;
        animating = false;
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        accelerateInterpolator = new AccelerateInterpolator();
        overshootInterpolator = new OvershootInterpolator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        strokeWidth = w / 18;
        radius = Math.min(w, h) / 2;
        outerRadius = radius - ScreenUtils.dpToPx(AppApplication.getContext(), 3.0F);
        if (state == 0) {
            innerRadius = 0;
        } else if (state == 1) {
            innerRadius = radius;
        }
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * postInvalidate lets colour changes be requested from any thread.
     */
    public void updatePaints() {
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, strokePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, fillPaint);
    }

    /**
     * Calls while already expanded return at once; radius is 0 before the first size change, so an
     * early call animates 0 to 0.
     */
    public void expand() {
        if (state == 1) {
            return;
        } else {
            state = 1;
        }
        // Set after the cancel, whose listener clears it.
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
        }
        this.animating = true;
        // Always starts from 0, not the current disc size, so interrupting a shrink restarts from
        // empty; the overshoot briefly pushes innerRadius past radius before settling.
        expandAnimator = ValueAnimator.ofInt(0, radius);
        expandAnimator.setInterpolator(this.overshootInterpolator);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (Integer)animation.getAnimatedValue();
                postInvalidate();
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }
        });
        expandAnimator.setDuration(250);
        expandAnimator.start();
    }

    /**
     * Mirrors expand with an accelerating shrink from the full radius and no overshoot; calls
     * while already collapsed return at once.
     */
    public void collapse() {
        if (state == 0) {
            return;
        } else {
            state = 0;
            if (expandAnimator != null) {
                expandAnimator.cancel();
            }
            animating = true;
            shrinkAnimator = ValueAnimator.ofInt(radius, 0);
            shrinkAnimator.setInterpolator(this.accelerateInterpolator);
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    innerRadius = (Integer)animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animating = false;
                }
            });
            shrinkAnimator.setDuration(150);
            shrinkAnimator.start();
        }
    }

    /**
     * True from the start of either animation until its end or cancel listener runs.
     */
    public boolean isAnimating() {
        return animating;
    }

    public void setColorStroke(int stroke) {
        strokeColor = stroke;
        updatePaints();
    }

    public void setColorFill(int fill) {
        fillColor = fill;
        updatePaints();
    }
}
