/*
 * Replaces the rainbow light with NeonView through createLightView. NeonView reuses the parent
 * class's animator and angle but strokes a rounded rectangle along the view's edge. Its
 * cyan-to-magenta band fades to transparent on both sides and turns with the angle.
 */
package com.daltarel.incall.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;

/**
 * The built-in "neon" style: the rainbow style's caller info with a neon light running round the
 * screen's edge instead of the rainbow.
 */
public class InCallScreenLedAnimationView extends InCallRainbowAnimationView {

	public InCallScreenLedAnimationView(Context context) {
		super(context);
	}

	@Override
	protected InCallRainbowView createLightView() {
		return new NeonView(getContext());
	}

	static class NeonView extends InCallRainbowView {
		private static final int[] NEON = {Color.TRANSPARENT, Color.CYAN, Color.MAGENTA, Color.TRANSPARENT};

		NeonView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			// A 12 dp stroke, which is 36 px at density 3.
			paint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			// Half the stroke keeps the whole line inside the view; at 36 px the inset is 18 and
			// the corner radius 144.
			float inset = paint.getStrokeWidth() / 2;
			SweepGradient gradient = new SweepGradient(cx, cy, NEON, null);
			Matrix matrix = new Matrix();
			// The gradient turns through its local matrix rather than the canvas, so the rectangle
			// stays still while the light runs around it; the centre is the view's middle, not
			// rotateCenterY.
			matrix.setRotate(angle, cx, cy);
			gradient.setLocalMatrix(matrix);
			paint.setShader(gradient);
			canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, 8 * inset, 8 * inset, paint);
		}
	}
}
