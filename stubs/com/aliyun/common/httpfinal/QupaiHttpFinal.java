// Stand-in for the Aliyun short-video base module's QupaiHttpFinal (vendor demo module, not on Maven Central): the shared OkHttp client of the video modules.
package com.aliyun.common.httpfinal;

import okhttp3.OkHttpClient;

public class QupaiHttpFinal {
    private static final QupaiHttpFinal instance = new QupaiHttpFinal();
    private OkHttpClient client;

    public static QupaiHttpFinal getInstance() {
        return instance;
    }

    public void initOkHttpFinal() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }
}
