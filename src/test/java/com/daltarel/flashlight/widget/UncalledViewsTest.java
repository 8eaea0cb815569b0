/*
 * Robolectric checks of three small widgets. FloatPath's wave changes its drawing once it has
 * window focus and freezes once it is detached. CustomViewPager refuses touch until scrolling is
 * allowed, and DialogScrollView caps its height at half the screen. Frames are compared pixel by
 * pixel with native graphics.
 */
package com.daltarel.flashlight.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltarel.incall.ui.videoanimview.CustomViewPager;
import com.ox.component.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UncalledViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The bitmap is 400 × 100, the same size the wave is laid out at, so two frames can be
     * compared with sameAs.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void theFloatPathWaveDriftsUntilItLeavesTheWindow() throws Exception {
        FloatPath wave = new FloatPath(context, null);
        wave.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 400, 100);
        Bitmap before = draw(wave);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(wave);
        // Focus is passed in directly to start the drift.
        wave.onWindowFocusChanged(true);
        // Real sleep and looper idling are mixed so the drift can advance whether it runs on clock
        // time or on posted frames.
        Thread.sleep(500);
        idle();
        assertFalse(before.sameAs(draw(wave)));

        ((ViewGroup) wave.getParent()).removeView(wave);
        // After removal, a short wait lets any frame already in flight finish. Two frames taken
        // 300 ms apart must then match, which shows the drift stopped.
        Thread.sleep(50);
        idle();
        Bitmap stopped = draw(wave);
        Thread.sleep(300);
        idle();
        assertTrue(stopped.sameAs(draw(wave)));
    }

    @Test
    public void theCustomViewPagerIgnoresSwipesUntilAllowed() {
        CustomViewPager pager = new CustomViewPager(context, null);
        // The adapter has two pages, so the pager has somewhere to scroll to.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 2;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0);
        // Until setIsCanScroll(true) the pager neither intercepts nor consumes the down event; the
        // same event is reused after enabling it.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setIsCanScroll(true);
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void theDialogScrollViewIsAtMostHalfTheScreenHigh() {
        DialogScrollView scroll = new DialogScrollView(context, null);
        View tall = new View(context);
        // A child twice the screen height under an unspecified height spec would let the view grow
        // freely, yet the measured height must be half the screen, by integer division.
        tall.setMinimumHeight(ScreenUtils.getScreenHeight(context) * 2);
        scroll.addView(tall);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(ScreenUtils.getScreenHeight(context) / 2, scroll.getMeasuredHeight());
    }
}
