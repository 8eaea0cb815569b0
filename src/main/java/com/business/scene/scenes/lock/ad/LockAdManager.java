/*
 * Preloads and caches two ads, one for the charge lock screen and one for the screen lock, each
 * kept in a static AdSlot shared by all callers. A preload call first checks whether the scene
 * needs an ad. It then skips if the slot holds a fresh unshown ad or is already loading, reads the
 * placement id from preferences, marks the slot loading and starts an asynchronous AdLoader. The
 * loader's listener fills or clears the slot, clears the loading flag, optionally broadcasts a
 * refresh intent and uploads statistic records. The getters hand out the cached ad only while it
 * is unshown and unexpired; nothing here sets shown to true, but the static slot accessors expose
 * setShown.
 */
package com.business.scene.scenes.lock.ad;

import android.content.Context;
import android.content.Intent;

import com.adsdk.core.AdListener;
import com.adsdk.core.AdLoader;
import com.adsdk.core.AdResult;
import com.batmobi.Ad;
import com.batmobi.chargelock.HttpRequest;
import com.business.scene.core.broadcast.BroadcastManager;
import com.business.scene.utils.AdClickTracker;
import com.business.scene.utils.Logger;
import com.business.scene.utils.SpUtils;
import com.business.scene.utils.StringUtils;
import com.business.scene.scenes.SceneStats;
import com.business.scene.scenes.lock.LockCounter;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;
import com.business.tools.ad.thirdparty.AbstractThirdPartyAd;

public class LockAdManager {

	private static LockAdManager instance;
	/**
	 * The slots are static, so every caller shares them; the singleton itself holds no state.
	 */
	private static AdSlot chargeLockSlot = new AdSlot();
	private static AdSlot screenLockSlot = new AdSlot();

	private LockAdManager() {
	}

	/**
	 * Creates the instance on first use; the second null check inside the lock stops two threads
	 * that both passed the first check from each building one.
	 */
	public static LockAdManager getInstance() {
		if (instance == null) {
			synchronized (LockAdManager.class) {
				if (instance == null) {
					instance = new LockAdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 预加载充电锁屏所需广告
	 * @param showNotify 是否在广告刷新后发送广播
	 */
	public void preloadChargeLockAd(Context context, final boolean showNotify) {
		if (context == null) {
			return;
		}
		// The application context is kept because the listener captures it and runs after this
		// method returns.
		final Context cxt = context.getApplicationContext();
		// When the scene needs no ad, only the slot's reference is dropped, before any freshness
		// test, so getChargeLockAd returns null afterwards.
		if (!LockCounter.needChargeLockAd(cxt)) {
			chargeLockSlot.setAd(null);
			Logger.d("LockAdManager", "not need preload ad");
			return;
		}
		// An unshown ad under 55 minutes old is reused and no request goes out.
		if (chargeLockSlot.getAd() != null && !chargeLockSlot.isShown()
						&& !chargeLockSlot.isExpired()) {
			Logger.d("LockAdManager", "preload charge lock ad return: interval less 1 hour or ad is loading");
			return;
		}
		// Stops a second concurrent request; in this class the flag is cleared only by the
		// listener's finish or error callbacks.
		if (chargeLockSlot.isLoading()) {
			Logger.d("LockAdManager", "preload charge lock ad return: now is loading");
			return;
		}

		// A missing or empty placement id aborts before the loading flag is set, so a later call
		// can retry.
		String placementId = (String) SpUtils.get(cxt, "sp_key_placement_id_charge_lock", "");
		if (StringUtils.isEmpty(placementId)) {
			Logger.d("LockAdManager", "get charge lock placementId failed");
			return;
		}

		// Set before load() so that a call made while the request is pending returns at the
		// loading check.
		chargeLockSlot.setLoading(true);

		// Uploads a pipe-delimited statistic record for the request, built from the layout's style
		// and source and the placement id.
		HttpRequest.uploadStatisticData(cxt, "|108" + "|1" + "|"
						+ ScreenLockAdLayout.getAdStyle() + "|"
						+ ScreenLockAdLayout.getAdSource() + "|"
						+ "|" + "|" + "|" + placementId + "|" + "|1||1||||||");

		// The slot stores the loader itself rather than the AdResult, so release() can later
		// destroy it.
		final AdLoader adLoader = new AdLoader(cxt, placementId);
		adLoader.setCreativeSizes(new String[]{Ad.AD_CREATIVE_SIZE_1200x627}).setListener(new AdListener() {
			@Override
			public void onAdLoadFinish(AdResult adResult) {
				Logger.d("LockAdManager", "onAdLoadFinish");
				// A null result is treated like an error: the slot is emptied, loading is cleared,
				// and no broadcast is sent.
				if (adResult == null) {
					Logger.d("LockAdManager", "preload charge lock ad onAdLoadFinish");
					chargeLockSlot.setAd(null);
					chargeLockSlot.setLoading(false);
					return;
				}
				chargeLockSlot.setAd(adLoader);
				// A fresh fill resets shown and stamps the time that isExpired measures from.
				chargeLockSlot.setShown(false);
				chargeLockSlot.setLoading(false);
				chargeLockSlot.setLoadTime(System.currentTimeMillis());

				// Only when the caller asked does a refresh intent go out through
				// BroadcastManager.
				if (showNotify) {
					Logger.d("LockAdManager", "send a broadcast to refresh current charge lock ad");
					BroadcastManager.getInstance().setIntent(new Intent("action_business_refresh_ad")).send();
				}

				HttpRequest.uploadStatisticData(cxt, "|109" + "|1" + "|"
								+ ScreenLockAdLayout.getAdStyle() + "|"
								+ ScreenLockAdLayout.getAdSource() + "|" + "|" + "|" + "|" + placementId
								+ "|" + "|1||1||||||");
			}

			@Override
			public void onAdError(AdResult adResult, String error) {
				chargeLockSlot.setAd(null);
				chargeLockSlot.setLoading(false);
				Logger.d("LockAdManager", "preload charge lock ad failed:" + error);
			}

			@Override
			public void onAdShow(AdResult adResult) {
			}

			@Override
			public void onAdClicked(AdResult adResult) {
				// Any exception while reporting the click is swallowed and printed only when
				// Logger.isDebug is set, so the callback never throws.
				try {
					Logger.d("LockAdManager", "preload charge lock ad  onAdClicked");

					// The campaign id comes from the ad the layout currently holds; with none it
					// stays empty and the record starts with the separator.
					Ad ad = ScreenLockAdLayout.getCurrentAd();
					String campaignId = "";
					if (ad != null) {
						campaignId = ad.getCampId();
					}

					HttpRequest.uploadStatisticData(cxt, campaignId + "|106" + "|1" + "|"
									+ ScreenLockAdLayout.getAdStyle() + "|"
									+ ScreenLockAdLayout.getAdSource() + "|"
									+ "|" + "|" + "|" + placementId + "|" + "|1||1||||||");
					AdClickTracker.getInstance().setClicked(true);
				} catch (Exception e) {
					if (Logger.isDebug) {
						e.printStackTrace();
					}
				}
			}
		});
		adLoader.load();
	}

	/**
	 * Same flow as preloadChargeLockAd, but for the screen lock slot and its preference key, with
	 * SceneStats events added and a 2 in the statistic record where the charge path writes 1.
	 */
	public void preloadScreenLockAd(Context context, final boolean showNotify) {
		if (context == null) {
			return;
		}
		final Context cxt = context.getApplicationContext();
		if (!LockCounter.needScreenLockAd(cxt)) {
			if(screenLockSlot != null) {
				screenLockSlot.setAd(null);
			}
			return;
		}
		if (screenLockSlot != null && screenLockSlot.getAd() != null
						&& !screenLockSlot.isShown()
						&& !screenLockSlot.isExpired()) {
			Logger.d("LockAdManager", "preload screen lock ad return: interval less 1 hour or ad is loading");
			return;
		}
		if (screenLockSlot != null && screenLockSlot.isLoading()) {
			Logger.d("LockAdManager", "preload screen lock ad return: now isLoading");
			return;
		}

		String placementId = (String) SpUtils.get(cxt, "sp_key_placement_id_screen_lock", "");
		if (StringUtils.isEmpty(placementId)) {
			Logger.d("LockAdManager", "get screen lock placementId failed");
			return;
		}
		if(screenLockSlot != null) {
			screenLockSlot.setLoading(true);
		}
		HttpRequest.uploadStatisticData(cxt, "|108" + "|1" + "|"
						+ ScreenLockAdLayout.getAdStyle() + "|"
						+ ScreenLockAdLayout.getAdSource() + "|" + "|" + "|" + "|"
						+ placementId + "|" + "|2||1||||||");
		final AdLoader adLoader = new AdLoader(cxt, placementId);
		adLoader.setCreativeSizes(new String[]{Ad.AD_CREATIVE_SIZE_1200x627})
						.setListener(new AdListener() {
							@Override
							public void onAdLoadFinish(AdResult adResult) {
								Logger.d("LockAdManager", "preload screen lock ad onAdLoadFinish");
								if (adResult == null) {
									Logger.d("LockAdManager", "preload screen lock ad,return null ad");
									if(screenLockSlot != null) {
										screenLockSlot.setAd(null);
										screenLockSlot.setLoading(false);
									}
									return;
								}
								if(screenLockSlot != null) {
									screenLockSlot.setAd(adLoader);
									screenLockSlot.setLoadTime(System.currentTimeMillis());
									screenLockSlot.setShown(false);
									screenLockSlot.setLoading(false);
								}
								// ad_fill is reported on each non-null fill, before the optional
								// refresh_ad event.
								SceneStats.reportEvent("screen_lock", new String[]{"bat_preload", "ad_fill"});
								if (showNotify) {
									SceneStats.reportEvent("screen_lock", new String[]{"bat_preload", "refresh_ad"});
									Logger.d("LockAdManager", "send a broadcast to refresh current screen lock ad");
									BroadcastManager.getInstance().setIntent(new Intent("action_business_refresh_ad")).send();
								}

								HttpRequest.uploadStatisticData(cxt, "|109" + "|1" + "|"
										+ ScreenLockAdLayout.getAdStyle() + "|"
										+ ScreenLockAdLayout.getAdSource() + "|" + "|"
										+ "|" + "|" + placementId + "|" + "|2||1||||||");
							}

							@Override
							public void onAdError(AdResult adResult, String error) {
								SceneStats.reportEvent("screen_lock", new String[]{"bat_preload", "ad_error"});
								// The raw error text is reported as its own event value next to
								// the generic ad_error event.
								SceneStats.reportEvent("screen_lock", new String[]{"ad_error", error});
								if(screenLockSlot != null) {
									screenLockSlot.setAd(null);
									screenLockSlot.setLoading(false);
								}
								Logger.d("LockAdManager", "preload screen lock ad failed:" + error);
							}

							@Override
							public void onAdShow(AdResult adResult) {
								SceneStats.reportEvent("screen_lock", new String[]{"bat_preload", "ad_show"});
							}

							@Override
							public void onAdClicked(AdResult adResult) {
								SceneStats.reportEvent("screen_lock", new String[]{"bat_preload", "ad_click"});
								try {
									Logger.d("LockAdManager", "preload screen lock ad onAdClicked");

									Ad ad = ScreenLockAdLayout.getCurrentAd();
									String campaignId = "";
									if (ad != null) {
										campaignId = ad.getCampId();
									}

									HttpRequest.uploadStatisticData(cxt, campaignId + "|106" + "|1" + "|"
													+ ScreenLockAdLayout.getAdStyle() + "|"
													+ ScreenLockAdLayout.getAdSource() + "|" + "|"
													+ "|" + "|" + placementId + "|" + "|2||1||||||");

									AdClickTracker.getInstance().setClicked(true);
								} catch (Exception e) {
									if (Logger.isDebug) {
										e.printStackTrace();
									}
								}
							}
						});
		adLoader.load();
		// Reported after load() is started, so if the listener fires synchronously its events come
		// before this one.
		SceneStats.reportEvent("screen_lock", new String[]{"bat_preload", "ad_request"});
	}

	/**
	 * Returns null for an empty, shown or expired slot; otherwise the stored object, which the
	 * preload listener sets to the AdLoader.
	 */
	public Object getChargeLockAd() {
		if (chargeLockSlot.getAd() == null || chargeLockSlot.isShown()
						|| chargeLockSlot.isExpired()) {
			return null;
		}
		return chargeLockSlot.getAd();
	}

	public Object getScreenLockAd() {
		Object ad = screenLockSlot.getAd();
		if (ad == null || screenLockSlot.isShown() || screenLockSlot.isExpired()) {
			return null;
		}

		// A third-party raw ad that reports itself unavailable gets the slot released, destroying
		// the loader, and null returned; the emptied slot lets the next preload fetch again.
		if (ad instanceof AdLoader) {
			Object o = ((AdLoader) ad).getRawAd();
			if (o != null && o instanceof AbstractThirdPartyAd
							&& !((AbstractThirdPartyAd) o).isAvailable()) {
				//不起作用
				releaseScreenLockAd();
				return null;
			}
		}
		return ad;
	}

	public static AdSlot getScreenLockSlot() {
		return screenLockSlot;
	}

	/**
	 * Destroys the loader and empties the slot, but the shown, loading and load-time values are
	 * left as they were.
	 */
	public void releaseScreenLockAd() {
		if(screenLockSlot != null) {
			screenLockSlot.release();
		}
	}

	public void releaseChargeLockAd() {
		chargeLockSlot.release();
	}

	public static AdSlot getChargeLockSlot() {
		return chargeLockSlot;
	}

	/**
	 * Releases both slots; since the flags stay unchanged, it is the emptied ad that makes the
	 * next preload fetch, unless a load is still marked in progress.
	 */
	public void releaseAll() {
		if(chargeLockSlot != null) {
			chargeLockSlot.release();
		}

		if(screenLockSlot != null) {
			screenLockSlot.release();
		}
	}
}
