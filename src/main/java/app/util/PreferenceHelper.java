package app.util;

import android.content.Context;

/**
 * String values in SpHelper's preferences file (the push registration id "regId").
 */
public class PreferenceHelper {

    public static String getString(Context context, String key) {
        // Asks SpHelper with an empty-string default for missing keys.
        return (String) SpHelper.get(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        SpHelper.put(context, key, value);
    }
}
