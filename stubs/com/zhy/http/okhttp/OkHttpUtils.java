// Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils, not on Maven Central): entry point over real OkHttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public OkHttpUtils(OkHttpClient client) {
        this.client = client == null ? new OkHttpClient() : client;
    }

    /**
     * Each call replaces the shared instance, whereas the library's initClient keeps its first
     * instance and ignores later clients.
     */
    public static OkHttpUtils initClient(OkHttpClient client) {
        synchronized (OkHttpUtils.class) {
            instance = new OkHttpUtils(client);
        }
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            initClient(null);
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Sends the call and hands the result to the callback on the main thread. */
    public void execute(final RequestCall requestCall, final Callback callback) {
        final int id = requestCall.getId();
        // The library swaps a null callback for its default one, but this passes a null callback
        // on unchanged.
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFail(call, new IOException("Canceled!"), callback, id);
                    } else if (!response.isSuccessful()) {
                        sendFail(call, new IOException("request failed , reponse's code is : " + response.code()), callback, id);
                    } else {
                        Object o = callback.parseNetworkResponse(response, id);
                        sendSuccess(o, callback, id);
                    }
                } catch (Exception e) {
                    sendFail(call, e, callback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccess(final Object o, final Callback callback, final int id) {
        delivery.post(() -> {
            callback.onResponse(o, id);
        });
    }

    /**
     * The library also calls the callback's onAfter after onError or onResponse, and this stub's
     * Callback has no such hook.
     */
    private void sendFail(final Call call, final Exception e, final Callback callback, final int id) {
        delivery.post(() -> {
            callback.onError(call, e, id);
        });
    }

    public void post(Runnable r) {
        delivery.post(r);
    }
}
