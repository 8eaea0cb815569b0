/*
 * Bundles a style's view with its name and icon resource; only the view can be replaced after
 * construction.
 */
package com.daltarel.incall.ui;

import android.view.View;

/**
 * A loaded call style's view with its name and icon.
 */
public class ComponentHolder {
	private View view;
	private String name;
	private int iconRes;

	/**
	 * Leaves the view and name null and the icon 0.
	 */
	public ComponentHolder() {
	}

	public ComponentHolder(View view, String name, int iconRes) {
		this.view = view;
		this.name = name;
		this.iconRes = iconRes;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public int getIconRes() {
		return iconRes;
	}
}
