/*
 * Describes one style in the preview list: its package key, name, icon and page view, plus a
 * download status that can change. The constructor chosen fixes the type: the one taking an icon
 * resource gives TYPE_LOCAL, and the one taking an icon address gives TYPE_DOWNLOAD.
 */
package com.daltarel.incall.ui;

import android.view.View;

/**
 * One call style of the preview: a local one with an icon resource, or a store one with an icon
 * address.
 */
public class AnimationItem {
	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_DOWNLOAD = 1;

	public static final int STATUS_BUILT_IN = 0;
	public static final int STATUS_NOT_DOWNLOADED = 1;
	public static final int STATUS_DOWNLOADED = 2;

	private final String pkgName;
	private final String name;
	private final int type;
	/**
	 * Set only by the local constructor; it is 0 for a store item.
	 */
	private int iconRes;
	/**
	 * Set only by the store constructor; it is null for a local item.
	 */
	private String iconUrl;
	/**
	 * May be null; InCallPagerAdapter leaves items without a view out of its pages.
	 */
	private View view;
	/**
	 * One of the STATUS_ values; it can change, unlike the key, name and type.
	 */
	private int status;

	public AnimationItem(String pkgName, String name, int iconRes, View view, int status) {
		this.pkgName = pkgName;
		this.name = name;
		this.iconRes = iconRes;
		this.view = view;
		this.status = status;
		this.type = TYPE_LOCAL;
	}

	public AnimationItem(String pkgName, String name, String iconUrl, String downloadUrl, View view, int status) {
		this.pkgName = pkgName;
		this.name = name;
		this.iconUrl = iconUrl;
		this.view = view;
		this.status = status;
		this.type = TYPE_DOWNLOAD;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
