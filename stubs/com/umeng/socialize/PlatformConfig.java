// Stand-in for UMeng share's PlatformConfig (share and sign-in host; not served here at any version tried): each platform's app keys.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    public static class Platform {
        public final String appId;
        public final String appkey;
        public final String redirectUrl;

        Platform(String appId, String appkey, String redirectUrl) {
            this.appId = appId;
            this.appkey = appkey;
            this.redirectUrl = redirectUrl;
        }
    }

    private static final Map<SHARE_MEDIA, Platform> configs = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String id, String secret) {
        Platform p = new Platform(id, secret, null);
        configs.put(SHARE_MEDIA.WEIXIN, p);
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, p);
        configs.put(SHARE_MEDIA.WEIXIN_FAVORITE, p);
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        configs.put(SHARE_MEDIA.SINA, new Platform(key, secret, redirectUrl));
    }

    public static void setQQZone(String id, String key) {
        Platform p = new Platform(id, key, null);
        configs.put(SHARE_MEDIA.QQ, p);
        configs.put(SHARE_MEDIA.QZONE, p);
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return configs.get(media);
    }
}
