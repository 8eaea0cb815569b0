/*
 * Tests the call-style picker screen against a local store. setUp writes a store.json and a
 * fire.zip into a temporary folder and points the saved store_url at them. The screen then lists
 * built-in styles, plugins already unzipped and store entries without any network. Downloads,
 * store refreshes and icon loads finish on the main looper only after background work, so checks
 * wait with waitFor. The tests cover listing, selection with saving on pause, download and unzip,
 * refresh, recycled row icons and closing on an outside tap.
 */
package com.daltarel.incall.ui;

import static com.ox.component.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltarel.incall.InCallManager;
import com.daltarel.incall.InCallSettings;
import com.daltarel.incall.OnlineFlashStore;
import com.daltarel.incall.R;
import com.daltarel.incall.ui.videoanimview.PluginView;
import com.daltarel.incall.utils.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InCallPreviewActivityTest {
    private static final String NEON = "com.daltarel.flashlight.plugins.neon";
    private static final String RAINBOW = "com.daltarel.flashlight.plugins.rainbow";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File store;
    private ActivityController<InCallPreviewActivity> controller;
    private InCallPreviewActivity activity;

    @Before
    public void setUp() throws IOException {
        store = folder.newFolder("store");
        // fire.zip holds one 3-byte entry, and the store's only child names it relative to the
        // store folder.
        zip(new File(store, "fire.zip"));
        writeStore("{\"pkgname\":\"com.example.fire\",\"name\":\"Fire\",\"downurl\":\"fire.zip\"}");
        // store_url is saved with commit(), which writes synchronously, so it is in place before
        // any test opens the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("incall", 0).edit()
                .putString("store_url", new File(store, "store.json").toURI().toString()).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void writeStore(String... children) throws IOException {
        // rootUrl is the store folder's file URI and the children are joined into the child array;
        // each call replaces the whole file.
        String json = "{\"id\":\"root\",\"rootUrl\":\"" + store.toURI() + "\",\"child\":[" + String.join(",", children) + "]}";
        Files.write(new File(store, "store.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The single entry sits under a clip folder and holds the bytes 1, 2, 3, so a plugin file
     * unzipped from it should be 3 bytes long.
     */
    static void zip(File file) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("clip/video.mp4"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(InCallPreviewActivity.class).setup();
        activity = controller.get();
    }

    private ViewGroup styles() {
        return (ViewGroup) activity.findViewById(R.id.rv_incall_style);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < styles().getChildCount(); i++) {
            // Reads each row's name label in display order.
            names.add(((android.widget.TextView) styles().getChildAt(i).findViewById(R.id.tv_incall_style_name)).getText().toString());
        }
        return names;
    }

    private View page() {
        // The page shown for the selected style is the first child of the animation pager.
        return ((ViewGroup) activity.findViewById(R.id.vp_incall_animations)).getChildAt(0);
    }

    @Test
    public void listsBuiltInsUnzippedPluginsAndTheStoreAndPlaysTheSelected() throws Exception {
        // An empty plugin file plus the loaded-package entry make Ice count as already unzipped,
        // while the store lists Ice again next to Fire.
        String ice = InCallManager.getInstance().getPluginRootDir() + File.separator + PluginUtils.getPluginFileName("com.example.ice");
        new File(ice).getParentFile().mkdirs();
        new File(ice).createNewFile();
        InCallSettings.addLoadedPackage("com.example.ice");
        writeStore("{\"pkgname\":\"com.example.ice\",\"name\":\"Ice\"}", "{\"pkgname\":\"com.example.fire\",\"name\":\"Fire\",\"downurl\":\"fire.zip\"}");
        InCallSettings.setSelectedKey(RAINBOW);

        open();
        waitFor(() -> names().size() == 4);

        // Four names: the two built-ins, Ice once even though it is both loaded and in the store,
        // and Fire.
        assertEquals("[Neon, Rainbow, Ice, Fire]", names().toString());
        assertTrue(page() instanceof InCallRainbowAnimationView);
    }

    @Test
    public void aTappedStylePlaysAndLeavingSavesItForTheCallScreen() {
        InCallSettings.setSelectedKey(NEON);
        open();
        // Row 1 is Rainbow, listed after Neon.
        styles().getChildAt(1).performClick();
        assertTrue(page() instanceof InCallRainbowAnimationView);
        // Pausing saves the style that is playing; resume restores the controller so tearDown can
        // pause, stop and destroy it.
        controller.pause();
        assertEquals(RAINBOW, InCallSettings.getPluginName());
        controller.resume();
    }

    @Test
    public void aStoreStyleDownloadsUnzipsAndBecomesSelectable() throws Exception {
        open();
        // Three rows here: Neon, Rainbow, and the store's Fire at index 2. The first tap on Fire
        // starts its download.
        waitFor(() -> names().size() == 3);
        styles().getChildAt(2).performClick();
        waitFor(() -> InCallSettings.getLoadedPackages().contains("com.example.fire"));

        // The plugin file holds the 3 bytes of the zip entry, so the entry's content was extracted
        // into it.
        assertEquals(3, new File(InCallManager.getInstance().getPluginRootDir(), PluginUtils.getPluginFileName("com.example.fire")).length());
        // Once loaded, a second tap on the same row plays the style as a PluginView.
        styles().getChildAt(2).performClick();
        assertTrue(page() instanceof PluginView);
    }

    @Test
    public void aRefreshOfTheStoreUpdatesTheScreen() throws Exception {
        open();
        waitFor(() -> names().contains("Fire"));
        // The store file is rewritten and refresh() fetches it again, after which the list must
        // gain Sea.
        writeStore("{\"pkgname\":\"com.example.fire\",\"name\":\"Fire\"}", "{\"pkgname\":\"com.example.sea\",\"name\":\"Sea\"}");
        OnlineFlashStore.getInstance(activity).refresh();
        waitFor(() -> names().contains("Sea"));
    }

    @Test
    public void aRecycledRowShowsTheIconOfItsOwnItem() throws Exception {
        File png = folder.newFile("fire.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open();
        // A separate adapter lets the test call getView with a recycled row directly.
        InCallAnimationViewsAdapter adapter = new InCallAnimationViewsAdapter(activity);
        adapter.setItems(Arrays.asList(
                new AnimationItem("com.example.fire", "Fire", png.toURI().toString(), "", null, AnimationItem.STATUS_NOT_DOWNLOADED),
                new AnimationItem(NEON, "Neon", R.drawable.incall_neon, null, AnimationItem.STATUS_BUILT_IN)));
        // One row is built for Fire, reused for Neon and reused again for Fire. Fire's icon loads
        // later from a 7 × 5 PNG, so the wait checks that the row finally shows a bitmap 7 px
        // wide.
        View row = adapter.getView(0, null, styles());
        row = adapter.getView(1, row, styles());
        ImageView icon = (ImageView) adapter.getView(0, row, styles()).findViewById(R.id.iv_incall_style_icon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 7);
    }

    @Test
    public void aTapOnTheEmptyAreaClosesTheScreen() {
        open();
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10, 10), 50 ms apart, form a tap on the empty area, which must
        // finish the activity.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(activity.isFinishing());
    }
}
