/*
 * Plays a local video file on a SurfaceView in a loop, sizing the view to cover its parent without
 * distortion. Playback needs both a file from setVideoFile and a surface from surfaceCreated;
 * openVideo runs on either and acts only once both exist, preparing asynchronously and marking the
 * player playable when ready. Above KitKat a second player on the same file is chained as the next
 * player. Errors are reported once to statistics and the player is rebuilt after a short delay;
 * losing the surface releases all players.
 */
package com.daltarel.incall.ui.videoanimview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.umeng.statistics.StatisticsUtils;

import java.io.File;
import java.io.IOException;

/**
 * 基于SurfaceView的视频播放
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The player drawing to the surface; null before opening and after release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Second player on the same file, created only above KitKat and handed to mediaPlayer as its
     * next player once prepared.
     */
    private MediaPlayer nextMediaPlayer;
    protected File videoFile;
    /**
     * Set once openVideo has built players, so repeated calls do not rebuild them; cleared by
     * release and by the error retry.
     */
    private boolean prepared;
    /**
     * Set when the player has finished preparing; a player may start only then.
     */
    private boolean playable;
    private SurfaceHolder surfaceHolder;
    /**
     * 视频宽度
     */
    private float videoWidth;
    /**
     * 视频高度
     */
    private float videoHeight;

    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnInfoListener infoListener;
    protected String videoName;
    /**
     * Limits statistics to one report per view, though recovery runs on every error.
     */
    private boolean errorReported = false;

    public VideoView(Context context) {
        super(context);
        initHolder();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHolder();
    }

    private void initHolder() {
        getHolder().addCallback(this);
    }

    public void setVideoFile(File videoFile, String videoName) {
        this.videoFile = videoFile;
        this.videoName = videoName;
        // Does nothing until the surface exists; surfaceCreated calls openVideo again then.
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // Needs a file, a live surface and no players already built; otherwise it returns with no
        // change.
        if (videoFile != null && surfaceHolder != null && !prepared) {
            try {
                // Frees leftover players, such as one kept after a failed setDataSource, before
                // building new ones.
                release();

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(false);
                mediaPlayer.setOnPreparedListener(internalPreparedListener);
                mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
                mediaPlayer.setOnCompletionListener(internalCompletionListener);
                mediaPlayer.setOnErrorListener(internalErrorListener);
                mediaPlayer.setOnVideoSizeChangedListener(internalSizeListener);
                mediaPlayer.setOnInfoListener(internalInfoListener);
                mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
                mediaPlayer.setDataSource(videoFile.getPath());
                mediaPlayer.setLooping(true);
                // Preparation is asynchronous; playable is only set later in
                // internalPreparedListener.
                mediaPlayer.prepareAsync();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    nextMediaPlayer = new MediaPlayer();
                    nextMediaPlayer.setDataSource(videoFile.getPath());
                    nextMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                // If chaining throws IllegalArgumentException, the trace is
                                // printed and the first player keeps playing alone.
                                mediaPlayer.setNextMediaPlayer(mp);
                                mediaPlayer.setDisplay(surfaceHolder);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    nextMediaPlayer.prepareAsync();
                }
                // Set while preparation is still pending, which blocks reopening until release.
                prepared = true;
            } catch (IOException e) {
                // An IOException from either setDataSource leaves prepared false, so the next
                // surface or start call retries.
                prepared = false;
            }
        }

    }

    /**
     * Stops and frees both players, detaching listeners first so no callback reaches a released
     * player, then clears prepared and playable so openVideo can start over.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }
        if (nextMediaPlayer != null) {
            if (nextMediaPlayer.isPlaying()) {
                nextMediaPlayer.stop();
            }

            nextMediaPlayer.setOnPreparedListener(null);
            nextMediaPlayer.setOnCompletionListener(null);
            nextMediaPlayer.setOnSeekCompleteListener(null);
            nextMediaPlayer.setOnCompletionListener(null);
            nextMediaPlayer.setOnErrorListener(null);
            nextMediaPlayer.setOnVideoSizeChangedListener(null);
            nextMediaPlayer.setOnInfoListener(null);
            nextMediaPlayer.setOnBufferingUpdateListener(null);

            nextMediaPlayer.reset();
            nextMediaPlayer.release();
            nextMediaPlayer = null;

        }

        prepared = false;
        playable = false;
    }

    /**
     * Listeners are stored and called from the internal listeners, so they can be set before or
     * after a player exists.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        this.infoListener = l;
    }

    public void start() {
        // Makes the view visible again, undoing pause.
        setVisibility(VISIBLE);

        requestFocus();
        // Opens the video if it is not already open; the player is started only once it is
        // prepared (PluginVideoView calls start again then).
        openVideo();

        // Before preparation finishes this does nothing.
        if (mediaPlayer != null && playable) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    public void pause() {
        // Hides the view as well; players stay prepared, so start resumes without reopening.
        setVisibility(INVISIBLE);

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set before the external listener runs, so a start call from it succeeds.
            playable = true;
            // Applies the video size at once instead of waiting for a size-change event.
            internalSizeListener.onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener internalSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (null != mp) {
                // Reads the size from the player rather than the callback's width and height.
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();

                adjustSize();
                requestLayout();

            }
        }
    };


    private MediaPlayer.OnSeekCompleteListener internalSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {

        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (!errorReported) {
                StatisticsUtils.statisics("fun", "incall_error",
                        new String[]{videoName, Build.MODEL + "_" + Build.VERSION.SDK_INT + "_" + what + "_" + extra});
                errorReported = true;
            }
            // Resets the failing player, then after 100 ms clears prepared and reopens; openVideo
            // releases the old players and builds new ones only if the surface still exists.
            mp.reset();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepared = false;
                    openVideo();
                    requestLayout();
                    invalidate();
                }
            }, 100);

            // Returning true marks the error handled, so the player does not also call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {

        /**
         * Forwards info events to the external listener; treated as handled when none is set.
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                return infoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * 计算videoview的尺寸
     */
    private void adjustSize() {
        // Expects a parent and RelativeLayout params; before layout the parent measures 0 and
        // nothing changes.
        ViewGroup parent = (ViewGroup) getParent();
        float parentWidth = parent.getWidth();
        float parentHeight = parent.getHeight();


        if (parentWidth > 0 && parentHeight > 0) {
            if (videoHeight > 0 && videoWidth > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                float videoProportion = (videoWidth) / (videoHeight);
                float screenProportion = (parentWidth) / (parentHeight);
                // Video narrower than the parent: width matches the parent and the taller view is
                // centred with equal negative top and bottom margins, cropping vertically.
                if (videoProportion < screenProportion) {
                    layoutParams.width = (int) parentWidth;
                    layoutParams.height = (int) (parentWidth / videoProportion);
                    layoutParams.setMargins(0, (int) (parentHeight - layoutParams.height) / 2, 0, (int) (parentHeight - layoutParams.height) / 2);
                } else if (videoProportion > screenProportion) {
                    layoutParams.height = (int) parentHeight;
                    layoutParams.width = (int) (parentHeight * videoProportion);

                    layoutParams.setMargins((int) (parentWidth - layoutParams.width) / 2, 0, (int) (parentWidth - layoutParams.width) / 2, 0);
                }

                // Equal ratios keep the params as they were and reapply them.
                setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // A file set before the surface existed is opened here.
        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the players with the surface; release clears prepared, so a new surface reopens
        // the file through surfaceCreated.
        release();
        surfaceHolder = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
