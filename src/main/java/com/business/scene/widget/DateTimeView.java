/*
 * Inflates a vertical layout with a time line, a date line and a turn-off button. The button tells
 * the callback and then finishes the parent activity, each only if it was set. The display option
 * is a bit mask: bit 1 shows the time and bit 2 the date, so 3 shows both and 0 hides both. The
 * text changes only in refreshTime, so it stays as it was until someone calls refreshTime again.
 */
package com.business.scene.widget;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.newscene.R;

import java.util.Date;

/**
 * The lock page's time and date, and a button that turns the lock off and closes the page.
 */
public class DateTimeView extends LinearLayout {
    private final TextView timeView;
    private final TextView dateView;
    private Activity parentActivity;
    private DateTimeCallback callback;
    /**
     * Defaults to 3, which matches LockCounter.getDisplayOption's default.
     */
    private int displayOption = 3;

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_date_time, this);
        timeView = (TextView) findViewById(R.id.lock_time);
        dateView = (TextView) findViewById(R.id.lock_date);
        findViewById(R.id.lock_turn_off).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback runs before the activity is finished.
                    callback.onUnlock();
                }
                if (parentActivity != null) {
                    parentActivity.finish();
                }
            }
        });
        // Runs after both text views are found, since refreshTime writes to them.
        refreshTime();
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public void setOnPositiveClickCallback(DateTimeCallback callback) {
        this.callback = callback;
    }

    /**
     * 1 the time, 2 the date, 3 both.
     */
    public void setDisplayOption(int option) {
        displayOption = option;
        // Redraws at once, so the new visibility takes effect without waiting.
        refreshTime();
    }

    public void refreshTime() {
        Date now = new Date();
        // The formats follow the device's locale and its 12- or 24-hour setting.
        timeView.setText(DateFormat.getTimeFormat(getContext()).format(now));
        dateView.setText(DateFormat.getLongDateFormat(getContext()).format(now));
        // With option 2, 2 & 1 is 0, so the time hides; 2 & 2 is 2, so the date shows.
        timeView.setVisibility((displayOption & 1) != 0 ? VISIBLE : GONE);
        dateView.setVisibility((displayOption & 2) != 0 ? VISIBLE : GONE);
    }

    public interface DateTimeCallback {
        /** The user turned the lock off. */
        void onUnlock();
    }
}
