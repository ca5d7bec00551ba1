// Stand-in for UMeng share's UMShareAPI (sign-in host; not served here at any version tried): platform sign-in needs the platform's app and its keys; answers on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<SHARE_MEDIA, Map<String, String>> auths = new EnumMap<>(SHARE_MEDIA.class);

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return auths.containsKey(platform);
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        auths.remove(platform);
        main.post(() -> listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<>()));
    }

    /** Signs in through the platform: its keys must be set and its app installed. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        main.post(() -> {
            listener.onStart(platform);
            PlatformConfig.Platform config = PlatformConfig.getPlatform(platform);
            if (config == null || config.appId == null || config.appId.isEmpty()) {
                listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable("platform not configured: " + platform));
            } else if (!isInstalled(context, platform)) {
                listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable("app not installed: " + platform.appPackage));
            } else {
                // Here the ids and token are random and kept per platform, unlike UMeng, which
                // gets them from the platform's sign-in.
                Map<String, String> data = auths.get(platform);
                if (data == null) {
                    data = new HashMap<>();
                    String uid = UUID.randomUUID().toString().replace("-", "");
                    data.put("uid", uid);
                    data.put("openid", uid);
                    data.put("accessToken", UUID.randomUUID().toString());
                    data.put("appid", config.appId);
                    auths.put(platform, data);
                }
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<>(data));
            }
        });
    }

    /**
     * Empty here; UMeng passes the platform app's result on to the waiting listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
    }
}
