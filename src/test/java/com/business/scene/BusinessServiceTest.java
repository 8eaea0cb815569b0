/*
 * Robolectric tests of BusinessService against a strategy document served from a temporary file.
 * setUp writes the document, points the "strategy_sdk" url preference at its file URI and resets
 * StrategyController's static refresh time. The tests start the service, wait until the fetched
 * strategy is stored under "sdk_strategy_control_info", then check the stored JSON, the latest
 * notification's title and the scene events logged under the "MobclickAgent" tag. tearDown
 * destroys any service a test leaves running.
 */
package com.business.scene;

import static com.ox.component.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.business.scene.common.ChannelProvider;
import com.business.scene.scenes.StrategyController;
import com.business.scene.utils.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BusinessServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File document;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        document = folder.newFile("strategy.json");
        writeStrategy("1", "Hello");
        // commit writes the url synchronously, before any service is built.
        app.getSharedPreferences("strategy_sdk", 0).edit().putString("url", document.toURI().toString()).commit();
        // Drops logs from earlier tests so logged sees only this test's events.
        ShadowLog.clear();
        // The refresh time is static, so it is reset here to keep a refresh from an earlier test
        // from counting.
        refreshedAt(0);
        // A first start 16 s back: past the 15 s in which the strategy is not requested.
        SpUtils.put(app, "sdk_initialized_time", System.currentTimeMillis() - 16000L);
    }

    @After
    public void tearDown() {
        // Tests that destroy the service themselves set the field to null so it is not destroyed
        // twice.
        if (service != null) {
            service.destroy();
        }
    }

    /** The controller's last refresh, shared by all its instances. */
    private static void refreshedAt(long time) throws Exception {
        Field last = StrategyController.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        // The receiver is null because the field is static.
        last.set(null, time);
    }

    private void writeStrategy(String version, String title) throws Exception {
        // service_99 is not among the fun ids the service asks for and must not end up stored; its
        // configs is a plain string, not an array.
        JSONObject doc = new JSONObject().put("version", version).put("service_99", new JSONObject().put("configs", "unasked"));
        // These six fun ids are switched off; only service_16 is on and carries the title the
        // notification shows.
        for (int funId : new int[]{10, 8, 3, 5, 6, 4}) {
            doc.put("service_" + funId, new JSONObject().put("configs", new org.json.JSONArray().put(new JSONObject().put("switch", 0))));
        }
        doc.put("service_16", new JSONObject().put("configs", new org.json.JSONArray()
                .put(new JSONObject().put("switch", 1).put("title", title).put("content", "From the strategy"))));
        Files.write(document.toPath(), doc.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Runs main-looper work due within the next 20 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private String stored() {
        return (String) SpUtils.get(app, "sdk_strategy_control_info", "");
    }

    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification latest = null;
        // The last notification the shadow returns counts as the latest; with none the title is an
        // empty string.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            latest = notification;
        }
        return latest == null ? "" : latest.extras.getString(Notification.EXTRA_TITLE);
    }

    private boolean logged(String scene, String action) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // An event matches when its message names the scene as "action=<scene>" and carries
            // "[action, <action>]", for example action=lock together with [action, open].
            if (item.msg.contains("action=" + scene) && item.msg.contains("[action, " + action + "]")) {
                return true;
            }
        }
        return false;
    }

    private ServiceController<BusinessService> service;

    private ServiceController<BusinessService> startService() throws Exception {
        // create and then a start command with flags 0 and start id 1; the wait ends once the
        // fetched strategy, with its service_16 entry, is stored.
        service = Robolectric.buildService(BusinessService.class).create().startCommand(0, 1);
        waitFor(() -> stored().contains("service_16"));
        return service;
    }

    private static void tick() {
        // The minute tick is the broadcast on which a new strategy fetch is considered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    }

    @Test
    public void onStartTheScenesStartAndTheStrategyOfEveryFunIdIsStored() throws Exception {
        // Before the test starts anything, the application has already asked to start
        // BusinessService.
        assertEquals(BusinessService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startService();
        JSONObject stored = new JSONObject(stored());
        // Every requested fun id is stored, including the ones switched off.
        for (int funId : new int[]{10, 8, 3, 16, 5, 6, 4}) {
            assertTrue(stored.has("service_" + funId));
        }
        // The unrequested id is dropped.
        assertFalse(stored.has("service_99"));
        assertTrue(logged("lock", "open"));
        assertTrue(logged("notify", "open"));
    }

    @Test
    public void aSwitchedOffSceneDoesNotStart() throws Exception {
        SpUtils.put(app, "sp_key_switch_charge_lock", false);
        SpUtils.put(app, "sp_key_switch_screen_lock", false);
        SpUtils.put(app, "sp_key_switch_unlock", false);
        SpUtils.put(app, "sp_key_switch_notification", false);
        startService();
        assertFalse(logged("lock", "open"));
        assertFalse(logged("notify", "open"));
    }

    @Test
    public void ticksFetchAgainOnlyAfterTenMinutesOrANewVersionAndTheNotificationFollows() throws Exception {
        startService();
        waitFor(() -> notificationTitle().equals("Hello"));
        writeStrategy("1", "Second");
        // The first tick after start fetches again and picks up "Second".
        tick();
        waitFor(() -> stored().contains("Second"));

        writeStrategy("1", "Third");
        tick();
        // A real pause and a looper run give any fetch time to finish, so the unchanged "Second"
        // shows that this tick, within ten minutes, did not fetch.
        Thread.sleep(300);
        idle();
        assertTrue(stored().contains("Second"));

        // 600001 ms is one millisecond over ten minutes, so the next tick fetches "Third".
        refreshedAt(System.currentTimeMillis() - 600001L);
        tick();
        waitFor(() -> stored().contains("Third"));
        // A further tick brings the notification up to the stored title.
        tick();
        waitFor(() -> notificationTitle().equals("Third"));

        writeStrategy("2", "Fourth");
        // A direct request, with no-op callbacks, sees version 2; after it the next tick fetches
        // although ten minutes have not passed.
        com.business.tools.StrategySdk.requestStrategy(new com.strategy.sdk.StrategyCfg("c", new com.strategy.sdk.StrategyListener() {
            public void onStrategySuccess(JSONObject response) {
            }

            public void onStrategyError(com.strategy.sdk.StrategyError error) {
            }
        }));
        tick();
        waitFor(() -> stored().contains("Fourth"));
    }

    @Test
    public void theLockSwitchesStartAndStopTheLockSceneWhileUnlockNeedsItAndDestroyStopsTheScenes() throws Exception {
        startService();
        ShadowLog.clear();
        // With the screen lock still on, turning the charge lock off leaves the lock scene open.
        ChannelProvider.getInstance().updateChargeLockSwitch(app, false);
        idle();
        assertFalse(logged("lock", "close"));
        // With both lock switches off, the unlock switch, still on, keeps the lock scene running.
        ChannelProvider.getInstance().updateScreenLockSwitch(app, false);
        idle();
        assertFalse(logged("lock", "close"));
        SpUtils.put(app, "sp_key_switch_unlock", false);
        // The same update repeated after unlock is turned off now closes the lock scene.
        ChannelProvider.getInstance().updateScreenLockSwitch(app, false);
        idle();
        assertTrue(logged("lock", "close"));
        // Turning one lock switch back on reopens it.
        ChannelProvider.getInstance().updateChargeLockSwitch(app, true);
        idle();
        assertTrue(logged("lock", "open"));

        ShadowLog.clear();
        // Destroying stops both scenes, and nothing is logged under the BusinessService tag.
        service.destroy();
        service = null;
        assertTrue(logged("lock", "close"));
        assertTrue(logged("notify", "close"));
        assertEquals(0, ShadowLog.getLogsForTag("BusinessService").size());
    }
}
