/*
 * Feeds a ViewPager with pages that are the items' own views, each existing only once. setItems
 * copies only the items that have a view, so page numbers count those items alone, and the key
 * lookups map between a page and its package name.
 */
package com.daltarel.incall.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the call-style preview: the view of each item that has one, so a page is found by
 * its key, not by its place in the style list.
 */
public class InCallPagerAdapter extends PagerAdapter {
	private final List<AnimationItem> items = new ArrayList<>();

	public void setItems(List<AnimationItem> items) {
		this.items.clear();
		for (AnimationItem item : items) {
			// Items without a view get no page.
			if (item.getView() != null) {
				this.items.add(item);
			}
		}
		notifyDataSetChanged();
	}

	public List<AnimationItem> getItems() {
		return items;
	}

	/**
	 * The page of the style with this key, or 0 when none has it.
	 */
	public int getPosition(String key) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPkgName().equals(key)) {
				return i;
			}
		}
		// Unknown keys fall back to the first page; with no items, that 0 is not a valid page.
		return 0;
	}

	public String getItemKey(int position) {
		return items.get(position).getPkgName();
	}

	public String getItemName(int position) {
		return items.get(position).getName();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = items.get(position).getView();
		// A view may still sit in an earlier container; it is detached first because a view can
		// have only one parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so identity decides.
		return view == object;
	}
}
