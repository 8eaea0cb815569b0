/*
 * Chooses at creation between a full-brightness white screen and the flashlight fragment. In
 * screen mode no fragment is kept, so permission results and back presses fall back to the
 * activity's defaults. On a fresh start the fragment is added to the content area; after
 * recreation the fragment restored by the framework is looked up instead, so no second copy is
 * added.
 */
package com.daltarel.flashlight.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.daltarel.flashlight.ui.flashlight.FlashlightFragement;

/**
 * The app's start: the flashlight screen. Show mode 2 is the screen light instead: a plain white
 * screen at full brightness.
 */
public class FlashlightActivity extends Activity {
    public static final int SHOW_MODE_SCREEN = 2;
    private BaseFragment fragment;

    /**
     * Opened from another part of the app (source), the light does not go on by itself.
     */
    public static Intent createIntent(Context context, int showMode, int source) {
        return new Intent(context, FlashlightActivity.class)
                .putExtra("SHOW_MODE", showMode)
                .putExtra("SOURCE", source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so only an explicit 2 chooses the screen light.
        if (getIntent().getIntExtra("SHOW_MODE", 0) == SHOW_MODE_SCREEN) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The brightness override applies to this window only and leaves the system setting
            // unchanged; keep-screen-on stops the display timing out while the screen light shows.
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View screen = new View(this);
            screen.setBackgroundColor(Color.WHITE);
            setContentView(screen);
        } else if (savedInstanceState == null) {
            // The flag is true only when SOURCE is absent; createIntent always puts SOURCE, so
            // launches through it pass false, while a launch with no extras passes true.
            fragment = FlashlightFragement.newInstance(!getIntent().hasExtra("SOURCE"));
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            // The framework re-adds the saved fragment on recreation, so looking it up keeps this
            // field pointing at it; the cast assumes it is a BaseFragment.
            fragment = (BaseFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The field is null in screen mode, and then only the activity handles the result.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; only when it returns false does the activity handle
        // back as usual.
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
