// Stand-in for Blankj's ToastUtils (com.blankj:utilcode is served, but finds its Application through /proc/<pid>/cmdline, which a Robolectric run lacks): a short toast on the main thread.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    public static void showShort(final CharSequence text) {
        final Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text == null ? "null" : text, Toast.LENGTH_SHORT).show());
    }
}
