// Stand-in for okhttputils' LoggerInterceptor (com.zhy:okhttputils, not on Maven Central): logs each request and response under a tag.
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {
    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag == null || tag.isEmpty() ? "OkHttpUtils" : tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.e(tag, "method : " + request.method() + " ║ url : " + request.url());
        Response response = chain.proceed(request);
        Log.e(tag, "code : " + response.code() + " ║ url : " + response.request().url());
        return response;
    }
}
