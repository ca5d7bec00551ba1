/*
 * Adapts android.media.MediaPlayer to BasePlayer. init creates the MediaPlayer and attaches the
 * listener fields, which forward its events to eventListener, so init must run before any other
 * call and eventListener must be set before events arrive. Playback starts by itself once
 * asynchronous preparation finishes. Calls that MediaPlayer rejects in the wrong state become
 * eventListener.onError calls instead of exceptions, while the getters and surface setters call
 * through unguarded.
 */
package media.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;

/**
 * MediaPlayer 实现类
 */
public class MediaPlayerImpl extends BasePlayer {
    public MediaPlayer player;
    /**
     * Application context, so the player does not hold an activity; it is used to resolve URI data
     * sources.
     */
    public Context appContext;
    /**
     * Remembered so that reset can restore looping on the new MediaPlayer.
     */
    public boolean looping;
    /**
     * Last percentage reported by MediaPlayer's buffering callback; it is 0 until the first
     * update.
     */
    public int bufferPercent;

    public MediaPlayerImpl(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferPercent;
    }

    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            eventListener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            eventListener.onCompletion();
        }
    };

    public MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            eventListener.onInfo(what, extra);
            // Returning true marks the info event as handled.
            return true;
        }
    };

    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            eventListener.onPrepared();
            // The view is told first, then playback begins automatically, so no separate start
            // call is needed after prepareAsync.
            player.start();
        }
    };

    public MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();

            // Reads the size from the player rather than from the callback arguments, and skips
            // reports where either side is 0, so listeners never receive an empty size.
            if ( videoWidth != 0 && videoHeight != 0 ) {
                eventListener.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }
    };

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void init() {
        // Each call builds a new MediaPlayer with all listeners attached; reset relies on this
        // after releasing the old one.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getNetSpeed() {
        // Always reports 0.
        return 0L;
    }

    @Override
    public void pause() {
        try {
            player.pause();
        } catch (IllegalStateException e) {
            eventListener.onError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            eventListener.onError();
        }
    }

    @Override
    public void release() {
        // Release runs on a new background thread so the caller is not blocked; any failure is
        // only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    player.release();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void reset() {
        // Unlike release, this frees the old player synchronously. It then rebuilds the player
        // with full volume and the remembered looping flag, so a new data source and prepareAsync
        // must follow.
        player.release();
        init();
        player.setVolume(1, 1);
        player.setLooping(looping);
    }

    @Override
    public void seekTo(long timeMs) {
        try {
            // MediaPlayer takes the position as an int count of milliseconds, so the long value is
            // narrowed.
            player.seekTo((int) timeMs);
        } catch (IllegalStateException e) {
            eventListener.onError();
        }
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        try {
            // Plays only the descriptor's byte range, from its start offset for its length,
            // because an asset descriptor can point into a larger file.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (Exception e) {
            eventListener.onError();
        }
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            // The headers go with the parsed URI; any failure, including a bad path, is reported
            // through onError rather than thrown.
            player.setDataSource(appContext, Uri.parse(path), headers);
        } catch (Exception e) {
            eventListener.onError();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setLooping(boolean isLooping) {
        this.looping = isLooping;
        player.setLooping(isLooping);
    }

    @Override
    public void setMute(boolean isMute) {

    }

    @Override
    public void setOptions(List<String> list) {

    }

    @Override
    public void setSpeed(float speed) {

    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() {
        try {
            player.start();
        } catch ( IllegalStateException e ) {
            eventListener.onError();
        }
    }
}
