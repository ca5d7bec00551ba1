/*
 * Reads and writes single values in one private SharedPreferences file, choosing the typed getter
 * or putter from the runtime class of the default or the value. Both methods swallow every
 * exception: get then returns the default, and put writes nothing.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sharedPreferences;
        try {
            // Dispatch is on the simple class name. A Double default such as 1.0 matches no branch
            // and is returned without a read. A null default throws inside the try, so get returns
            // null.
            String type = defaultObject.getClass().getSimpleName();
            sharedPreferences = context.getSharedPreferences("share_date_xmsmart", Context.MODE_PRIVATE);
            if ("String".equals(type)) {
                return sharedPreferences.getString(key, (String) defaultObject);
            } else if ("Integer".equals(type)) {
                // If the key holds a value of another type, the typed getter throws
                // ClassCastException, and the catch falls back to the default.
                return sharedPreferences.getInt(key, (Integer) defaultObject);
            } else if ("Boolean".equals(type)) {
                return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
            } else if ("Float".equals(type)) {
                return sharedPreferences.getFloat(key, (Float) defaultObject);
            } else if ("Long".equals(type)) {
                return sharedPreferences.getLong(key, (Long) defaultObject);
            }
        } catch (Exception e) {
        }
        return defaultObject;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        try {
            // A null value throws here, inside the try, so nothing is written.
            String type = value.getClass().getSimpleName();
            sharedPreferences = context.getSharedPreferences("share_date_xmsmart", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            if ("String".equals(type)) {
                editor.putString(key, (String) value);
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) value);
            }
            // commit writes synchronously. With an unsupported type such as Double the editor
            // holds no change, so commit writes nothing.
            editor.commit();
        } catch (Exception e) {
        }
    }
}
