/*
 * Draws a wobbling closed blob made of four cubic curves and animates it frame by frame.
 * onBoundsChange builds twelve anchor and control points from the width and height of q(), then
 * builds an initial path from them. Each draw call paints the current path and then calls
 * updatePath, which shifts some control points by two triangle-wave offsets from stepAmplitude and
 * stepPhase. The points, scratch arrays and oscillator state persist across calls, so the wobble
 * advances once per draw.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.ShapeSprite;
import com.ox.component.ContextHolder;
import com.ox.component.utils.DisplayUtils;

public class FlashShapeSprite extends ShapeSprite {

    private Path path;
    /**
     * Four anchors at the edge midpoints plus eight control points, in pixels measured from the
     * origin the canvas is translated to; they are set only in onBoundsChange.
     */
    private float[] pointLeft, pointTop, pointRight, pointBottom, pointLowerLeft,
            pointUpperLeft, pointTopLeft, pointTopRight, pointUpperRight,
            pointLowerRight, pointBottomRight, pointBottomLeft;
    /**
     * Scratch pairs that updatePath refills with shifted control points, so no arrays are
     * allocated per frame.
     */
    private float[] tempStart, tempEnd;
    private boolean filled = true;
    /**
     * Per-draw increment shared by both oscillators.
     */
    private float amplitudeStep = 0.1f;
    private float amplitude = 0;
    private boolean amplitudeRising = true;
    /**
     * Phase starts at 3 and falling while amplitude starts at 0 and rising, so the two offsets
     * move out of step.
     */
    private float phase = 3f;
    private boolean phaseRising = false;
    private int strokeWidth;
    private int startColor;
    private int endColor;

    // 上下左右 波动的最大幅度
    private float maxAmplitude;
    private float minAmplitude;

    // 横向 纵向波动的最大幅度
    private float maxPhase;
    private float minPhase;

    public FlashShapeSprite(int color, int startColor, int endColor) {
        a(color);
        this.startColor = startColor;
        this.endColor = endColor;

        // The phase bounds are uneven: dpToPx of 3 upward, of 2 downward. If dpToPx gives 2 px per
        // unit, amplitude swings between 6 and -6 and phase between 6 and -4.
        maxAmplitude = DisplayUtils.dpToPx(ContextHolder.getContext(), 3f);
        minAmplitude = -DisplayUtils.dpToPx(ContextHolder.getContext(), 3f);
        maxPhase = DisplayUtils.dpToPx(ContextHolder.getContext(), 3f);
        minPhase = -DisplayUtils.dpToPx(ContextHolder.getContext(), 2f);
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        a(b(bounds));
        int mWidth = q().width();
        int mHeight = q().height();

        tempStart = new float[]{0f, 0f};
        tempEnd = new float[]{0f, 0f};
        // Integer division rounds down: with width 100 and height 90, pointLeft is (0, 45),
        // pointUpperLeft is (0, 10) and pointBottomLeft is (12, 90).
        pointLeft = new float[]{0, mHeight/2};
        pointTop = new float[]{mWidth/2, 0};
        pointRight = new float[]{mWidth, mHeight/2};
        pointBottom = new float[]{mWidth/2, mHeight};

        pointLowerLeft = new float[]{0, mHeight * 3 / 4};
        pointUpperLeft = new float[]{0, mHeight / 9};
        pointTopLeft = new float[]{mWidth / 4, 0};
        pointTopRight = new float[]{mWidth * 3 / 4, 0};
        pointUpperRight = new float[]{mWidth, mHeight / 9};
        pointLowerRight = new float[]{mWidth, mHeight * 3 / 4};
        pointBottomRight = new float[]{mWidth * 3 / 4, mHeight};
        pointBottomLeft = new float[]{mWidth / 8, mHeight};

        path = new Path();

        // Starting and ending at pointLeft closes the loop through top, right and bottom midpoints
        // in turn.
        path.moveTo(pointLeft[0], pointLeft[1]);
        addCurve(path, pointUpperLeft, pointTopLeft, pointTop);
        addCurve(path, pointTopRight, pointUpperRight, pointRight);
        addCurve(path, pointLowerRight, pointBottomRight, pointBottom);
        addCurve(path, pointBottomLeft, pointLowerLeft, pointLeft);

        // The paint uses this only when filled is false.
        strokeWidth = q().width();
    }

    private void updatePath() {
        // Before the first bounds change the path and points are null, so nothing moves.
        if (path == null) {
            return;
        }
        path.reset();

        // 控制点波动的幅度
        float amplitude = stepAmplitude();

        float phase = stepPhase();

        // Only control points are shifted and anchors stay fixed, so neighbouring curves remain
        // joined.
        path.moveTo(pointLeft[0], pointLeft[1]);
        tempStart[0] = pointUpperLeft[0];
        tempStart[1] = pointUpperLeft[1] + amplitude;
        tempEnd[0] = pointTopLeft[0];
        tempEnd[1] = pointTopLeft[1];
        addCurve(path, tempStart, tempEnd, pointTop);

        //2,3,4同1
        tempStart[0] = pointTopRight[0] + phase;
        tempStart[1] = pointTopRight[1];
        tempEnd[0] = pointUpperRight[0];
        tempEnd[1] = pointUpperRight[1] + amplitude;
        addCurve(path, tempStart,
                tempEnd,
                pointRight);

        // Only the first control moves here; pointBottomRight is passed directly, so tempEnd is
        // not used for this curve.
        tempStart[0] = pointLowerRight[0] + amplitude;
        tempStart[1] = pointLowerRight[1];
        addCurve(path, tempStart,
                pointBottomRight,
                pointBottom);

        tempStart[0] = pointBottomLeft[0];
        tempStart[1] = pointBottomLeft[1] + phase;
        tempEnd[0] = pointLowerLeft[0];
        tempEnd[1] = pointLowerLeft[1];
        addCurve(path, tempStart,
                tempEnd,
                pointLeft);
    }

    private float stepAmplitude() {
        // Triangle wave: it turns at the first value past a bound, so it can overshoot by up to
        // one step. With a maximum of 6, starting from 0 it takes about 60 draws to turn.
        if (amplitudeRising) {
            amplitude += amplitudeStep;
            if (amplitude >= maxAmplitude) {
                amplitudeRising = false;
            }
        } else {
            amplitude -= amplitudeStep;
            if (amplitude <= minAmplitude) {
                amplitudeRising = true;
            }
        }
        return amplitude;
    }

    private float stepPhase() {
        // Same pattern but it reuses amplitudeStep; falling from 3 to a minimum of -4 takes about
        // 70 draws.
        if (phaseRising) {
            phase += amplitudeStep;
            if (phase >= maxPhase) {
                phaseRising = false;
            }
        } else {
            phase -= amplitudeStep;
            if (phase <= minPhase) {
                phaseRising = true;
            }
        }
        return phase;
    }

    @Override
    public void a(Canvas canvas, Paint paint) {
        // SCREEN blending only lightens what is already drawn beneath.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        paint.setStrokeWidth(strokeWidth);
        if (filled) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        // Moves the origin so path coordinates, which start from zero, land at the left and top of
        // q().
        canvas.translate(q().left, q().top);
        if (path != null) {
            canvas.drawPath(path, paint);
        }
        // The path is updated after drawing, so each frame shows the path computed on the previous
        // draw. The first draw shows the unshifted shape, and the wobble speed follows the draw
        // rate.
        updatePath();
    }

    private void addCurve(Path p, float[] start, float[] control, float[] end) {
        p.cubicTo(start[0], start[1],
                control[0], control[1],
                end[0], end[1]);
    }

    /**
     * 动画
     */
    @Override
    public ValueAnimator a() {
        // Two key values at fractions 0 and 1, over 30.5 seconds.
        float[] keyFraction = new float[]{0f, 1f};
        // 补间动画
        return new com.github.ybq.android.spinkit.a.SpriteAnimatorBuilder(this)
                .d(keyFraction, new int[]{startColor, endColor})
                .duration(30500L)
                .build();

    }

}
