/*
 * Robolectric tests of the lock scene: the charge lock (fun id 10, pages of type 1) and the screen
 * lock (fun id 8, pages of type 2). Tests store or serve a strategy config, start a LockScene
 * whose applyConfig records its calling thread, send system broadcasts, then check which
 * LockActivity intent was started, what the page shows, and which ad reports reach the
 * "HttpRequest" log. setUp clears the LockStateManager and LockMonitor singletons and every ad
 * slot so no state carries over from one test to the next.
 */
package com.business.scene.scenes.lock;

import static com.ox.component.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adsdk.core.AdListener;
import com.adsdk.core.AdLoader;
import com.adsdk.core.AdResult;
import com.business.newscene.R;
import com.business.scene.BusinessService;
import com.business.scene.LockActivity;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.lock.LockMonitor;
import com.business.scene.scenes.lock.lock.LockStateManager;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;
import com.business.scene.util.TimeUtils;
import com.business.tools.ad.thirdparty.AbstractThirdPartyAd;
import com.business.tools.ad.thirdparty.AdRequester;
import com.business.scene.utils.AdClickTracker;
import com.business.scene.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockSceneTest {
    /**
     * Fun id of the charge lock config, stored as "service_10"; its pages open with type 1.
     */
    private static final int CHARGE = 10;
    /**
     * Fun id of the screen lock config; its pages open with type 2.
     */
    private static final int SCREEN = 8;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    /**
     * Threads on which the test scene's applyConfig ran, in order; lets a test see whether a
     * config was applied on the main thread or at once on the caller's.
     */
    private final List<Thread> applyThreads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[]{LockStateManager.class, LockMonitor.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Both classes keep a static instance; nulling it makes the next use build a fresh
            // one.
            instance.set(null, null);
        }
        // Drops preloaded ads and clears the loading flags, so no slot still counts as loading
        // from an earlier test.
        LockAdManager.getInstance().releaseAll();
        LockAdManager.getChargeLockSlot().setLoading(false);
        LockAdManager.getScreenLockSlot().setLoading(false);
    }

    /** A config that passes every gate, with the given changes. */
    static String config(String changes) throws Exception {
        // The base entry is switched on with placement p1; keys in changes overwrite it, so
        // config("{\"switch\":0}") gives {"configs":[{"switch":0,"placement_id":"p1"}]}.
        JSONObject entry = new JSONObject("{\"switch\":1,\"placement_id\":\"p1\"}");
        JSONObject more = new JSONObject(changes);
        for (java.util.Iterator<String> keys = more.keys(); keys.hasNext(); ) {
            String key = keys.next();
            entry.put(key, more.get(key));
        }
        // Wrapped as the only entry of a configs array, the shape a stored service_<id> holds.
        return new JSONObject().put("configs", new org.json.JSONArray().put(entry)).toString();
    }

    private LockScene startScene() {
        LockScene scene = new LockScene(app) {
            @Override
            public void applyConfig(String data, int funId) {
                // Recorded before applying, on whichever thread calls this override.
                applyThreads.add(Thread.currentThread());
                super.applyConfig(data, funId);
            }
        };
        scene.start();
        // A discharging status, so the scene starts out knowing the device is not charging;
        // idle(0) then runs the main-looper work the start and the broadcast queued.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(0);
        return scene;
    }

    /** The scene ignores the system's broadcasts for its first 5 s. */
    private static void pastStartUp() throws InterruptedException {
        // A real sleep, 100 ms beyond the 5 s.
        Thread.sleep(5100);
    }

    private void storeStrategy(int funId, String config) throws Exception {
        // Replaces the whole stored strategy with one holding only this fun id's config.
        SpUtils.put(app, "sdk_strategy_control_info", new JSONObject().put("service_" + funId, new JSONObject(config)).toString());
    }

    private static void idle(long millis) {
        // Runs main-looper work due within millis of the looper's clock; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Integer openedType() {
        // Each call takes the next started activity off the shadow's list, so a later call will
        // not see it again; null means no page was opened, and a missing type reads as 0.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getIntExtra("type", 0);
    }

    @Test
    public void powerConnectedOpensTheChargeLockWithPercentTimeAndAd() throws Exception {
        SpUtils.put(app, "sp_key_placement_id_charge_lock", "p1");
        // A sticky battery broadcast at 57 of 100, which the page later reads for its percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        storeStrategy(CHARGE, config("{}"));
        startScene();
        // Starting the scene with a charge placement set preloads the charge lock ad.
        assertNotNull(LockAdManager.getInstance().getChargeLockAd());

        // Broadcasts count only once the start-up period has passed.
        pastStartUp();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));

        LockActivity activity = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        assertEquals("57%", ((TextView) activity.findViewById(R.id.mChargePercentView)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.lock_time)).getText().toString().isEmpty());
        // The wait covers the ad being bound after the page is set up.
        waitFor(() -> activity.findViewById(R.id.adLayoutContainer).getVisibility() == View.VISIBLE);
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adName)).getText().toString());
    }

    @Test
    public void eachFailedGateKeepsTheChargeLockClosed() throws Exception {
        int now = TimeUtils.getCurrentTime();
        // A window that cannot contain now: before 1200 it lies after now, otherwise before it;
        // the final window below uses the same getCurrentTime value.
        String otherWindow = now < 1200 ? "1300-1400" : "0100-0200";
        // Rounds 0 to 5 fail on the config alone: switched off, outside the spare times, within a
        // 30 minute init delay, within a one hour show interval, at a daily limit of 1, and with
        // no placement. Rounds 6 to 8 keep the default config and fail on state: another app holds
        // the lock, the user switch is off, or a call is ringing.
        String[] configs = {"{\"switch\":0}", "{\"spare_times\":[\"" + otherWindow + "\"]}", "{\"init_delay_minutes\":30}",
                "{\"show_interval\":3600000}", "{\"daily_limit\":1}", "{\"placement_id\":\"\"}", "{}", "{}", "{}"};
        LockScene scene = startScene();
        for (int i = 0; i < configs.length; i++) {
            // Each round starts from cleared scene preferences and a reinitialised lock holder, so
            // the previous round's blocking change is gone.
            app.getSharedPreferences("business_scene", 0).edit().clear().commit();
            com.business.scene.scenes.lock.holder.LockHolder.init(app);
            long time = System.currentTimeMillis();
            // Initialised and last shown just now, with one lock already counted, which block only
            // in the delay, interval and limit rounds.
            SpUtils.put(app, "sdk_initialized_time", time);
            SpUtils.put(app, "charge_lock_time", time);
            LockCounter.recordLockShown(app, 1);
            if (i == 6) {
                SpUtils.put(app, "sp_key_lock_holder", "another.app");
            } else if (i == 7) {
                SpUtils.put(app, "sp_key_switch_charge_lock", false);
            } else if (i == 8) {
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
            }
            // Applied directly, so neither the start-up period nor any broadcast plays a part.
            scene.applyConfig(config(configs[i]), CHARGE);
            assertNull("gate " + i, openedType());
        }
        // The ringing state is not kept in preferences and has to be reset by hand.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A window from now to now, and a limit of 2 above the one lock counted, let the charge
        // lock open.
        scene.applyConfig(config("{\"spare_times\":[\"" + now + "-" + now + "\"],\"daily_limit\":2}"), CHARGE);
        assertEquals(Integer.valueOf(1), openedType());
    }

    @Test
    public void screenOnWhileNotChargingOpensTheScreenLockWithItsAd() throws Exception {
        SpUtils.put(app, "sp_key_placement_id_screen_lock", "p2");
        // Screen lock config with its own placement p2.
        storeStrategy(SCREEN, config("{\"placement_id\":\"p2\"}"));
        startScene();
        pastStartUp();
        // Screen on while the scene believes the device is discharging opens the screen lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("type", 0));

        LockActivity activity = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        // A visible container, an attached image and a loaded drawable together mean the native ad
        // is fully bound.
        waitFor(() -> activity.findViewById(R.id.nativeAdContainer).getVisibility() == View.VISIBLE
                && ((View) activity.findViewById(R.id.adImage)).getParent() != null
                && ((android.widget.ImageView) activity.findViewById(R.id.adImage)).getDrawable() != null);
        assertTrue(LockAdManager.getScreenLockSlot().isShown());
        activity.findViewById(R.id.AdViewContainer).performClick();
        // The click is reported to the HttpRequest log with placement p2.
        assertTrue(uploaded("p2|106|1|"));
    }

    @Test
    public void withoutAStoredStrategyTheServerConfigReachesApplyConfigOnTheMainThread() throws Exception {
        File document = folder.newFile("strategy.json");
        Files.write(document.toPath(), new JSONObject().put("version", "7")
                .put("service_" + CHARGE, new JSONObject(config("{}"))).toString().getBytes(StandardCharsets.UTF_8));
        app.getSharedPreferences("strategy_sdk", 0).edit().putString("url", document.toURI().toString()).commit();
        LockScene scene = startScene();
        // With no stored strategy the config is fetched and applyConfig runs later, so the test
        // waits for its first recorded thread.
        scene.loadStrategy(app, CHARGE);
        waitFor(() -> !applyThreads.isEmpty());
        // The fetched config is applied on the main thread, not on the fetching one.
        assertEquals(Looper.getMainLooper().getThread(), applyThreads.get(0));
        assertEquals(Integer.valueOf(1), openedType());
        // The server's response is also kept under "server_config_10".
        assertTrue(((String) SpUtils.get(app, "server_config_" + CHARGE, "")).contains("service_" + CHARGE));

        storeStrategy(CHARGE, config("{\"switch\":0}"));
        applyThreads.clear();
        // With a strategy stored the config is applied at once, before loadStrategy returns, so no
        // wait is needed; switched off, it opens nothing.
        scene.loadStrategy(app, CHARGE);
        assertEquals(1, applyThreads.size());
        assertNull(openedType());
    }

    @Test
    public void theChargeLockUnlocksBySwipeAndATurnOffLastsTheReopenInterval() throws Exception {
        Intent intent = new Intent(app, LockActivity.class).putExtra("type", 1);
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, intent).setup();
        View page = controller.get().findViewById(R.id.mChargeLayout);
        long t = SystemClock.uptimeMillis();
        // A press near the left edge and a release at 60% of the page width 50 ms later make an
        // unlock swipe.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() * 0.6f, 500, 0));
        assertTrue(controller.get().isFinishing());

        LockActivity second = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        // Turning the lock off finishes the page and records the time of the turn-off.
        second.findViewById(R.id.lock_turn_off).performClick();
        assertTrue(second.isFinishing());
        assertTrue((long) SpUtils.get(app, "user_manual_turn_off_charge_lock_time", 0L) > 0);

        LockScene scene = startScene();
        // Within an hour of the turn-off, the config's reopen interval keeps the lock closed.
        scene.applyConfig(config("{\"reopen_interval_hours\":1}"), CHARGE);
        assertNull(openedType());
        // 61 minutes back is past the one hour interval; opening then resets the turn-off time to
        // 0.
        SpUtils.put(app, "user_manual_turn_off_charge_lock_time", System.currentTimeMillis() - Duration.ofMinutes(61).toMillis());
        scene.applyConfig(config("{\"reopen_interval_hours\":1}"), CHARGE);
        assertEquals(Integer.valueOf(1), openedType());
        assertEquals(0L, SpUtils.get(app, "user_manual_turn_off_charge_lock_time", 0L));
    }

    @Test
    public void adsPreloadOnStartAndTicksExpireAfter55MinutesAndRefreshTheLockPage() throws Exception {
        SpUtils.put(app, "sp_key_placement_id_charge_lock", "p1");
        startScene();
        // Preloaded because the scene started with a charge placement set.
        Object first = LockAdManager.getInstance().getChargeLockAd();
        assertNotNull(first);
        // A tick while the ad is fresh keeps the same instance.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        assertEquals(first, LockAdManager.getInstance().getChargeLockAd());

        // 55 minutes and 1 ms old: getChargeLockAd already treats the ad as expired and returns
        // null.
        LockAdManager.getChargeLockSlot().setLoadTime(System.currentTimeMillis() - Duration.ofMinutes(55).toMillis() - 1);
        assertNull(LockAdManager.getInstance().getChargeLockAd());
        // A charge page opened before the tick must be finished by it once a new ad has been
        // loaded.
        SceneTestPage page = new SceneTestPage();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        assertNotNull(LockAdManager.getInstance().getChargeLockAd());
        assertTrue(page.activity.isFinishing());
    }

    /** The charge lock page as the scene opens it for the given placement, with no ad preloaded. */
    private LockActivity openChargePage(String placement) throws Exception {
        LockScene scene = startScene();
        // Releasing after the start removes the ad the start preloaded, so the page has to load
        // its own.
        LockAdManager.getInstance().releaseAll();
        scene.applyConfig(config("{\"placement_id\":\"" + placement + "\"}"), CHARGE);
        // Sets up the page from the intent the scene started.
        return Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static boolean uploaded(String part) {
        return uploads(part) > 0;
    }

    private static int uploads(String part) {
        int count = 0;
        // Counts every HttpRequest log line that contains part; uploaded asks only for at least
        // one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpRequest")) {
            if (item.msg.contains(part)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theChargePageWithNothingPreloadedShowsAnAdOfTheChargePlacement() throws Exception {
        LockActivity page = openChargePage("volt-ad-7788");
        waitFor(() -> page.findViewById(R.id.adLayoutContainer).getVisibility() == View.VISIBLE);
        // The report carries the page's own placement, so the ad came from the charge placement
        // the config set.
        assertTrue(uploaded("volt-ad-7788|102|1|"));
    }

    @Test
    public void closingTheSystemDialogsOnTheChargePageShowsThePreloadedChargeLockAd() throws Exception {
        LockActivity page = openChargePage("p1");
        waitFor(() -> page.findViewById(R.id.adLayoutContainer).getVisibility() == View.VISIBLE);
        SpUtils.put(app, "sp_key_placement_id_screen_lock", "p2");
        // After the page shows p1, a screen lock ad for p2 and a charge lock ad for p3 are
        // preloaded; only the p3 one may take its place.
        LockAdManager.getInstance().preloadScreenLockAd(app, false);
        SpUtils.put(app, "sp_key_placement_id_charge_lock", "p3");
        // Released first so the preload below loads anew for p3 instead of keeping the p1 ad.
        LockAdManager.getInstance().releaseChargeLockAd();
        LockAdManager.getInstance().preloadChargeLockAd(app, false);
        idle(0);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The click is reported with the campaign of the ad on show.
        waitFor(() -> {
            // Clicks repeat until a p3 report appears, since the swap to the preloaded ad may land
            // after the broadcast returns.
            page.findViewById(R.id.AdViewContainer).performClick();
            return uploaded("p3|106|1|");
        });
    }

    @Test
    public void aChargeConfigsInitDelayCountsFromTheFirstStartOfTheScenes() throws Exception {
        storeStrategy(CHARGE, config("{\"init_delay_minutes\":30}"));
        // The service starts the scenes; the init delay counts from this first start.
        ServiceController<BusinessService> service = Robolectric.buildService(BusinessService.class).create().startCommand(0, 1);
        pastStartUp();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        // 30 minutes have not passed since that start, so connecting power opens nothing.
        assertNull(openedType());

        // Moving the first start 31 minutes back lets the next connection open the charge lock.
        SpUtils.put(app, "sdk_initialized_time", System.currentTimeMillis() - Duration.ofMinutes(31).toMillis());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertEquals(Integer.valueOf(1), openedType());
        // This test owns its service and destroys it itself.
        service.destroy();
    }

    /** A charge lock page on show. */
    private class SceneTestPage {
        /**
         * Built and set up as soon as the object is created.
         */
        final LockActivity activity = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("type", 1)).setup().get();
    }

    private void swipe(ScreenLockAdLayout layout, float dx) {
        View ad = layout.getChildAt(0);
        // Pressed at the layout's horizontal centre and at the vertical centre of the ad, the
        // layout's first child.
        float y = (ad.getTop() + ad.getBottom()) / 2f;
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dx/10, 10 ms apart; with dx 400 the pointer passes x+40, x+80 and so on up
        // to x+400, and is released there at 120 ms.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        // 100 frames of 16 ms, 1.6 s of looper time, let the settling scroll run to its end, with
        // computeScroll driven by hand after each frame.
        for (int i = 0; i < 100; i++) {
            idle(16);
            layout.computeScroll();
        }
    }

    @Test
    public void onTheScreenLockAdASwipeRightOpensItAndASwipeLeftDeletesIt() throws Exception {
        SpUtils.put(app, "sp_key_placement_id_screen_lock", "p2");
        // Right first, then left, each on a fresh screen lock page with the clicked flag reset.
        for (float dx : new float[]{400, -400}) {
            AdClickTracker.getInstance().setClicked(false);
            LockActivity activity = Robolectric.buildActivity(LockActivity.class,
                    new Intent(app, LockActivity.class).putExtra("type", 2)).setup().get();
            // The ad container is the content root's first child, and the swipe layout is its
            // first child.
            android.view.ViewGroup container = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            ScreenLockAdLayout layout = (ScreenLockAdLayout) container.getChildAt(0);
            waitFor(() -> container.getVisibility() == View.VISIBLE);
            // Clears the log so the upload count below covers this swipe only.
            ShadowLog.clear();
            swipe(layout, dx);
            // Either way the ad leaves the view; only the right swipe counts as a click.
            assertEquals(View.INVISIBLE, container.getVisibility());
            assertEquals(dx > 0, AdClickTracker.getInstance().isClicked());
            // Once, however often the layout is drawn after the swipe.
            assertEquals(1, uploads(dx > 0 ? "|103|" : "|104|"));
        }
    }

    /** A third-party ad of the host's pool, as AdRequester joins it to a loader. */
    private static class PoolAd extends AbstractThirdPartyAd {
        PoolAd() {
            super(false);
        }

        public String getAdType() {
            return "pool";
        }

        /**
         * An impression followed by a click, as when the ad is shown and then tapped.
         */
        void showAndClick() {
            onImpression();
            onClick();
        }
    }

    @Test
    public void aPoolAdTellsTheLoadersListenerOfEachImpressionAndClickOnce() {
        // Impressions received go in [0], clicks in [1].
        final int[] told = new int[2];
        AdLoader loader = new AdLoader(app, "p5");
        PoolAd ad = new PoolAd();
        AdRequester.attach(new AbstractThirdPartyAd[]{ad}, loader, new AdListener() {
            public void onAdLoadFinish(AdResult result) {
            }

            public void onAdError(AdResult result, String error) {
            }

            public void onAdImpression(AdResult result) {
                told[0]++;
            }

            public void onAdClicked(AdResult result) {
                told[1]++;
            }
        }, loader);
        // The ad is loaded for the loader's placement before it is shown.
        ad.load("p5");
        ad.showAndClick();
        // Each callback reached the listener exactly once, not doubled by the pool.
        assertEquals(1, told[0]);
        assertEquals(1, told[1]);
    }

    @Test
    public void batteryChangesUpdateThePercentAndTheScreenStartsAndStopsTheWave() {
        LockActivity activity = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("type", 1)).setup().get();
        TextView percent = (TextView) activity.findViewById(R.id.mChargePercentView);
        // 80 of 100 while discharging gives "80%" in one colour; connecting power changes that
        // colour.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(0);
        assertEquals("80%", percent.getText().toString());
        int discharging = percent.getCurrentTextColor();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertTrue(discharging != percent.getCurrentTextColor());

        View wave = activity.findViewById(R.id.waveBubbleAnimView);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Clears the flag after the screen-off work has run, so only invalidations during the next
        // 100 ms count.
        shadowOf(wave).clearWasInvalidated();
        idle(100);
        // No redraw while the screen is off means the wave has stopped.
        assertFalse(shadowOf(wave).wasInvalidated());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        // Screen on restarts the wave within 100 ms.
        assertTrue(shadowOf(wave).wasInvalidated());
    }
}
