/*
 * Funnels every log call into write, which prints to logcat and, once a file has been set, appends
 * the line to that file as well. The many named methods, such as debug, info, notice, warn,
 * warning and error, are aliases over the five level methods. logFile is shared static state, so
 * setLogFile changes where every later line from every thread is written.
 */
package common.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The face SDK's one logger, over android.util.Log; once setLogFile is called, each line is also
 * appended to that file (a bare name lands in the temp folder, the app's cache on a device).
 */
public class Logger {
    public static File logFile;

    public static void setLogFile(String name) {
        File file = new File(name);
        // Only the path is stored here. FileWriter creates the file on the first write, and no
        // check is made that the folder exists.
        logFile = file.isAbsolute() ? file : new File(System.getProperty("java.io.tmpdir"), name);
    }

    /**
     * A true condition logs the message at debug level under the tag "Logger"; a false one logs
     * nothing.
     */
    public static void printIf(boolean condition, String msg) {
        if (condition) {
            debug("Logger", msg);
        }
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    /**
     * notice has no level of its own and logs at info.
     */
    public static void notice(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warning(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String msg) {
        e("Logger", msg);
    }

    /**
     * Synchronizing on the class keeps lines from different threads from interleaving in the file.
     * The file is opened and closed again for each line.
     */
    public static synchronized void write(int priority, String tag, String msg) {
        // String.valueOf turns a null message into the text "null", because Log.println rejects a
        // null message.
        Log.println(priority, tag, String.valueOf(msg));
        if (logFile != null) {
            try (FileWriter out = new FileWriter(logFile, true)) {
                // The file line holds the tag and message but not the priority.
                out.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                // A failed file write is reported to logcat only; the call still returns normally,
                // and the next line tries the file again.
                Log.w("Logger", "log file not written: " + e.getMessage());
            }
        }
    }
}
