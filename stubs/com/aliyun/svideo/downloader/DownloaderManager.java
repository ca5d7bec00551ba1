// Stand-in for the Aliyun short-video downloader module's DownloaderManager (vendor demo module, not on Maven Central): keeps the app context and its download folder.
package com.aliyun.svideo.downloader;

import android.content.Context;

public class DownloaderManager {
    private static final DownloaderManager instance = new DownloaderManager();
    private Context context;

    public static DownloaderManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
