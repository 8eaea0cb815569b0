/*
 * Builds an in-call screen in code: a full-size video behind a centred round avatar, with the
 * number and then the name stacked below it, all driven through the CallAnimationView calls. The
 * constructor lays out the views before passing the video path on, because the video view is
 * created in initViews. Start, pause and stop map onto the video view's start and pause, so
 * stopping only pauses; release frees the players.
 */
package com.daltarel.incall.ui.videoanimview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.ui.widget.image.RoundImageView;
import com.daltarel.incall.R;
import com.daltarel.incall.ui.CallAnimationView;

public class PluginView extends RelativeLayout implements CallAnimationView {
    private PluginVideoView videoView;
    private String videoPath;
    private String videoName;
    private TextView numberView;
    private TextView nameView;
    private RoundImageView avatarView;

    public PluginView(Context context, String videoPath, String videoName) {
        super(context);
        initViews(context);
        this.videoPath = videoPath;
        this.videoName = videoName;
        // The surface does not exist yet, so this only records the file; the video opens when the
        // surface is created.
        videoView.setVideoPath(this.videoPath, this.videoName);
    }

    private void initViews(Context context) {
        videoView = new PluginVideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(videoView, videoParams);

        avatarView = new RoundImageView(getContext());
        // Half the icon size as radius turns the square image into a full circle.
        avatarView.setRadius(getResources().getDimensionPixelSize(R.dimen.incall_head_icon_size) / 2);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The id lets the number view be placed BELOW the avatar.
        avatarView.setId(R.id.incall_avatar);
        LayoutParams avatarParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.incall_head_icon_size)
                , getResources().getDimensionPixelSize(R.dimen.incall_head_icon_size));
        avatarParams.topMargin = getResources().getDimensionPixelSize(R.dimen.incall_head_icon_margin);
        avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(avatarView, avatarParams);


        // placeHolder shares avatarParams, so it has the avatar's size and position; added later, it
        // is drawn over the avatar.
        View placeHolder = new View(getContext());
        // This placeholder reuses avatarParams, so it has the avatar's size and position and,
        // added later, is drawn over it.
        placeHolder.setBackground(getResources().getDrawable(R.drawable.incall_avatar_bg));
        addView(placeHolder, avatarParams);

        numberView = new TextView(getContext());
        numberView.setId(R.id.incall_number);
        // Pixel units are used because the dimension is already resolved to pixels.
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.incall_phone_num_text_size));
        numberView.setTextColor(ActivityCompat.getColor(getContext(), R.color.in_call_num));
        LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        numberParams.topMargin = getResources().getDimensionPixelSize(R.dimen.incall_phone_num_margin);
        numberParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Number sits under the avatar, and the name under the number, forming one centred column.
        numberParams.addRule(RelativeLayout.BELOW, R.id.incall_avatar);
        addView(numberView, numberParams);

        nameView = new TextView(getContext());
        nameView.setId(R.id.incall_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.incall_contact_text_size));
        nameView.setTextColor(ActivityCompat.getColor(getContext(), R.color.in_call_name));
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = getResources().getDimensionPixelSize(R.dimen.incall_contact_margin);
        nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameParams.addRule(RelativeLayout.BELOW, R.id.incall_number);
        addView(nameView, nameParams);
    }

    @Override
    public void setInCallName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setInCallNumber(String number) {
        numberView.setText(number);
    }

    @Override
    public void setCallerAvatar(Bitmap bitmap) {
        // Null or recycled bitmaps are skipped and the previous image stays, since a recycled
        // bitmap cannot be drawn.
        if (avatarView != null && (bitmap != null) && !bitmap.isRecycled()) {
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * The views arguments are ignored; only the video is started.
     */
    @Override
    public void startAnimation(int... views) {
        videoView.start();
    }

    @Override
    public void pauseAnimation() {
        videoView.pause();
    }

    /**
     * Like pauseAnimation this only pauses and hides the video, so a later start resumes it.
     */
    @Override
    public void stopAnimation() {
        videoView.pause();
    }

    @Override
    public void releaseAnimation() {
        // After release, a later startAnimation reopens the video only if the surface still
        // exists.
        videoView.release();
    }
}
