/*
 * Draws a white wave line and scrolls it slowly to the right. onMeasure builds, the first time
 * only, a row of points a quarter wavelength apart starting one wavelength left of the view, and
 * onDraw joins them with quadratic curves. A Timer task fires every 10 ms and posts a message to
 * RefreshHandler, which shifts every point 0.09 px and resets the row once the shift reaches one
 * wavelength. Both hold the view only through weak references, and detaching cancels the timer.
 */
package com.daltarel.flashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatPath extends View {
    private int width 		= 0;
    private int height 		= 0;
    private float centerY = 0;
    private float amplitude = 0;
    private float wavelength = 0;
    private float phase = 0;
    private List<PathPoint> points;
    private Timer timer;
    private Paint paint;
    private Path path;
    private RefreshTask refreshTask;
    RefreshHandler handler;
    private PathPoint origin;
    private boolean initialized = false;


    class PathPoint {
        private float x = 0;
        private float y = 0;
        public float getX() {
            return x;
        }
        public void setX(float x) {
            this.x = x;
        }
        public float getY() {
            return y;
        }

        public PathPoint(float x,float y){
            this.x = x;
            this.y = y;
        }
    }

    public FloatPath(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public FloatPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Restores x positions only; the y pattern repeats every four points, so after one wavelength
     * of shift the reset is seamless.
     */
    private void layoutPoints(){
        for(int index = 0;index < points.size();index ++){
            points.get(index).setX(index * wavelength / 4f - wavelength);
        }
    }

    private void initialize(){
        points = new ArrayList<PathPoint>();
        timer = new Timer();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        path = new Path();
        handler = new RefreshHandler(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        startAnimation();
    }

    /**
     * A timer cancelled on detach is replaced here, since a cancelled Timer accepts no new tasks.
     */
    private void startAnimation(){
        if (timer == null) {
            timer = new Timer();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        refreshTask = new RefreshTask(handler);
        timer.schedule(refreshTask, 0, 10);
    }


    /**
     * Ends the timer's thread; a later focus change starts a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * For 400 by 100 px: wavelength 500, centerY 50, COUNT = round(0.8 + 0.5) = 1, giving 9 points
     * from x = -500 to 500 in 125 px steps; the curve peaks amplitude/6 ≈ 17 px from center.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!initialized){
            initialized = true;
            height  	 = getMeasuredHeight();
            width   	 = getMeasuredWidth();
            origin = new PathPoint(width,0);
        } else {
            return;
        }
        centerY = height / 2;
        amplitude = height;
        wavelength = width * 5 / 4;
        // create the points needed draw path
        int COUNT = (int)Math.round(width / wavelength + 0.5);
        // COUNT * 4 + 5 is always odd, so onDraw's pairs of control and end points use up the list
        // exactly.
        for(int index = 0;index < COUNT * 4 + 5;index ++){
            float x = index * wavelength / 4f - wavelength;
            float y = 0;
            // every quarter wave alternates between center, crest and trough
            switch (index % 4) {
                case 0:
                case 2:
                    y = centerY;
                    break;
                case 1:
                    y = centerY + amplitude / 3f;
                    break;
                case 3:
                    y = centerY - amplitude / 3f;
                    break;
            }
            points.add(new PathPoint(x, y));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        for (int index = 0; index < points.size() - 2 ;index = index + 2) {
            path.quadTo(points.get(index + 1).getX(), points.get(index + 1).getY(), points.get(index + 2).getX(),
                    points.get(index + 2).getY());
        }
        canvas.drawPath(path, paint);
    }

    private static class RefreshTask extends TimerTask {
        private final WeakReference<Handler> handlerRef;

        public RefreshTask(Handler handler) {
            this.handlerRef = new WeakReference<Handler>(handler);
        }

        @Override
        public void run() {
            Handler handler = handlerRef.get();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage());
            }
        }
    }

    /**
     * Created with the default constructor in the view's constructor, so messages are handled on
     * that thread's looper and invalidate is called there.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<FloatPath> pathRef;

        public RefreshHandler(FloatPath path) {
            this.pathRef = new WeakReference<FloatPath>(path);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatPath path = pathRef.get();
            if (path == null) {
                return;
            }
            // phase only measures how far the points have moved, 0.09 px per tick: a 500 px
            // wavelength resets after about 5556 ticks, roughly 56 seconds.
            path.phase += 0.09f;
            if(path.centerY < 0){
                path.centerY=0;
            }
            // shift every point to the right
            for(int i=0;i<path.points.size();i++){
                path.points.get(i).setX(path.points.get(i).getX()+0.09f);
            }

            // after a full wavelength, move the points back to their start positions
            if(path.phase >= path.wavelength){
                path.phase = 0;
                path.layoutPoints();
            }
            path.invalidate();
        }
    }
}
