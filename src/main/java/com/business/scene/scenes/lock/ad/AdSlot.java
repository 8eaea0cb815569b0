/*
 * Tracks one cached ad with its loading and shown flags and load time, so a caller can judge
 * whether to reuse it; release destroys an AdLoader before dropping it.
 */
package com.business.scene.scenes.lock.ad;

import com.adsdk.core.AdLoader;

public class AdSlot {
	private Object ad;
	private boolean loading;
	private boolean shown;
	private long loadTime;

	public Object getAd() {
		return ad;
	}

	public void setAd(Object ad) {
		this.ad = ad;
	}

	public void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}

	/**
	 * 当前是否已经展示过
	 */
	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * 当前是否在加载广告
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * 当前广告是否过期
	 */
	public boolean isExpired() {
		// Expires after 3300 * 1000 ms, that is 55 minutes; a slot never given a load time (still
		// 0) counts as expired.
		return (System.currentTimeMillis() - this.loadTime) > (3300 * 1000);
	}

	public void release() {
		if (ad instanceof AdLoader) {
			((AdLoader) ad).destroy();
		}
		ad = null;
	}
}
