package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FileUtils2 {

    /**
     * The file path behind a picked Uri: a file Uri's own path, or a content Uri's _data column.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the _data column is asked for; an empty result gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (RuntimeException e) {
            // Query errors, such as a provider without _data, are logged and end in null.
            e.printStackTrace();
        }
        return null;
    }
}
