/*
 * Builds a vertical list of three switches in code, with no layout file. Each switch starts from
 * its stored setting and writes the new value back on every toggle. The notification switch also
 * passes the new value to FlashControlService, and the incoming-call switch stores its value
 * through InCallSettings. createIntent adds FLAG_ACTIVITY_NEW_TASK so the screen can be opened
 * from a context that is not an activity.
 */
package com.daltarel.flashlight.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.daltarel.flashlight.R;
import com.daltarel.flashlight.config.FlashSettings;
import com.daltarel.flashlight.service.FlashControlService;
import com.daltarel.incall.InCallSettings;

/**
 * Switches for opening the light with the app, the toolbar notification and the incoming-call
 * screen.
 */
public class SettingsActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the anonymous listeners below can capture it.
        final FlashSettings settings = FlashSettings.getInstance();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addSwitch(list, R.id.setting_auto_open, R.string.setting_auto_open, settings.isAutoOpenEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setAutoOpenEnabled(checked);
            }
        });
        addSwitch(list, R.id.setting_notification, R.string.setting_notification, settings.isNotificationEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setNotificationEnabled(checked);
                // The new checked value goes to the service as soon as it is stored.
                FlashControlService.requestDismissNotification(SettingsActivity.this, checked);
            }
        });
        addSwitch(list, R.id.setting_incall, R.string.setting_incall, InCallSettings.isEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                InCallSettings.setEnabled(checked);
            }
        });
        setContentView(list);
    }

    private void addSwitch(LinearLayout list, int id, int text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch item = new Switch(this);
        // Converts 16 dp to pixels; at a density of 2.0, for example, each side gets 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // A fixed id lets the framework save and restore each switch's checked state when the
        // activity is recreated.
        item.setId(id);
        item.setText(text);
        item.setPadding(padding, padding, padding, padding);
        // The initial state is set before the listener is attached, so filling in the switch does
        // not write back to the settings.
        item.setChecked(checked);
        item.setOnCheckedChangeListener(listener);
        list.addView(item);
    }
}
