/*
 * Playback settings built through PlayerConfigBuilder: callers set the builder's public fields,
 * then build copies each one into this object's fields through the static getters.
 * VideoPlayerManager keeps one shared instance and builds a default one when none is supplied.
 * Every option defaults to false, 0 or null except enableAutoPlay, which starts true.
 */
package media.player;

/**
 * 播放配置类
 */
public class PlayerConfig {
    //是否开启调试日志
    public final boolean enableLog;
    /**
     * Whether progress updates are turned on; false by default.
     */
    public final boolean enableProgressUpdate;
    //是否开启视频缓存功能
    public final boolean enableCache;
    /**
     * Player type selector; 0 unless set on the builder.
     */
    public final int playerType;
    //是否允许自动播放
    public final boolean enableAutoPlay;
    //是否允许MediaCodec解码
    public final boolean enableMediaCodec;
    //是否允许音频焦点
    public final boolean enableAudioFocus;
    //是否允许屏幕翻转
    public final boolean enableOrientation;
    //@link KeyValueStore
    public KeyValueStore cacheStore;
    //@link AbstractPlayerFactory
    public final AbstractPlayerFactory playerFactory;

    /**
     * Each call returns a new builder holding the defaults.
     */
    public static PlayerConfigBuilder createBuilder() {
        return new PlayerConfigBuilder();
    }

    /**
     * The builder's cacheStore is read but not kept, so cacheStore, the only non-final field,
     * stays null on every built config until it is assigned directly.
     */
    private PlayerConfig(PlayerConfigBuilder builder) {
        this.enableLog = PlayerConfigBuilder.getEnableLog(builder);
        this.enableMediaCodec = PlayerConfigBuilder.getEnableMediaCodec(builder);
        this.enableProgressUpdate = PlayerConfigBuilder.getEnableProgressUpdate(builder);
        this.enableAudioFocus = PlayerConfigBuilder.getEnableAudioFocus(builder);
        this.enableOrientation = PlayerConfigBuilder.getEnableOrientation(builder);
        this.enableAutoPlay = PlayerConfigBuilder.getEnableAutoPlay(builder);
        //cacheStore 不在此赋值
        PlayerConfigBuilder.getCacheStore(builder);
        this.enableCache = PlayerConfigBuilder.getEnableCache(builder);
        this.playerFactory = PlayerConfigBuilder.getPlayerFactory(builder);
        this.playerType = PlayerConfigBuilder.getPlayerType(builder);
    }

    public static final class PlayerConfigBuilder {
        public boolean enableLog;
        public boolean enableProgressUpdate;
        public boolean enableCache;
        /**
         * Auto-play is the only option that is on by default.
         */
        public boolean enableAutoPlay = true;
        public boolean enableMediaCodec;
        public boolean enableAudioFocus;
        public boolean enableOrientation;
        public int playerType;
        public KeyValueStore cacheStore;
        /**
         * Left null unless set; build supplies no default factory.
         */
        public AbstractPlayerFactory playerFactory;

        /**
         * Values are copied at build time, so later changes to the builder do not reach a config
         * already built, and each build call yields a new config.
         */
        public PlayerConfig build() {
            return new PlayerConfig(this);
        }

        /**
         * These static getters are plain field reads used by the PlayerConfig constructor.
         */
        public static boolean getEnableLog(PlayerConfigBuilder builder) {
            return builder.enableLog;
        }

        public static boolean getEnableProgressUpdate(PlayerConfigBuilder builder) {
            return builder.enableProgressUpdate;
        }

        public static KeyValueStore getCacheStore(PlayerConfigBuilder builder) {
            return builder.cacheStore;
        }

        public static boolean getEnableCache(PlayerConfigBuilder builder) {
            return builder.enableCache;
        }

        public static boolean getEnableAutoPlay(PlayerConfigBuilder builder) {
            return builder.enableAutoPlay;
        }

        public static AbstractPlayerFactory getPlayerFactory(PlayerConfigBuilder builder) {
            return builder.playerFactory;
        }

        public static int getPlayerType(PlayerConfigBuilder builder) {
            return builder.playerType;
        }

        public static boolean getEnableMediaCodec(PlayerConfigBuilder builder) {
            return builder.enableMediaCodec;
        }

        public static boolean getEnableOrientation(PlayerConfigBuilder builder) {
            return builder.enableOrientation;
        }

        public static boolean getEnableAudioFocus(PlayerConfigBuilder builder) {
            return builder.enableAudioFocus;
        }
    }
}
