package com.daltarel.flashlight.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * The app's start. Show mode 2 is the screen light: a plain white screen at full brightness.
 */
public class FlashlightActivity extends Activity {
    public static final int SHOW_MODE_SCREEN = 2;

    public static Intent createIntent(Context context, int showMode, int source) {
        return new Intent(context, FlashlightActivity.class)
                .putExtra("SHOW_MODE", showMode)
                .putExtra("SOURCE", source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("SHOW_MODE", 0) == SHOW_MODE_SCREEN) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View screen = new View(this);
            screen.setBackgroundColor(Color.WHITE);
            setContentView(screen);
        }
    }
}
