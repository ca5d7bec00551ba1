/*
 * Keeps at most one toast on screen. show first cancels and clears the previous toast through
 * cancelToast, so every call creates a fresh short toast from the given context.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示Toast消息类
 */
public class MessageUtil {
    /**
     * Static and shared by all callers, so it holds the toast made with the context passed to the
     * most recent show.
     */
    public static Toast toast;

    /**
     * Cancel the current toast
     */
    public static void cancelToast() {
        if ( toast != null ) {
            toast.cancel();
            toast = null;
        }
    }

    public static void show(Context context, String message) {
        cancelToast();
        if ( toast == null ) {
            toast = Toast.makeText ( context, message, Toast.LENGTH_SHORT );
        } else {
            toast.setText( message );
        }
        toast.show();
    }
}
