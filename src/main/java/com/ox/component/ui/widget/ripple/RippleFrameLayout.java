/*
 * A FrameLayout that paints a RippleEffect beneath its children. Size changes set the effect's
 * bounds, touch down and move positions set its touch point, and drawable state changes set its
 * state. Each effect update calls invalidate to redraw, and effectEnabled gates the touch, draw
 * and state forwarding.
 */
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RippleFrameLayout extends FrameLayout implements RippleEffect.RippleListener {
    private RippleEffect effect;
    private boolean effectEnabled=true;

    public RippleFrameLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        initEffect();
    }

    private void initEffect() {
        effect=new RippleEffect(getContext());
        effect.setListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);

        if(effect!=null) effect.setBounds(0,0,w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent's result is returned unchanged, so the ripple only observes touches and never
        // changes click handling.
        final boolean isTouch=super.onTouchEvent(event);

        final int action= event.getAction();

        if ( (action==MotionEvent.ACTION_DOWN || action==MotionEvent.ACTION_MOVE) && effect!=null && effectEnabled)
            effect.setTouchPoint(event.getX(),event.getY());

        return isTouch;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw so the children paint over the ripple.
        if (effect!=null && effectEnabled) effect.draw(canvas);

        super.dispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        if (effect!=null && effectEnabled) effect.setState(getDrawableState());
    }

    public void setEffectEnabled(boolean enabled) {
        effectEnabled=enabled;
    }

    public RippleEffect getEffect(){
        return effect;
    }

    public void setMask(int resId) {
        effect.setMask(getContext().getResources().getDrawable(resId));
    }

    @Override
    public void onEffectUpdate(RippleEffect effect) {
        invalidate();
    }
}
