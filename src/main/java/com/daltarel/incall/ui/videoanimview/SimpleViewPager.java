/*
 * Shows one adapter page at a time in a FrameLayout with no swiping: switching destroys the
 * current child through the adapter and asks the adapter for the new page, which is then sized to
 * fill the container.
 */
package com.daltarel.incall.ui.videoanimview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SimpleViewPager extends FrameLayout {
    private PagerAdapter adapter;
    /**
     * -1 means no page; it stays -1 for an empty adapter, so nothing is shown.
     */
    private int currentItem = -1;

    public SimpleViewPager(Context context) {
        super(context);
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter.getCount() > 0) {
            currentItem = 0;
        }
        showPage(currentItem);
    }

    public void setCurrentItem(int position) {
        // showPage runs first because it destroys the old page by its old position; an
        // out-of-range position shows nothing but still becomes currentItem.
        showPage(position);
        currentItem = position;
    }


    private void showPage(int page) {
        if ((adapter != null) && (page >= 0) && (page < adapter.getCount())) {
            View view = null;
            // Only child 0 is treated as the current page.
            if (getChildCount() > 0) {
                view = getChildAt(0);
            }
            if (view != null) {
                adapter.destroyItem(this, currentItem, view);
            }
            // pageView is never added here; it appears only if instantiateItem adds it to this
            // container.
            View pageView = (View) adapter.instantiateItem(this, page);
            pageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
