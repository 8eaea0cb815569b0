/*
 * Shows one ad entry, with an icon, a title, a description and an action button, filled from a
 * DriveAd.DriveData. The child views are looked up after inflation, and setData fills them and
 * wires the button. A button tap reports the click to AdClickTracker, then passes this view to any
 * listener the caller stored. setOnClickListener is overridden so that the caller's listener is
 * only stored and never attached directly. The data's mode decides whether a tap anywhere on the
 * view also triggers the button.
 */
package com.daltarel.flashlight.ui.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltarel.ads.drive.AdClickTracker;
import com.daltarel.ads.drive.DriveAd;
import com.daltarel.flashlight.R;
import com.daltarel.flashlight.app.AppApplication;

public class DriveView extends RelativeLayout implements View.OnClickListener {
	private ImageView iconView;
	private TextView titleView;
	private TextView descView;
	private TextView downloadButton;
	private View.OnClickListener clickListener;

	public DriveView(Context context) {
		super(context);
	}

	public DriveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DriveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are found only here, so an instance built in code without this layout keeps
		// these fields null, and setData then skips them.
		iconView = (ImageView) findViewById(R.id.drive_iv_icon);
		titleView = (TextView) findViewById(R.id.drive_tv_title);
		descView = (TextView) findViewById(R.id.drive_tv_desc);
		downloadButton = (TextView) findViewById(R.id.drive_btn_download);
	}

	public void setData(DriveAd.DriveData data) {

		String icon = data.getIconUrl();
		String title = data.getTitle();
		String desc = data.getDescription();
		String buttonText = data.getButtonText();
		// Declared final because the button's anonymous listener captures it; each setData call
		// installs a new listener bound to that call's url.
		final String url = data.getUrl();
		int mode = data.getMode();

		if (iconView != null) {
			loadIcon(icon, iconView);
		}

		if (titleView != null) {
			titleView.setText(title);
		}

		if (descView != null) {
			descView.setText(desc);
		}

		if (downloadButton != null) {
			downloadButton.setText(buttonText);

			downloadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tracking runs before the caller's listener, so the click is reported even if
					// that listener throws.
					AdClickTracker.handleClick(AppApplication.getInstance(), url);
					if (clickListener != null) {
						clickListener.onClick(DriveView.this);
					}
				}
			});
		}

		// In mode 0 a tap anywhere on the view is forwarded to the download button
		if (mode == 0) {
			super.setOnClickListener(this);
		} else {
			// Any other mode removes the whole-view handler so that only the button reacts; super
			// is used because this class's setOnClickListener only stores a listener.
			super.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// A tap on the button or on this view leads to performClick on the button, so tracking
			// and the stored listener run once per tap.
			if ((downloadButton != null && id == downloadButton.getId()) || id == getId()) {
				if (downloadButton != null) {
					downloadButton.performClick();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener only fires from the button handler in setData, after the click has been
		// tracked, never from the framework directly.
		clickListener = listener;
	}

	private void loadIcon(String url, ImageView iv) {
		// A null or empty url starts no load, and the image view keeps whatever it showed before.
		if (!TextUtils.isEmpty(url)) {
			Glide.with(getContext())
			        .load(url)
			        .into(iv);
		}
	}

}
