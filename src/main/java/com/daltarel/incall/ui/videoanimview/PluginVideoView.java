/*
 * A video view that starts playback as soon as its player is prepared, so a video set by path
 * plays by itself once the surface exists; completion events are ignored.
 */
package com.daltarel.incall.ui.videoanimview;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

public class PluginVideoView extends VideoView {


    public PluginVideoView(Context context) {
        super(context);
        initHolder();
    }

    private void initHolder() {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs after playable is set, so start now reaches the player.
                start();

            }
        });
    }

    /**
     * Only stores the file until the surface exists.
     */
    public void setVideoPath(String videoPath, String videoName) {
        setVideoFile(new File(videoPath), videoName);
    }
}
