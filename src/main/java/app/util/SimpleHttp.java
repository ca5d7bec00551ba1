/*
 * get enqueues the request on the shared OkHttpClient, which answers on its own worker thread.
 * Each outcome is therefore posted through the main-looper handler. 2xx bodies go to onSuccess,
 * other statuses go to onError with code and body, and transport failures go to onFailure.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One GET over OkHttp; the answer is handed to the callback on the main thread.
 */
public class SimpleHttp {
    public static final OkHttpClient client = new OkHttpClient();

    public interface Callback<T> {
        void onSuccess(T response);

        void onError(int errorCode, String message);

        void onFailure(IOException e);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());

    public void get(String url, final Callback<String> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read here on the worker thread because string() does blocking I/O
                // and consumes the body. Only the resulting String crosses to the main thread.
                final String body = response.body().string();
                if (response.isSuccessful()) {
                    handler.post(() -> callback.onSuccess(body));
                } else {
                    handler.post(() -> callback.onError(code, body));
                }
            }
        });
    }
}
