// Stand-in for the Aliyun short-video common utils' BitmapUtil (vendor demo module, not on Maven Central): decode a file, write a bitmap to a file.
package com.aliyun.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /** Decodes the file; an unreadable one or one too large for memory gives null. */
    public static Bitmap safeDecodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Writes the bitmap as PNG for "image/png", else as JPEG. */
    public static void generateFileFromBitmap(Bitmap bitmap, String path, String mimeType) throws IOException {
        Bitmap.CompressFormat format = "image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("compress failed: " + path);
            }
        }
    }
}
