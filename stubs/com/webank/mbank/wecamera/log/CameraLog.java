// Stand-in for the WeCamera library's log hook.
package com.webank.mbank.wecamera.log;

public class CameraLog {
    public interface Delegate {
        void debug(String tag, Throwable t, String format, Object... args);

        void error(String tag, Throwable t, String format, Object... args);

        void info(String tag, Throwable t, String format, Object... args);

        void verbose(String tag, Throwable t, String format, Object... args);

        void warn(String tag, Throwable t, String format, Object... args);
    }
}
