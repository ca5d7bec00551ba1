// Stand-in for the YouTu reflection SDK's screen helpers: the screen is the light source, so it is
// turned to the asked brightness; the app version is kept for the SDK's logs.
package com.tencent.youtufacelive;

import android.app.Activity;
import android.view.WindowManager;

public class YoutuUtils {
    public static String appVersion;

    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(params);
    }

    public static void setAppVersion(String version) {
        appVersion = version;
        YoutuLogger.info("YoutuUtils", "app version " + version);
    }
}
