/*
 * Shows in-call animations in a pager, with a horizontal icon list that selects between them. The
 * shared items list feeds both adapters and is rebuilt in a fixed order: two built-in views, then
 * locally unzipped plugins recorded in InCallSettings, then one entry per online store bean.
 * Clicking an entry that is not downloaded starts a download; WeakActivityListener forwards its
 * progress to onPluginProgress, which unzips on the thread pool and then swaps a PluginView into
 * the item on the main thread. The selected package key is saved in onPause and restored whenever
 * the list is rebuilt. onDestroy hands unfinished downloads to the static PluginUpdateListener,
 * which unzips and records them without the activity.
 */
package com.daltarel.incall.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ox.component.AppContext;
import com.ox.component.app.BaseActivity;
import com.ox.component.log.Logger;
import com.ox.component.utils.thread.ThreadPool;
import com.store.module.StoreOnlineBean;
import com.daltarel.incall.InCallManager;
import com.daltarel.incall.InCallSettings;
import com.daltarel.incall.R;
import com.daltarel.incall.ui.videoanimview.PluginView;
import com.daltarel.incall.ui.videoanimview.SimpleViewPager;
import com.daltarel.incall.utils.PluginUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.everything.webp.WebPDecoder;

/**
 * A Preview Activity, display some incall animations with a ViewPage
 * it allow use to dynamically download and load incall animation.
 */
public class InCallPreviewActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, com.store.module.StoreDataManager.OnDataUpdateListener {

	/**
	 * Resolved once, when the class loads, and shown as the fake caller number in every preview
	 * view; the contact name below works the same way.
	 */
	private static final String defaultPhoneNumber =
			AppContext.getContext().getString(R.string.default_phone_number);

	private static final String defaultContactName =
			AppContext.getContext().getString(R.string.default_contact_name);

	/**
	 * Animation list view
	 */
	HorizontalListView styleListView;

	/**
	 * Current selected item index
	 */
	private int currentIndex = 0;

	/**
	 * The ViewPager used for showing incall animated views.
	 */
	SimpleViewPager animationPager;
	/**
	 * Adapter for the {@link #animationPager}
	 */
	private InCallPagerAdapter pagerAdapter;

	/**
	 * Animation icon adapter
	 */
	private InCallAnimationViewsAdapter animationAdapter;

	/**
	 * loaded animated view, mapped by package name
	 */
	private HashMap<String, ComponentHolder> loadedViews = new HashMap<>();

	/**
	 * loaded animation package name list
	 */
	private List<String> loadedPackages;
	/**
	 * download manager for remote loading
	 */
	private com.store.download.StoreDownloader downloadManager;
	/**
	 * online flash store
	 */
	private com.daltarel.incall.OnlineFlashStore onlineStore;

	/**
	 * Answer button animation
	 */
	private ObjectAnimator translateAnimator;
	/**
	 * Created together with translateAnimator in startIconAnimation and cancelled with it in
	 * onDestroy.
	 */
	private ObjectAnimator rotateAnimator;
	ImageView answerButton;

	/**
	 * Fake default avatar for animation view
	 */
	private Bitmap defaultAvatar = WebPDecoder.getInstance().decodeResource(AppContext.getContext(), R.drawable.incall_default_icon);
	/**
	 * InCall session listener, started and stopped together with this activity.
	 */
	private InCallManager.InCallSessionListener inCallManager;

	/**
	 * Finishes the activity on a single tap. It is set to null in onDestroy, so onTouchEvent then
	 * stops forwarding to it.
	 */
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initViews creates the adapters that initLogic fills and selects from.
		setupContentView(savedInstanceState);
		initViews(savedInstanceState);
		initLogic(savedInstanceState);
	}

	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_incall_preview);
	}

	public void initViews(Bundle savedInstanceState) {
		answerButton = (ImageView) findViewById(R.id.in_call_btn_answer);
		animationPager = (SimpleViewPager) findViewById(R.id.vp_incall_animations);
		styleListView = (HorizontalListView) findViewById(R.id.rv_incall_style);
		animationAdapter = new InCallAnimationViewsAdapter(this);
		styleListView.setAdapter(animationAdapter);
		styleListView.setOnItemClickListener(this);

		pagerAdapter = new InCallPagerAdapter();
		animationPager.setAdapter(pagerAdapter);
	}

	protected void initLogic(Bundle savedInstanceState) {
		// Must exist before refreshOnlinePlugins runs below, because loadLocalPlugins clears and
		// fills it.
		loadedPackages = new ArrayList<>();
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				finish();
				return super.onSingleTapUp(e);
			}
		});


		onlineStore = com.daltarel.incall.OnlineFlashStore.getInstance(AppContext.getContext());
		downloadManager = com.store.download.StoreDownloader.getInstance(getApplicationContext());
		// Unregisters the background unzip listeners left by an earlier destroyed instance,
		// because this instance registers its own weak listeners for the same undownloaded
		// packages.
		PluginUpdateListener.reregisterAll();

		// Must be created before refreshOnlinePlugins, which unregisters and clears it first
		// thing.
		listeners = new ArrayList<>();
		// Builds the list at once from the store's current beans; the refresh result arrives later
		// through onDataUpdated.
		onlineBeans = onlineStore.getOnlineBeans();
		onlineStore.addListener(this);
		onlineStore.refresh();
		refreshOnlinePlugins();


		animationAdapter.setItems(items);
		pagerAdapter.setItems(items);

		// With no saved key, currentIndex stays 0, the first built-in animation.
		String dataKey = InCallSettings.getSelectedKey();
		if (!TextUtils.isEmpty(dataKey)) {
			currentIndex = pagerAdapter.getPosition(dataKey);
		}

		// Only the visible page is animated; the others stay paused until they are selected.
		animationPager.setCurrentItem(currentIndex);
		((CallAnimationView)pagerAdapter.getItems().get(currentIndex).getView()).startAnimation();
		animationAdapter.setSelectedKey(dataKey);
		startIconAnimation();
		// Started in onStart and stopped in onStop; onCreate always runs before onStart, so it is
		// set by then.
		inCallManager = InCallManager.getInstance().getSessionListener();
	}

	/**
	 * All online beans.
	 */
	private List<StoreOnlineBean> onlineBeans;

	/**
	 * One weak listener for each online package that has no loaded view; it is rebuilt on every
	 * refreshOnlinePlugins and turned into PluginUpdateListeners in onDestroy.
	 */
	private List<WeakActivityListener> listeners;

	/**
	 * Plugin list
	 */
	private List<AnimationItem> items = new ArrayList<>();

	/**
	 * Download listener that outlives the activity and unzips finished plugin downloads.
	 */
	private static class PluginUpdateListener implements com.store.download.DownloadProgressListener {
		private String pkgName;
		private com.store.download.StoreDownloader downloadManager;
		/**
		 * Static, so registrations outlive the activity until reregisterAll drops them when the
		 * next instance starts.
		 */
		private static List<PluginUpdateListener> allListeners = new ArrayList<>();

		public PluginUpdateListener(String pkgName) {
			this.pkgName = pkgName;
			downloadManager = com.store.download.StoreDownloader.getInstance(AppContext.getContext());
			allListeners.add(this);
		}

		public static void reregisterAll() {
			com.store.download.StoreDownloader downloadManager =
					com.store.download.StoreDownloader.getInstance(AppContext.getContext());
			for (PluginUpdateListener listener : allListeners) {
				downloadManager.unregisterListener(listener);
			}
			allListeners.clear();
		}

		@Override
		public String getPkgName() {
			return pkgName;
		}

		@Override
		public void onProgress(String pkgName, int progress) {

			// Only a finished download of this listener's package is unzipped; the short delay
			// runs before the unzip on the thread pool.
			if (progress == 100 && this.pkgName.equals(pkgName)) {
				// A one-element array, because the anonymous Runnable cannot assign a local
				// variable but can write into an array slot.
				final boolean[] success = {true};
				ThreadPool.executeDelayed(new Runnable() {
					@Override
					public void run() {
						success[0] = PluginUtils.unzipPlugin(
								com.daltarel.incall.utils.DownloadFileUtils.getDownloadedFile(AppContext.getContext(), getPluginDir(pkgName)),
								"video",
								pkgName,
								getPluginPath(pkgName));

						//update loaded list
						if (success[0]) {
							// Recording the package in settings lets a later loadLocalPlugins find
							// the unzipped files and build a view for them.
							InCallSettings.addLoadedPackage(pkgName);
						}
					}
				}, 500);
			}
		}

		@Override
		public void onFailed(String pkgName) {

		}
	}


	/**
	 * Holds the activity only weakly, so the download manager's registration does not keep a
	 * destroyed activity alive. Events for other packages are ignored, and events for this package
	 * reach the UI thread only while the activity exists and is not finishing.
	 */
	private static class WeakActivityListener implements com.store.download.DownloadProgressListener {

		private WeakReference<InCallPreviewActivity> activityRef;

		private String pkgName;

		public WeakActivityListener(String pkgName, InCallPreviewActivity activity) {
			this.pkgName = pkgName;
			this.activityRef = new WeakReference<InCallPreviewActivity>(activity);
		}

		@Override
		public String getPkgName() {
			return pkgName;
		}

		@Override
		public void onProgress(final String pkgName, final int progress) {
			if (!TextUtils.isEmpty(pkgName)
					&& this.pkgName.equals(pkgName)
					&& activityRef != null && activityRef.get() != null
					&& !activityRef.get().isFinishing()) {
				// Moves onto the UI thread, because onPluginProgress and onPluginFailed update
				// list views and adapters.
				activityRef.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activityRef.get().onPluginProgress(pkgName, progress);
					}
				});
			}
		}

		@Override
		public void onFailed(final String pkgName) {
			if (!TextUtils.isEmpty(pkgName)
					&& this.pkgName.equals(pkgName)
					&& activityRef != null && activityRef.get() != null
					&& !activityRef.get().isFinishing()) {
				activityRef.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activityRef.get().onPluginFailed(pkgName);
					}
				});
			}
		}
	}

	@Override
	public void onDataUpdated(final boolean force) {
		postToMainThread(new Runnable() {
			@Override
			public void run() {
				// An update that is not forced only fills the list when no beans were loaded
				// before, so routine updates do not rebuild the list and reset the selection.
				if (force || onlineBeans == null){
					onlineBeans = onlineStore.getOnlineBeans();
					refreshOnlinePlugins();
				}
			}
		});
	}


	/**
	 * Because refreshOnlinePlugins calls this right after clearing items, Neon and Rainbow always
	 * take positions 0 and 1, ahead of the local plugins.
	 */
	private void addBuiltInPlugins() {
		InCallScreenLedAnimationView ledView = new InCallScreenLedAnimationView(this);
		ledView.setInCallName(defaultContactName);
		ledView.setInCallNumber(defaultPhoneNumber);
		ledView.setCallerAvatar(defaultAvatar);
		items.add(new AnimationItem("com.daltarel.flashlight.plugins.neon", "Neon",
				R.drawable.incall_neon, ledView, AnimationItem.STATUS_BUILT_IN));

		InCallRainbowAnimationView rainbowView = new InCallRainbowAnimationView(this);
		rainbowView.setInCallName(defaultContactName);
		rainbowView.setInCallNumber(defaultPhoneNumber);
		rainbowView.setCallerAvatar(defaultAvatar);

		items.add(new AnimationItem("com.daltarel.flashlight.plugins.rainbow", "Rainbow",
				R.drawable.incall_rainbow, rainbowView, AnimationItem.STATUS_BUILT_IN));
		loadLocalPlugins();
	}
	/**
	 * Rebuilds everything from scratch: it unregisters the old weak listeners, clears items, and
	 * re-adds built-in and local plugins. Then, for each online bean, it reuses a view already in
	 * loadedViews as downloaded; otherwise it adds a viewless not-downloaded item and registers a
	 * new weak listener for that package. loadedViews itself is never cleared here, so views built
	 * earlier are kept.
	 */
	private synchronized void refreshOnlinePlugins() {
		for (WeakActivityListener listener : listeners) {
			if (downloadManager != null) {
				downloadManager.unregisterListener(listener);
			}
		}
		listeners.clear();
		items.clear();

		addBuiltInPlugins();

		//update online data
		if (onlineBeans != null && onlineBeans.size() != 0) {
			for (StoreOnlineBean bean : onlineBeans) {
				String flashName = bean.getName();
				String packageName = bean.getPkgName();
				String iconUrl = bean.getBanner();
				String downloadUrl = bean.getDownUrl();

				Logger.info("InCallPreviewActivity", String.format("flashName = %s, packageName = %s," +
						" iconUrl = %s, downloadUrl = %s.", flashName, packageName, iconUrl, downloadUrl));

				if (!loadedViews.containsKey(packageName)) {
					items.add(new AnimationItem(packageName, flashName, iconUrl, downloadUrl, null,
							AnimationItem.STATUS_NOT_DOWNLOADED));
					//register onPluginProgress again.
					WeakActivityListener listener = new WeakActivityListener(packageName, this);
					listeners.add(listener);
					if (downloadManager != null) {
						downloadManager.registerListener(listener);
					}
				} else {
					items.add(new AnimationItem(packageName, flashName, iconUrl, downloadUrl,
							loadedViews.get(packageName).getView(), AnimationItem.STATUS_DOWNLOADED));
				}
			}
		} else {
			Logger.info("InCallPreviewActivity", "updateOnlineData: null");
		}


		animationAdapter.setItems(items);
		pagerAdapter.setItems(items);

		// Restores the saved selection after each rebuild, because the positions may have shifted.
		String dataKey = InCallSettings.getSelectedKey();
		if (!TextUtils.isEmpty(dataKey)) {
			currentIndex = pagerAdapter.getPosition(dataKey);
		}
		animationPager.setCurrentItem(currentIndex);
		((CallAnimationView)pagerAdapter.getItems().get(currentIndex).getView()).startAnimation();
		animationAdapter.setSelectedKey(dataKey);
	}

	/**
	 * Only changes the icon state; the item keeps its not-downloaded status, so the user can click
	 * it again to retry.
	 */
	private void onPluginFailed(String pkgName) {
		Logger.debug("InCallPreviewActivity", "failed:.." + pkgName);
		animationAdapter.setDownloadStatus(pkgName, InCallAnimationViewsAdapter.DownloadStatus.FAILED);
	}

	/**
	 * Passes every progress value to the icon list. At 100, it waits 500 ms and unzips on the
	 * thread pool, then finishes on the main thread: it builds a PluginView with the fake caller
	 * data, records the package in settings, loadedPackages and loadedViews, marks the matching
	 * item as downloaded with that view, and pushes the items to both adapters. A failed unzip is
	 * reported through onPluginFailed.
	 */
	private void onPluginProgress(String pkgName, final int progress) {
		Logger.debug("InCallPreviewActivity", "loading:.." + pkgName + ".." + progress);

		animationAdapter.updateProgress(styleListView, pkgName, progress);

		// Skips packages that loadLocalPlugins or an earlier successful unzip has already added to
		// loadedPackages.
		if (progress == 100 && !loadedPackages.contains(pkgName)) {
			ThreadPool.executeDelayed(new Runnable() {
				@Override
				public void run() {
					final boolean success = PluginUtils.unzipPlugin(
							com.daltarel.incall.utils.DownloadFileUtils.getDownloadedFile(getApplicationContext(), getPluginDir(pkgName)),
							"video",
							pkgName,
							getPluginPath(pkgName));

					// The view is created and the adapters are changed only on the main thread,
					// once the thread-pool unzip has finished.
					postToMainThread(new Runnable() {
						@Override
						public void run() {
							//update loaded list
							if (success) {
								loadedPackages.add(pkgName);
								ComponentHolder componentHolder = new ComponentHolder();
								PluginView plugin = new PluginView(
										InCallPreviewActivity.this,
										getPluginPath(pkgName),
										pkgName);
								plugin.setInCallNumber(defaultPhoneNumber);
								plugin.setInCallName(defaultContactName);
								plugin.setCallerAvatar(defaultAvatar);
								componentHolder.setView(plugin);

								InCallSettings.addLoadedPackage(pkgName);
								loadedViews.put(pkgName, componentHolder);

								for (AnimationItem p : items) {
									if (pkgName.equals(p.getPkgName())) {
										p.setStatus(AnimationItem.STATUS_DOWNLOADED);
										p.setView(componentHolder.getView());
										break;
									}
								}

								animationAdapter.setItems(items);
								pagerAdapter.setItems(items);
							} else {
								onPluginFailed(pkgName);
							}
						}
					});
				}
			}, 500);
		}
	}

	/**
	 * The saved list is '#'-separated and empty pieces are skipped; for example "#a##b" splits
	 * into "", "a", "", "b" and yields [a, b].
	 */
	public void loadLocalPlugins() {
		loadedPackages.clear();
		String key = InCallSettings.getLoadedPackages();
		String[] keys = key.split("#");
		if (keys.length > 0) {
			for (String k : keys) {
				if (!TextUtils.isEmpty(k))
					loadedPackages.add(k);
			}
		}

		// An explicit iterator allows removal during the loop. A package whose unzipped path no
		// longer exists is dropped both from the list and from settings.
		for (Iterator<String> iterator = loadedPackages.iterator(); iterator.hasNext();) {
			String pkgName = iterator.next();
			String loadPath = getPluginPath(pkgName);
			if (!new File(loadPath).exists()) {
				iterator.remove();
				InCallSettings.removeLoadedPackage(pkgName);
				continue;
			}

			// Packages with a name in PluginUtils.pluginNames become items with that name and
			// icon. Others only get a view in loadedViews, and they appear in the list when an
			// online bean with the same package arrives in refreshOnlinePlugins.
			if (!TextUtils.isEmpty(PluginUtils.pluginNames.get(pkgName))) {
				ComponentHolder componentHolder = new ComponentHolder(
						new PluginView(this, loadPath, PluginUtils.pluginNames.get(pkgName)),
						PluginUtils.pluginNames.get(pkgName),
						PluginUtils.pluginIcons.get(pkgName));
				loadedViews.put(pkgName, componentHolder);
				CallAnimationView animationView = (CallAnimationView)componentHolder.getView();
				animationView.setInCallNumber(defaultPhoneNumber);
				animationView.setInCallName(defaultContactName);
				animationView.setCallerAvatar(defaultAvatar);
				items.add(new AnimationItem(pkgName, componentHolder.getName(), componentHolder.getIconRes(),
						componentHolder.getView(), AnimationItem.STATUS_BUILT_IN));
			} else {
				ComponentHolder componentHolder = new ComponentHolder();
				PluginView plugin = new PluginView(this, getPluginPath(pkgName), pkgName);
				plugin.setInCallNumber(defaultPhoneNumber);
				plugin.setInCallName(defaultContactName);
				plugin.setCallerAvatar(defaultAvatar);
				componentHolder.setView(plugin);
				loadedViews.put(pkgName, componentHolder);
			}
		}
	}

	/**
	 * The location the plugin is unzipped to, which is also what loadLocalPlugins checks for
	 * existence.
	 */
	private static String getPluginPath(String skinId) {
		return InCallManager.getInstance().getPluginRootDir() + File.separator + PluginUtils.getPluginFileName(skinId);
	}

	/**
	 * The download target for a package; for example, root "/r" and id "x" give "/r/x". It is also
	 * passed to getDownloadedFile to find the archive to unzip.
	 */
	private static String getPluginDir(String skinId) {
		return InCallManager.getInstance().getPluginRootDir() + File.separator + skinId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking the entry that is already selected does nothing.
		if (position != animationAdapter.getSelectedPosition() && animationPager != null) {
			AnimationItem holder = animationAdapter.getItems().get(position);
			if(holder.getStatus() == AnimationItem.STATUS_NOT_DOWNLOADED) {
				// Starts the download for the bean with the same package; its progress returns
				// through the WeakActivityListener that refreshOnlinePlugins registered.
				Iterator<StoreOnlineBean> iterator = onlineBeans.iterator();
				while (iterator.hasNext()) {
					StoreOnlineBean bean = iterator.next();
					if (holder.getPkgName().equals(bean.getPkgName())) {
						downloadManager.download(bean, holder.getPkgName(), getPluginDir(holder.getPkgName()));
						break;
					}
				}
			}else {
				((CallAnimationView) pagerAdapter.getItems().get(currentIndex).getView()).pauseAnimation();
				// Pauses the old page first, then looks up the pager position by package, because
				// the list and pager indices come from the same items list.
				animationAdapter.setSelectedPosition(position);
				currentIndex = pagerAdapter.getPosition(holder.getPkgName());
				animationPager.setCurrentItem(currentIndex);
				((CallAnimationView)pagerAdapter.getItems().get(currentIndex).getView()).startAnimation();
			}
		}
	}

	/**
	 * Creates two animators on the answer button only once and restarts them on later calls. Each
	 * one waits 300 ms, then repeats forever: it moves up 30 dp, or rotates to -20 degrees, over
	 * 200 ms, and reverses back.
	 */
	private void startIconAnimation() {
		if (translateAnimator == null) {
			translateAnimator = ObjectAnimator
					.ofFloat(
							answerButton,
							"translationY",
							new float[] { com.ox.component.utils.ScreenUtils.dpToPx(AppContext.getContext(), -30.0F) })
					.setDuration(200);
			translateAnimator.setStartDelay(300);
			translateAnimator.setRepeatMode(ValueAnimator.REVERSE);
			translateAnimator.setRepeatCount(ValueAnimator.INFINITE);

			rotateAnimator = ObjectAnimator.ofFloat(answerButton, "rotation",
					new float[] { -20 }).setDuration(200);
			rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

			rotateAnimator.setStartDelay(300);
		}
		translateAnimator.start();
		rotateAnimator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// The detector only observes the touch; the result still comes from the superclass.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (inCallManager != null) {
			inCallManager.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the current page's key and name so that the next rebuild and onResume can
		// restore the selection.
		InCallSettings.setSelectedKey(pagerAdapter.getItemKey(currentIndex));
		InCallSettings.setSelectedName(pagerAdapter.getItemName(currentIndex));
		for (AnimationItem item : pagerAdapter.getItems()) {
			((CallAnimationView)item.getView()).pauseAnimation();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		String key = InCallSettings.getSelectedKey();
		// Restarts only the view whose package matches the saved key; the others stay paused.
		for (AnimationItem item : pagerAdapter.getItems()) {
			if (item.getPkgName().equals(key)) {
				((CallAnimationView)item.getView()).startAnimation();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (inCallManager != null) {
			inCallManager.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops store updates first, so no rebuild runs against an activity that is being torn
		// down.
		onlineStore.removeListener(this);
		// Replaces each weak listener with a static PluginUpdateListener, so a download that
		// finishes after the activity is gone is still unzipped and recorded.
		for (WeakActivityListener listener : listeners) {
			downloadManager.unregisterListener(listener);
			downloadManager.registerListener(new PluginUpdateListener(listener.getPkgName()));
		}
		listeners.clear();
		downloadManager = null;
		// Drops every pending main-thread callback queued on mainHandler, such as a delayed
		// onDataUpdated rebuild.
		mainHandler.removeCallbacksAndMessages(null);
		for (AnimationItem item : pagerAdapter.getItems()) {
			((CallAnimationView)item.getView()).pauseAnimation();
			((CallAnimationView)item.getView()).stopAnimation();
		}
		// Cancels the animator and clears the field so the button stops moving, and the button is
		// then reset to its resting position.
		if (translateAnimator != null && translateAnimator.isStarted()) {
			translateAnimator.cancel();
			translateAnimator = null;
		}
		if (rotateAnimator != null && rotateAnimator.isStarted()) {
			rotateAnimator.cancel();
			rotateAnimator = null;
		}
		if (answerButton != null) {
			answerButton.setTranslationY(0);
			answerButton.setRotation(0);
		}
		// Views that receive this bitmap later see it as recycled;
		// InCallRainbowAnimationView.setCallerAvatar ignores a recycled bitmap.
		if (defaultAvatar != null) {
			defaultAvatar.recycle();
			defaultAvatar = null;
		}
		gestureDetector = null;
	}

	/**
	 * Builds an explicit intent for starting this activity from any context.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, InCallPreviewActivity.class);
		return intent;
	}
}
