/*
 * A request object is configured with setParams and setBody, then sent with enqueue. enqueue
 * builds an OkHttp Request from the factory's ClientConfig on the calling thread and sends it on
 * the factory's client. Every callback is posted to the main thread through
 * RequestFactory.postToMain. The body is parsed with the config's converter into the requested
 * class. Any failure goes through fail, so both success and error end with onFinish.
 */
package net.garrobex;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request on the factory's client. Params go into the query of a GET, or into a form body
 * unless a JSON body is set; the reply is parsed into the class given to enqueue.
 */
public class HttpRequest<T> implements Call2<T> {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public final RequestFactory factory;
    public final String method;
    public final String url;
    public Object params;
    /**
     * Setting a body changes how params are sent: they move into the query string, and the body is
     * sent as JSON.
     */
    public Object body;

    public HttpRequest(RequestFactory factory, String method, String url) {
        this.factory = factory;
        this.method = method;
        this.url = url;
    }

    public HttpRequest<T> setParams(Object params) {
        this.params = params;
        return this;
    }

    public HttpRequest<T> setBody(Object body) {
        this.body = body;
        return this;
    }

    /**
     * Callbacks run on the main thread: onStart, then onSuccess or onError, then onFinish.
     */
    public <R> void enqueue(final Class<R> type, final Call2.LegacyCallback<R> callback) {
        final ClientConfig config = factory.getConfig();
        final Call2 request = this;
        // build runs before any callback, so an error such as an invalid URL is thrown to the
        // caller and onStart never fires.
        Request httpRequest = build(config);
        RequestFactory.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(request);
            }
        });
        factory.getHttpClient().newCall(httpRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no response, so the status code is 0.
                fail(callback, ErrorType.NETWORK.code, 0, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response body on every path, including the early
                // returns.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply is reported as an HTTP error carrying the status code
                        // and reason phrase; its body is not parsed.
                        fail(callback, ErrorType.HTTP.code, response.code(), response.message(), null);
                        return;
                    }
                    final R data;
                    try {
                        // Parsing runs on OkHttp's worker thread, and only the result is posted to
                        // the main thread.
                        data = config.getConverter().fromJson(responseBody.string(), type);
                    } catch (JsonSyntaxException e) {
                        // A reply that does not parse counts as a local error, but it still
                        // carries the real status code.
                        fail(callback, ErrorType.LOCAL.code, response.code(), e.getMessage(), null);
                        return;
                    }
                    RequestFactory.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(request, data);
                            callback.onFinish();
                        }
                    });
                }
            }
        });
    }

    public final void fail(final Call2.LegacyCallback<?> callback, final int errorType, final int statusCode,
                           final String message, final IOException e) {
        final Call2 request = this;
        RequestFactory.postToMain(new Runnable() {
            @Override
            public void run() {
                // onError and onFinish run in one posted task, so onFinish always follows the
                // error on the main thread.
                callback.onError(request, errorType, statusCode, message, e);
                callback.onFinish();
            }
        });
    }

    public final Request build(ClientConfig config) {
        // Fields start from the config's shared params. Bean params with the same key override
        // them but keep the key's original position in the LinkedHashMap.
        Map<String, String> fields = new LinkedHashMap<>(config.getParams());
        if (params != null) {
            // The bean is turned into a map through a JSON round trip through the converter. Each
            // value is then flattened with String.valueOf, so a nested object becomes its map
            // text.
            Map<?, ?> bean = config.getConverter().fromJson(config.getConverter().toJson(params), Map.class);
            for (Map.Entry<?, ?> e : bean.entrySet()) {
                fields.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        HttpUrl.Builder urlBuilder = HttpUrl.get(config.resolveUrl(url)).newBuilder();
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> e : config.getHeaders().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        // For a GET, or when a JSON body is set, fields go into the query string. OkHttp rejects a
        // GET that has a body, so a GET must keep body null.
        if ("GET".equals(method) || body != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.method(method, body == null ? null : RequestBody.create(JSON, config.getConverter().toJson(body)));
        } else {
            // Any other method with no body sends the fields as a form body, even when there are
            // none.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.method(method, form.build());
        }
        HttpUrl httpUrl = urlBuilder.build();
        return builder.url(httpUrl)
                .tag(RequestTag.class, new RequestTag(config.getTagProvider().tagOf(httpUrl, null)))
                .build();
    }
}
