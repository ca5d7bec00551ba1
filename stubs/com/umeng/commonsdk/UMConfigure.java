// Stand-in for UMeng's UMConfigure (analytics host; not served here at any version tried): keeps the app key and marks the SDK started.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey;
    private static String channel;
    private static boolean initialized;

    /**
     * This only stores the keys; UMeng's init starts its SDK.
     */
    public static void init(Context context, String appkey, String channelName, int deviceType, String pushSecret) {
        appKey = appkey;
        channel = channelName;
        initialized = context != null;
    }
}
