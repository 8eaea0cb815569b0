/*
 * Builds a scrolling list of tappable rows inside a dialog: setOptions turns each OptionItem into
 * a text row with its icon on the left. A tap on a row tells the listener which item it was and
 * then closes the dialog. The listener is read at tap time, so setOnOptionClickListener may be
 * called before or after setOptions. show(Context) skips showing when the given activity is
 * finishing.
 */
package com.daltarel.flashlight.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltarel.flashlight.widget.DialogScrollView;

import java.util.List;

/**
 * A list of options, each an icon and a text; a tap reports the option and closes the dialog.
 */
public class OptionsDialog extends Dialog {
    /**
     * Holds the rows; it sits inside the scroll view set as content, so a long list scrolls.
     */
    private final LinearLayout list;
    private OptionClickListener listener;

    public OptionsDialog(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        DialogScrollView scroll = new DialogScrollView(context, null);
        scroll.addView(list);
        setContentView(scroll);
    }

    public void setOptions(List<OptionItem> options) {
        // Clears earlier rows so a second call replaces the list rather than adding to it; an
        // empty list leaves the dialog with no rows.
        list.removeAllViews();
        // 16 dp in pixels, used both for the row padding and for the gap between icon and text; at
        // density 2 this is 32 px.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        for (final OptionItem option : options) {
            TextView row = new TextView(getContext());
            row.setText(option.textRes);
            row.setCompoundDrawablesWithIntrinsicBounds(option.iconRes, 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the dialog closes; with none set, a tap only
                    // closes it.
                    if (listener != null) {
                        listener.onOptionClick(option);
                    }
                    dismiss();
                }
            });
            list.addView(row);
        }
    }

    public void setOnOptionClickListener(OptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog unless the activity it belongs to is finishing.
     */
    public void show(Context context) {
        // A context that is not an activity always shows the dialog.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            show();
        }
    }

    /**
     * The dialog itself uses only the icon and text resources; id is read by the caller to tell
     * the reported items apart.
     */
    public static class OptionItem {
        public final int id;
        final int iconRes;
        final int textRes;

        public OptionItem(int id, int iconRes, int textRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }

    public interface OptionClickListener {
        void onOptionClick(OptionItem item);
    }
}
