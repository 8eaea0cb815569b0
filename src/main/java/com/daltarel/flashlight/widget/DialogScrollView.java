/*
 * A ScrollView whose height is capped at half the screen, so tall dialog content scrolls instead
 * of growing.
 */
package com.daltarel.flashlight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ox.component.utils.ScreenUtils;

public class DialogScrollView extends ScrollView {
    public DialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced: a 1920 px screen allows at most 960 px; if the
        // lookup throws, the parent's spec is kept.
        try {
            // Limit the height to half of the screen
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(getContext())/2, MeasureSpec.AT_MOST);
        } catch (Exception e) {
           e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
