/*
 * Wraps each OkHttp call so its traffic is written line by line to a sink. The request line is
 * logged before the call proceeds, and the response lines after it. Every line shares one prefix.
 */
package net.garrobex;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response to the sink: the URL, then headers at HEADERS, then bodies
 * at BODY. Lines carry the request's tag when tagging is on.
 */
public class RequestLog implements Interceptor {
    public enum Level {
        NONE, HEADERS, BODY
    }

    public interface TagProvider {
        String tagOf(HttpUrl url, Object userTag);
    }

    public interface Sink {
        void log(String line);
    }

    /**
     * Volatile so a level changed on another thread is seen by the next intercepted call.
     */
    public volatile Level level = Level.NONE;
    public boolean tagEnabled;
    public boolean showUrl;
    public Sink sink;

    public void setSink(Sink sink) {
        this.sink = sink;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setShowTag(boolean showTag) {
        this.tagEnabled = showTag;
    }

    public void setShowUrl(boolean showUrl) {
        this.showUrl = showUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // At NONE, or with no sink set, the call goes through untouched and nothing is logged.
        if (level == Level.NONE || sink == null) {
            return chain.proceed(request);
        }
        RequestTag tag = request.tag(RequestTag.class);
        // The prefix is empty when tagging is off or the request carries no RequestTag.
        String prefix = tagEnabled && tag != null ? tag.value() : "";
        sink.log(prefix + "--> " + request.method() + (showUrl ? " " + request.url() : ""));
        if (level == Level.BODY && request.body() != null) {
            // The request body is copied into a buffer and decoded as UTF-8 only at BODY, and only
            // when a body exists.
            okio.Buffer buffer = new okio.Buffer();
            request.body().writeTo(buffer);
            sink.log(prefix + buffer.readUtf8());
        }
        Response response = chain.proceed(request);
        sink.log(prefix + "<-- " + response.code() + (showUrl ? " " + response.request().url() : ""));
        if (level == Level.HEADERS || level == Level.BODY) {
            sink.log(prefix + response.headers().toString());
        }
        if (level == Level.BODY) {
            // peekBody copies at most 1024 * 1024 = 1,048,576 bytes and leaves the returned
            // response's own body unread for the caller.
            sink.log(prefix + response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
