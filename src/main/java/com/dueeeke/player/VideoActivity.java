package com.dueeeke.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import media.listener.PlayerEventListener;
import media.player.BasePlayer;
import media.player.PlayerFactory;

/**
 * Plays the url the page gives: extra "autoplay" ("1" or "true") turns to landscape, extra "full"
 * is the title.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback, PlayerEventListener {
    public BasePlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surface = new SurfaceView(this);
        setContentView(surface);
        setTitle(getIntent().getStringExtra("full"));
        String autoFull = getIntent().getStringExtra("autoplay");
        if ("1".equals(autoFull) || "true".equals(autoFull)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        player = PlayerFactory.create(this).createPlayer();
        player.setPlayerEventListener(this);
        player.init();
        surface.getHolder().addCallback(this);
        player.setDataSource(getIntent().getStringExtra("url"), null);
        player.prepareAsync();
    }

    @Override
    public void onPrepared() {
        player.start();
    }

    @Override
    public void onError() {
        Toast.makeText(this, "视频播放失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
