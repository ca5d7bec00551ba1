// Stand-in for DKVideoPlayer's VideoView (player library, AAR only, not on Maven Central): a surface that plays one url through the media.player engine that VideoPlayerManager's config names.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import media.controller.VideoController;
import media.listener.PlayerEventListener;
import media.player.AbstractPlayerFactory;
import media.player.BasePlayer;
import media.player.PlayerFactory;
import media.player.VideoPlayerManager;

public class VideoView extends FrameLayout implements VideoController, PlayerEventListener, SurfaceHolder.Callback {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public BasePlayer player;
    public String url;
    public int state = STATE_IDLE;
    public boolean fullScreen;
    public boolean locked;
    private SurfaceHolder holder;

    public VideoView(Context context) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** First call prepares the url and plays it when ready; later calls resume. */
    @Override
    public void start() {
        if (player != null) {
            player.start();
            state = STATE_PLAYING;
            return;
        }
        AbstractPlayerFactory factory = VideoPlayerManager.getConfig().playerFactory;
        player = (factory != null ? factory : PlayerFactory.create(getContext())).createPlayer();
        player.setPlayerEventListener(this);
        player.init();
        if (holder != null) {
            player.setDisplay(holder);
        }
        VideoPlayerManager.getInstance().addView(this);
        state = STATE_PREPARING;
        player.setDataSource(url, null);
        player.prepareAsync();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && state == STATE_PLAYING;
    }

    @Override
    public int getBufferedPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void toggleLock() {
        locked = !locked;
    }

    @Override
    public void setLock(boolean isLock) {
        locked = isLock;
    }

    /** Frees the engine and takes this view off the manager. */
    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        VideoPlayerManager.getInstance().removeView(this);
        state = STATE_IDLE;
    }

    @Override
    public void onError() {
        state = STATE_ERROR;
    }

    @Override
    public void onCompletion() {
        state = STATE_PLAYBACK_COMPLETED;
    }

    /**
     * Ignored here, so the view never enters a buffering state, unlike DKVideoPlayer, which moves
     * to its buffering states on the engine's buffering info.
     */
    @Override
    public void onInfo(int what, int extra) {
    }

    /**
     * Ignored here, so the surface is not sized to the video, unlike DKVideoPlayer, which passes
     * the size to its render view.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onPrepared() {
        state = STATE_PLAYING;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }
}
