/*
 * Uploads one local video to a video-on-demand service behind a progress dialog, and can then pass
 * the resulting ids to a web page. startUpload must run first: it creates the upload client with
 * this class's callback, shows the dialog, queues the file and requests upload credentials from
 * AppConfig.tokenUrl. Only a successful credential response stores uploadAuth, uploadAddress and
 * videoId and starts the client; the callbacks read those fields later, when a file starts and
 * when the token expires. Callback work that touches the dialog runs on the activity's UI thread.
 * On success, when notifyMode is 1 and the static jsBridge is set, a configVideoInfo script call
 * is handed to that bridge.
 */
package app.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import app.config.AppConfig;
import app.net.ApiResult;
import app.net.ApiUploadInfo;
import app.util.JsonParser;
import app.util.MessageUtil;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import okhttp3.Call;

public class VideoUploader {

    /**
     * Implemented by a host that can run a script string; notifyMode is passed through so the host
     * can choose how to deliver the script.
     */
    public interface ScriptRunner {

        void runScript(String script, int notifyMode);

    }

    public ProgressDialog progressDialog;
    public VODUploadClient uploadClient;
    public Activity activity;
    public String uploadAuth = "";
    public String uploadAddress = "";
    public String videoId = "";

    /**
     * Static, so one bridge is shared by every uploader instance; it must be set before an upload
     * succeeds for that upload's script to be sent.
     */
    public static VideoUploader.ScriptRunner jsBridge;

    /**
     * Only the value 1 triggers the script call after a successful upload.
     */
    public Integer notifyMode;
    public void setNotifyMode(Integer notifyMode) {
        this.notifyMode = notifyMode;
    }

    public VODUploadCallback uploadCallback = new VODUploadCallback() {
            // 如果token过期
            @Override
            public void onUploadTokenExpired() {
                super.onUploadTokenExpired();
                // Resumes with the same uploadAuth already stored from the credential response; no
                // new credential is fetched here.
                uploadClient.resumeWithAuth(uploadAuth);
            }

            // 上传中断后每次重试的回调
            @Override
            public void onUploadRetry(String code, String message) {
                super.onUploadRetry(code, message);
                System.out.println("onUploadRetry:" + code + "-" + message);

            }

            @Override
            public void onUploadRetryResume() {
                super.onUploadRetryResume();
            }

            // 上传进度回调，显示上传总进度
            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                System.out.println("onUploadProgress:" + info.getFilePath() + "-" + uploadedSize + "/" + totalSize);
                VideoUploader.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Percentage from bytes: for example, 3145728 of 10485760 gives 30.0,
                        // shown as 30. The maximum is set to 100 again on every update.
                        float value = uploadedSize * 1.0f / (totalSize * 1.0f) * 100;
                        progressDialog.setMax(100);
                        progressDialog.setProgress((int) value);
                    }
                });
            }

            // 上传过程中发生错误会回调此函数，错误信息包含错误码和错误消息
            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                System.out.println("onUploadFailed:" + info.getFilePath() + "-" + code + "-" + message);
                VideoUploader.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is not cancelable, so every end path must dismiss it: this
                        // failure, the success below, and the credential-request errors.
                        progressDialog.dismiss();
                        MessageUtil.show(VideoUploader.this.activity, "视频上传失败：" + message);
                    }
                });
            }

            // 上传成功回调
            @Override
            public void onUploadSucceed(final UploadFileInfo info) {
                System.out.println("onUploadSucceed:" + info.getFilePath());
                System.out.println("onUploadSucceed:" + info.getBucket());
                System.out.println("onUploadSucceed:" + info.getEndpoint());
                System.out.println("onUploadSucceed:" + info.getObject());
                VideoUploader.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (jsBridge != null && notifyMode == 1) {
                            // Both values are escaped and wrapped in single quotes, so quotes and
                            // backslashes inside them cannot close the script's string arguments.
                            String script = "javascript:configVideoInfo('" + escapeJs(videoId) + "','" + escapeJs(info.getObject()) + "')";
                            jsBridge.runScript(script, notifyMode);
                        }

                        progressDialog.dismiss();
                        MessageUtil.show(VideoUploader.this.activity, "视频上传成功");
                    }
                });
            }

            // 当文件开始上传时，会回调此函数
            @Override
            public void onUploadStarted(UploadFileInfo info) {
                super.onUploadStarted(info);
                // Hands the credentials from the token response to the client for this file, which
                // is why uploadClient.start is only called after those fields are stored.
                uploadClient.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);
                System.out.println("onUploadStarted");
            }
        };

    // 转义单引号字符串字面量中的特殊字符，防止脚本注入
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would itself be doubled, leaving the quote unescaped; for
        // example, it's becomes it\'s. A null input stays null, which string concatenation writes
        // out as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void startUpload(final Activity activity, String videoFilePath) {

        this.activity = activity;
        uploadClient = new VODUploadClientImpl(activity.getApplicationContext());
        // Part size of 1048576 bytes, one MiB, used to split the file.
        uploadClient.setPartSize(1048576);
        uploadClient.init(uploadCallback);

        progressDialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("视频上传中，请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        File fileUpload = new File(videoFilePath);
        final VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(fileUpload.getName());
        vodInfo.setDesc("");
        // Clearing first keeps only this file in the client's queue when an instance is reused.
        uploadClient.clearFiles();
        uploadClient.addFile(videoFilePath, vodInfo);

        String url = AppConfig.tokenUrl;
        // Asynchronous GET sending the title and file name; the upload itself does not start until
        // this request returns usable data.
        OkHttpUtils.get()
                .url(url)
                .addParams("title", vodInfo.getTitle())
                .addParams("fileName", fileUpload.getName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("onError:" + e.getMessage());
                        progressDialog.dismiss();
                        MessageUtil.show(activity, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("onResponse:" + response);
                        Type type = new TypeToken<ApiResult<ApiUploadInfo>>() {}.getType();
                        ApiResult<ApiUploadInfo> apiResult = JsonParser.fromJson(response, type);
                        // There are four outcomes: an unparseable response, success with data
                        // (which starts the upload), success without data, and failure, where the
                        // server's message is shown. Every outcome except the one that starts the
                        // upload dismisses the dialog.
                        if (apiResult == null) {
                            progressDialog.dismiss();
                            MessageUtil.show(activity, "系统错误");
                            return;
                        }
                        if (apiResult.isSuccess()) {
                            if (apiResult.getData() != null) {
                                ApiUploadInfo uploadInfo = apiResult.getData();
                                uploadAuth = uploadInfo.getUploadAuth();
                                uploadAddress = uploadInfo.getUploadAddress();
                                videoId = uploadInfo.getVideoId();
                                uploadClient.start();
                            }
                            else {
                                progressDialog.dismiss();
                                MessageUtil.show(activity, "系统错误");
                            }
                        }
                        else {
                            progressDialog.dismiss();
                            MessageUtil.show(activity, apiResult.getMessage());
                        }
                    }
                });

    }

}
