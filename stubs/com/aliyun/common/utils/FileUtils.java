// Stand-in for the Aliyun short-video common utils' FileUtils (vendor demo module, not on Maven Central): delete a file or a folder.
package com.aliyun.common.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        return file.delete();
    }
}
