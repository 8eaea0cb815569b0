// Stand-in for the app's ad service, which is not rebuilt here: show puts a plain placeholder over
// the screen; dismiss, a tap on it or back (through the screen) takes it away.
package com.daltarel.flashlight.ui.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdManager {
    private static View placeholder;

    public static void show(final Activity activity) {
        dismiss(activity);
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xE0303F9F);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(activity);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placeholder = ad;
    }

    public static boolean isShowing() {
        return placeholder != null;
    }

    public static void dismiss(Activity activity) {
        if (placeholder != null) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
            placeholder = null;
        }
    }
}
