/*
 * Static file helpers. saveBase64Image decodes an image string, writes it to the shared Pictures
 * folder under a millisecond-timestamp .jpg name and asks the media scanner to index it. The other
 * methods create a cache subfolder, measure a folder, and empty or remove one, recursing into
 * subfolders.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    /**
     * Decodes a base64 image (a data: prefix allowed) into the Pictures folder and has it scanned.
     */
    public static boolean saveBase64Image(Context context, String data) {
        if (data == null) {
            return false;
        }
        // Only a string that starts with "data:" and has a comma is cut:
        // "data:image/png;base64,AAAA" leaves "AAAA". Any other string is decoded whole.
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        try {
            // Malformed base64 throws IllegalArgumentException, which is caught below, so the
            // method returns false before any file exists.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            if (bytes.length == 0) {
                return false;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            // The scan broadcast lets gallery apps list the new file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }

    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static long getDirSize(File dir) {
        long size = 0;
        // listFiles gives null for a missing or unreadable folder, and that folder then counts as
        // 0 bytes.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Deletes what the folder holds, and the folder too unless keepDir.
     */
    public static void deleteDir(File dir, boolean keepDir) {
        // Children are deleted first because File.delete fails on a folder that still has entries.
        // Subfolders are always removed; keepDir applies only to the top folder.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file, false);
                } else {
                    file.delete();
                }
            }
        }
        if (!keepDir) {
            dir.delete();
        }
    }
}
