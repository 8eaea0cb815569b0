/*
 * Shows a full-screen overlay window during an incoming call that can appear over the lock screen.
 * It hosts a caller animation chosen from the current plugin setting, plus close and answer
 * buttons that forward to an ActionListener and log a statistics event. initViews builds the
 * window parameters once. showWindow adds the view, with a separate status-bar cover window in
 * full-cover mode, and fades it in; hideWindow fades it partly and removes both windows when the
 * fade ends. InCallManager.useFullCover decides whether the overlay takes touches and shows its
 * background and animation. The caller-info setters and the animation calls go to the current
 * CallAnimationView, which updateAnimView must already have created.
 */
package com.daltarel.incall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ox.component.utils.ScreenUtils;
import com.daltarel.incall.InCallManager;
import com.daltarel.incall.InCallSettings;
import com.daltarel.incall.R;
import com.daltarel.incall.ui.videoanimview.PluginView;
import com.daltarel.incall.utils.PluginUtils;
import com.umeng.statistics.StatisticsUtils;

import java.io.File;
import java.io.InputStream;

import me.everything.webp.WebPDecoder;

public class InCallFloatView extends RelativeLayout implements View.OnClickListener, InCallView {
	private static final String TAG = InCallFloatView.class.getSimpleName();

	FrameLayout animContainer;
	ImageView answerButton;
	View bgView;
	View iconView;
	private ImageView statusBarCover;
	private CallAnimationView animView;
	private ActionListener actionListener;
	private InCallManager.InCallSessionListener sessionListener;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private WindowManager.LayoutParams coverParams;
	/**
	 * True from a successful addView until the window is removed at the end of the hide fade; it
	 * stops the view from being added twice.
	 */
	private boolean showing = false;
	private ObjectAnimator translateAnimator;
	private ObjectAnimator rotateAnimator;
	/**
	 * Plugin of the animation now in animContainer; it starts as null, so the first updateAnimView
	 * always builds a view.
	 */
	private String pluginName;

	public InCallFloatView(Context context) {
		super(context);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		initViews();
	}

	public InCallFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		initViews();
	}

	public InCallFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.widget_incall_float, this);
		// Skipped in the layout editor, where no window parameters, listeners or animation view
		// are set up.
		if (!isInEditMode()) {
			answerButton = (ImageView) findViewById(R.id.in_call_btn_answer);
			bgView = findViewById(R.id.bg);
			animContainer = (FrameLayout) findViewById(R.id.anim_view_container);
			iconView = findViewById(R.id.icon);

			findViewById(R.id.in_call_btn_close).setOnClickListener(this);
			answerButton.setOnClickListener(this);

			updateAnimView();

			windowParams = new WindowManager.LayoutParams();
			windowParams.format = PixelFormat.RGBA_8888;

			// Without full cover, FLAG_NOT_TOUCHABLE passes every touch to the windows beneath, so
			// the buttons cannot be tapped; FLAG_NOT_FOCUSABLE leaves key input with the
			// underlying app in both modes.
			if (InCallManager.useFullCover) {
				windowParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			} else {
				windowParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}

			windowParams.gravity = Gravity.LEFT | Gravity.TOP;
			windowParams.x = 0;
			windowParams.y = 0;
			windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

			// The window type follows the API level: O and later use TYPE_APPLICATION_OVERLAY,
			// KitKat through N (19 to 24) use TYPE_TOAST, and 25 and anything before KitKat use
			// TYPE_PHONE.
			int type;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
					} else {
						type = WindowManager.LayoutParams.TYPE_PHONE;
					}
				} else {
					type = WindowManager.LayoutParams.TYPE_TOAST;
				}

			} else {
				type = WindowManager.LayoutParams.TYPE_PHONE;
			}

			windowParams.type = type;

			// A second window, one status bar high and the screen's width, anchored at the top
			// right and filled with the status colour.
			coverParams = new WindowManager.LayoutParams();
			coverParams.type = type;
			coverParams.format = PixelFormat.RGBA_8888;
			coverParams.width = ScreenUtils.getScreenWidth(getContext());
			coverParams.height = ScreenUtils.getStatusBarHeight(getContext());
			coverParams.x = 0;
			coverParams.y = 0;
			coverParams.gravity = Gravity.RIGHT | Gravity.TOP;
			// FLAG_NOT_TOUCH_MODAL lets touches outside this strip reach other windows.
			coverParams.flags =
			        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
			                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
			                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

			statusBarCover = new ImageView(getContext());
			statusBarCover.setBackgroundColor(getResources().getColor(R.color.in_call_bg_status));
			setLayoutParams(new WindowManager.LayoutParams(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext())));

			// Without full cover the animation is hidden, the background is transparent and the
			// icon is removed, so mostly the buttons remain.
			if (!InCallManager.useFullCover) {
				animContainer.setVisibility(INVISIBLE);
				bgView.setBackgroundColor(ActivityCompat.getColor(getContext(), android.R.color.transparent));
				iconView.setVisibility(GONE);
			}

			// Read once at construction, so a session listener set on InCallManager later is not
			// seen by this view.
			sessionListener = InCallManager.getInstance().getSessionListener();

		}

	}

	private void updateAnimView() {
		String pluginName = InCallSettings.getPluginName();
		// Rebuilds only when the setting has changed; the same name keeps the existing view and
		// its state. The setting must not be null, since equals is called on it.
		if (!pluginName.equals(this.pluginName)) {
			this.pluginName = pluginName;
			animContainer.removeAllViews();
			// Two plugin names map to built-in views; any other is loaded as a PluginView from its
			// file under the plugin root directory.
			if ("com.daltarel.flashlight.plugins.neon".equals(this.pluginName)) {
				animView = new InCallScreenLedAnimationView(getContext());
			} else if ("com.daltarel.flashlight.plugins.rainbow".equals(this.pluginName)) {
				animView = new InCallRainbowAnimationView(getContext());
			} else {
				String pluginPath = InCallManager.getInstance().getPluginRootDir() + File.separator + PluginUtils.getPluginFileName(this.pluginName);
				// Fall back to the built-in animation when the plugin file is missing
				if (!new File(pluginPath).exists()) {
					animView = new InCallScreenLedAnimationView(getContext());
				} else {
					animView = new PluginView(getContext(), pluginPath, PluginUtils.pluginNames.get(this.pluginName));
				}

			}

			animContainer.removeAllViews();
			animContainer.addView((View) animView);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.in_call_btn_close) {
			closeCall();
		} else if (id == R.id.in_call_btn_answer) {
			answerCall();
		}
	}

	public void closeCall() {
		if (actionListener != null) {
			actionListener.onClose();
		}
		// The event is logged whether or not a listener is set.
		StatisticsUtils.statisics("fun","incall_close");
	}

	public void answerCall() {
		if (actionListener != null) {
			actionListener.onAnswer();
		}
		StatisticsUtils.statisics("fun","incall_answer");
	}

	@Override
	public void setInCallName(String name) {
		// A null or empty name is shown as "Unknown"; setInCallNumber below does the same.
		if (!TextUtils.isEmpty(name)) {
			animView.setInCallName(name);

		} else {
			animView.setInCallName("Unknown");
		}
	}

	@Override
	public void setInCallNumber(String number) {
		if (!TextUtils.isEmpty(number)) {
			animView.setInCallNumber(number);
		} else {
			animView.setInCallNumber("Unknown");
		}
	}

	@Override
	public void setCallerUri(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			// Any exception while opening or decoding the contact photo falls back to the bundled
			// default icon.
			try {
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), Uri.parse(uri));
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				animView.setCallerAvatar(bitmap);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				animView.setCallerAvatar(WebPDecoder.getInstance().decodeResource(getContext(), R.drawable.incall_default_icon));

			}
		} else {
			animView.setCallerAvatar(WebPDecoder.getInstance().decodeResource(getContext(), R.drawable.incall_default_icon));
		}
	}

	@Override
	public void resetCallerInfo() {
		animView.setInCallName("Unknown");
		animView.setCallerAvatar(WebPDecoder.getInstance().decodeResource(getContext(), R.drawable.incall_default_icon));
	}

	@Override
	public void startAnimation(int customR, int customG) {
		// Re-checks the plugin setting so that a style changed since the last call takes effect;
		// the colour arguments are not used here.
		updateAnimView();
		animView.startAnimation(new int[0]);

		// The answer button rises 30dp and tilts 20 degrees over 200 ms, then reverses, repeating
		// forever after a 300 ms delay, so both motions rock in step.
		translateAnimator = ObjectAnimator.ofFloat(answerButton, "translationY", ScreenUtils.dpToPx(getContext(), -30F)).setDuration(200);
		translateAnimator.setStartDelay(300);
		translateAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		translateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

		rotateAnimator = ObjectAnimator.ofFloat(answerButton, "rotation", -20).setDuration(200);
		rotateAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnimator.setStartDelay(300);

		translateAnimator.start();
		rotateAnimator.start();
	}

	@Override
	public void stopAnimation() {
		animView.stopAnimation();
		// isStarted also covers the 300 ms start delay, in which isRunning is still false.
		if (translateAnimator != null && translateAnimator.isStarted()) {
			translateAnimator.cancel();
		}
		if (rotateAnimator != null && rotateAnimator.isStarted()) {
			rotateAnimator.cancel();
		}

		// Cancelling leaves the button at its current animated offset and angle, so both are
		// reset.
		if (answerButton != null) {
			answerButton.setTranslationY(0);
			answerButton.setRotation(0);
		}
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void showWindow() {
		// The listener is told on every call, even when the window is already showing.
		if (sessionListener != null) {
			sessionListener.onWindowShown();
		}

		if (!showing) {
			try {
				addStatusBarCover();
				// The view starts fully transparent and fades in as the window is added.
				setAlpha(0F);
				animate().alpha(1.0f).setDuration(300).setListener(null).start();
				windowManager.addView(this, windowParams);
				// showing becomes true only after addView succeeds, so a failed add is tried again
				// on the next call.
				showing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Shown again while it fades out: the fade is cancelled before it removes the window.
			animate().setListener(null).alpha(1.0f).setDuration(300).start();
		}
	}

	private void addStatusBarCover() {
		// The cover exists only in full-cover mode; removeStatusBarCover checks the same flag, so
		// both must see the same value.
		if (InCallManager.useFullCover) windowManager.addView(statusBarCover, coverParams);
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	public void hideWindow() {
		if (sessionListener != null) {
			sessionListener.onWindowHidden();
		}

		if (showing) {
			// Fades to 0.7 over 800 ms and removes the windows only at the end; showing stays true
			// during the fade, so a showWindow call in that time takes its re-show branch.
			animate().alpha(0.7f).setDuration(800).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (InCallFloatView.this != null) {
						try {
						    // The cover is removed before the main window; if either removal
						    // throws, showing stays true.
						    removeStatusBarCover();
							windowManager.removeView(InCallFloatView.this);
							showing = false;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}).start();
		}
	}

	private void removeStatusBarCover() {
		if (InCallManager.useFullCover) windowManager.removeView(statusBarCover);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Runtime exceptions from the animation are swallowed so that detaching always
			// completes.
			animView.stopAnimation();
			animView.releaseAnimation();
		} catch (RuntimeException e) {

		}

	}

}
