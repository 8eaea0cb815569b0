/*
 * Shows one ad on the lock screen and lets the user swipe it away. loadAd reads a saved placement
 * id and starts an AdLoader. On a fill, its listener passes the result to showAd, which unwraps it
 * and then either fills the shared image, title and icon views or swaps a banner-type view into a
 * separate container. The host must call setParentView first, because content only becomes visible
 * through that parent and the swipe labels live in it. Dragging through ViewDragHelper past a
 * quarter of the width opens the ad (right) or dismisses it (left). The ad source, style and
 * current ad are static, so every instance writes and reads the same values.
 */
package com.business.scene.scenes.lock.screen;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsdk.core.AdListener;
import com.adsdk.core.AdLoader;
import com.adsdk.core.AdResult;
import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.batmobi.chargelock.HttpRequest;
import com.business.newscene.R;
import com.business.scene.ad.AdSession;
import com.business.scene.common.ChannelProvider;
import com.business.scene.utils.AdClickTracker;
import com.business.scene.utils.Logger;
import com.business.scene.utils.SpUtils;
import com.business.scene.utils.StringUtils;
import com.business.scene.scenes.AdStatsReporter;
import com.business.scene.scenes.SceneStats;
import com.business.scene.scenes.lock.LockCounter;
import com.business.tools.ad.thirdparty.AbstractThirdPartyAd;
import com.business.tools.ad.thirdparty.AdPool;
import com.business.tools.ad.thirdparty.AdRequester;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mopub.mobileads.MoPubView;
import com.ox.component.ui.widget.image.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScreenLockAdLayout extends FrameLayout {

    /**
     * Created in initViews and fed every touch by onTouchEvent; DragCallback lets it capture any
     * child.
     */
    private ViewDragHelper dragHelper;
    /**
     * Both flags are recomputed on every drag position change. onViewReleased reads them to choose
     * where to settle, and computeScroll acts on them once settling ends and then clears them so
     * the action runs only once.
     */
    private boolean openOnRelease;
    private boolean deleteOnRelease;
    /**
     * The two swipe labels are looked up inside the parent view in setParentView, so they stay
     * null until that call.
     */
    private TextView openAdText;
    private TextView deleteAdText;

    /**
     * This layout drives the parent's visibility: setParentView and hideParentView hide it, and
     * showAd reveals it once an ad is ready.
     */
    private FrameLayout parentView;//广告载体
    private LinearLayout adViewContainer;
    private ImageView adImage;
    private TextView adName;
    private ImageView adIcon;
    private RoundImageView adSignView;
    private TextView adSignFbView;
    private FrameLayout adChoicesContainer;
    private LinearLayout nativeAdContainer;
    private LinearLayout independentAdContainer;
    /**
     * Wraps the object handed to showAd; released at the start of each loadAd and in releaseAd.
     */
    private AdSession adWrapper;

    private Context appContext;
    private String placementId;
    /**
     * Preference key for the placement id; being protected, a subclass can read or replace it
     * before loadAd runs.
     */
    protected String placementKey = "sp_key_placement_id_screen_lock";
    private int touchSlop;
    /**
     * X of the last ACTION_DOWN, compared against later moves in onInterceptTouchEvent when
     * adStyle is 1.
     */
    private int downX;
    /**
     * Codes 1 to 4 are mapped to names by getAdSourceName; each showAd or refreshAd branch sets
     * the code before any image loads, so listener reports that follow showAd see the current
     * source.
     */
    private static int adSource = 1;//广告来源
    /**
     * Taken from LockCounter at each showAd, or forced to 1 or 2 by the banner types;
     * onInterceptTouchEvent switches on it.
     */
    private static int adStyle = 1;//广告样式
    /**
     * Assigned 0 in its initializer and again in showAd and nowhere else here, so getBmAdType
     * returns 0 from this class.
     */
    private static int bmAdType = 0;//BatMobi广告类型
    /**
     * First entry of the last BatNativeAd shown; cleared by each showAd so click stats for other
     * sources get an empty campaign id.
     */
    private static Ad currentAd;

    public ScreenLockAdLayout(Context context) {
        this(context, null);
    }

    public ScreenLockAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the child views exist before any load, show or touch
     * call.
     */
    public ScreenLockAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        appContext = getContext().getApplicationContext();
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Inflating with this as root attaches the layout and returns this, which is why the later
        // lookups on this and on view find the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.screen_ad_layout, this);

        adViewContainer = (LinearLayout) view.findViewById(R.id.AdViewContainer);
        adImage = (ImageView) view.findViewById(R.id.adImage);
        adName = (TextView) view.findViewById(R.id.adName);
        adIcon = (ImageView) view.findViewById(R.id.adIcon);
        adSignView = (RoundImageView) view.findViewById(R.id.adSing);  // Ad标记
        adSignFbView = (TextView) view.findViewById(R.id.adSingFB);  // Ad标记
        adChoicesContainer = (FrameLayout) findViewById(R.id.adChoicesViewContainer);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        independentAdContainer = (LinearLayout) findViewById(R.id.independentAdContainer);
    }

    public void loadAd() {
        Logger.log("business_ad", "开始加载广告");
        // The earlier session is released before a new request replaces it.
        if (adWrapper != null) {
            adWrapper.release();
            adWrapper = null;
        }
        // A missing preference falls back to the given default and takes the error branch below,
        // which reports unit_id_null and requests nothing.
        placementId = (String) SpUtils.get(appContext, placementKey, "");
        if (StringUtils.isEmpty(placementId)) {
            Logger.log("business_ad", "获取保存的placementId失败");
            SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "unit_id_null"});

        } else {
            final AdStatsReporter reporter = ChannelProvider.getInstance().getAdStatsReporter();

            AdPool pool = ChannelProvider.getInstance().getAdPool();
            AbstractThirdPartyAd[] ads = null;
            // With no pool, ads stays null and is still passed to AdRequester.attach and
            // setThirdPartyAds.
            if (pool != null) {
                ads = pool.getAds("screen_lock");
            }
            AdLoader loader = new AdLoader(appContext, placementId);
            final AdListener listener = new AdListener() {
                // Hands the whole AdResult to showAd. A rendering exception is caught so the fill
                // is still reported. The report comes after showAd because showAd sets adSource,
                // so the name reflects this ad.
                @Override
                public void onAdLoadFinish(AdResult adResult) {
                    Logger.log("business_ad", "onAdLoadFinish");
                    if (adResult == null) {
                        Logger.log("business_ad", "广告为空");
                    } else {
                        SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "ad_fill"});
                        try {
                            showAd(adResult);
                        } catch (Exception e) {
                            if (Logger.debug) e.printStackTrace();
                            Logger.log("business_ad", "展示广告异常");
                        }
                        if (reporter != null) {
                            reporter.onAdFill("screen_lock", getAdSourceName(adSource));
                        }
                    }
                }

                // Sends the SDK's error text both as a scene event and to the reporter, with an
                // empty source name because no ad was unwrapped.
                @Override
                public void onAdError(AdResult adResult, String s) {
                    SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "ad_error"});
                    SceneStats.reportEvent("screen_lock", new String[]{"ad_error", s});
                    Logger.log("business_ad", "加载广告失败:" + s);
                    if (reporter != null) {
                        reporter.onAdError("screen_lock", "", s);
                    }
                }

                // Reads the static adSource, so it names whichever source showAd or refreshAd set
                // last.
                @Override
                public void onAdImpression(AdResult adResult) {
                    if (reporter != null) {
                        reporter.onAdImpression("screen_lock", getAdSourceName(adSource));
                    }
                }

                // currentAd is set only for the first-entry ad, so other sources send an empty
                // campaign id. For example, with adStyle 1 and adSource 2 the data string begins
                // "|103|1|1|2". A stats failure is swallowed, so the reporter still sees the
                // click.
                @Override
                public void onAdClicked(AdResult adResult) {
                    SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "ad_click"});
                    try {
                        Logger.log("business_ad", "Batmobi广告onAdClicked");
                        String campaignId = "";
                        if (currentAd != null) {
                            campaignId = currentAd.getCampId();
                        }
                        HttpRequest.uploadStatisticData(appContext,
                                campaignId + "|103|1|" + adStyle + "|" + adSource + "||||||2||1||||||");
                        AdClickTracker.getInstance().setClicked(true);
                    } catch (Exception e) {
                        if (Logger.debug) {
                            e.printStackTrace();
                        }
                    }
                    if (reporter != null) {
                        reporter.onAdClick("screen_lock", getAdSourceName(adSource));
                    }
                }
            };
            // The listener and third-party ads are attached before load() so that callbacks from
            // this request reach the listener above.
            AdRequester.attach(ads, loader, listener, loader);
            loader.setCreativeSizes(new String[]{Ad.AD_CREATIVE_SIZE_1200x627}).setListener(listener).setThirdPartyAds(ads);
            loader.load();
            // The request is reported after load() starts, with an empty source because none is
            // known yet.
            if (reporter != null) {
                reporter.onAdRequest("screen_lock", "");
            }

            SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "ad_request"});
        }
    }

    /**
     * Maps the static source code to a stats name. For example, 3 gives "admob", and any code
     * outside 1 to 4 gives an empty string.
     */
    private String getAdSourceName(int adSource) {
        String adSourceName = "";
        switch (adSource) {
            case 1:
                adSourceName = "batmobi";
                break;
            case 2:
                adSourceName = "fb";
                break;
            case 3:
                adSourceName = "admob";
                break;
            case 4:
                adSourceName = "mopub";
                break;
            default:
                break;
        }
        return adSourceName;
    }

    /**
     * In style 1, a horizontal move beyond touchSlop steals the gesture. For example, with a slop
     * of 16, a down at x=100 and a move to x=120 differ by 20, so it returns true. Other events
     * return the plain FrameLayout touch result, so the helper's intercept check is not consulted.
     * In other styles, UP or CANCEL stops any drag and declines, and everything else, including an
     * exception, goes to the helper.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (adStyle == 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) ev.getX();
                        if (Math.abs(moveX - downX) > touchSlop) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return super.onTouchEvent(ev);
            } else {
                final int action = MotionEventCompat.getActionMasked(ev);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    dragHelper.cancel();
                    return false;
                }
            }
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Feeds each event to the drag helper and always returns true, so this view keeps receiving
     * the rest of a gesture it has taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Called while drawing. Each invalidate schedules another frame until the settle animation
     * ends, and only then does the release action run, so the panel has slid off screen before it
     * is hidden.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            invalidate();
        } else {
            if (openOnRelease) {
                Logger.log("AdLayout", "滑动打开广告");
                // This fires the click handling on adViewContainer that showAd registered with the
                // native ad. A MoPubView sits in independentAdContainer instead, so the check
                // below clicks it directly.
                adViewContainer.performClick();
                //如果是mopub广告，手动performClick
                if (adWrapper != null && adWrapper.isValid() && adWrapper.getAd() instanceof MoPubView) {
                    ((MoPubView) adWrapper.getAd()).performClick();
                }
                hideParentView();
                openOnRelease = false;
            }
            if (deleteOnRelease) {
                hideParentView();
                // The dismissal stat carries an empty campaign field, plus the style and source of
                // the ad being removed.
                HttpRequest.uploadStatisticData(appContext, "|104|1|" + adStyle + "|" + adSource + "||||||2||1");
                deleteOnRelease = false;
            }
        }
    }

    /**
     * Horizontal position is never clamped, and the vertical clamp is left at the base callback,
     * which returns 0, so drags move only sideways.
     */
    class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return child.getWidth();
        }

        /**
         * Settles fully off the right edge to open, fully off the left edge to dismiss, or back to
         * 0 otherwise; computeScroll then finishes the action.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (openOnRelease) {
                dragHelper.settleCapturedViewAt(getWidth(), 0);
                invalidate();
            } else if (deleteOnRelease) {
                dragHelper.settleCapturedViewAt(-getWidth(), 0);
                invalidate();
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }

        /**
         * Thresholds are a quarter of this layout's width. For example, with a width of 800,
         * left=250 sets openOnRelease, left=-210 sets deleteOnRelease, and left=120 sets neither.
         * A left of exactly 0 shows the delete label, because only positive offsets show the open
         * label.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            openOnRelease = (left > getWidth() / 4);
            deleteOnRelease = (left < -getWidth() / 4);
            if (left > 0) {
                openAdText.setText(getResources().getString(R.string.cl_fb_ad_open));
                deleteAdText.setText("");
            } else {
                deleteAdText.setText(getResources().getString(R.string.cl_fb_ad_delete));
                openAdText.setText("");
            }
        }
    }

    /**
     * Does nothing when no parent is set. The 50 ms post runs after the current frame, and
     * INVISIBLE keeps the panel's layout space.
     */
    private void hideParentView() {
        Logger.print("隐藏广告夫布局");
        if (parentView != null) {
            parentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parentView.setVisibility(View.INVISIBLE);
                }
            }, 50);
        }
    }

    //重新加载完了显示
    public void showAd(Object obj) {
        // Per-ad state is reset first, so a previous ad's source-specific values do not leak. The
        // object is then unwrapped: from an AdLoader the loaded ad is taken, and a third-party
        // wrapper must report isLoaded or the session is released. Anything else is used as is. An
        // object matching none of the four types below only gets the reset.
        currentAd = null;
        adStyle = LockCounter.getAdStyle();
        bmAdType = 0;
        // The ad marks and swipe labels that an earlier ad's type set are put back.
        adSignView.setVisibility(View.GONE);
        adSignFbView.setVisibility(View.GONE);
        // openAdText stays null until setParentView; both labels are set there together.
        if (openAdText != null) {
            openAdText.setVisibility(View.VISIBLE);
            deleteAdText.setVisibility(View.VISIBLE);
        }
        if (obj == null) {
            Logger.log("business_ad", "广告为空");
        } else {
            // The session wraps the object as passed, not the unwrapped ad, so releasing it covers
            // the loader case too.
            adWrapper = new AdSession(obj);
            Object realAd = null;
            if (obj instanceof AdLoader) {
                Object ad = ((AdLoader) obj).getLoadedAd();
                if (ad instanceof AbstractThirdPartyAd) {
                    AbstractThirdPartyAd tPartyAd = (AbstractThirdPartyAd) ad;
                    if (tPartyAd.isLoaded()) {
                        realAd = tPartyAd.getAd();
                    } else {
                        // The early return keeps the reset done above. adWrapper still points at
                        // the released session until the next loadAd or releaseAd.
                        adWrapper.release();
                        return;
                    }
                } else {
                    realAd = ad;
                }
            } else {
                realAd = obj;
            }
            if (realAd instanceof BatNativeAd) {
                Logger.log("business_ad", "show batmobi ad");
                adSource = 1;
                final BatNativeAd batAd = (BatNativeAd) realAd;
                List<Ad> ads = batAd.getAds();
                // Only the first ad is used, and its image is the first 1200x627 creative.
                if (ads != null && ads.size() >= 1 && ads.get(0) != null) {
                    final Ad ad = ads.get(0);
                    if (ad != null) {
                        currentAd = ad;
                        // The panel becomes visible only in onSuccess, so a failed image load
                        // leaves it hidden. Registration and stats also wait for the image, and
                        // nothing happens without a parent view.
                        Picasso.with(getContext().getApplicationContext()).load(ad.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627).get(0)).into(adImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Logger.log("business_ad", "广告图片加载完成,即将展示广告");
                                if (parentView != null) {
                                    parentView.setVisibility(View.VISIBLE);
                                    nativeAdContainer.setVisibility(View.VISIBLE);
                                    Logger.log("business_ad", "广告已弹出");
                                    // Each branch writes the same
                                    // LockCounter.saveAdType(appContext, 2) and a show-time
                                    // preference at the moment the ad becomes visible.
                                    LockCounter.saveAdType(appContext, 2);
                                    SpUtils.put(appContext, "show_screenlock_ad_time", System.currentTimeMillis());
                                    HttpRequest.uploadStatisticData(appContext, ad.getCampId() + "|102|1|" + adStyle + "|1||||||2||1");
                                    batAd.registerView(adViewContainer, ad);

                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });

                        // The icon is hidden when the URL is empty, so the previous ad's icon is
                        // not left showing.
                        if (!TextUtils.isEmpty(ad.getIcon())) {
                            adIcon.setVisibility(View.VISIBLE);
                            Picasso.with(getContext().getApplicationContext()).load(ad.getIcon()).into(adIcon);
                        } else {
                            adIcon.setVisibility(View.GONE);
                        }
                        adName.setText(ad.getName());
                        // This type shows the round mark; the Facebook branch shows the text mark
                        // instead, and both were hidden by the reset.
                        adSignView.setVisibility(View.VISIBLE);
                        SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "show_bat"});
                    }
                } else {
                    Logger.log("business_ad", "Batmobi返回的广告数组为空");
                }

            } else if (realAd instanceof NativeAd) {
                Logger.log("business_ad", "类型：Facebook广告");
                adSource = 2;
                final NativeAd nativeAd = (NativeAd) realAd;
                // Same image-first flow as above: visibility, preferences and
                // registerViewForInteraction all wait for the cover image.
                Picasso.with(getContext().getApplicationContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Logger.log("business_ad", "广告图片加载完成,即将展示广告");
                        if (parentView != null) {
                            parentView.setVisibility(View.VISIBLE);
                            nativeAdContainer.setVisibility(View.VISIBLE);
                            Logger.log("business_ad", "广告已弹出");
                            LockCounter.saveAdType(appContext, 2);
                            SpUtils.put(appContext, "show_screenlock_ad_time", System.currentTimeMillis());
                            // 注册广告
                            nativeAd.registerViewForInteraction(adViewContainer);
                        }
                    }

                    @Override
                    public void onError() {
                        Logger.log("business_ad", "下载图片失败");
                    }
                });
                if (!TextUtils.isEmpty(nativeAd.getAdIcon().getUrl())) {
                    adIcon.setVisibility(View.VISIBLE);
                    Picasso.with(getContext().getApplicationContext()).load(nativeAd.getAdIcon().getUrl()).into(adIcon);
                } else {
                    adIcon.setVisibility(View.GONE);
                }
                // The container is cleared before adding, so only one AdChoicesView remains across
                // repeated shows.
                AdChoicesView adChoicesView = new AdChoicesView(appContext, nativeAd, true);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);
                adName.setText(nativeAd.getAdTitle());
                adSignFbView.setVisibility(View.VISIBLE);
                SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "show_fb_native"});
            } else if (realAd instanceof NativeExpressAdView) {
                // The style is forced to 1 here and in LockCounter, so the touch handling and the
                // next showAd both use it. Unlike the native types, this view shows at once with
                // no image wait.
                Logger.log("business_ad", "show admob NativeExpressAd");
                adSource = 3;
                adStyle = 1;
                LockCounter.setAdStyle(1);
                NativeExpressAdView adView = ((NativeExpressAdView) realAd);
                if (parentView != null) {
                    // The parent is sized to the ad in pixels. For example, an AdSize of 320x250
                    // dp at density 2 gives 640x500.
                    AdSize adSize = adView.getAdSize();
                    int width = adSize.getWidthInPixels(appContext);
                    int height = adSize.getHeightInPixels(appContext);
                    LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(width, height);
                    parentView.setLayoutParams(adParams);
                    parentView.setVisibility(View.VISIBLE);
                    nativeAdContainer.setVisibility(View.GONE);
                    // Removing first keeps a single banner view in the container across repeated
                    // shows.
                    independentAdContainer.removeAllViews();
                    independentAdContainer.addView(adView);
                    LockCounter.saveAdType(appContext, 2);
                    SpUtils.put(appContext, "show_screenlock_ad_time", System.currentTimeMillis());
                    Logger.log("business_ad", "admob ad has show");
                    SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "show_admob_native"});
                }
            } else if (realAd instanceof MoPubView) {
                Logger.log("business_ad", "show mopub MoPubView");
                // Style 2 makes onInterceptTouchEvent use the drag helper's own check. The swipe
                // labels are hidden, and the reset of the next showAd makes them visible again.
                adSource = 4;
                adStyle = 2;
                LockCounter.setAdStyle(2);
                MoPubView adView = (MoPubView) realAd;
                if (parentView != null) {
                    LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    parentView.setLayoutParams(adParams);
                    parentView.setVisibility(View.VISIBLE);
                    openAdText.setVisibility(View.INVISIBLE);
                    deleteAdText.setVisibility(View.INVISIBLE);
                    nativeAdContainer.setVisibility(View.GONE);
                    independentAdContainer.removeAllViews();
                    independentAdContainer.addView(adView);
                    LockCounter.saveAdType(appContext, 2);
                    SpUtils.put(appContext, "show_screenlock_ad_time", System.currentTimeMillis());
                    Logger.log("business_ad", "admob ad has show");
                    SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "show_mopub_banner"});
                }
            }
        }
    }


    //刷新广告位
    public void refreshAd(Object ad) {

        // Swaps the content of a panel already on screen. It does not touch visibility, adWrapper,
        // adStyle or LockCounter, and handles only the two native types; any other object is
        // ignored. For a BatNativeAd, currentAd changes only after the image loads, so a click
        // before then still reports the previous campaign.
        if (ad == null) {
            Logger.log("business_ad", "广告为空");
        } else if (ad instanceof BatNativeAd) {
            Logger.log("business_ad", "展示Batmobi广告");
            adSource = 1;
            final BatNativeAd batAd = (BatNativeAd) ad;
            List<Ad> ads = batAd.getAds();
            if (ads != null && ads.size() >= 1 && ads.get(0) != null) {
                final Ad ad0 = ads.get(0);
                if (ad0 != null) {
                    Picasso.with(getContext().getApplicationContext()).load(ad0.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627).get(0)).into(adImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Logger.log("business_ad", "广告图片加载完成,刷新广告");
                            // This refresh stat has no campaign id and no source in its data
                            // string.
                            HttpRequest.uploadStatisticData(appContext, "|102|1|" + adStyle + "|||||||2||1");
                            if (!TextUtils.isEmpty(ad0.getIcon())) {
                                adIcon.setVisibility(View.VISIBLE);
                                Picasso.with(getContext().getApplicationContext()).load(ad0.getIcon()).into(adIcon);
                            } else {
                                adIcon.setVisibility(View.GONE);
                            }
                            adName.setText(ad0.getName());
                            currentAd = ad0;
                            batAd.registerView(adViewContainer, ad0);
                            SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "show_bat_preload"});
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            } else {
                Logger.log("business_ad", "Batmobi返回的广告数组为空");
            }
        } else if (ad instanceof NativeAd) {
            Logger.log("business_ad", "类型：Facebook广告");
            adSource = 2;
            final NativeAd nativeAd = (NativeAd) ad;
            // Every view update and the registration happen inside onSuccess, so a failed cover
            // image leaves the old content and registration in place.
            Picasso.with(getContext().getApplicationContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Logger.log("business_ad", "广告图片加载完成,刷新广告");
                    if (!TextUtils.isEmpty(nativeAd.getAdIcon().getUrl())) {
                        adIcon.setVisibility(View.VISIBLE);
                        Picasso.with(getContext().getApplicationContext()).load(nativeAd.getAdIcon().getUrl()).into(adIcon);
                    } else {
                        adIcon.setVisibility(View.GONE);
                    }
                    adName.setText(nativeAd.getAdTitle());
                    // Built with the two-argument constructor, unlike showAd, and the container is
                    // cleared first so only one remains.
                    AdChoicesView adChoicesView = new AdChoicesView(appContext, nativeAd);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adChoicesView);
                    // 注册广告
                    nativeAd.registerViewForInteraction(adViewContainer);
                    SceneStats.reportEvent("screen_lock", new String[]{"ad_action", "show_fb_preload"});
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void releaseAd() {
        if (adWrapper != null) {
            adWrapper.release();
            adWrapper = null;
        }
    }

    /**
     * Must run before ads can appear. It hides the parent at once, so nothing shows until showAd
     * reveals it, and it finds the swipe labels inside the parent rather than this layout. A null
     * argument throws at the setVisibility call.
     */
    public void setParentView(FrameLayout parentView) {
        this.parentView = parentView;
        this.parentView.setVisibility(View.INVISIBLE);
        openAdText = (TextView) this.parentView.findViewById(R.id.mTextViewOpenAd);
        deleteAdText = (TextView) this.parentView.findViewById(R.id.mTextViewDeleteAd);
    }

    /**
     * These static getters return what the last showAd or refreshAd of any instance left behind.
     */
    public static int getBmAdType() {
        return bmAdType;
    }

    public static int getAdStyle() {
        return adStyle;
    }

    public static int getAdSource() {
        return adSource;
    }

    public static Ad getCurrentAd() {
        return currentAd;
    }
}
