/*
 * Process-wide registry of VideoView instances, plus the shared PlayerConfig. initConfig sets the
 * config once. The first getConfig, which getInstance's constructor also calls, fills in the
 * defaults if initConfig has not run yet, and later initConfig calls are then ignored. Callers add
 * and remove views, and releaseAll releases the tracked views.
 */
package media.player;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放控制器
 */
public class VideoPlayerManager {
    public static PlayerConfig config;
    public List<VideoView> players = new ArrayList<>();
    /**
     * Copied from the config at construction; afterwards it changes only through setEnabled.
     */
    public boolean enabled;//是否获取音频焦点

    public VideoPlayerManager() {
        //设置音频焦点
        enabled = getConfig().enableAudioFocus;
    }

    public static PlayerConfig getConfig() {
        initConfig(null);
        return config;
    }

    public static VideoPlayerManager instance;

    public static VideoPlayerManager getInstance() {
        if ( instance == null ) {
            synchronized ( VideoPlayerManager.class ) {
                if ( instance == null ) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    public static void initConfig(PlayerConfig newConfig) {
        if ( config == null ) {
            synchronized ( PlayerConfig.class ) {
                if ( config == null ) {
                    // Only the first call that finds config null sets it. A null argument yields a
                    // default build, and arguments on later calls are ignored.
                    config = newConfig ==
                            null ? PlayerConfig.createBuilder().build() : newConfig;
                }
            }
        }
    }

    public void addView(VideoView player) {
        players.add(player);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void releaseAll() {
        for ( int i = 0; i < players.size(); i++ ) {
            VideoView player = players.get(i);
            if ( player != null ) {
                player.release();
                // After each release, i steps back so that slot i is read again; the loop moves
                // past a slot only when it holds null or when the entry there has changed.
                i--;
            }
        }
    }

    public void removeView(VideoView player) {
        players.remove(player);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
