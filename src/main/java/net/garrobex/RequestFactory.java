/*
 * Creates GET and POST requests bound to this factory, whose ClientConfig is made on the first
 * getConfig call. postToMain queues non-null runnables on the main looper's Handler.
 */
package net.garrobex;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

public class RequestFactory {
    public ClientConfig config;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postToMain(final Runnable r) {
        if (r != null) {
            mainHandler.post(r);
        }
    }

    public OkHttpClient getHttpClient() {
        // Reads config directly, so getConfig must have run first.
        return config.getClient();
    }


    public ClientConfig getConfig() {
        if (config == null) {
            config = new ClientConfig();
        }
        return config;
    }

    public <T> GetRequest<T> newGet(String url) {
        return new GetRequest<T>(this, "GET", url);
    }

    public <T> PostRequest<T> newPost(String url) {
        return new PostRequest<T>(this, "POST", url);
    }
}
