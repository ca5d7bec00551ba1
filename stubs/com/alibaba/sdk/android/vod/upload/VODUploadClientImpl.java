// Stand-in for Aliyun VOD upload's VODUploadClientImpl (VOD store client, not on Maven Central): PUTs each file to the store that the upload address names (base64 JSON Endpoint, Bucket, FileName), with the upload auth's token.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class VODUploadClientImpl implements VODUploadClient {
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient();
    private VODUploadCallback callback;
    private long partSize = 1024 * 1024;
    private UploadFileInfo current;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    @Override
    public synchronized void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public synchronized void clearFiles() {
        files.clear();
    }

    /** Uploads the queued files one after another on a background thread. */
    @Override
    public void start() {
        final List<UploadFileInfo> queue;
        synchronized (this) {
            queue = new ArrayList<>(files);
        }
        new Thread(() -> {
            for (UploadFileInfo info : queue) {
                current = info;
                callback.onUploadStarted(info);
                upload(info);
            }
        }, "vod-upload").start();
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        info.uploadAuth = uploadAuth;
        info.uploadAddress = uploadAddress;
    }

    @Override
    public void resumeWithAuth(String uploadAuth) {
        final UploadFileInfo info = current;
        if (info == null) {
            return;
        }
        info.uploadAuth = uploadAuth;
        callback.onUploadRetryResume();
        new Thread(() -> upload(info), "vod-upload").start();
    }

    private static JSONObject decode(String base64) throws Exception {
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8"));
    }

    private void upload(final UploadFileInfo info) {
        final File file = new File(info.getFilePath());
        JSONObject auth;
        JSONObject address;
        try {
            auth = decode(info.uploadAuth);
            address = decode(info.uploadAddress);
        } catch (Exception e) {
            callback.onUploadFailed(info, "InvalidArgument", "upload auth or address is invalid");
            return;
        }
        if (!file.isFile()) {
            callback.onUploadFailed(info, "FileNotExist", "file not exist: " + file.getPath());
            return;
        }
        info.endpoint = address.optString("Endpoint");
        info.bucket = address.optString("Bucket");
        info.object = address.optString("FileName");
        final long total = file.length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // partSize only sizes the read buffer here, capped at 1 MiB, and the whole file
                // goes up in one PUT, whereas the Aliyun client uploads in parts of partSize.
                byte[] buf = new byte[(int) Math.min(partSize, 1 << 20)];
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        sink.write(buf, 0, n);
                        sent += n;
                        callback.onUploadProgress(info, sent, total);
                    }
                }
            }
        };
        String url = info.endpoint.replaceAll("/+$", "") + "/" + info.bucket + "/" + info.object;
        Request request = new Request.Builder().url(url).put(body)
                .header("Authorization", "OSS " + auth.optString("AccessKeyId"))
                .header("x-oss-security-token", auth.optString("SecurityToken"))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                callback.onUploadSucceed(info);
            } else {
                callback.onUploadFailed(info, String.valueOf(response.code()), response.message());
            }
        } catch (IOException | IllegalArgumentException e) {
            callback.onUploadFailed(info, "ConnectionException", e.getMessage());
        }
    }
}
