package app.config;

/**
 * App settings. The server comes from the system property quanetra.server (a base URL), so a run
 * can point the app at a server on this machine.
 */
public class AppConfig {
    public static String baseUrl = withSlash(System.getProperty("quanetra.server", "http://mobile.webapp.example/"));
    /**
     * This copies baseUrl's value at class load. Later changes to baseUrl do not reach it, and the
     * same holds for loginUrl and weiboRedirectUri.
     */
    public static String apiHost = baseUrl;
    /**
     * Falls back to baseUrl when quanetra.uploadServer is unset. The slash is added before the
     * path is appended.
     */
    public static String tokenUrl = withSlash(System.getProperty("quanetra.uploadServer", baseUrl)) + "api/video/uploadToken";
    public static String loginUrl = baseUrl + "api/login/quickPass";
    public static String douyinHost = withSlash(System.getProperty("quanetra.douyinServer", "https://open.douyin.com/"));

    /** Splash: VideoFragment when true, else AdFragment. */
    public static boolean useVideoSplash = false;
    /** The splash's own finish also hides the overlay. */
    public static boolean splashFinishHidesOverlay = true;
    /** Skips the start permission request. */
    public static boolean skipStartPermissions = false;
    /** Forbids screenshots of the main screen. */
    public static boolean secureScreen = false;
    /** Starts the call login with the page's user. */
    public static boolean enableCalls = true;
    public static String homeTabKey = "";
    public static String pushExtraKey = "pushExtra";

    /** Page types sent back with configAuthSate: location, storage, camera/microphone, phone state. */
    public static int pageTypeLocation = 1;
    public static int pageTypeStorage = 2;
    public static int pageTypeCamera = 3;
    public static int pageTypeDevice = 4;

    public static String wechatAppId = "wx0000000000000000";
    public static String wechatAppSecret = "wechat-secret";
    /** The WeChat Pay merchant id the pay request carries. */
    public static String wechatPartnerId = "wechat-partner";
    public static String weiboAppKey = "weibo-key";
    public static String weiboAppSecret = "weibo-secret";
    public static String weiboRedirectUri = baseUrl;
    public static String qqAppId = "qq-app-id";
    public static String qqAppKey = "qq-app-key";
    public static String miniAppId = "gh_mini";
    public static String umengAppKey = "umeng-key";
    public static String quickLoginBusinessId = "quick-login-business";
    public static String douyinClientKey = "douyin-key";
    public static String douyinClientSecret = "douyin-secret";
    public static String douyinEntryActivityName = "com.quanetra.douyinapi.DouYinEntryActivity";

    /**
     * This is only ever called with a non-null value, because each getProperty call above has a
     * non-null default.
     */
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
