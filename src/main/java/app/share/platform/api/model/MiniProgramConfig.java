package app.share.platform.api.model;

/**
 * The WeChat mini program that shares point at.
 */
public class MiniProgramConfig {
    public final String appId;

    /**
     * appId is fixed once made. A new config is needed to change it.
     */
    public MiniProgramConfig(String appId) {
        this.appId = appId;
    }
}
