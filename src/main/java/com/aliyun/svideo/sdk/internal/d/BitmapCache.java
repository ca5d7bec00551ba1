package com.aliyun.svideo.sdk.internal.d;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.common.utils.BitmapUtil;
import com.aliyun.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * <p>Bitmap Cache</p>
 *
 */

public class BitmapCache<K> {
    /**
     * Maps each key to the path of its cached file; a key keeps its first path.
     */
    private Hashtable<K, String> paths;
    /**
     * The directory save writes into; it is not created here.
     */
    private String cacheDir;

    public BitmapCache(String cacheDir) {
        // Hashtable rejects null keys, so put and contains throw on a null key.
        paths = new Hashtable<>();
        this.cacheDir = cacheDir;
    }

    // Decodes the cached file registered for the key, if it still exists
    public synchronized Bitmap get(K key){
        // A missing or empty path, or a file deleted from disk, yields null instead of an error.
        String path = paths.get(key);
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(file.exists() && file.isFile()){
                // Decoded by BitmapUtil.safeDecodeFile with no options.
                return BitmapUtil.safeDecodeFile(path, null);
            }
        }
        return null;
    }

    // Writes the bitmap as a jpeg into the cache directory and returns its path
    public synchronized String save(String filename, Bitmap bmp){
        if(bmp == null){
            return null;
        }
        // Path is cache directory, separator, name and ".jpeg"; "p1" in "/c" gives "/c/p1.jpeg".
        // An existing file of that name is written over.
        StringBuilder path = new StringBuilder(cacheDir).append(File.separator)
            .append(filename).append(".jpeg");
        try {
            // The ".jpeg" suffix and the "image/jpeg" type go together.
            BitmapUtil.generateFileFromBitmap(bmp, path.toString(), "image/jpeg");
        } catch (IOException e) {
            // On a write failure null is returned, so callers cannot tell it apart from a null
            // bitmap.
            Log.e("AliYunLog", "Create cache file failed!");
            return null;
        }

        // The path is not registered here; the caller must register it under a key to make it
        // readable or deletable later.
        return path.toString();
    }

    // Deletes all cached files and forgets their keys
    public synchronized void clear(){
        if(paths != null) {
            for (Map.Entry<K, String> entry : paths.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    // Only registered paths are deleted; files saved but never put stay on disk.
                    FileUtils.deleteFile(entry.getValue());
                }
            }
            // Keys are dropped even when a file fails to delete.
            paths.clear();
        }
    }

    // Registers a file path for the key unless the key is already present
    public synchronized void put(K key, String path){
        // Null paths and keys already present are ignored, so a repeat never replaces the first
        // path.
        if(path != null && !paths.containsKey(key)) {
            paths.put(key, path);
        }
    }

    public synchronized boolean contains(K key){
        // True even when the file has since been deleted, so get can still return null.
        return paths.containsKey(key);
    }

}
