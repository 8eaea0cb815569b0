/*
 * Boots the app inside Robolectric's simulated Android with native graphics and builds an intent,
 * either from the package's launcher entry or from a class name. It then branches on the
 * component's type. A service is created and given one start command. An activity is set up
 * through its lifecycle, its decor view tree is printed, and it is laid out at a fixed 1080 by
 * 1920 pixel size and drawn into a bitmap that is written as a PNG.
 */
package com.daltarel.flashlight.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, the host: not a test. It starts the manifest's launcher
 * activity, or the component named by -Dcomponent=CLASS, prints what the screen shows and saves a
 * PNG of it as target/screen.png. Run: mvn -q test -Dtest=Start [-Dcomponent=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The empty default selects the launcher path when the property is absent.
        String name = System.getProperty("component", "");
        Intent intent = name.isEmpty() ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        // Only the launcher path can stop here, because getLaunchIntentForPackage returns null
        // without a launcher activity, while setClassName always sets a component.
        if (intent == null || intent.getComponent() == null) {
            System.out.println("start: the manifest names no launcher activity");
            return;
        }
        // An unknown -Dcomponent class name makes Class.forName throw ClassNotFoundException out
        // of start.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        System.out.println("start: " + type.getName());
        if (Service.class.isAssignableFrom(type)) {
            // startCommand(0, 1) passes flags 0 and start id 1, and the looper idle then runs
            // whatever the service posted.
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            System.out.println("start: service running");
            return;
        }
        // A component that is neither a Service nor an Activity, such as a receiver, makes
        // asSubclass throw ClassCastException.
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        // Runs work the activity posted during setup, so the printed tree shows its result.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // EXACTLY forces the root to this size whatever its layout params ask for, and layout must
        // follow before draw, or the views keep zero bounds and nothing is painted.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: saved " + png.getPath());
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids of 0 or below get no name, and a positive id that is not a resource makes
        // getResourceEntryName throw Resources.NotFoundException.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // For example, a Button with id ok showing OK prints as Button #ok "OK", since Button is a
        // TextView.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
