package net.garrobex;

import c.s.b.a.a0;
import c.s.b.a.c0;
import c.s.b.a.t;

import java.io.IOException;

public class LoggingInterceptor implements t {
    public RequestLog config;

    public LoggingInterceptor(RequestLog config) {
        this.config = config;
    }

    /**
     * At HEADERS or BODY level, logs only Cookie headers, prefixed with the request's tag when
     * tagging is on, then passes the request on unchanged.
     */
    @Override
    public c0 a(t.a_2 chain) throws IOException {
        RequestLog.Level level = this.config.level;
        if (level == RequestLog.Level.HEADERS || level == RequestLog.Level.BODY) {
            a0 request = chain.request();
            c.s.b.a.r headers = request.d();

            for (int i = 0; i < headers.h(); ++i) {
                String name = headers.e(i);
                if ("Cookie".equals(name)) {
                    RequestTag cookie = request.h(RequestTag.class);
                    String fullName = (this.config.tagEnabled && cookie != null ? cookie.value() : "") + name;
                    this.config.sink.log(fullName + ":" + headers.i(i));
                }
            }
        }

        // Passes on the request as read from the chain, whatever the level.
        return chain.a(chain.request());
    }
}
