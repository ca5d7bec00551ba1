/*
 * Added as a network interceptor, it writes outgoing Cookie headers to the RequestLog sink and
 * then passes the request on unchanged. Level, tag setting and sink are read from the shared
 * RequestLog on each call, so later changes apply at once.
 */
package net.garrobex;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {
    public RequestLog config;

    public LoggingInterceptor(RequestLog config) {
        this.config = config;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RequestLog.Level level = this.config.level;
        if (level == RequestLog.Level.HEADERS || level == RequestLog.Level.BODY) {
            Request request = chain.request();
            Headers headers = request.headers();

            for (int i = 0; i < headers.size(); ++i) {
                String name = headers.name(i);
                // Only Cookie lines are written, each prefixed with the request's RequestTag value
                // when tags are enabled and a tag is attached.
                if ("Cookie".equals(name)) {
                    RequestTag tag = request.tag(RequestTag.class);
                    String fullName = (this.config.tagEnabled && tag != null ? tag.value() : "") + name;
                    this.config.sink.log(fullName + ":" + headers.value(i));
                }
            }
        }

        return chain.proceed(chain.request());
    }
}
