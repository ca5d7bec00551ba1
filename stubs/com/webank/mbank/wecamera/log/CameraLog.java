// Stand-in for the WeCamera library's log hook.
package com.webank.mbank.wecamera.log;

public class CameraLog {
    public interface Delegate {
        void d(String tag, Throwable t, String format, Object... args);

        void e(String tag, Throwable t, String format, Object... args);

        void i(String tag, Throwable t, String format, Object... args);

        void v(String tag, Throwable t, String format, Object... args);

        void w(String tag, Throwable t, String format, Object... args);
    }
}
