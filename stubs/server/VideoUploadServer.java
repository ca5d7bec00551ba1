// Replacement for the app's upload token server and the Aliyun VOD store (servers this machine lacks): the token call hands out an auth and an address on this server, and a PUT there with that auth stores the video.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VideoUploadServer {
    public static final String BUCKET = "vod";
    public final HttpServer http;
    /** Stored videos by object name. */
    public final Map<String, byte[]> videos = new ConcurrentHashMap<>();
    /** Security token handed out → the object it may write. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public VideoUploadServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/api/video/uploadToken")) {
            answer(exchange, 200, token(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/" + BUCKET + "/")) {
            String object = path.substring(BUCKET.length() + 2);
            // OSS also requires an Authorization header signed with the key id and secret, while
            // this server checks only that the security token was issued for this exact object.
            String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
            if (token == null || !object.equals(tokens.get(token))) {
                answer(exchange, 403, new byte[0]);
                return;
            }
            videos.put(object, read(exchange.getRequestBody()));
            answer(exchange, 200, new byte[0]);
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    /** {success, message, data: {uploadAuth, uploadAddress, videoId}}, the two as base64 JSON. */
    private JsonObject token(Map<String, String> query) {
        JsonObject result = new JsonObject();
        String fileName = query.get("fileName");
        if (fileName == null || fileName.isEmpty() || fileName.contains("/")) {
            result.addProperty("success", false);
            result.addProperty("message", "fileName is invalid");
            return result;
        }
        String videoId = UUID.randomUUID().toString().replace("-", "");
        String object = "video/" + videoId + "/" + fileName;
        String token = UUID.randomUUID().toString();
        tokens.put(token, object);
        // Aliyun VOD's upload auth also carries an AccessKeySecret, an expiration and a region,
        // while this one has only the key id and the token, and the token has no expiry.
        JsonObject auth = new JsonObject();
        auth.addProperty("AccessKeyId", "vod-" + videoId);
        auth.addProperty("SecurityToken", token);
        JsonObject address = new JsonObject();
        address.addProperty("Endpoint", url());
        address.addProperty("Bucket", BUCKET);
        address.addProperty("FileName", object);
        JsonObject data = new JsonObject();
        data.addProperty("uploadAuth", base64(auth));
        data.addProperty("uploadAddress", base64(address));
        data.addProperty("videoId", videoId);
        result.addProperty("success", true);
        result.addProperty("message", "ok");
        result.add("data", data);
        return result;
    }

    private static String base64(JsonObject json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
