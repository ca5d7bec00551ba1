/*
 * Holds the settings for one lazily built OkHttpClient: base URL, default headers and params,
 * converter, logging, timeouts, and TLS with certificate pinning plus an optional client keystore
 * read from app assets. Setters and configureLogging change a single shared OkHttpClient.Builder.
 * getClient then installs the TLS socket factory and builds the client once, after which builder
 * changes no longer reach it. The trust manager made by createSocketFactory calls back into
 * getClient for its certificate pinner and reads verifyPins and pinHost at each handshake, so
 * those two fields keep taking effect after the build.
 */
package net.garrobex;

import android.content.Context;
import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ClientConfig {
    public Context context;
    public OkHttpClient.Builder builder;
    public String baseUrl;
    public volatile Converter converter;

    /**
     * Host name given to the certificate pinner on every server check; it is matched against the
     * pinner's patterns in place of the host actually contacted.
     */
    public String pinHost = "*.service.example";
    public LoggingInterceptor loggingInterceptor;
    public RequestLog logging;
    /**
     * Set once getClient builds the client, after which getBuilder logs a warning because builder
     * changes no longer reach it.
     */
    public boolean requested = false;
    public RequestLog.TagProvider tagProvider;

    public Map<String, String> headers;
    public Map<String, String> params;

    public String keystoreType;
    public String keystorePassword;
    public String assetPath;
    public KeyManagerFactory keyManagerFactory;

    public boolean verifyPins = true;
    public X509TrustManager trustManager;
    public HttpLogger logger;

    /**
     * Shared by all instances and starting at -1, so takeRequestId hands out 0, 1, 2 and so on.
     */
    public static int requestSeq = -1;

    public final synchronized int takeRequestId() {
        return ++requestSeq;
    }

    public static boolean isVerifyPins(ClientConfig cfg) {
        return cfg.verifyPins;
    }

    public static String getPinHost(ClientConfig cfg) {
        return cfg.pinHost;
    }

    {
        tagProvider = new RequestLog.TagProvider() {
            // tags a request with its last path segment, or with a running number
            @Override
            public String tagOf(HttpUrl request, Object o) {
                if (o != null) {
                    return o.toString();
                } else {
                    List<String> segments = request.pathSegments();
                    if (segments != null && segments.size() > 0) {
                        return "[" + segments.get(segments.size() - 1) + "] ";
                    }
                    return "[req" + takeRequestId() + "] ";
                }
            }
        };

        // Created in the initializer so getHeaders and getParams return usable maps unless a
        // caller replaces these public fields.
        headers = new HashMap<>();
        params = new HashMap<>();
    }

    public ClientConfig() {
    }

    public volatile OkHttpClient client;

    /**
     * Double-checked lazy init: volatile makes the JsonConverter built by one thread fully visible
     * to others, and a converter set earlier is kept.
     */
    public Converter getConverter() {
        if (converter == null) {
            synchronized (this) {
                if (converter == null) {
                    converter = new JsonConverter();
                }
            }
        }
        return converter;
    }

    /**
     * Builds a TLS context whose trust manager runs the system check first and then the pin check;
     * throws IllegalStateException, with the cause, if any step fails.
     */
    public final SSLSocketFactory createSocketFactory() {
        try {
            SSLContext ssl = okhttp3.internal.platform.Platform.get().getSSLContext();

            // A null KeyStore loads the platform's default CAs; the first manager returned is the
            // system check that the wrapper below runs first.
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore) null);
            final X509TrustManager systemTrust = (X509TrustManager) trustFactory.getTrustManagers()[0];

            // Also stored in trustManager, which getClient passes to sslSocketFactory together
            // with the factory.
            X509TrustManager tm = trustManager = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    // the chain has to be trusted by the system before any pin is looked at
                    if (x509Certificates != null && x509Certificates.length > 0) {
                        systemTrust.checkServerTrusted(x509Certificates, s);
                    }

                    if (!isVerifyPins(ClientConfig.this)) {
                        return;
                    }

                    if (x509Certificates == null || x509Certificates.length == 0) {
                        throw new CertificateException("x509Certificates is empty");
                    }
                    try {
                        // pins are checked against the configured host pattern
                        getClient().certificatePinner().check(getPinHost(ClientConfig.this), x509Certificates);
                    } catch (SSLPeerUnverifiedException e) {
                        // Rethrown as CertificateException with the cause kept, since that is the
                        // only checked type checkServerTrusted may throw.
                        throw new CertificateException("certificate pin check failed", e);
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };

            // A keyManagerFactory set beforehand wins. The asset keystore is loaded only when none
            // is set and assetPath is, and that load needs context to be non-null.
            KeyManagerFactory factory = this.keyManagerFactory;
            if (factory == null && assetPath != null) {
                try (InputStream is = context.getAssets().open(assetPath)) {
                    // Keystore type defaults to PKCS12; keystorePassword must be set whenever
                    // assetPath is, or toCharArray throws and the method throws.
                    KeyStore clientKS = KeyStore.getInstance(keystoreType == null ? "PKCS12" : keystoreType);
                    clientKS.load(is, keystorePassword.toCharArray());
                    factory = KeyManagerFactory.getInstance("X509");
                    factory.init(clientKS, keystorePassword.toCharArray());
                }
            }

            // With no key managers, no client certificate is offered; a null SecureRandom lets the
            // provider pick its default.
            ssl.init(factory == null ? null : factory.getKeyManagers(),
                    new X509TrustManager[]{tm}, null);

            return ssl.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("TLS setup failed", e);
        }
    }

    public ClientConfig setBaseUrl(String baseUrl) {
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        this.baseUrl = baseUrl;
        return this;
    }

    public OkHttpClient getClient() {
        if (client == null) {
            synchronized (ClientConfig.class) {
                if (client == null) {
                    // Arguments are evaluated left to right, so createSocketFactory assigns
                    // trustManager before it is read as the second argument.
                    getBuilder().sslSocketFactory(createSocketFactory(), trustManager);
                    client = getBuilder().build();
                    requested = true;
                }
            }
        }
        return client;
    }

    public OkHttpClient.Builder getBuilder() {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        if (requested) {
            Log.w("WeConfig", "config after request");
        }
        return builder;
    }

    /**
     * Installs the ContextCookieJar as the builder's cookie jar, so it only takes effect if called
     * before getClient.
     */
    public ClientConfig initLogger(Context context) {
        logger = new ContextCookieJar(context);
        getBuilder().cookieJar(logger);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String resolveUrl(String url) {
        Objects.requireNonNull(url, "url 不能为空");
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            if (url.startsWith("/")) {
                url = url.substring(1);
            }
            url = baseUrl + url;
        }
        return url;
    }

    public RequestLog.TagProvider getTagProvider() {
        return tagProvider;
    }

    public ClientConfig configureLogging(RequestLog.Level level, boolean showUrl, boolean showTag, RequestLog.TagProvider tagProvider, RequestLog.Sink sink) {
        // One RequestLog is created and reused; a null level, sink or tag provider keeps the
        // current value.
        if (logging == null) {
            logging = new RequestLog();
        }
        if (sink != null) {
            logging.setSink(sink);
        }
        if (level != null) {
            logging.setLevel(level);
        }
        logging.setShowTag(showTag);
        if (tagProvider != null) {
            this.tagProvider = tagProvider;
        }
        logging.setShowUrl(showUrl);
        // The contains check keeps repeat calls from adding both interceptors twice. The
        // network-level LoggingInterceptor shares this RequestLog and sees headers such as Cookie
        // that OkHttp adds after application interceptors run.
        if (!getBuilder().interceptors().contains(logging)) {
            getBuilder().addInterceptor(logging);
            if (loggingInterceptor == null) {
                loggingInterceptor = new LoggingInterceptor(logging);
            }
            getBuilder().addNetworkInterceptor(loggingInterceptor);
        }
        return this;
    }

    /**
     * All three values are in seconds, in the order connect, read, write.
     */
    public ClientConfig setTimeouts(long connect, long read, long write) {
        OkHttpClient.Builder b = getBuilder();
        b.connectTimeout(connect, TimeUnit.SECONDS);
        b.readTimeout(read, TimeUnit.SECONDS);
        b.writeTimeout(write, TimeUnit.SECONDS);
        return this;
    }
}
