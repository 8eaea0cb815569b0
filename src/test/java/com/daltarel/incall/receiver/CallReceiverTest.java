/*
 * Tests the incoming-call overlay. Phone-state broadcasts add an InCallFloatView to the window
 * manager while the phone rings and remove it on answer, hang-up or a button press. A fake
 * contacts provider answers the number lookup and photo queries, so the window's name, number and
 * avatar can be checked. The selected style key decides which animation view fills the window,
 * with a fallback to the neon view when a plugin's file is missing.
 */
package com.daltarel.incall.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltarel.incall.InCallManager;
import com.daltarel.incall.InCallSettings;
import com.daltarel.incall.R;
import com.daltarel.incall.ui.InCallFloatView;
import com.daltarel.incall.ui.InCallRainbowAnimationView;
import com.daltarel.incall.ui.InCallScreenLedAnimationView;
import com.daltarel.incall.ui.videoanimview.PluginView;
import com.daltarel.incall.utils.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The fake provider is registered under the contacts authority, so every contact lookup in
        // these tests reaches Contacts below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The overlay is switched on for each test; noWindowWithTheSettingOff turns it off again.
        InCallSettings.setEnabled(true);
    }

    @After
    public void tearDown() {
        // Dismissed after each test so a window left by one test is not found by the next.
        InCallManager.getInstance().dismiss();
    }

    private void phone(int state, String number) {
        // The broadcast carries no state extra, so the call state is set on the telephony manager
        // shadow, where the receiving code can read it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // A second of looper time lets the window be added or removed before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private InCallFloatView window() {
        // Searches every view the window manager holds and returns the first InCallFloatView, or
        // null when none is shown.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view instanceof InCallFloatView) {
                return (InCallFloatView) view;
            }
        }
        return null;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static View style(View window) {
        // The style view is the first child of the animation container, or null when the container
        // is empty.
        return ((ViewGroup) window.findViewById(R.id.anim_view_container)).getChildAt(0);
    }

    @Test
    public void ringingCallShowsTheContactInTheChosenStyle() {
        phone(TelephonyManager.CALL_STATE_RINGING, "5551234");

        InCallFloatView window = window();
        assertNotNull(window);
        assertEquals("5551234", text(window, R.id.incall_number));
        // The name and the 7 px wide avatar come from the fake provider; the number is shown as it
        // arrived.
        assertEquals("Ada", text(window, R.id.incall_name));
        Bitmap avatar = ((BitmapDrawable) ((ImageView) window.findViewById(R.id.incall_avatar)).getDrawable()).getBitmap();
        assertEquals(7, avatar.getWidth());
        // The style shown here is the InCallScreenLedAnimationView, and it must be attached to the
        // window.
        assertTrue(style(window) instanceof InCallScreenLedAnimationView);
        assertTrue(style(window).isAttachedToWindow());
    }

    @Test
    public void noWindowWithTheSettingOff() {
        InCallSettings.setEnabled(false);
        phone(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertNull(window());
    }

    @Test
    public void answeringOrEndingTheCallRemovesTheWindow() {
        // Both answering (OFFHOOK) and hanging up (IDLE) must remove a ringing window; each round
        // rings again first.
        for (int state : new int[]{TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
            phone(TelephonyManager.CALL_STATE_RINGING, "5551234");
            assertNotNull(window());
            phone(state, null);
            assertNull(window());
        }
    }

    @Test
    public void closeAndAnswerButtonsRemoveTheWindow() {
        for (int button : new int[]{R.id.in_call_btn_close, R.id.in_call_btn_answer}) {
            phone(TelephonyManager.CALL_STATE_RINGING, "5551234");
            window().findViewById(button).performClick();
            // The click may remove the window through posted work, so the looper runs a second
            // before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(window());
        }
    }

    @Test
    public void eachStyleShowsAndAMissingPluginFallsBackToNeon() throws Exception {
        InCallSettings.setSelectedKey("com.daltarel.flashlight.plugins.rainbow");
        // This number has no contact row, so the name falls back to Unknown.
        phone(TelephonyManager.CALL_STATE_RINGING, "999");
        assertTrue(style(window()) instanceof InCallRainbowAnimationView);
        assertEquals("Unknown", text(window(), R.id.incall_name));
        phone(TelephonyManager.CALL_STATE_IDLE, null);

        // A key with no plugin file falls back to the neon view.
        InCallSettings.setSelectedKey("com.example.plugin");
        phone(TelephonyManager.CALL_STATE_RINGING, "999");
        assertTrue(style(window()) instanceof InCallScreenLedAnimationView);
        phone(TelephonyManager.CALL_STATE_IDLE, null);

        // An empty file at the plugin's expected path is enough for the same key to show a
        // PluginView.
        File video = new File(InCallManager.getInstance().getPluginRootDir(), PluginUtils.getPluginFileName("com.example.plugin"));
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        phone(TelephonyManager.CALL_STATE_RINGING, "999");
        assertTrue(style(window()) instanceof PluginView);
    }

    /** The phone's contacts: one contact, Ada, at 5551234, with a 7 px photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor uses the caller's projection, and MatrixCursor.addRow throws unless the
            // row has one value per column. The lookup projection must therefore ask for two
            // columns, and the photo query for one.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The lookup row gives contact id 42, which is the id in the photo path below.
            if (uri.getPath().startsWith("/phone_lookup/5551234")) {
                cursor.addRow(new Object[]{42L, "Ada"});
            } else if (uri.getPath().equals("/contacts/42/photo")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // The photo is a blank 7 × 7 PNG, and only its width is checked.
                Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                cursor.addRow(new Object[]{png.toByteArray()});
            }
            // Any other query, including a number with no contact, returns an empty cursor.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are used; the remaining methods report that nothing was done.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
