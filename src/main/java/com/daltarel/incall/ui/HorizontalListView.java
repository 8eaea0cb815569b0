/*
 * Lays out every item of a ListAdapter side by side in one row, with no recycling or scrolling of
 * its own. fillChildren builds or refreshes one child per adapter position, reusing the child
 * already at that index, and runs on setAdapter and whenever the adapter reports a change.
 * Measuring sums the children's natural widths, and layout places them from the left edge with no
 * gaps. Taps go to AdapterView's item-click listener with the position and id.
 */
package com.daltarel.incall.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of all the adapter's items, left to right, as wide as they are (a HorizontalScrollView
 * scrolls it).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Rebuilds the row whenever the adapter calls notifyDataSetChanged.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Removes the observer from the previous adapter, so that adapter no longer rebuilds this
		// row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillChildren();
	}

	private void fillChildren() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			// The child already at this index is offered to the adapter as the view to reuse.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = adapter.getView(i, old, this);
			// Set on every pass, so each child reports its current position.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, adapter.getItemId(position));
				}
			});
			// Only a new view is swapped in; a reused one stays where it is.
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				addViewInLayout(child, i, generateDefaultLayoutParams(), true);
			}
		}
		// Removes the children beyond the new count when the adapter has shrunk.
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// An unspecified width lets each child take its natural width, while its height is
			// capped at this view's height.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			width += getChildAt(i).getMeasuredWidth();
		}
		// With children 100, 120 and 80 wide, the wanted width is 300; an exact spec of 250 gives
		// 250, and an at-most spec of 400 gives 300. The height is always the spec's size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is aligned to the top at its measured height.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public View getSelectedView() {
		// No selection is kept, so none is returned and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
