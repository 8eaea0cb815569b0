/*
 * Shows one in-call screen by stacking a full-size InCallRainbowView under a round caller avatar,
 * the caller's number below the avatar and the name below the number. After every layout, it moves
 * the rainbow's rotation center to the avatar's vertical center. Start, pause, stop and release
 * all go to the rainbow view, and a subclass can supply a different rainbow through
 * createLightView.
 */
package com.daltarel.incall.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.ui.widget.image.RoundImageView;
import com.daltarel.incall.R;

public class InCallRainbowAnimationView extends RelativeLayout
		implements CallAnimationView {

	private InCallRainbowView rainbowView;

	/**
	 * Avatar Image View
	 */
	private RoundImageView avatarView;

	/**
	 * Caller Number Text view
	 */
	private TextView numberView;

	/**
	 * Caller Name Text view
	 */
	private TextView nameView;

	public InCallRainbowAnimationView(Context context) {
		this(context, null);
	}

	public InCallRainbowAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so the children are always built.
	 */
	public InCallRainbowAnimationView(Context context, AttributeSet attrs,
									  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Children are drawn in the order they are added. The avatar and number need ids because the
	 * number and name are positioned BELOW them.
	 */
	private void initViews() {
		LayoutParams rainbowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rainbowView = createLightView();
		addView(rainbowView, rainbowParams);

		avatarView = new RoundImageView(getContext());
		// A radius of half the square size makes the avatar a circle.
		avatarView.setRadius(getResources().getDimensionPixelSize(
				R.dimen.incall_head_icon_size) / 2);
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		avatarView.setId(R.id.incall_avatar);
		LayoutParams avatarParams = new LayoutParams(getResources()
				.getDimensionPixelSize(R.dimen.incall_head_icon_size),
				getResources().getDimensionPixelSize(R.dimen.incall_head_icon_size));
		avatarParams.topMargin = getResources().getDimensionPixelSize(
				R.dimen.incall_head_icon_margin);
		avatarParams.addRule(CENTER_HORIZONTAL);
		addView(avatarView, avatarParams);

		View avatarBg = new View(getContext());
		// Copies the avatar's margin and centering rule but is 1 px larger each way; for example,
		// a 100 px avatar gets a 101 px background. It is added after the avatar, so it draws on
		// top of it.
		LayoutParams avatarBgParams = new LayoutParams(avatarParams);
		avatarBgParams.height = avatarParams.height + 1;
		avatarBgParams.width = avatarParams.width + 1;
		avatarBg.setBackground(getResources().getDrawable(R.drawable.incall_avatar_bg));
		addView(avatarBg, avatarBgParams);

		numberView = new TextView(getContext());
		numberView.setId(R.id.incall_number);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.incall_phone_num_text_size));
		numberView.setTextColor(ActivityCompat.getColor(getContext(), R.color.in_call_num));
		LayoutParams numParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numParams.topMargin = getResources().getDimensionPixelSize(
				R.dimen.incall_phone_num_margin);
		numParams.addRule(CENTER_HORIZONTAL);
		numParams.addRule(BELOW, R.id.incall_avatar);
		addView(numberView, numParams);

		nameView = new TextView(getContext());
		nameView.setId(R.id.incall_name);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.incall_contact_text_size));
		nameView.setTextColor(ActivityCompat.getColor(getContext(), R.color.in_call_name));
		LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		nameParams.topMargin = getResources().getDimensionPixelSize(
				R.dimen.incall_contact_margin);
		nameParams.addRule(CENTER_HORIZONTAL);
		nameParams.addRule(BELOW, R.id.incall_number);
		addView(nameView, nameParams);
	}

	/**
	 * Protected so that a subclass can supply a different rainbow view; it is called once, from
	 * initViews.
	 */
	protected InCallRainbowView createLightView() {
		return new InCallRainbowView(getContext());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after the children are placed, so getY is final; for example, avatar Y 80 and
		// height 100 give a center of 130.
		rainbowView.setRotateCenterY((int) (avatarView.getY() + avatarView
				.getHeight() / 2));
	}

	@Override
	public void setInCallName(String name) {
		if (nameView != null)
			nameView.setText(name);
	}

	@Override
	public void setInCallNumber(String number) {
		if (numberView != null)
			numberView.setText(number);
	}

	@Override
	public void setCallerAvatar(Bitmap avatar) {
		if (avatarView != null) {
			// A null or recycled bitmap is ignored and the previous image stays, so the avatar the
			// preview activity recycles in onDestroy is never drawn.
			if (avatar != null && !avatar.isRecycled()) {
				avatarView.setImageBitmap(avatar);
			}
		}
	}

	@Override
	public void startAnimation(int... contactFavoriteColor) {
		rainbowView.startRainbow();
	}

	@Override
	public void pauseAnimation() {
		rainbowView.pauseRainbow();
	}

	@Override
	public void stopAnimation() {
		rainbowView.stopRainbow();
	}

	@Override
	public void releaseAnimation() {
		rainbowView.stopRainbow();
	}
}
