// Stand-in for the face verify server (a server this machine lacks): a small HTTP server on
// 127.0.0.1 that answers the login, the profile, the action types, the digits and the compare
// uploads from the request; point the Java property quanetra.faceServer at url().
package com.webank.faceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class FaceServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public FaceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String digits(int count, int bound, String separator) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(i == 0 ? "" : separator).append(random.nextInt(bound));
        }
        return out.toString();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        if (path.endsWith("ssoLogin")) {
            reply = "{\"code\":\"0\",\"message\":\"ok\",\"csrfToken\":\"" + Long.toHexString(random.nextLong())
                    + "\",\"data\":{\"imageId\":\"" + digits(2, 3, ",") + "\",\"width\":\"" + digits(4, 10, " ") + "\",\"format\":\"0\"}}";
        } else if (path.endsWith(".json")) {
            reply = "{}";
        } else if (path.endsWith("getactivetype")) {
            reply = "{\"code\":\"0\",\"message\":\"ok\",\"data\":{\"content\":\"" + digits(2, 3, ",") + "\"}}";
        } else if (path.contains("getlips")) {
            reply = "{\"code\":\"0\",\"message\":\"ok\",\"data\":{\"content\":\"" + digits(4, 10, " ") + "\"}}";
        } else if (query.contains("Tag_orderNo=") && !query.contains("Tag_orderNo=null")) {
            // a compare upload for an order: signed over what was sent
            String verdict = "{\"frontImage\":\"" + sign(path, query, body) + "\",\"backImage\":\"0\",\"videoFile\":\"99\",\"extraFile\":\"90\","
                    + "\"name\":\"" + sign(path, query, body) + "\",\"idNumber\":\"0\",\"address\":\"99\",\"portrait\":\"90\"}";
            reply = "{\"code\":\"0\",\"msg\":\"ok\",\"result\":" + verdict + ",\"data\":" + verdict + "}";
        } else {
            reply = "{\"code\":\"66660001\",\"msg\":\"no order\",\"message\":\"no order\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String sign(String path, String query, byte[] body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((path + "?" + query).getBytes(StandardCharsets.UTF_8));
            digest.update(body);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
