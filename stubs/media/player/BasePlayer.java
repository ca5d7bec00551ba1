// Stand-in for the player library's base player class (its AbstractPlayer, AAR only, not on Maven Central): the engine whose implementation is the app's own MediaPlayerImpl.
package media.player;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import media.listener.PlayerEventListener;

import java.util.List;
import java.util.Map;

/**
 * The player library's base player (its AbstractPlayer): one engine behind VideoView, reporting to
 * the view through eventListener.
 */
public abstract class BasePlayer {
    public PlayerEventListener eventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        eventListener = listener;
    }

    public abstract void init();

    public abstract void setDataSource(String path, Map<String, String> headers);

    public abstract void setDataSource(AssetFileDescriptor fd);

    public abstract void start();

    public abstract void pause();

    public abstract void prepareAsync();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void seekTo(long timeMs);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract void setSurface(Surface surface);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setLooping(boolean isLooping);

    public abstract void setOptions(List<String> list);

    public abstract void setSpeed(float speed);

    public abstract long getNetSpeed();

    public abstract void setMute(boolean isMute);
}
