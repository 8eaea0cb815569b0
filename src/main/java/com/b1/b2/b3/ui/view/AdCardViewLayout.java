/*
 * Shows an ad card whose placeholder content can be replaced by a newly loaded ad when the user
 * taps a refresh control. bindAd must run first: it stores the ad key, scene and refresh limit,
 * looks up the child views the other methods use, and fills in random avatars and a heat count. A
 * refresh goes through requestAd, which shows a progress dialog with a 15-second timeout and asks
 * the preload cache before the ad network. Either path ends in showAd, which animates the old
 * content out. isLoading and requestId are the state shared between the request, its AdCallback
 * and showAd.
 */
package com.b1.b2.b3.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allinone.ads.Ad;
import com.allinone.ads.NativeAd;
import com.b1.b2.b3.R;
import com.b1.b2.b3.material.widget.ProgressView;
import com.ox.component.AppContext;
import com.daltarel.sdk.AppEnvironment;
import com.daltarel.sdk.ads.AdManager;
import com.daltarel.sdk.ads.base.AdListenerAdapter;
import com.daltarel.sdk.ads.base.CachedAd;
import com.daltarel.sdk.ads.base.StyledAd;
import com.daltarel.sdk.ads.preload.PreloadAdManager;
import com.daltarel.sdk.stats.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class AdCardViewLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared by every instance and bound to the main looper, so the timeout runnable runs on the
     * UI thread; each view removes only its own runnable.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loaded once when the class initialises, so AppContext must already hold a context by the
     * time this view class is first used.
     */
    public static final Typeface regularTypeface = Typeface.createFromAsset(AppContext.get().getAssets(), "fonts/Product-Sans-Regular.ttf");
    public static final Typeface boldTypeface = Typeface.createFromAsset(AppContext.get().getAssets(), "fonts/Product-Sans-Bold.ttf");

    View descView;
    View itemLayout;
    View itemContainer;
    View heatLayout;

    /**
     * Set when a request starts; while it is true, requestAd refuses new requests and a refresh
     * tap does nothing.
     */
    boolean isLoading;
    /**
     * Key for AdManager.getLoadedAd in showAd; set by the cache request, the network request, or a
     * cached ad recovered in onError.
     */
    String requestId;
    private String adKey;
    private String sceneName;
    ViewGroup contentContainer;
    private int refreshCount;
    int refreshLimit;
    private View refreshView;

    /**
     * Eight avatar drawables, from which setRandomHeads picks five distinct ones.
     */
    private static final int[] headIcons = {
            R.drawable.head_1, R.drawable.head_2, R.drawable.head_3, R.drawable.head_4,
            R.drawable.head_5, R.drawable.head_6, R.drawable.head_7, R.drawable.head_8};
    private ImageView rightImage;
    ViewGroup coverContainer;
    private ProgressView progressView;

    ProgressDialog progressDialog;

    public AdCardViewLayout(Context context) {
        super(context);
    }

    public AdCardViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called after the layout's children exist, since every view field is filled by
     * findViewById here; a second call resets refreshCount to zero and rerolls the avatars.
     */
    public void bindAd(String adKey, String sceneName, int refreshLimit) {
        this.adKey = adKey;
        this.sceneName = sceneName;
        this.refreshLimit = refreshLimit;
        refreshCount = 0;
        rightImage = findViewById(R.id.img_right);
        coverContainer = findViewById(R.id.img_ad_cover);
        adContainer = findViewById(R.id.ad_ll_container);
        contentContainer = findViewById(R.id.ad_content_container);
        itemContainer = findViewById(R.id.item_container);
        itemLayout = findViewById(R.id.item_layout);
        descView = findViewById(R.id.ad_tv_desc);
        heatLayout = findViewById(R.id.layout_heat);
        refreshView = findViewById(R.id.img_refresh);
        if (refreshView != null) {
            refreshView.setOnClickListener(this);
        }
        setRandomHeads();
        applyTypefaces();
    }

    /**
     * Each of the five head slots starts at a random index into the eight icons and steps forward,
     * wrapping, past indexes already used. For example, with 2 and 3 taken, a roll of 2 moves to 3
     * and then to 4. A missing slot still reserves an index, so five distinct icons are always
     * picked.
     */
    final void setRandomHeads() {
        ImageView[] heads = new ImageView[5];
        heads[0] = (ImageView) findViewById(R.id.img_head1);
        heads[1] = (ImageView) findViewById(R.id.img_head2);
        heads[2] = (ImageView) findViewById(R.id.img_head3);
        heads[3] = (ImageView) findViewById(R.id.img_head4);
        heads[4] = (ImageView) findViewById(R.id.img_head5);
        List<Integer> picked = new ArrayList<>();
        for (int i = 0; i < heads.length; i++) {
            int pick = (int) (Math.random() * headIcons.length);
            int tries = pick;
            // Probe forward from the random start until an unused icon is found
            while (true) {
                if (!picked.contains(pick)) {
                    picked.add(pick);
                    if (heads[i] != null) {
                        heads[i].setImageResource(headIcons[pick]);
                    }
                    break;
                } else {
                    pick++;
                    pick = pick % headIcons.length;
                    if (pick == tries) {
                        break;
                    }
                }
            }
        }
        // Math.random() is below 1, so the count runs from 1000 to 4999; a roll of 0.5 shows
        // "+3000".
        TextView tv = findViewById(R.id.text_heat_size);
        if (tv != null) {
            tv.setText("+" + ((int) ((Math.random() * 4000) + 1000)));
        }
    }

    /**
     * Title and heat count get the bold face and the description the regular one; absent views are
     * skipped.
     */
    final void applyTypefaces() {
        TextView tv = findViewById(R.id.ad_tv_title);
        if (tv != null) {
            tv.setTypeface(boldTypeface);
        }
        tv = findViewById(R.id.ad_tv_desc);
        if (tv != null) {
            tv.setTypeface(regularTypeface);
        }
        tv = findViewById(R.id.text_heat_size);
        if (tv != null) {
            tv.setTypeface(boldTypeface);
        }
    }

    /**
     * Filled by bindAd; onClick needs it non-null before it will refresh.
     */
    BaseNativeAdView adContainer;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_refresh) {
            // A refresh loads a new ad only while fewer than refreshLimit requests have been
            // started and an ad key is bound; otherwise the click closes the host activity.
            // refreshCount is reset only in bindAd.
            if (refreshCount < refreshLimit && adContainer != null && !TextUtils.isEmpty(adKey)) {
                adContainer.getThirdPartyAd();
                if (requestAd(adKey, sceneName)) {
                    refreshCount++;
                    EventTracker.logEvent("ad_style_refresh_click", new String[]{"style", "load_ad"});
                }
            } else {
                finishActivity();
                EventTracker.logEvent("ad_style_refresh_click", new String[]{"style", "finish"});
            }
        }
    }

    /**
     * Does nothing when the view's context is not an Activity instance, such as an application
     * context.
     */
    final void finishActivity() {
        Context cxt = getContext();
        if (cxt instanceof Activity) {
            ((Activity) cxt).finish();
        }
    }

    /**
     * Returns true once a request has started, from cache or network, even if the network returns
     * an empty request id; it returns false only when a request is already loading.
     */
    private boolean requestAd(String adKey, String sceneName) {
        if (!isLoading) {
            isLoading = true;
            showProgressDialog();
            // 先从本地工程请求广告
            PreloadAdManager.PreloadRequest res = new PreloadAdManager.PreloadRequest(new AdCallback(), this.sceneName);
            res.setCount(1);
            requestId = PreloadAdManager.getInstance().loadCachedAd(res);
            // A non-empty id means the cache already holds an ad, so showAd is called right away
            // with that id.
            if (!TextUtils.isEmpty(requestId)) {
                showAd();
                return true;
            } else {
                // 本地没请求到广告，尝试请求联盟广告
                Context context = getContext();
                AdManager.RequestBuilder builder = AdManager.getInstance().newRequestBuilder();
                // refreshCount is sent before onClick increments it, so the first refresh reports
                // "0". Native, banner and interstitial formats are all enabled, with the native
                // size given as 340 by 320.
                builder.setScene(sceneName).setRefreshCount(String.valueOf(refreshCount)).enableNativeAd(context).setNativeAdSize(context, 340, 320).enableBannerAd(context).enableInterstitialAd(context);
                builder.setAdListener(new AdCallback());
                builder.setAdUnitId(adKey);
                requestId = AdManager.getInstance().loadAd(context.getApplicationContext(), builder);
                EventTracker.logEvent(sceneName + "_request", new String[]{"buyuser", AppEnvironment.getInstance().getBuyUser(), "adsource", null});
                return true;
            }
        }
        return false;
    }

    /**
     * Sends ad events to analytics and drives the view: a load or a cache fallback leads to
     * showAd, and a failure with no cached ad closes the activity.
     */
    private class AdCallback extends AdListenerAdapter {

        @Override
        public void onAdClosed(Ad ad) {
        }

        @Override
        public void onAdShown(Ad ad) {
        }

        @Override
        public void onError(Ad ad, String error) {
            EventTracker.logEvent("trigger_fail", new String[]{AdCardViewLayout.this.sceneName, error});
            // On a network error, one cached ad is tried as a fallback before giving up.
            PreloadAdManager.PreloadRequest res = new PreloadAdManager.PreloadRequest(this, AdCardViewLayout.this.sceneName);
            res.setCount(1);
            Object adObject = PreloadAdManager.getInstance().getCachedAd(res);
            if (adObject != null && adObject instanceof CachedAd) {
                CachedAd _ad = (CachedAd) adObject;
                // Adopts the cached ad's request id so that showAd, reached through onAdLoaded,
                // looks up that ad.
                AdCardViewLayout.this.requestId = _ad.getRequestId();
                onAdLoaded((Ad) adObject);
            } else {
                // No fallback: clears the loading flag so later refreshes are not blocked, hides
                // the dialog and cancels its timeout, then closes the screen.
                AdCardViewLayout.this.isLoading = false;
                AdCardViewLayout.this.hideProgressDialog();
                AdCardViewLayout.this.finishActivity();
                EventTracker.logEvent("ad_style_refresh_click", new String[]{"style", "error"});
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AdCardViewLayout.this.showAd();
            int adsource = AdManager.getAdSource(ad);
            EventTracker.logEvent(sceneName + "_fill", new String[]{"buyuser", AppEnvironment.getInstance().getBuyUser(), "adsource", AdManager.getAdSourceName(adsource)});
        }

        @Override
        public void onAdClicked(Ad ad) {
            int adsrc;
            adsrc = AdManager.getAdSource(ad);
            EventTracker.logEvent(sceneName + "_click", new String[]{"buyuser", AppEnvironment.getInstance().getBuyUser(), "adsource", AdManager.getAdSourceName(adsrc)});
            // A NativeAd wraps the object from its source; it is unwrapped so a StyledAd can be
            // detected, and the style is logged as 5.
            Object adObject = ad instanceof NativeAd ? ((NativeAd) ad).getAdObject() : ad;
            if (adObject instanceof StyledAd) {
                EventTracker.logEvent("ad_style_click", new String[]{"scene", sceneName, "style", String.valueOf(5)});
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            int adsrc;
            adsrc = AdManager.getAdSource(ad);
            EventTracker.logEvent(sceneName + "_show", new String[]{"buyuser", AppEnvironment.getInstance().getBuyUser(), "adsource", AdManager.getAdSourceName(adsrc)});
            // Same unwrapping as in onAdClicked, here for the impression event.
            Object adObject = ad instanceof NativeAd ? ((NativeAd) ad).getAdObject() : ad;
            if (adObject instanceof StyledAd) {
                EventTracker.logEvent("ad_style_show", new String[]{"scene", sceneName, "style", String.valueOf(5)});
            }
        }
    }

    /**
     * Hiding the dialog first also cancels the timeout, so it cannot fire while the swap animation
     * runs.
     */
    private void showAd() {
        Object adObject = AdManager.getInstance().getLoadedAd(requestId);
        hideProgressDialog();
        animateOutAndShow(adObject);
    }

    private void animateOutAndShow(final Object adObject) {
        // Both containers slide up and fade out over 300 ms; with the default centre pivot the
        // shift is minus half the height, so a 400-pixel container moves up 200 pixels.
        contentContainer.animate().translationY(contentContainer.getPivotY() - contentContainer.getHeight()).alpha(0).setDuration(300).start();
        // Only this animation carries the listener, so the next step is triggered once, with this
        // view and the loaded ad.
        itemContainer.animate().translationY(itemContainer.getPivotY() - itemContainer.getHeight()).alpha(0).setDuration(300).setListener(new ShowAdAnimatorListener(this, adObject)).start();
    }

    final void transitionAdToCover() {
        // Resets both translations so the positions read below come from the layout, not from the
        // exit animation.
        itemContainer.setTranslationY(0);
        contentContainer.setTranslationY(0);
        View ad = contentContainer.findViewById(R.id.ad_content);
        int[] pos = new int[2];
        // The screen position is read while the ad view is still laid out in contentContainer,
        // before it is moved.
        ad.getLocationOnScreen(pos);
        ViewGroup.LayoutParams params = coverContainer.getLayoutParams();
        params.height = ad.getHeight();
        params.width = ad.getWidth();
        coverContainer.setLayoutParams(params);
        coverContainer.setVisibility(VISIBLE);
        // A view can have only one parent, so it must be removed here before addView, which would
        // otherwise throw.
        contentContainer.removeView(ad);
        coverContainer.addView(ad);
        // The cover starts over the right image and slides horizontally to the ad's old screen x
        // in 200 ms; the listener receives that position and the ad view.
        coverContainer.setTranslationX(rightImage.getX());
        coverContainer.setTranslationY(rightImage.getY());
        coverContainer.animate().translationX(pos[0]).setDuration(200).setListener(new CoverAnimatorListener(this, pos, ad)).start();
    }

    /**
     * Does nothing while the dialog is already showing, which keeps a second timeout from being
     * posted.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Built once and then reused; the inflated layout and its ProgressView are kept
            // between requests.
            if (progressDialog == null) {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.commecialize_dialog_progress, null, false);
                progressView = (ProgressView) dialogView.findViewById(R.id.save_progress);
                progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_TRADITIONAL);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The back key cancels the dialog but taps outside it do not.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams dialogparams = new WindowManager.LayoutParams();
                dialogparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogparams.gravity = Gravity.CENTER;
                // show() comes first because ProgressDialog sets its own content while being
                // created on first show; setting the custom view afterwards replaces it.
                progressDialog.show();
                progressDialog.setContentView(dialogView, dialogparams);
                progressDialog.setOnDismissListener(new ProgressDismissListener(this));
            } else {
                progressDialog.show();
            }
            progressView.startProgressAnimation();
            // If neither showAd nor a failure hides the dialog within 15 seconds, timeoutRunnable
            // runs on the main thread.
            mainHandler.postDelayed(timeoutRunnable, 15000);
        }
    }

    /**
     * Any exception from dismiss is ignored so the animation stop and callback removal still run;
     * the timeout is removed even when no dialog is showing.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ig) {
            }
            progressView.stopProgressAnimation();
        }
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Created once per view during construction and reused, so removeCallbacks matches the exact
     * instance that was posted.
     */
    Runnable timeoutRunnable = new LoadTimeoutRunnable(this);
}
