/*
 * Makes a VideoView the whole screen, sets its url from the intent and starts playback in
 * onCreate. Playback pauses with the activity. On destroy, the player library's manager is asked
 * to release its players before the activity goes.
 */
package com.dueeeke.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.dueeeke.videoplayer.player.VideoView;

import media.player.VideoPlayerManager;

/**
 * Plays the url the page gives in the player library's VideoView: extra "autoplay" ("1" or "true")
 * turns to landscape, extra "full" is the title.
 */
public class VideoActivity extends Activity {
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("full"));
        String autoFull = getIntent().getStringExtra("autoplay");
        // Any other value, or no extra at all, keeps the default orientation.
        if ("1".equals(autoFull) || "true".equals(autoFull)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        videoView = new VideoView(this) {
            @Override
            public void onError() {
                // The library's own error handling runs first; the toast only adds a message for
                // the user.
                super.onError();
                Toast.makeText(VideoActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
            }
        };
        setContentView(videoView);
        videoView.setUrl(getIntent().getStringExtra("url"));
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        VideoPlayerManager.getInstance().releaseAll();
        super.onDestroy();
    }
}
