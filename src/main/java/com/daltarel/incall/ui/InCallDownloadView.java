/*
 * Draws a download indicator. While downloading, it draws a faint full circle and a brighter arc
 * that sweeps clockwise from the top in proportion to the progress percentage. Otherwise it draws
 * a dark rounded background, a smaller ring and an arrow bitmap. Geometry is set in onSizeChanged
 * and the paint and bitmap in onFinishInflate, so the view must be inflated from XML before it
 * draws. setProgress switches to the downloading look.
 */
package com.daltarel.incall.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.daltarel.incall.R;

public class InCallDownloadView extends View {
	private boolean downloading;
	private int progress;
	private int radius;
	private Paint paint;
	/**
	 * These field initialisers run after the View super constructor, so getResources is already
	 * usable here.
	 */
	private final int strokeWidth = (int) getResources().getDimension(R.dimen.incall_download_circle_width);
	private final int cornerRadius = (int) getResources().getDimension(R.dimen.incall_download_round_corner);
	private RectF arcRect;
	private Bitmap arrowBitmap;
	private RectF bgRect;
	private Rect srcRect;
	private Rect dstRect;

	public InCallDownloadView(Context context) {
		super(context);
	}

	public InCallDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the shorter side, so the circles fit the top-left square; for example 120x80 gives
		// a radius of 40.
		radius =(int) (  w <= h ? w * 1.0 /2.0 : h * 1.0 /2.0 );
		// Inset by the stroke width so the arc's stroke stays inside the square of side 2*radius.
		arcRect = new RectF(strokeWidth, strokeWidth, radius * 2 - strokeWidth, radius * 2 - strokeWidth);
		dstRect = new Rect(0, 0, radius * 2, radius * 2);
		bgRect = new RectF(0, 0, w, h);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.incall_download_arrow);

		srcRect = new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
	}

	public void setProgress(int progress) {
		this.progress = progress;
		downloading = true;
		invalidate();
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (downloading) {
			paint.setColor(0x5545e0ff);
			canvas.drawCircle(radius, radius, radius - strokeWidth, paint);

			paint.setColor(0xff45e0ff);
			// Example: progress 25 gives 90 degrees, so the arc runs from 12 o'clock (start angle
			// -90) to 3 o'clock; 100 closes the circle.
			float angle = (float) (360 * (progress * 1.0 / 100));
			canvas.drawArc(arcRect, -90, angle, false, paint);
		} else {
			// The shared paint is switched to FILL for the background and back to STROKE, leaving
			// it in stroke mode for the downloading branch.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xa6000000);
			canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);
			paint.setColor(0xff45e0ff);
			paint.setStyle(Paint.Style.STROKE);
			// The idle ring uses 0.675 of the radius, minus the stroke width.
			canvas.drawCircle(radius, radius, 0.675f * radius - strokeWidth, paint);
			if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
				// The arrow is scaled from its own size to the full 2*radius square.
				canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (arrowBitmap != null) {
			// The arrow is decoded only in onFinishInflate, so after a detach it is no longer
			// drawn; the null check in onDraw covers this.
			arrowBitmap.recycle();
			arrowBitmap = null;
		}
	}
}
