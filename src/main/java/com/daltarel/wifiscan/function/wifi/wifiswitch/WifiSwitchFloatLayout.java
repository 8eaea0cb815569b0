/*
 * Lays out the floating scan window and runs its animations: a looping two-ring pulse, a slide-in
 * from above, status fades, icon fades and a loading spin. Child views are bound in
 * onFinishInflate, so every helper needs the view to be inflated from layout first. show starts
 * the ring loop only when both rings are invisible. resetAnimations stops it by setting dismissed
 * and replacing firstRingSet. Each delayed ring step compares its captured set with firstRingSet
 * and stops if they differ, so an old loop cannot run beside a new one.
 */
package com.daltarel.wifiscan.function.wifi.wifiswitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltarel.wifiscan.R;
import com.daltarel.wifiscan.util.DisplayUtil;

/**
 * WifiSwitch 悬浮窗内容布局。
 * 两圈扩散动画 + 标题显示 + 状态文字。
 */
public class WifiSwitchFloatLayout extends RelativeLayout {

    /**
     * Kept for the dp-to-pixel conversion in onFinishInflate.
     */
    private Context context;

    /** 第一圈扩散光圈。 */
    private View expandCircle1;

    /** 第二圈扩散光圈（延迟触发）。 */
    private View expandCircle2;

    /** 第一圈扩散动画。 */
    private AnimatorSet firstRingSet;

    /** 是否已停止光圈动画。 */
    private boolean dismissed;

    /** 关闭按钮。 */
    private ImageView closeBtn;

    /** 第二圈扩散动画。 */
    private AnimatorSet secondRingSet;

    /** Wi-Fi 扫描图标。 */
    private ImageView scanIcon;

    /**
     * The view that slideIn moves; offsetY is 60 dp once inflated, and 0 before that.
     */
    private View contentView;

    /** 入场滑动的位移距离。 */
    private int offsetY = 0;
    /** 标题视图。 */
    private TextView titleView;

    /** 状态文字 TextView。 */
    private TextView statusView;

    public WifiSwitchFloatLayout(Context context) {
        super(context);
        initContext(context);
    }

    /** 状态显示容器。 */
    private View statusLayout;

    /** 加载图标。 */
    private ImageView loadingIcon;

    public WifiSwitchFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    @SuppressLint("NewApi")
    public WifiSwitchFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * 两圈扩散光圈脉冲扩散动画。
     *
     * 第一圈：立即开始扩散（800ms）
     * 第二圈：延迟 700ms 开始扩散（1100ms），形成连续扩散效果
     */
    private void startRingAnimation() {
        // Grows each ring from a 10 dp dot to past the screen width. Example: width 1080 px and 10
        // dp = 30 px gives 1080 / 30 + 6 = 42, so the ring scales to 1260 px. Timeline: ring 1
        // runs 0–800 ms, ring 2 runs 700–1800 ms, and the next loop starts 720 ms after that, at
        // about 2520 ms.
        int wifiCircleSize = DisplayUtil.dpToPx(10.0f, getContext());
        float scale1 = (float) DisplayUtil.getScreenWidth() / wifiCircleSize + 6;

        // 第一圈扩散动画 start
        expandCircle1.setY(-wifiCircleSize / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(expandCircle1, "scaleX", 1f, scale1);
        scaleX.setDuration(800);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(expandCircle1, "scaleY", 1f, scale1);
        scaleY.setDuration(800);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(expandCircle1, "alpha", 0.5f, 0f);
        alpha.setDuration(800);

        // 缩放与透明度同时播放
        firstRingSet = new AnimatorSet();
        firstRingSet.play(scaleX).with(scaleY).with(alpha);
        firstRingSet.start();
        // The delayed steps below belong to this loop only: a reset, or a later show's new loop,
        // replaces firstRingSet and stops them.
        final AnimatorSet ring = firstRingSet;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The set this loop captured was replaced by resetAnimations or a newer show, so
                // ring 2 is not started.
                if (ring != firstRingSet) {
                    return;
                }
                expandCircle2.setVisibility(VISIBLE);
                expandCircle2.setY(-wifiCircleSize / 2);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(expandCircle2, "scaleX", 1f, scale1);
                scaleX.setDuration(1100);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(expandCircle2, "scaleY", 1f, scale1);
                scaleY.setDuration(1100);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(expandCircle2, "alpha", 0.5f, 0f);
                alpha.setDuration(1100);
                secondRingSet = new AnimatorSet();
                secondRingSet.play(scaleX).with(scaleY).with(alpha);
                secondRingSet.start();
                secondRingSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A dismissed loop hides both rings instead of restarting. The
                                // identity check also stops a loop that a newer show has replaced.
                                if (!dismissed) {
                                    if (ring == firstRingSet) {
                                        startRingAnimation();  // 递归调用，使得光圈循环扩散动画
                                    }
                                } else {
                                    expandCircle1.setVisibility(INVISIBLE);
                                    expandCircle2.setVisibility(INVISIBLE);
                                }
                            }
                        }, 720L);
                    }
                });
            }
        }, 700L);
    }

    /**
     * Pending postDelayed steps are not removed here. Clearing firstRingSet makes them fail their
     * identity check, and dismissed stops the end-of-loop restart. The rings become invisible,
     * which lets the next show start again.
     */
    public void resetAnimations() {
        dismissed = true;
        if (firstRingSet != null) {
            firstRingSet.cancel();
        }
        if (secondRingSet != null) {
            secondRingSet.cancel();
        }
        expandCircle1.setVisibility(View.INVISIBLE);
        expandCircle2.setVisibility(View.INVISIBLE);
        firstRingSet = null;
        secondRingSet = null;
    }

    /**
     * 入场滑动动画：内容从上方滑入。
     */
    public void slideIn(Animator.AnimatorListener listener) {
        // Moves the content from offsetY above its place back to 0 over 400 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", -offsetY, 0);
        animator.setDuration(400);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void showCloseButton() {
        closeBtn.setVisibility(VISIBLE);
    }

    /**
     * 显示状态文字并淡入状态容器。
     */
    public void showStatusText(int textResId, Animator.AnimatorListener listener) {
        statusView.setText(textResId);
        ObjectAnimator animator = ObjectAnimator.ofFloat(statusLayout, "alpha", 0, 1f);
        animator.setDuration(300);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Waits 300 ms, then fades the status container out over 300 ms, so the listener's end arrives
     * about 600 ms after the call.
     */
    public void fadeOutStatus(Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(statusLayout, "alpha", 1f, 0);
        animator.setDuration(300);
        animator.setStartDelay(300);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void fadeInView(View target, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 0, 1f);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * 获取加载图标。
     */
    public ImageView getIconLoading() {
        return loadingIcon;
    }

    /** 状态显示容器。 */
    public View getStatusLayout() {
        return statusLayout;
    }

    /** 状态文字。 */
    public TextView getStatusView() {
        return statusView;
    }

    /** 标题视图。 */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Returns the close button.
     */
    public ImageView getTvStop() {
        return closeBtn;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.wifi_switch_content);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        statusView = (TextView) findViewById(R.id.wifiswitch_status);
        statusLayout = findViewById(R.id.layout_status);
        loadingIcon = (ImageView) findViewById(R.id.wifiswitch_loading);
        scanIcon = (ImageView) findViewById(R.id.wifiswitch_scan_icon);
        titleView = (TextView) findViewById(R.id.wifiswitch_title);
        expandCircle1 = findViewById(R.id.expand_circle);
        expandCircle2 = findViewById(R.id.expand_circle2);
        // offsetY is set only here, after the context has been stored by the constructor.
        offsetY = DisplayUtil.dpToPx(60.0f, context);
    }

    /**
     * 切换 Wi-Fi 扫描图标（风险/安全指示），并淡入新图标。
     */
    public void setIconWifiScan(int iconResId) {
        scanIcon.setImageResource(iconResId);
        // Fades the new icon in over 400 ms from alpha 0, so a change of icon always appears as a
        // fade.
        fadeInView(scanIcon, 400, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    public void show() {
        // Checking both rings keeps repeated calls from stacking a second loop on a running one.
        // dismissed is cleared so the new loop keeps restarting itself.
        if (expandCircle1.getVisibility() != VISIBLE && expandCircle2.getVisibility() != VISIBLE) {
            dismissed = false;
            expandCircle1.setVisibility(View.VISIBLE);
            startRingAnimation();
        }
    }

    public void rotateLoading(Animator.AnimatorListener listener) {
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
        // A repeat count of 4 gives 5 full turns of 500 ms each, so about 2500 ms before the
        // listener's end.
        rotateAnimator.setRepeatCount(4);
        rotateAnimator.setDuration(500);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            rotateAnimator.addListener(listener);
        }
        rotateAnimator.start();
    }

    public void fadeOutView(View target, int duration, Animator.AnimatorListener listener) {
        // Animates an int property on a 0–255 scale, unlike fadeInView's float alpha.
        // ObjectAnimator finds it by reflection, so the target needs a setAnimAlpha(int) setter
        // for the animation to take effect.
        ObjectAnimator animator = ObjectAnimator.ofInt(target, "animAlpha", 255, 0);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
