// Stand-in for the YouTu SDK's log hook: the SDK stand-ins log through the callback set here.
package com.tencent.youtufacelive;

public class YoutuLogger {
    public interface Callback {
        void logDebug(String tag, String msg);

        void logError(String tag, String msg);

        void logInfo(String tag, String msg);
    }

    public static Callback callback;

    public static void init() {
        callback = null;
    }

    public static void setLogCallback(Callback logCallback) {
        callback = logCallback;
    }

    static void info(String tag, String msg) {
        if (callback != null) {
            callback.logInfo(tag, msg);
        }
    }
}
