package app.share.platform.api.model;

/**
 * Share settings kept for the app.
 */
public class ShareSdk {
    public static MiniProgramConfig config;

    /**
     * Replaces any earlier config. config stays null until this is called.
     */
    public static void setConfig(MiniProgramConfig config) {
        ShareSdk.config = config;
    }
}
