/*
 * Gives pages in a WebView access to native Android features through @JavascriptInterface methods,
 * and sends results back by loading javascript: URLs or by evaluateJavascript. Bridge calls arrive
 * on a thread other than the main thread, so many methods post their work to a main-thread
 * Handler. There they request runtime permissions through RxPermissions when a requester exists,
 * and report denials to the page as configAuthSate(pageType, 0). State kept between calls includes
 * the audio recorder and its file, the quick-login prefetch flag, download progress, the map
 * destination and the sampled navigation path. Third-party login results all reach the page
 * through sendAuthResult with a numeric type. Flows gated on the privacy clause stop early
 * whenever showPrivacyDialog returns true.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.error.FaceError;
import app.error.FaceResult;
import app.listener.FrameListener;
import app.listener.ProgressListener;
import app.liveness.detect.FaceVerifyManager;
import app.permission.VerifyModes;
import app.pay.AlipayHelper;
import c.g.g.LiveLauncher;
import app.login.ui.QuickLoginUiFactory;
import app.share.ShareHelper;
import app.share.ShareInfo;
import app.upload.VideoUploader;
import app.util.DeviceIdHelper;
import app.util.FileHelper;
import app.util.JsonParser;
import app.util.LocationHelper;
import app.util.MapApiUtils;
import app.util.MessageUtil;
import app.util.OptionSheet;
import app.util.PermissionUtils;
import app.util.PreferenceHelper;
import app.util.SimpleHttp;
import app.dialog.AgreementDialog;
import app.pay.WxPayHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.liteav.login.model.CallMember;
import com.tencent.liteav.login.model.ProfileManager;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.amap.api.maps.model.LatLng;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviTheme;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.quanetra.MyWebApplication;
import com.quanetra.camera.ScanCaptureActivity;
import com.quanetra.douyinapi.DouYinEntryActivity;
import com.quanetra.douyinapi.bean.TokenBean;
import com.quanetra.douyinapi.bean.TokenResponseBean;
import com.quanetra.main.MainActivity;
import com.quanetra.main.R;
import com.quanetra.map.MapNavigationActivity;
import com.quanetra.model.FaceBean;
import com.quanetra.model.MapModel;
import com.quanetra.model.MapPointBean;
import com.quanetra.model.NavigationModel;
import com.quanetra.rtccall.CallService;
import com.dueeeke.player.VideoActivity;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.tencent.liteav.trtccalling.ui.audiocall.TRTCAudioCallActivity;
import com.tencent.liteav.trtccalling.ui.videocall.TRTCVideoCallActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the bridge methods, it is the OptionSheet listener for the map-app chooser and the
 * INaviInfoCallback that receives turn-by-turn navigation events, so one instance serves the page,
 * the chooser and the navigation page.
 */
public class WebJsBridge implements OptionSheet.OnOptionChosenListener, INaviInfoCallback {

    /**
     * Cleared at the start of each startRecord call and set true only once the recording
     * permissions are granted, or when no permission requester exists.
     */
    public boolean recording;
    /**
     * Last download progress pushed to the page, in the range 0 to 1. downloadFiles resets it to
     * zero and notifyVideoDownProgress measures the next step against it. One field is shared by
     * every download in flight.
     */
    public float downloadProgress = 0.0F;
    /**
     * Created lazily by startRecording and set back to null by stopRecording, so null means there
     * is nothing to stop and stopRecord returns at once.
     */
    public MediaRecorder recorder;
    public Activity activity;
    /**
     * Absolute path of the latest recording. startRecording deletes the file it points to before
     * making a new one, and encodeRecordingToBase64 reads it after a stop.
     */
    public String recordFilePath;
    public WebView webView;
    /**
     * Destination set by the page in getLatitudeLongitude and handed to an external map app;
     * location fixes from the helper never change these two fields.
     */
    public double latitude;
    public double longitude;
    public RxPermissions permissionRequester;
    public AgreementDialog privacyDialog;
    /**
     * Display labels of the supported map apps found installed; the list is cleared and rebuilt on
     * every getLatitudeLongitude call.
     */
    public List<String> installedMapApps = new ArrayList<String>();
    /**
     * Array copy of installedMapApps handed to the chooser sheet. onOptionChosen indexes into it,
     * so it must match the sheet that was last shown.
     */
    public String[] mapAppChoices;
    public ShareHelper shareHelper;
    public Context context;
    public VideoUploader videoUploader;


    /**
     * Written by the host through setKeyboardState and read back by the page through
     * getKeyBoardState; starts at 0.
     */
    public int keyboardState = 0;

    /**
     * Keeps the context, activity and WebView for all later calls and builds the share and
     * location helpers. The location helper made here is the one reused for continuous location
     * and stopped by stopContinuousLocation.
     */
    public WebJsBridge(Context context, Activity activity, WebView webview) {
        this.context = context;
        this.activity = activity;
        this.webView = webview;
        shareHelper = new ShareHelper(activity, activity);
        locationHelper = new LocationHelper(activity);
        // RxPermissions needs a FragmentActivity. For any other activity permissionRequester stays
        // null, and each bridge method takes its fallback branch: some act without asking, others
        // do nothing.
        if (activity instanceof FragmentActivity) {
            permissionRequester = new RxPermissions((FragmentActivity) activity);
        }

        // The phone-number prefetch starts here only if the privacy clause was accepted earlier;
        // otherwise ntesQuickPass starts it on demand.
        if (MyWebApplication.getInstance().allowClause) {
            checkPhonePermission();
        }
    }

    @JavascriptInterface
    public void useAllowClauseFinish() {
    }

    //已有电话权限时预取手机号
    public final void checkPhonePermission() {
        // Below M nothing is prefetched here. The permission is only checked, never requested, so
        // constructing the bridge shows no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE
            };

            boolean isGranted = PermissionUtils.hasPermissions(activity, permissions);
            if (isGranted) {
                prefetchMobileNumber(false);
            }
        }
    }

    /**
     * True once a number prefetch has succeeded. Each of the login screen's exits in
     * startQuickLogin clears it, so the next ntesQuickPass prefetches again.
     */
    public boolean prefetched = false;


    /**
     * Skips the request while a prefetch result is still held. The flag turns true only on
     * success, so after an error, which is just logged, the next call tries again. With startLogin
     * true the login screen opens as soon as the number arrives; this is how ntesQuickPass chains
     * prefetch and login.
     */
    public final void prefetchMobileNumber(final boolean startLogin) {
        if (!prefetched)
            MyWebApplication.getInstance().quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    if (startLogin) {
                        startQuickLogin();
                    }
                    prefetched = true;
                }


                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    Log.e("error", msg);
                }
            });
    }

    /**
     * Opens the one-tap login screen with a custom UI and waits for a token. The custom click
     * handler closes the screen and clears prefetched. On success both tokens go to the server
     * through requestNtesPhone, whose answer reaches the page as ntesQuickPassResult. On a token
     * error the screen just closes and the page gets no callback from here.
     */
    public final void startQuickLogin() {
        final QuickLogin quickLogin = MyWebApplication.getInstance().quickLogin;
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickLogin.quitActivity();
                prefetched = false;
            }
        };
        // The UI config is set before onePass so the screen opens with the custom layout and its
        // close handler in place.
        quickLogin.setUnifyUiConfig(QuickLoginUiFactory.buildLoginUi(activity, mClickListener));


        // 登录按钮被点击以后执行   获取token
        quickLogin.onePass(new QuickLoginTokenListener() {

            @Override
            public void onGetTokenError(String ydToken, String msg) {
                Log.e("error", ydToken);
                quickLogin.quitActivity();
                prefetched = false;
            }

            @Override
            public void onGetTokenSuccess(String ydToken, String accessToken) {
                //请求服务端获取手机号
                requestNtesPhone(ydToken, accessToken);

                quickLogin.quitActivity();

                prefetched = false;
            }
        });
    }

    //开始录音
    public void startRecording() {
        // Each call replaces the previous recording: the earlier file is deleted first, so this
        // flow keeps one recording on disk at a time.
        if (recordFilePath != null && recordFilePath.length() > 0) {
            File file = new File(recordFilePath);
            if (file.exists()) {
                //删除上次的录音
                file.delete();
            }
        }
        // The name follows the pattern yyyyMMdd_HHmmss.aac. Two starts within the same second
        // produce the same path, and the delete above clears it before it is reused.
        String file_name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".aac";

        // Recordings go to a Record folder at the root of external storage, which is why
        // startRecord also asks for the storage permissions.
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Record");

        if (!dir.exists())
            dir.mkdirs();

        recordFilePath = dir.getPath() + "/" + file_name;

        // A recorder left over from a failed start is reused. stopRecording nulls the field, so a
        // fresh recorder is built after every stop.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // MediaRecorder requires this order: source, output format, encoder, output file, prepare,
        // start. The container is MPEG-4 with AAC audio although the file name ends in .aac.
        // Exceptions are only logged, so the page hears nothing about a failed start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFilePath);
            recorder.prepare();// 准备录制
            recorder.start();// 开始录制
        } catch (IllegalStateException e) {
            Log.i("failed!", e.getMessage());
        } catch (IOException e) {
            Log.i("failed!", e.getMessage());
        }
    }

    //停止录音
    public final synchronized void stopRecording() {
        // Synchronized, so overlapping stops wait for each other; the second one finds recorder
        // null and returns.
        if (recorder == null) {
            return;
        }
        // stop throws a RuntimeException when no valid audio was captured, for example when it
        // follows start almost immediately. The catch resets and releases the recorder anyway, so
        // the field ends up null either way.
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (RuntimeException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    //通知下载结果
    public final void notifyVideoDownResult(final String url, final String path, final String errorMsg) {

        // Each argument passes through jsString, so a null argument reaches the page as the quoted
        // text null, not a JavaScript null. Success is sent with an empty error, and failure with
        // an empty path.
        String jsBridge = "javascript:downVideoResult(" + jsString(url) + "," + jsString(path) + "," + jsString(errorMsg) + ")";

        runJavascript(jsBridge);
    }

    //通知下载进度
    public final void notifyVideoDownProgress(final String url, final float progressValue) {

        Log.e("videoDown:progress", progressValue + "");
        //1%
        if (progressValue - downloadProgress > 0.01) {
            String jsBridge = "javascript:downVideoProgress(" + jsString(url) + "," + progressValue + ")";

            runJavascript(jsBridge);

            downloadProgress = progressValue;
        }
    }

    //把文本转成javascript字符串字面量，%也转义以免被javascript:地址解码
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, against the folder path plus
     * a separator. With the folder /sdcard/Download, the name /a.mp4 passes. The name /../a.mp4
     * resolves to /sdcard/a.mp4 and fails. A bare / resolves to the folder itself and fails,
     * because the trailing separator is required. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void downVideo(final String url) {

        // The permission request runs from a main-thread post, not on the bridge thread. Without a
        // permission requester nothing happens and the page gets no result.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(isGranted -> {
                        if (isGranted) {
                            // Wraps the single URL so downloadFiles serves videos and image
                            // batches alike; isVideo true turns on the progress and result
                            // callbacks to the page.
                            String[] urls = new String[1];
                            urls[0] = url;
                            downloadFiles(urls, true);
                        } else {
                            notifyAuthState(AppConfig.pageTypeStorage, 0);
                        }
                    });
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void downImage(final String[] urls) {

        // Same flow as downVideo for several URLs. With isVideo false the page gets no progress or
        // result calls; each finished file only produces the native toast and a media scan.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(isGranted -> {
                        if (isGranted) {
                            downloadFiles(urls, false);
                        } else {
                            notifyAuthState(AppConfig.pageTypeStorage, 0);
                        }
                    });
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void downBase64Image(final String data) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = () -> {

            // Unlike downVideo and downImage, a missing permission requester still saves the
            // image, without any permission request. The outcome is shown as a toast; the only
            // thing sent to the page is the storage denial state.
            if (permissionRequester != null) {
                permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(isGranted -> {
                    if (isGranted) {
                        boolean result = FileHelper.saveBase64Image(context, data);

                        MessageUtil.show(context, result? "保存成功":"保存失败");
                    } else {
                        notifyAuthState(AppConfig.pageTypeStorage, 0);
                    }
                });
            } else {
                boolean result = FileHelper.saveBase64Image(context, data);

                MessageUtil.show(context, result? "保存成功":"保存失败");
            }
        };
        mainHandler.post(myRunnable);
    }

    //下载文件到Download目录
    public final void downloadFiles(String[] urls, final boolean isVideo) {
        // Resets the throttling baseline for the new batch. It then asks for both read and write
        // storage, on top of the write request the callers already made.
        downloadProgress = 0.0F;

        if (permissionRequester != null) {
            permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(isGranted -> {
                if (isGranted) {

                    // Files land in a Download folder at the root of external storage, created on
                    // first use.
                    File dir = new File(Environment.getExternalStorageDirectory(), "Download");

                    if (!dir.exists())
                        dir.mkdirs();

                    for (final String url : urls) {
                        int lastSlashIndex = url.lastIndexOf("/");
                        String name = url.substring(lastSlashIndex);

                        // A name that would resolve outside the folder is skipped. A video gets an
                        // error result, while an image is dropped without notice.
                        if (!isInsideDir(dir, new File(dir, name))) {
                            if (isVideo) {
                                notifyVideoDownResult(url, "", "文件名无效");
                            }
                            continue;
                        }

                        final String filePath = dir.getPath() + name;

                        GetBuilder getBuilder = OkHttpUtils.get();
                        getBuilder.url(url);
                        // Each request runs asynchronously on its own, so with several URLs the
                        // callbacks may arrive in any order.
                        getBuilder.build().execute(new FileCallBack(dir.getPath(), name) {
                            @Override
                            public void inProgress(final float progress, long total, int id) {
                                if (isVideo) {
                                    // A progress of exactly 1 is reported as the finished result
                                    // carrying the saved path; lower values go through the
                                    // throttled progress call.
                                    if (progress == 1) {
                                        notifyVideoDownResult(url, filePath, "");
                                    } else {
                                        notifyVideoDownProgress(url, progress);
                                    }
                                }
                            }

                            @Override
                            public void onError( Call call,  Exception e,  int id) {

                                if (isVideo) {
                                    notifyVideoDownResult(url, "", e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                // Without a context nothing is shown. Otherwise a toast appears
                                // and the media scanner is asked to index the new file so gallery
                                // apps can list it.
                                if (context == null)
                                    return;

                                MessageUtil.show(context, "下载完成");

                                Uri uri = Uri.fromFile(response);
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            }
                        });
                    }
                } else {


                    // On denial the page gets storage state 0. A video also gets an error result
                    // for its URL, which is the only URL a video download carries.
                    notifyAuthState(AppConfig.pageTypeStorage, 0);

                    if (isVideo) {
                        notifyVideoDownResult(urls[0], "", "无权限");
                    }
                }
            });
        }

    }

    /**
     * WebView methods belong on the main thread, so loadUrl is posted there; with no WebView the
     * script is dropped. Posted scripts run in posting order, which keeps naviPath ahead of
     * naviFinish in onExitPage.
     */
    public final void runJavascript(final String jsString) {
        if (webView != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsString);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /***
     * 通知授权状态
     *
     * @param pageType 页面类型
     * @param state    状态，1为已授权，0为未授权
     */
    public final void notifyAuthState(final int pageType, final int state) {
        // Builds configAuthSate(pageType,state) from two integers, so no quoting is needed; the
        // page-type codes come from AppConfig.
        String jsBridge = "javascript:configAuthSate(" + pageType + "," + state + ")";

        runJavascript(jsBridge);
    }

    /**
     * 向js返回第三方登录结果
     *
     * @param type
     * @param result
     */
    public final void sendAuthResult(final int type, final String result) {
        // The result is pasted into the call without quoting, so callers pass text already quoted
        // by jsString. Type codes used in this class: 1 from wxLogin, 2 from aliLogin, 3 from
        // qqLogin and 4 from the Douyin user-info fetch.
        if (webView != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    String jsBridge = "javascript:configAuthLoginResult(" + type + "," + result + ")";

                    webView.loadUrl(jsBridge);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    @JavascriptInterface
    public String deviceId() {
        return DeviceIdHelper.getDeviceId(context);
    }

    @JavascriptInterface
    public void loginWithUser(final String userId) {
        // Acts only when calls are enabled in AppConfig, and starts the call service only after
        // the profile login reports success.
        if (AppConfig.enableCalls) {
            ProfileManager.getInstance().login(userId, null, new ProfileManager.ActionCallback() {

                @Override
                public void onSuccess() {
                    CallService.start(activity);
                }
            });
        }
    }

    @JavascriptInterface
    public void logout() {
        // Mirrors loginWithUser: the call service stops only after logout reports success.
        if (AppConfig.enableCalls) {
            ProfileManager.getInstance().logout(new ProfileManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    CallService.stop(activity);
                }
            });
        }
    }

    @JavascriptInterface
    public void goTb(String urlString) {
        // When the app with that package is installed, the URL opens in it, with setPackage
        // keeping other apps from taking the intent. Otherwise the store page for that package
        // opens.
        boolean installed = MapApiUtils.isInstalled(activity, "com.taobao.taobao");

        if (installed) {
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.taobao.taobao");
            context.startActivity(intent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.taobao.taobao");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void shortVideoRecord(String infoUrl) {

        // The finish listener is a static field assigned right after startRecord, and it replaces
        // any listener from an earlier call. On finish, double slashes in the path are collapsed,
        // so a//b.mp4 becomes a/b.mp4, before the upload starts with notify mode 1.
        AlivcRecordInputParam build = new AlivcRecordInputParam.Builder().setInfoUrl(infoUrl).build();

        AlivcSvideoRecordActivity.startRecord(context, build);

        AlivcSvideoRecordActivity.sFinishListener = new AlivcSvideoRecordActivity.RecordFinishActivityListener() {
            @Override
            public void recordDidFinish(String path, Activity recordActivity, Activity hostActivity) {
                String filePath = path.replace("//", "/");
                videoUploader = new VideoUploader();
                videoUploader.setNotifyMode(1);

                videoUploader.startUpload(hostActivity, filePath);

                // The static script runner receives a script from VideoUploader, loads it in this
                // bridge's WebView, then closes both the recording activity and the host activity.
                VideoUploader.jsBridge = new VideoUploader.ScriptRunner() {
                    @Override
                    public void runScript(String script, int notifyMode) {
                        webView.loadUrl(script);
                        recordActivity.finish();
                        hostActivity.finish();
                    }
                };
            }


        };

    }

    @JavascriptInterface
    public void scan() {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // With the camera permission, the scanner starts for result with request code
                // 1024, so the scan arrives in the host activity's result callback. Without a
                // requester it starts with no permission check.
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.CAMERA).subscribe(isGranted -> {
                        if (isGranted) {
                            Intent intent = new Intent(activity, ScanCaptureActivity.class);
                            activity.startActivityForResult(intent, 1024);
                        } else {
                            notifyAuthState(AppConfig.pageTypeCamera, 0);
                        }
                    });
                } else {
                    Intent intent = new Intent(activity, ScanCaptureActivity.class);
                    activity.startActivityForResult(intent, 1024);
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void jump(String url) {

        // Acts only when no network is available, showing the error page of the WebView's current
        // client.
        if (!isNetworkAvailable(context)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    WebViewClient webViewClient = webView.getWebViewClient();
                    // An exact class match, so a subclass of AppWebViewClient gets no error page.
                    if (webViewClient.getClass().equals(AppWebViewClient.class)) {
                        AppWebViewClient appWebViewClient = (AppWebViewClient) webViewClient;
                        appWebViewClient.showErrorPage(webView, WebViewClient.ERROR_UNKNOWN);
                    }
                }
            };
            mainHandler.post(myRunnable);
        }


    }

    @JavascriptInterface
    public void startRecord() {

        // recording is cleared before the request, so the denial branch below finds it false and
        // posts recordError. The three permissions are requested together, and isGranted is true
        // only if all of them are granted.
        recording = false;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(isGranted -> {
                        if (isGranted) {
                            recording = true;
                            startRecording();
                        } else {
                            if (!recording)
                                runJavascript("javascript:recordError('请打开录音权限/文件存储权限')");
                        }
                    });
                } else {
                    recording = true;
                    startRecording();
                }
            }
        };
        mainHandler.post(myRunnable);


    }


    @JavascriptInterface
    public void stopRecord() {
        // Returns at once when no recorder exists, so a second stop does nothing. The recording is
        // then sent as Base64 inside single quotes; NO_WRAP Base64 contains no quotes or line
        // breaks, so the data cannot break out of the literal.
        if (recorder == null) {
            return;
        }
        stopRecording();

        String jsBridge = "javascript:finishRecord('" + encodeRecordingToBase64() + "')";

        runJavascript(jsBridge);

    }

    /**
     * Reads the file of the latest startRecording. Call it after stopRecording, since the recorder
     * finishes writing the MPEG-4 file only on stop.
     */
    public final String encodeRecordingToBase64() {
        return encodeFileToBase64(recordFilePath);
    }

    /**
     * Allocates a buffer of available() bytes, reads once, and encodes exactly the count that read
     * returned, without line breaks. A missing file or a read error is printed and null is
     * returned; a null path makes the File constructor throw.
     */
    public final String encodeFileToBase64(String path) {
        File file = new File(path);
        String encodeString = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            byte[] bytes = new byte[stream.available()];
            encodeString = Base64.encodeToString(bytes, 0, stream.read(bytes), Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encodeString;
    }

    @JavascriptInterface
    public void aliLogin(final String signString) {


        // authV2 returns only after the user finishes authorizing, so it runs on a new thread
        // instead of blocking the bridge thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(activity);
                // 调用授权接口，获取授权结果
                Map<String, String> authResult = authTask.authV2(signString, true);

                // Only the value under result is forwarded, quoted, as auth type 2. A null or
                // empty value sends nothing to the page.
                String resultStatus = authResult.get("result");

                if (resultStatus != null && resultStatus.length() > 0) {
                    sendAuthResult(2, jsString(resultStatus));
                }
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();

    }

    @JavascriptInterface
    public void aliPay(String orderInfo) {

        // Starts the payment with the order string from the page; this method sends no payment
        // outcome back to the page.
        AlipayHelper alipayHelper = new AlipayHelper(activity);

        alipayHelper.pay(orderInfo);

        alipayHelper.setCallback(new AlipayHelper.PayCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onPending() {

            }
        });
    }

    @JavascriptInterface
    public void loginSuccess() {

        // Enables cookies and writes them to persistent storage 1000 ms after the call, on the
        // main thread. Before Lollipop this goes through CookieSyncManager, later through
        // CookieManager.flush.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    cookieManager.flush();
                }
            }
        };
        mainHandler.postDelayed(myRunnable, 1000);

    }


    @JavascriptInterface
    public void getSource(String html) {

        // Prints the page HTML to standard output, which Android routes to the log.
        System.out.println("html:" + html);
    }


    @JavascriptInterface
    public void tikTokLogin() {
        // Runs the authorization on the main thread and discards its Boolean result; the login
        // outcome reaches the page later as sendAuthResult type 4.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                authorizeTikTok();
            }
        };
        mainHandler.post(myRunnable);
    }

    public final Boolean authorizeTikTok() {

        // The static callback is set before authorize, so when the entry activity gets the
        // authorization code it continues with fetchDouyinAccessToken. Returns what authorize
        // returns, or FALSE with a toast when the app is missing. The callback stays set in both
        // cases.
        DouYinOpenApi intentHandler = DouYinOpenApiFactory.create(activity);

        Authorization.Request authorizeRequest = new Authorization.Request();
        authorizeRequest.scope = "user_info";
        authorizeRequest.callerLocalEntry = AppConfig.douyinEntryActivityName;

        DouYinEntryActivity.callback = new DouYinEntryActivity.TokenCallback() {
            @Override
            public void onCodeReceived(String code) {
                fetchDouyinAccessToken(code);
            }
        };

        boolean isDouyinInstall = intentHandler.isAppInstalled();
        if (isDouyinInstall) {
            return intentHandler.authorize(authorizeRequest);
        } else {
            Toast.makeText(activity, "未安装抖音", Toast.LENGTH_LONG).show();
            return Boolean.FALSE;
        }
    }

    public final void fetchDouyinAccessToken(String code) {
        // Exchanges the code for a token with the authorization_code grant, then chains into
        // fetchDouyinUserInfo. A body without data, openId or accessToken is treated as error code
        // 200 with the raw body as message, and a transport failure becomes code 0. Both end in a
        // toast only, so the page gets no login result.
        String url = AppConfig.douyinHost + "oauth/access_token/?client_key=" + AppConfig.douyinClientKey
                + "&client_secret=" + AppConfig.douyinClientSecret + "&code=" + code
                + "&grant_type=authorization_code";
        new SimpleHttp().get(url, new SimpleHttp.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                TokenResponseBean bean = JsonParser.fromJson(response, TokenResponseBean.class);
                TokenBean tokenBean = bean == null ? null : bean.data;
                if (tokenBean != null && tokenBean.openId != null && tokenBean.accessToken != null) {
                    String userInfoUrl = AppConfig.douyinHost + "oauth/userinfo/?open_id=" + bean.data.openId
                            + "&access_token=" + bean.data.accessToken;
                    fetchDouyinUserInfo(userInfoUrl);
                } else {
                    onError(200, response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(activity, "token获取失败" + message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(IOException e) {
                onError(0, e.getLocalizedMessage());
            }
        });
    }

    public final void fetchDouyinUserInfo(String url) {
        // Any response body counts as success and goes to the page unparsed, quoted by jsString,
        // as auth type 4.
        new SimpleHttp().get(url, new SimpleHttp.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                sendAuthResult(4, jsString(response));
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(activity, "info获取失败" + message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(IOException e) {
                onError(0, e.getLocalizedMessage());
            }
        });
    }

    /**
     * 请求服务端校验一键登录并获取手机号
     *
     * @param ydToken
     * @param accessToken
     */
    public final void requestNtesPhone(String ydToken, String accessToken) {

        // Posts both tokens as form fields to AppConfig.loginUrl. Success needs code 200 and a
        // phone at result.data.phone. A missing key makes getJSONObject or getString throw
        // JSONException, which falls through to the failure call.
        String loginUrl = AppConfig.loginUrl;

        Map<String, String> params = new HashMap<>();
        params.put("token", ydToken);
        params.put("accessToken", accessToken);

        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(loginUrl);
        postFormBuilder.params(params);
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                System.out.println("onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int code = jsonObject.getInt("code");

                    if (code == 200) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        JSONObject dataObject = resultObject.getJSONObject("data");

                        String phone = dataObject.getString("phone");
                        // The phone sits in single quotes with a space on each side, so a phone of
                        // 123 arrives as ' 123 ' with those spaces.
                        String jsBridge = "javascript:ntesQuickPassResult(' " + phone + " ', " + true + " )";

                        runJavascript(jsBridge);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for any code other than 200 and for every parse failure.
                runJavascript("javascript:ntesQuickPassResult('', false)");
            }

            @Override
            public void onError( Call call,  Exception e,  int id) {
                System.out.println("onResponse: error" + e.getLocalizedMessage());
                runJavascript("javascript:ntesQuickPassResult('', false)");
            }
        });

    }

    @JavascriptInterface
    public void ntesQuickPass() {
        // Stops while the privacy clause is not accepted. No listener is passed, so agreeing does
        // not resume this login by itself.
        if (showPrivacyDialog(null))
            return;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                //请求是否有权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {
                            Manifest.permission.READ_PHONE_STATE
                    };

                    boolean isGranted = PermissionUtils.hasPermissions(activity, permissions);
                    if (isGranted) {//有权限
                        if (prefetched) {
                            startQuickLogin();
                        } else {
                            prefetchMobileNumber(true);
                        }
                    } else {//没有权限
                        // Without the permission it is requested with code 123, and a hint toast
                        // appears when the helper reports a denied message. The login is not
                        // retried from here.
                        ActivityCompat.requestPermissions(activity, permissions, 123);

                        String message = PermissionUtils.getDeniedMessage(activity, permissions);
                        if (message.length() > 0) {
                            MessageUtil.show(activity, "请打开电话权限");
                        }

                    }
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    @JavascriptInterface
    public void aliLogin(String appid, String pid, String sign) {
        // Builds the fixed authorization parameter string around the three values and hands it to
        // the one-argument aliLogin. For app id A, pid P and sign S, the string starts
        // apiname=com.alipay.account.auth&app_id=A and ends &sign=S, with &pid=P in between.
        StringBuffer params = new StringBuffer();
        params.append("apiname=com.alipay.account.auth");
        params.append("&app_id=" + appid);
        params.append("&app_name=mc");
        params.append("&auth_type=AUTHACCOUNT");
        params.append("&biz_type=openservice");
        params.append("&method=alipay.open.auth.sdk.code.get");
        params.append("&pid=" + pid);
        params.append("&product_id=APP_FAST_LOGIN");
        params.append("&scope=kuaijie");
        params.append("&sign_type=RSA2");
        params.append("&target_id=20141225xxxx");
        params.append("&sign=" + sign);

        aliLogin(params.toString());

    }

    @JavascriptInterface
    public int callUpAndroid(final String jsonString) {

        // Returns 0 for null or empty input and 1 otherwise. The 1 is returned before the JSON is
        // parsed on the main thread, so malformed JSON still yields 1 and is only printed.
        if (TextUtils.isEmpty(jsonString)) {
            return 0;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String appId = AppConfig.wechatAppId; // 填移动应用(App)的 AppId，非小程序的 AppID
                    final IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    // optString returns an empty string for a missing key, so input such as
                    // {"url":"pages/index"} launches with an empty id instead of failing.
                    req.userName = jsonObject.optString("appletId"); // 填小程序原始id
                    req.path = jsonObject.optString("url");                  //小程序页面路径
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版


                    api.sendReq(req);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        mainHandler.post(myRunnable);

        return 1;
    }

    @JavascriptInterface
    public void shootVideo() {

        // Requires the host activity to be MainActivity; with any other activity the cast throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.requestMediaPermissions();
    }

    @JavascriptInterface
    public void shareMinWeChat(String weburl, String webtitle, String webdescription, String path, String userName, String urlString) {
        // Returns early while the privacy clause is not accepted. urlString becomes the cover
        // image and weburl the fallback page; with a null callback the outcome is not reported.
        if (showPrivacyDialog(null))
            return;

        UMImage image = new UMImage(activity,urlString);

        // 兼容低版本的网页链接
        UMMin umMin = new UMMin(weburl);
        // 小程序消息封面图片
        umMin.setThumb(image);
        // 小程序消息title
        umMin.setTitle(webtitle);
        // 小程序消息描述
        umMin.setDescription(webdescription);
        // 小程序页面路径
        umMin.setPath(path);
        // 小程序原始ID
        umMin.setUserName(userName);
        new ShareAction(activity)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(null)
                .share();
    }

    @JavascriptInterface
    public void exitAPP() {

        // Posted so the exit runs on the main thread after tasks already queued there; System.exit
        // ends the whole process with status 0.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void continuousLocation(final int interval) {

        // Before the privacy clause is accepted, the page gets location state 0 at once. A
        // positive interval uses the shared locationHelper, which stopContinuousLocation can stop
        // later.
        if (showPrivacyDialog(null)) {
            notifyAuthState(AppConfig.pageTypeLocation, 0);
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(isGranted -> {
                        if (isGranted) {
                            startLocation(interval);
                        } else {
                            notifyAuthState(AppConfig.pageTypeLocation, 0);
                        }
                    });
                } else {
                    startLocation(interval);
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void getCoor() {

        // One-off counterpart of continuousLocation: interval 0 makes startLocation use a new
        // helper for a single fix, reported through setCoor.
        if (showPrivacyDialog(null)) {
            notifyAuthState(AppConfig.pageTypeLocation, 0);
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(isGranted -> {
                        if (isGranted) {
                            startLocation(0);
                        } else {
                            notifyAuthState(AppConfig.pageTypeLocation, 0);
                        }
                    });
                } else {
                    startLocation(0);
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void stopContinuousLocation() {
        // Stops only the shared helper started with a positive interval; one-off helpers are not
        // tracked here.
        locationHelper.stop();
    }

    @JavascriptInterface
    public void playVideo(String playStr, String swipe, String autoFull, String title) {

        // The extras are filled by position, and the keys differ from the parameter names: swipe
        // goes under direction, autoFull under autoplay and title under full.
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("url", playStr);
        intent.putExtra("direction", swipe);
        intent.putExtra("autoplay", autoFull);
        intent.putExtra("full", title);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void cancleRecord() {
        // Stops without sending anything to the page; the file stays on disk until the next
        // startRecording deletes it.
        stopRecording();

    }

    @JavascriptInterface
    public void clearCache() {
        // Empties the same smart_hr cache folder that getCache measures.
        FileHelper.deleteDir(FileHelper.getCacheDir(context, "smart_hr"), true);
    }

    @JavascriptInterface
    public String getCache() {
        // Converts bytes to megabytes and formats with two decimals under Locale.US, so the
        // decimal mark is a dot that parseFloat accepts. Reparsing drops trailing zeros: 1572864
        // bytes is 1.5 MB, formatted 1.50, and returned as 1.5.
        return "" + Float.parseFloat(String.format(Locale.US, "%.2f",
                Float.valueOf(FileHelper.getDirSize(FileHelper.getCacheDir(context, "smart_hr")) / 1024.0F / 1024.0F)));
    }

    @JavascriptInterface
    public void copy(String text) {
        // Uses the application's clipboard service and sets a plain-text clip labelled text,
        // replacing the current primary clip.
        ClipboardManager clipboard = (ClipboardManager) MyWebApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @JavascriptInterface
    public void devicePermission() {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Reports the phone-state permission to the page as device state 1 or 0; without a
                // requester it always reports 0.
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.READ_PHONE_STATE).subscribe(isGranted -> {
                        if (isGranted) {
                            notifyAuthState(AppConfig.pageTypeDevice, 1);
                        } else {
                            notifyAuthState(AppConfig.pageTypeDevice, 0);
                        }
                    });
                } else {
                    notifyAuthState(AppConfig.pageTypeDevice, 0);
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void openLive(final String roomId, final String userName) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Needs both camera and microphone, and a denial is reported under the camera page
                // type.
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(isGranted -> {
                        if (isGranted) {
                            new LiveLauncher().open(activity, roomId, userName);
                        } else {
                            notifyAuthState(AppConfig.pageTypeCamera, 0);
                        }
                    });
                } else {
                    new LiveLauncher().open(activity, roomId, userName);
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void face(String json) {

        // Maps the page's JSON onto the verification input in ACT mode, with fixed options: white
        // colour mode, ID-card comparison, no video upload or check, and enableCloseEyes on.
        FaceBean faceBean = JsonParser.fromJson(json, FaceBean.class);

        FaceVerifyManager.InputData inputData = new FaceVerifyManager.InputData(
                faceBean.getFaceId(), faceBean.getOrderNo(), faceBean.getAppId(),
                faceBean.getAppVersion(), faceBean.getNonce(), faceBean.getUserId(), faceBean.getSign(),
                VerifyModes.VerifyMode.ACT, faceBean.getLicence());
        Bundle args = new Bundle();
        args.putSerializable("inputData", inputData);
        args.putString("colorMode", "white");
        args.putString("compareType", "idCard");
        args.putBoolean("videoUpload", false);
        args.putBoolean("videoCheck", false);
        args.putBoolean("enableCloseEyes", true);


        // onStart launches the verification screen. Its result becomes faceResult(1) on success,
        // or faceResult(0) plus a toast of the error message. onUpdate is handled as a failure in
        // the same way.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onStart() {
                FaceVerifyManager.getInstance().launchVerifyActivity(context, new FrameListener() {
                    @Override
                    public void onFinish(FaceResult verifyResult) {
                        if (verifyResult.isSuccess()) {//success
                            String jsBridge = "javascript:faceResult(" + 1 + ")";

                            runJavascript(jsBridge);
                        } else {//error(0)
                            String jsBridge = "javascript:faceResult(" + 0 + ")";

                            runJavascript(jsBridge);

                            MessageUtil.show(context, verifyResult.getError().getMessage());
                        }
                    }
                });
            }

            @Override
            public void onUpdate(FaceError faceError) {
                String jsBridge = "javascript:faceResult(" + 0 + ")";

                runJavascript(jsBridge);
                MessageUtil.show(context, faceError.getMessage());
            }
        };


        FaceVerifyManager.getInstance().initSdk(context, args, progressListener);


    }

    @JavascriptInterface
    public String getApplicationId() {
        // Returns the preference stored under regId, whatever the method name suggests.
        return PreferenceHelper.getString(context, "regId");
    }

    @JavascriptInterface
    public int getKeyBoardState() {
        return keyboardState;
    }

    public void setKeyboardState(int keyboardState) {
        this.keyboardState = keyboardState;
    }

    @JavascriptInterface
    public void qqLogin() {
        if (showPrivacyDialog(null))
            return;

        // On completion the platform data map is serialized with Gson, quoted and sent as auth
        // type 3; errors and cancellations only show a toast.
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                //授权开始的回调

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                Gson gson = new Gson();
                String dataJsonString = gson.toJson(data);

                sendAuthResult(3, jsString(dataJsonString));


            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(context, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                //取消授权的回调

                Toast.makeText(context, "取消了", Toast.LENGTH_LONG).show();
            }
        };

        UMShareAPI mShareAPI = UMShareAPI.get(context);

        // When the account is already authorized, the old authorization is deleted first, and the
        // profile is fetched only after that completes, forcing a fresh login. If the delete fails
        // or is cancelled, nothing further happens.
        boolean result = mShareAPI.isAuthorize(activity, SHARE_MEDIA.QQ);

        if (result) {
            mShareAPI.deleteOauth(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    mShareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, umAuthListener);
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            });
        } else {

            mShareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, umAuthListener);

        }
    }

    @JavascriptInterface
    public void wxLogin() {
        if (showPrivacyDialog(null))
            return;

        // Same callback shape as qqLogin, but it reports auth type 1 and fetches without clearing
        // an earlier authorization.
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                //授权开始的回调

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                Gson gson = new Gson();
                String dataJsonString = gson.toJson(data);

                sendAuthResult(1, jsString(dataJsonString));




            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(context, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                //取消授权的回调

                Toast.makeText(context, "取消了", Toast.LENGTH_LONG).show();
            }
        };

        UMShareAPI.get(context).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    @JavascriptInterface
    public void sinaLogin() {
    }

    @JavascriptInterface
    public void selectPhotos(final int total) {
        // Opens the picker from the main thread; total is the largest number of images the user
        // may select.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                //总共多少张
                pickPhotos(total);
            }
        };
        mainHandler.post(myRunnable);
    }


    private void pickPhotos(final int total) {

        // Opens the gallery for images only, with the given limit. Cancelling does nothing, so the
        // page gets no call.
        ImageEngine imageSelectionConfig = ImageEngine.create();

        PictureSelectionModel galleryMediaSelectionCreator = PictureSelector.create(activity).openGallery(
                PictureMimeType.ofImage());
        galleryMediaSelectionCreator.maxSelectNum(total);
        galleryMediaSelectionCreator.imageEngine(imageSelectionConfig);
        galleryMediaSelectionCreator.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> medias) {
                onPhotosSelected(medias);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Every selected image is read and Base64-encoded before the first is sent. When the picker
     * gives no real path, the path is looked up through the content resolver's _data column.
     */
    public final void onPhotosSelected(List<LocalMedia> medias) {

        ArrayList<String> imageStrings = new ArrayList<>();

        for (LocalMedia media : medias) {

            String realPath = media.getRealPath();

            if (realPath == null || realPath.length() == 0) {
                realPath = getFilePathFromUri(activity, Uri.parse(media.getPath()));
            }

            String encodeString = encodeFileToBase64(realPath);

            imageStrings.add(encodeString);
        }

        notifyPhotoSelected(imageStrings, 0);
    }

    //逐张把图片传给js，上一张处理完再传下一张
    public final void notifyPhotoSelected(ArrayList<String> photos, int index) {
        // index has to be a valid position in photos. The script carries the index, the total
        // count and the Base64 data in single quotes. For three photos the page sees
        // selectPhotoAt(0, 3, ...), then index 1, then index 2.
        String photoString = photos.get(index);
        int nextIndex = index + 1;

        String script = "javascript:selectPhotoAt( " + index + ", " + photos.size() + ", '" + photoString + "')";

        // Posted because evaluateJavascript has to run on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> evaluateAndSelectNext(script, nextIndex, photos));
    }

    private void evaluateAndSelectNext(final String script, final int index, final ArrayList<String> photos) {
        // The next photo is sent only from the evaluation callback, which fires after the page
        // script has run, so the page handles one image at a time. The returned value is not used.
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                continueSelectPhoto(index, photos, s);
            }
        });
    }

    private void continueSelectPhoto(final int index, final ArrayList<String> photos, final String s) {

        // The chain ends once index reaches the size: after index 2 of three photos the callback
        // gets 3 and stops.
        if (index < photos.size()) {
            notifyPhotoSelected(photos, index);
        }

    }

    /**
     * Reads the _data column of the first row returned for the URI, and closes the cursor in
     * finally on every path.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @JavascriptInterface
    public void phone(final String number) {

        // A null or empty number is ignored. ACTION_DIAL only prefills the dialer. If CALL_PHONE
        // is denied, the call does nothing and the page is not told.
        if (!TextUtils.isEmpty(number)) {

            if (permissionRequester != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = () -> {
                    permissionRequester.request(Manifest.permission.CALL_PHONE).subscribe(isGranted -> {
                        if (isGranted) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                };
                mainHandler.post(myRunnable);

                return;
            }

            // Without a requester the dialer opens directly from the bridge thread.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

    }

    @JavascriptInterface
    public boolean showPrivateDialogIfNeed() {
        // Lets the page check first: true means the dialog is showing, and agreement will later be
        // announced through userAllowClause.
        return showPrivacyDialog(null);
    }

    //未同意隐私条款时弹出隐私弹窗，返回true表示已拦截
    public final boolean showPrivacyDialog(final View.OnClickListener listener) {
        // Returns true whenever the clause is not yet accepted, whether it opens a new dialog or
        // one is already showing, so repeated calls do not stack dialogs. Accepting saves the
        // choice and initializes the SDKs. It then posts the caller's listener to run after this
        // click handler, notifies the page through userAllowClause, and closes the dialog.
        if (!MyWebApplication.getInstance().allowClause) {
            Dialog dialog = privacyDialog;
            if (dialog == null || !dialog.isShowing()) {
                final AgreementDialog newDialog = new AgreementDialog(context, true, null);
                newDialog.showDialog();
                newDialog.agreeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        MyWebApplication.getInstance().saveAllowClause();
                        MyWebApplication.getInstance().initSdks();
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onClick(view);
                                }
                            });
                        }
                        runJavascript("javascript:userAllowClause()");
                        newDialog.dismiss();
                    }
                };
                privacyDialog = newDialog;
            }
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void wxPayPreNonTimeSign(String nonceStr, String prePayId, String sign, String signType, String timeStamp) {
        // The helper takes its arguments as partner id, prepay id, nonce, timestamp, sign, an
        // order that differs from this method's parameters.
        new WxPayHelper(activity).pay(AppConfig.wechatPartnerId, prePayId, nonceStr, timeStamp, sign);
    }

    @JavascriptInterface
    public void videoCall(final String usersJson) {

        // Needs camera and microphone, then starts call type 2; a denial is reported as camera
        // state 0.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(isGranted -> {
                        if (isGranted) {
                            startCall(2, usersJson);
                        } else {
                            notifyAuthState(AppConfig.pageTypeCamera, 0);
                        }
                    });
                } else {
                    startCall(2, usersJson);
                }

            }
        };
        mainHandler.post(myRunnable);

    }

    @JavascriptInterface
    public void audioCall(final String usersJson) {
        // Needs only the microphone. A denial is reported under the camera page type, as in
        // videoCall. callType 1 selects the audio branch of startCall.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (permissionRequester != null) {
                    permissionRequester.request(Manifest.permission.RECORD_AUDIO).subscribe(isGranted -> {
                        if (isGranted) {
                            startCall(1, usersJson);
                        } else {
                            notifyAuthState(AppConfig.pageTypeCamera, 0);
                        }
                    });
                } else {
                    startCall(1, usersJson);
                }

            }
        };
        mainHandler.post(myRunnable);

    }

    //把自己加入通话成员列表并保存
    public final void saveCallUsersWithSelf(String usersJson) {
        // Parses the page's member array, appends the current user built from ProfileManager, and
        // stores the whole list as JSON, so the stored list holds the callees plus self.
        ArrayList<CallMember> users = new Gson().fromJson(usersJson,
                new TypeToken<ArrayList<CallMember>>() {}.getType());
        CallMember self = new CallMember();
        self.userId = ProfileManager.getInstance().getUserId();
        self.userName = ProfileManager.getInstance().getUserModel().userName;
        self.userAvatar = ProfileManager.getInstance().getUserModel().userAvatar;
        users.add(self);
        String json = new Gson().toJson(users);
        ProfileManager.getInstance().setCallUsers(json);
    }

    //callType为2时视频通话，否则语音通话
    public final void startCall(int callType, String usersJson) {
        // Saves the members with self first, then parses the JSON again into a separate list, so
        // the callees exclude self. The toast shows the first callee's name, plus a suffix when
        // there are several: [A] gives A, and [A, B] gives A followed by the suffix.
        saveCallUsersWithSelf(usersJson);
        ArrayList<CallMember> users = new Gson().fromJson(usersJson,
                new TypeToken<ArrayList<CallMember>>() {}.getType());
        String calleeName = "";
        if (callType == 2) {
            // The video branch takes the caller id from getUserId and the audio branch from the
            // user model; both take name and avatar from the model.
            TRTCVideoCallActivity.UserInfo self = new TRTCVideoCallActivity.UserInfo();
            self.userId = ProfileManager.getInstance().getUserId();
            self.userAvatar = ProfileManager.getInstance().getUserModel().userAvatar;
            self.userName = ProfileManager.getInstance().getUserModel().userName;
            List<TRTCVideoCallActivity.UserInfo> callees = new ArrayList<>();
            for (CallMember user : users) {
                TRTCVideoCallActivity.UserInfo callee = new TRTCVideoCallActivity.UserInfo();
                callee.userId = user.userId;
                callee.userAvatar = user.userAvatar;
                callee.userName = user.userName;
                callees.add(callee);
                if (calleeName.length() == 0) {
                    calleeName = callee.userName;
                    if (users.size() > 1) {
                        calleeName = calleeName + "...等人";
                    }
                }
            }
            ToastUtils.showShort("视频呼叫:" + calleeName);
            TRTCVideoCallActivity.startCallSomeone(activity, self, callees);
            // The static status listener is replaced on every call and forwards each status to
            // videoCallStatus; the audio branch does the same for audioCallStatus.
            TRTCVideoCallActivity.statusListener = status -> runJavascript("javascript:videoCallStatus(" + status + ")");
        } else {
            TRTCAudioCallActivity.UserInfo self = new TRTCAudioCallActivity.UserInfo();
            self.userId = ProfileManager.getInstance().getUserModel().userId;
            self.userAvatar = ProfileManager.getInstance().getUserModel().userAvatar;
            self.userName = ProfileManager.getInstance().getUserModel().userName;
            List<TRTCAudioCallActivity.UserInfo> callees = new ArrayList<>();
            for (CallMember user : users) {
                TRTCAudioCallActivity.UserInfo callee = new TRTCAudioCallActivity.UserInfo();
                callee.userId = user.userId;
                callee.userAvatar = user.userAvatar;
                callee.userName = user.userName;
                callees.add(callee);
                if (calleeName.length() == 0) {
                    calleeName = callee.userName;
                    if (users.size() > 1) {
                        calleeName = calleeName + "...等人";
                    }
                }
            }
            ToastUtils.showShort("语音呼叫:" + calleeName);
            TRTCAudioCallActivity.startCallSomeone(activity, self, callees);
            TRTCAudioCallActivity.statusListener = status -> runJavascript("javascript:audioCallStatus(" + status + ")");
        }
    }

    @JavascriptInterface
    public void startGPSNavi(final int naviType, final double startLatitude, final double startLongitude, final double endLatitude, final double endLongitude, final int theme, final String navigationKey) {

        // Delegates with null waypoints, giving a route with no stops between start and end.
        startGPSNavi(naviType, startLatitude, startLongitude, endLatitude, endLongitude, theme, navigationKey, null);
    }

    @JavascriptInterface
    public void stopGPSNavi() {
        // Closes the route page opened by startGpsNavigation.
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    @JavascriptInterface
    public void startGPSNavi(final int naviType, final double startLatitude, final double startLongitude, final double endLatitude, final double endLongitude, final int theme, final String navigationKey, final String waypoints) {

        // Asks for fine location first; without a requester it navigates with no permission check.
        if (permissionRequester != null) {
            permissionRequester.request(Manifest.permission.ACCESS_FINE_LOCATION).
                    subscribe(isGranted -> startNaviSafely(naviType, startLatitude, startLongitude, endLatitude, endLongitude, theme, navigationKey, waypoints, isGranted));
        } else {
            startGpsNavigation(naviType, startLatitude, startLongitude, endLatitude, endLongitude, theme, navigationKey, waypoints);
        }
    }

    /**
     * Declares Throwable because it is called from an RxJava Consumer, whose accept may throw. A
     * denial is reported as location state 0.
     */
    private void startNaviSafely(final int naviType, final double startLatitude, final double startLongitude, final double endLatitude, final double endLongitude, final int theme, final String navigationKey, final String waypoints, Boolean isGranted) throws Throwable {
        if (isGranted) {
            startGpsNavigation(naviType, startLatitude, startLongitude, endLatitude, endLongitude, theme, navigationKey, waypoints);
        } else {
            notifyAuthState(AppConfig.pageTypeLocation, 0);
        }
    }

    //naviType：1驾车，2步行，3骑行；theme为1时使用黑色主题；waypoints为途经点json
    public void startGpsNavigation(int naviType, double startLatitude, double startLongitude, double endLatitude, double endLongitude, int theme, String navigationKey, String waypoints) {
        // navigationKey is stored in a static field of MapNavigationActivity before the page
        // opens, and each later call overwrites it.
        MapNavigationActivity.navigationKey = navigationKey;
        Poi start = new Poi("", new LatLng(startLatitude, startLongitude), null);

        List<Poi> wayPoiList;
        // With waypoints null the list stays null, while the JSON literal null gives an empty
        // list. Each point's latitude and longitude are strings parsed with Double.parseDouble, so
        // a non-numeric value throws NumberFormatException.
        if (waypoints != null) {
            wayPoiList = new ArrayList<>();
            ArrayList<MapPointBean> mapPointBeans = new Gson().fromJson(waypoints,
                    new TypeToken<ArrayList<MapPointBean>>() {}.getType());
            if (mapPointBeans != null) {
                for (MapPointBean mapPointBean : mapPointBeans) {
                    wayPoiList.add(new Poi("", new LatLng(Double.parseDouble(mapPointBean.getLatitude()),
                            Double.parseDouble(mapPointBean.getLongitude())), ""));
                }
            }
        } else {
            wayPoiList = null;
        }

        Poi end = new Poi("", new LatLng(endLatitude, endLongitude), null);

        // Type 2 walks and type 3 rides. Type 1 and every other value drive, so a naviType of 7
        // also gives DRIVER.
        AmapNaviType amapNaviType = AmapNaviType.DRIVER;
        if (naviType != 1) {
            if (naviType == 2) {
                amapNaviType = AmapNaviType.WALK;
            } else if (naviType == 3) {
                amapNaviType = AmapNaviType.RIDE;
            }
        }

        AmapNaviParams params = new AmapNaviParams(start, wayPoiList, end, amapNaviType, AmapPageType.NAVI);
        params.setShowExitNaviDialog(false);
        // Theme 1 selects the black theme and any other value the white one.
        if (theme == 1) {
            params.setTheme(AmapNaviTheme.BLACK);
        } else {
            params.setTheme(AmapNaviTheme.WHITE);
        }
        params.setSecondActionVisible(false);

        // This bridge is passed as the INaviInfoCallback, so the route and location events handled
        // below arrive here.
        AmapNaviPage.getInstance().showRouteActivity(context.getApplicationContext(), params, this, MapNavigationActivity.class);
    }

    /**
     * 路径规划失败后的回调函数
     *
     * @param errorInfo 错误码
     */

    @Override
    public void onCalculateRouteFailure(int errorInfo) {

        // Sends a fixed message; the error code is not passed on to the page.
        String script = "javascript:naviError('路线规划错误')";

        runJavascript(script);
    }


    @Override
    public void onInitNaviFailure() {

        // Same naviError call as a route failure, with a different fixed message.
        String script = "javascript:naviError('初始化错误')";

        runJavascript(script);
    }

    /**
     * Sampled points waiting to be sent; sendNaviPath empties it.
     */
    public ArrayList<NavigationModel> navigationPath = new ArrayList<>();

    /**
     * Time of the last send, 0 until the first location update sets it.
     */
    public long pathSentTime = 0;
    /**
     * Counts updates from 0 to 4; a point is sampled whenever it is 0.
     */
    public int pathPointCount = 0;

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        // Samples every fifth update (the 1st, 6th, 11th and so on) and sends the batch once more
        // than 60000 ms have passed since the last send. With one update per second, the first
        // send happens at the update 61 s after the first one and carries 13 points, from updates
        // 1, 6, …, 61.
        int currentTime = (int) System.currentTimeMillis();
        if (pathSentTime == 0) {
            pathSentTime = currentTime;
        }

        if (pathPointCount == 0) {
            NavigationModel navigationModel = new NavigationModel();
            float heading = aMapNaviLocation.getBearing();
            float speed = aMapNaviLocation.getSpeed();
            double latitude = aMapNaviLocation.getCoord().getLatitude();
            double longitude = aMapNaviLocation.getCoord().getLongitude();
            navigationModel.heading = heading;
            navigationModel.speed = speed;
            navigationModel.latitude = latitude;
            navigationModel.longitude = longitude;

            navigationPath.add(navigationModel);
        }

        pathPointCount++;

        //每隔5个点采样
        if (pathPointCount == 5) {
            pathPointCount = 0;
        }

        //每分钟发送一次位置轨迹数据
        if (currentTime - pathSentTime > 60 * 1000) {
            // sendNaviPath also resets the counter, so the update after a send starts a new
            // sample.
            pathSentTime = currentTime;

            sendNaviPath();
        }


    }

    /**
     * Sends nothing when no point has been sampled. Otherwise the JSON array goes into single
     * quotes, the list is cleared, and sampling restarts at the next update.
     */
    public final void sendNaviPath() {
        if (navigationPath.size() > 0) {

            Gson gson = new Gson();
            String json = gson.toJson(navigationPath);

            String script = "javascript:naviPath('" + json + "')";

            runJavascript(script);

            navigationPath.clear();
            pathPointCount = 0;
        }
    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {



    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onNaviDirectionChanged(int i) {


    }

    @Override
    public void onDayAndNightModeChanged(int i) {

    }

    @Override
    public void onBroadcastModeChanged(int i) {

    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public void onExitPage(int i) {

        // Flushes the points still pending before naviFinish. Both go through the same main-thread
        // queue, so the page receives naviPath first.
        sendNaviPath();

        String script = "javascript:naviFinish()" ;

        runJavascript(script);
    }

    @Override
    public void onStrategyChanged(int i) {

    }

    @Override
    public void onMapTypeChanged(int type) {

    }

    @Override
    public void onStopSpeaking() {

    }

    /**
     * Replaced by every fix that startLocation receives; the page gets the same values through
     * setCoor.
     */
    public MapModel curLocationMapModel = new MapModel();


    //interval大于0时使用持续定位，否则单次定位
    public final void startLocation(int interval) {

        // A single fix uses a new helper each time, so several getCoor calls run independently. A
        // failure only shows a toast, and the page gets no coordinates.
        LocationHelper helper = interval > 0 ? locationHelper : new LocationHelper(context);

        helper.start(interval, new LocationHelper.Callback() {
            @Override
            public void onLocation(MapModel location) {
                curLocationMapModel = location;

                setCoordinate(location.getLongitude(), location.getLatitude(), location.getAccuracy(),
                        location.getAltitude(), location.getTime());
            }

            @Override
            public void onFailure() {
                MessageUtil.show(activity, "定位获取失败");
            }
        });
    }

    public LocationHelper locationHelper;

    /**
     * setCoor receives longitude before latitude, followed by accuracy, altitude and the fix time.
     */
    public final void setCoordinate(final double longitude, final double latitude, final float accuracy,
                               final float altitude, final long gpsTime) {

        if (webView != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    String script = "javascript:setCoor(" + longitude + "," + latitude + "," + accuracy + "," + altitude + "," + gpsTime + ")";

                    webView.loadUrl(script);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Stores the destination and lists which of three map apps are installed, checked by package.
     * With none installed, the store page for the first app opens. With exactly one, that app
     * opens directly. With two or three, a chooser appears and the pick arrives in onOptionChosen.
     */
    @JavascriptInterface
    public void getLatitudeLongitude(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        installedMapApps.clear();

        if (MapApiUtils.isInstalled(activity, "com.autonavi.minimap")) {
            installedMapApps.add(activity.getResources().getString(R.string.map_gaode));
        }

        if (MapApiUtils.isInstalled(activity, "com.baidu.BaiduMap")) {
            installedMapApps.add(activity.getResources().getString(R.string.map_baidu));
        }

        if (MapApiUtils.isInstalled(activity, "com.google.android.apps.maps")) {
            installedMapApps.add(activity.getResources().getString(R.string.map_google));
        }
        if (installedMapApps.size() == 0) {
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);

        } else if (installedMapApps.size() == 1) {
            navigateWithMapApp(installedMapApps.get(0));
        } else {

            mapAppChoices = new String[installedMapApps.size()];
            for (int i = 0; i < installedMapApps.size(); i++) {
                mapAppChoices[i] = installedMapApps.get(i);
            }

            showMapAppChooser();
        }
    }

    @Override
    public void onOptionChosen(OptionSheet sheet, int index) {
        // index follows the button order, which matches mapAppChoices because the sheet was built
        // from that array.
        navigateWithMapApp(mapAppChoices[index]);
    }

    /**
     * Matches the label against the resource strings, so the labels have to differ. Any label
     * other than the first two falls through to the third app.
     */
    public final void navigateWithMapApp(String mapApp) {
        LatLng latLngEnd = new LatLng(latitude, longitude);
        if (mapApp.equals(activity.getResources().getString(R.string.map_gaode))) {
            MapApiUtils.openGaode(activity, latLngEnd);
        } else if (mapApp.equals(activity.getResources().getString(R.string.map_baidu))) {
            MapApiUtils.openBaidu(activity, latLngEnd);
        } else {
            MapApiUtils.openGoogle(activity, latLngEnd);
        }
    }

    public void showMapAppChooser() {
        Activity currentActivity = activity;
        if (currentActivity instanceof FragmentActivity) {
            // The sheet theme is set on the activity before building. For an activity that is not
            // a FragmentActivity no chooser appears and nothing navigates.
            currentActivity.setTheme(R.style.OptionSheetStyle);
            OptionSheet.Builder builder = OptionSheet.createBuilder(activity,
                    ((FragmentActivity) activity).getSupportFragmentManager());
            builder.setCancelButtonTitle(activity.getResources().getString(R.string.sheet_cancel));
            builder.setOtherButtonTitles(mapAppChoices);
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(this);
            builder.show();
        }
    }

    /**
     * 检查当前网络是否可用
     *
     * @param context
     * @return
     */
    public boolean isNetworkAvailable(Context context) {
        // Returns false when there is no active network; otherwise returns that network's
        // isAvailable flag.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfos = connectivityManager.getActiveNetworkInfo();

        if (networkInfos != null)
            return networkInfos.isAvailable();

        return false;
    }

    @JavascriptInterface
    public int openApp(String appPackage) {
        // Returns 0 after launching, and 1 when the package is missing or has no launcher entry.
        // NEW_TASK lets the launch start from a context that is not an activity.
        if (isAppInstalled(appPackage)) {
            Context mContext = context;
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(appPackage);
            if (intent == null) {
                return 1;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);

            return 0;
        } else {
            return 1;

        }
    }

    //检测app是否安装
    public final boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package; that is printed and
        // reported as false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;

        }
    }

    //分享给好友接口
    @JavascriptInterface
    public void shareTitleTextUrlOneUrlTwo(String title, String message, String shareUrlWechat, String shareUrlQQ, String thumb, String imageUrl) {
        // Returns early while the privacy clause is not accepted. Otherwise the user picks the
        // target on the share board, and the QQ and WeChat targets each get their own URL.
        if (showPrivacyDialog(null))
            return;

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.thumb = thumb;
        shareInfo.title = title;
        shareInfo.text = message;

        shareInfo.qqUrl = shareUrlQQ;
        shareInfo.wechatUrl = shareUrlWechat;
        shareInfo.imageUrl = imageUrl;

        shareHelper.setShareInfo(shareInfo);

        shareHelper.showShareBoard();
    }


    @JavascriptInterface
    public void shareTitleTextUrlOneUrlTwo(String title, String message, String shareUrlWechat, String shareUrlQQ, String thumb, String imageUrl, int shareType) {
        if (showPrivacyDialog(null))
            return;

        // Codes 1 to 6 select QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA and FACEBOOK. Any other
        // value, such as 0 or 9, keeps the QQ default. The share goes straight to that target
        // without the board.
        SHARE_MEDIA share_media = SHARE_MEDIA.QQ;

        switch (shareType) {
            case 1:
                share_media = SHARE_MEDIA.QQ;
                break;
            case 2:
                share_media = SHARE_MEDIA.QZONE;
                break;
            case 3:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 4:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 5:
                share_media = SHARE_MEDIA.SINA;
                break;
            case 6:
                share_media = SHARE_MEDIA.FACEBOOK;
                break;
            default:
                break;
        }

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.thumb = thumb;
        shareInfo.title = title;
        shareInfo.text = message;

        shareInfo.qqUrl = shareUrlQQ;
        shareInfo.wechatUrl = shareUrlWechat;
        shareInfo.imageUrl = imageUrl;

        shareHelper.setShareInfo(shareInfo);

        shareHelper.shareTo(share_media);
    }

}
