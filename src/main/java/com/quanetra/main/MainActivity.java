/*
 * Hosts the app's main WebView, which loads a start URL and talks to the page through a JavaScript
 * bridge, while a splash fragment covers it until it is dismissed. onCreate builds the view, picks
 * the start URL and splash, configures the WebView either at once or after 500 ms, and prepares
 * the VOD upload client and its progress dialog. A video upload runs as a chain: permission
 * request, source dialog, activity result, a token request to the server, then the upload client,
 * whose callbacks report progress and hand the video id back to the page. File-chooser and scan
 * results also come back through onActivityResult.
 */
package com.quanetra.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppConfig;
import app.net.ApiResult;
import app.net.ApiUploadInfo;
import app.share.ShareHelper;
import app.ui.AdFragment;
import app.ui.AppInitHelper;
import app.ui.AppWebViewClient;
import app.ui.KeyboardHeightWatcher;
import app.ui.VideoFragment;
import app.ui.WebJsBridge;
import app.util.FileUtils2;
import app.util.JsonParser;
import app.util.MessageUtil;
import app.util.PermissionUtils;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.quanetra.camera.CameraActivity;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends AppCompatActivity {

    public FrameLayout fragmentContainer;
    public WebView webView;
    public WebSettings webSettings;
    public WebJsBridge jsInterface;

    /**
     * Pending answers for the WebView file chooser. Whichever one is non-null gets the picked Uri
     * in onActivityResult and is then cleared, so each request is answered exactly once.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Wall-clock time in ms of the last back press made with no web history left. onBackPressed
     * compares against it for the press-twice-to-exit rule.
     */
    public long lastBackPressTime;
    /**
     * uploadAuth, uploadAddress and videoId are filled from the token response in uploadVideo and
     * read later by the upload callbacks. They must be set before uploadClient.start().
     */
    public String uploadAuth = "";
    public String uploadAddress = "";
    public String videoId = "";
    public VODUploadClient uploadClient;
    public ProgressDialog progressDialog;
    /**
     * Start URL, taken from the intent's "defaultUrl" extra or otherwise from AppConfig.baseUrl;
     * initSetting loads it.
     */
    public String initialUrl = "";
    public AppWebViewClient webViewClient;
    /**
     * Runs the delayed initSetting and privacy-dialog tasks on the main thread; onDestroy clears
     * every pending message.
     */
    public Handler handler = new Handler();

    /**
     * Every callback here that touches the dialog, the WebView or a toast posts that work through
     * runOnUiThread first.
     */
    public VODUploadCallback uploadCallback = new VODUploadCallback() {
        @Override
        public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
            System.out.println("onUploadFailed:" + uploadFileInfo.getFilePath() + "-" + code + "-" + message);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    MessageUtil.show(MainActivity.this, "视频上传失败：" + message);
                }
            });
        }

        @Override
        public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
            System.out.println("onUploadProgress:" + uploadFileInfo.getFilePath() + "-" + uploadedSize + "/" + totalSize);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sizes are scaled from bytes to KB so they fit in the dialog's int range. For
                    // example, 5,242,880 of 10,485,760 bytes gives progress 5120 of max 10240.
                    progressDialog.setMax((int) (totalSize / 1024));
                    progressDialog.setProgress((int) (uploadedSize / 1024));
                }
            });
        }

        @Override
        public void onUploadRetry(String code, String message) {
            super.onUploadRetry(code, message);
            System.out.println("onUploadRetry:" + code + '-' + message);
        }

        @Override
        public void onUploadRetryResume() {
            super.onUploadRetryResume();
        }

        @Override
        public void onUploadStarted(UploadFileInfo uploadFileInfo) {
            super.onUploadStarted(uploadFileInfo);
            // Each file gets the auth and address stored by uploadVideo as it starts, so those
            // fields must already hold this upload's values.
            uploadClient.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
            System.out.println("onUploadStarted");
        }

        @Override
        public void onUploadSucceed(UploadFileInfo uploadFileInfo) {

            System.out.println("onUploadSucceed:" + uploadFileInfo.getFilePath());
            System.out.println("onUploadSucceed:" + uploadFileInfo.getBucket());
            System.out.println("onUploadSucceed:" + uploadFileInfo.getEndpoint());
            System.out.println("onUploadSucceed:" + uploadFileInfo.getObject());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hands the server video id and the uploaded object key to the page's
                    // vue.upvideo1 function, each wrapped in single quotes.
                    webView.loadUrl("javascript:vue.upvideo1('" + videoId + "','" + uploadFileInfo.getObject() + "')");
                    progressDialog.dismiss();
                    MessageUtil.show(MainActivity.this, "视频上传成功");
                }
            });
        }

        @Override
        public void onUploadTokenExpired() {
            super.onUploadTokenExpired();
            // Resumes with the uploadAuth already stored; no new token is fetched here.
            uploadClient.resumeWithAuth(uploadAuth);
        }
    };

    /**
     * Does nothing unless every requested permission was granted. Picking a video returns under
     * request code 4096 and recording one under 2048; onActivityResult then starts the upload.
     */
    private void showVideoSourceDialog(Boolean isGranted) throws Throwable {
        if (isGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{"选择视频", "拍摄视频"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        intentPick.setType("video/*");
                        startActivityForResult(intentPick, 4096);
                    } else if (which == 1) {
                        Intent intentCamera = new Intent(MainActivity.this, CameraActivity.class);
                        startActivityForResult(intentCamera, 2048);
                    }
                }
            });
            builder.show();
        }
    }

    public final void addVideoSplash(Bundle savedInstanceState) {
        // On a recreated activity the FragmentManager restores the fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // Add the fragment if this is a new instance of the activity
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            VideoFragment fragment = new VideoFragment();
            t.add(com.quanetra.main.R.id.fragment_container, fragment);
            t.commit();

            // When the video ends, the overlay is hidden only if
            // AppConfig.splashFinishHidesOverlay is set; otherwise the splash stays until hidden
            // another way.
            fragment.finishClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.splashFinishHidesOverlay) {
                        hideOverlayAndOpenPush();
                    }
                }
            };
        }
    }

    public final void addAdSplash(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Add the fragment if this is a new instance of the activity
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            AdFragment fragment = new AdFragment();
            // Uses replace rather than add, so any fragment already in the container is removed
            // first.
            t.replace(com.quanetra.main.R.id.fragment_container, fragment);
            t.commit();

            fragment.skipClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip always hides the overlay; the finish listener below does so only when
                    // the config flag allows it.
                    hideOverlayAndOpenPush();
                }
            };

            fragment.finishClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.splashFinishHidesOverlay) {
                        hideOverlayAndOpenPush();
                    }
                }
            };
        }
    }

    /**
     * 检查必要的权限
     */
    public final boolean checkPermissions() {
        // Runtime grants exist only from API 23. Older devices grant permissions at install, so
        // the method returns true for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            if (PermissionUtils.hasPermissions(this, perms)) {
                // Already have permission

                return true;
            } else {
                // Do not have permissions, request them now
                ActivityCompat.requestPermissions(this, perms, 123);
                // Returns false while the system request (code 123) is pending; the user's answer
                // arrives asynchronously.
                return false;
            }
        }
        return true;
    }

    public final void hideOverlayAndOpenPush() {
        // Acts only while the overlay is visible. A second call, for example skip followed by
        // finish, finds it GONE and does not open the push page again.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            fragmentContainer.setVisibility(View.GONE);
            fragmentContainer.startAnimation(anim);

            // If the launch intent carries a push bundle with a non-empty "url", that URL opens in
            // OpenPushActivity after the splash.
            if (getIntent().getBundleExtra(AppConfig.pushExtraKey) != null) {
                String openUrl = getIntent().getBundleExtra(AppConfig.pushExtraKey).getString("url");
                if (openUrl != null && openUrl.length() > 0) {
                    Intent it = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", openUrl);
                    it.putExtras(bundle);
                    it.setClass(this, OpenPushActivity.class);
                    startActivity(it);
                }
            }
        }
    }

    public final void initKeyboardListener() {
        KeyboardHeightWatcher.attach(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                Log.e("软键盘", "键盘隐藏 高度" + keyboardHeight);
                // Reports keyboard visibility to the page bridge: 0 for hidden, 1 for shown.
                jsInterface.setKeyboardState(0);

            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                Log.e("软键盘", "键盘显示 高度" + keyboardHeight);
                jsInterface.setKeyboardState(1);
            }
        });
    }

    public final void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                // Returning true tells the WebView that this callback will be answered later.
                // onActivityResult request code 0 delivers the result or null.
                filePathCallbacks = filePathCallback;
                openFileChooseProcess();
                return true;

            }

            public CustomViewCallback customViewCallback;
            public View customView;

            @Override
            public void onHideCustomView() {
                // Restores the WebView and removes the full-screen view, tells the page the custom
                // view is gone, and returns to portrait.
                webView.setVisibility(View.VISIBLE);
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                FrameLayout fullscreenContainer = (FrameLayout) findViewById(com.quanetra.main.R.id.fullscreen_custom_content);
                fullscreenContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;

                //将当前activity设置为竖屏
                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Full-screen video: the player view goes into the full-screen container, the
                // WebView is hidden and landscape is forced. onConfigurationChanged then adds the
                // full-screen window flag.
                customView = view;
                FrameLayout fullscreenContainer = (FrameLayout) findViewById(com.quanetra.main.R.id.fullscreen_custom_content);
                fullscreenContainer.addView(customView);
                customViewCallback = callback;
                webView.setVisibility(View.GONE);
                //此处进行activity横向设置
                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (fragmentContainer.getVisibility() == View.VISIBLE && AppConfig.homeTabKey.length() != 0) {
                    String title = view.getUrl();
                        if (title.contains(AppConfig.homeTabKey)) {

                        }
                }

            }
        });
    }

    public final void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request code 0 routes the chosen file back to the pending file-chooser callback in
        // onActivityResult.
        startActivityForResult(Intent.createChooser(i, "test"), 0);
    }

    public void requestMediaPermissions() {
        RxPermissions permissionRequest = new RxPermissions(this);
        // RxPermissions' request emits one boolean that is true only if all four permissions are
        // granted; that value gates the source dialog.
        permissionRequest.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permission -> showVideoSourceDialog(permission));
    }

    public void uploadVideo(String filePath) {

        // The dialog is shown before the token request, so every failure path below must dismiss
        // it.
        progressDialog.show();

        File file = new File(filePath);
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(file.getName());
        vodInfo.setDesc("");
        // Clears the queue, so only this file is uploaded when start() runs.
        uploadClient.clearFiles();
        uploadClient.addFile(filePath, vodInfo);

        String url = AppConfig.tokenUrl;

        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);
        builder.addParams("title", vodInfo.getTitle());
        builder.addParams("fileName", file.getName());

        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("onError:" + e.getMessage());
                progressDialog.dismiss();
                MessageUtil.show(MainActivity.this, e.getMessage());
            }

            @Override
            public void onResponse(String json, int id) {
                System.out.println("onResponse:" + json);
                // An unparsable body, a failed result or missing data each dismiss the dialog and
                // show a message instead of starting the upload.
                ApiResult<ApiUploadInfo> result = JsonParser.fromJson(json, new TypeToken<ApiResult<ApiUploadInfo>>() {
                }.getType());
                if (result == null) {
                    progressDialog.dismiss();
                    MessageUtil.show(MainActivity.this, "系统错误");
                    return;
                }
                if (result.isSuccess()) {
                    if (result.getData() != null) {
                        ApiUploadInfo uploadInfo = result.getData();
                        uploadAuth = uploadInfo.getUploadAuth();
                        uploadAddress = uploadInfo.getUploadAddress();
                        videoId = uploadInfo.getVideoId();
                        // Starts only after the three fields are set, because onUploadStarted and
                        // onUploadSucceed read them.
                        uploadClient.start();
                    } else {
                        progressDialog.dismiss();
                        MessageUtil.show(MainActivity.this, "系统错误");
                    }
                } else {
                    progressDialog.dismiss();
                    MessageUtil.show(MainActivity.this, result.getMessage());
                }
            }
        });
    }

    public final void initSetting() {
        webViewClient = new AppWebViewClient(this);
        AppInitHelper init = new AppInitHelper();

        // The bridge is created here, not in onCreate. Code that uses jsInterface, such as the
        // keyboard listener and the privacy-dialog task, depends on this having run.
        jsInterface = new WebJsBridge(this, this, webView);
        webSettings = webView.getSettings();


        //0. 100%文字缩放
        webSettings.setTextZoom(100);
        //1.允许WebView定位
        webSettings.setGeolocationEnabled(true);
        //2.启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //3.是否允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //4.设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //5.启用内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //6.启用WebView文件访问
        webSettings.setAllowFileAccess(true);
        //7.启用WebView多窗口
        webSettings.setSupportMultipleWindows(true);
        //8.支持缩放
        webSettings.setSupportZoom(true);
        //9.启用数据库存储
        webSettings.setDatabaseEnabled(true);
        //10.自适应分辨率
        webSettings.setUseWideViewPort(true);
        //11.自适应大小
        webSettings.setLoadWithOverviewMode(true);
        //12.不保存密码
        webSettings.setSavePassword(false);
        //13.不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //14.设置优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //15.设置字符集
        webSettings.setDefaultTextEncodingName("UTF-8");
        //16.设置页面布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //17.设置应用缓存
        webSettings.setAppCacheEnabled(true);
        //18.按需启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //21.不加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //22.设置WebViewClient
        webView.setWebViewClient(webViewClient);
        WebView.setWebContentsDebuggingEnabled(true);
        //设置WebChromeClient
        initWebChromeClient();
        //23.设置js端使用的键值，用于Android端交互
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "ykapp");
        webView.addJavascriptInterface(jsInterface, "ykAPP");
        //25. 使用cookie
        addCookie();

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // This referer header is sent only with the initial request; later navigations use the
        // WebView's own headers.
        extraHeaders.put("referer", AppConfig.apiHost);
        //加载打开界面URL
        webView.loadUrl(initialUrl, extraHeaders);
    }

    public final void initView() {
        fragmentContainer = (FrameLayout) findViewById(com.quanetra.main.R.id.fragment_container);
        ShareHelper shareHelper = new ShareHelper(this, this);
        webView = findViewById(R.id.webview);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result to the share SDK first, so its login or share flows get their
        // callbacks whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4096:
                    // The gallery result is a content Uri; FileUtils2 turns it into a file path
                    // for the upload client.
                    String path = FileUtils2.getPath(this, intent.getData());
                    uploadVideo(path);
                    break;
                case 2048:
                    // CameraActivity returns the recorded file's path in the "video" extra.
                    String filePath = intent.getStringExtra("video");
                    uploadVideo(filePath);
                    break;
                case 1024:
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            return;
                        }
                        // result_type 1 means a decoded code, whose text is passed to the page's
                        // scanCodeBack; 2 means decoding failed.
                        if (bundle.getInt("result_type") == 1) {
                            String result = bundle.getString("result_string");
                            if (TextUtils.isEmpty(result)) {
                                Toast.makeText(MainActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
                            } else {
                                // The scanned text is passed as a quoted JS string literal
                                webView.loadUrl("javascript:scanCodeBack(" + JSONObject.quote(result) + ")");
                            }
                        } else if (bundle.getInt("result_type") == 2) {
                            Toast.makeText(MainActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 0:
                    // Hands the chosen Uri to whichever file-chooser callback is pending; the
                    // array form wraps it as a single element.
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(result);
                        filePathCallback = null;
                    }
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(new Uri[]{result});
                        filePathCallbacks = null;
                    }
                    break;
            }

        } else if (resultCode == RESULT_CANCELED) {
            // On cancel, the pending file chooser is answered with null so the page's input is
            // released.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Exit needs a second press within 2000 ms. For example, a press at 10,000 stores that
            // time; a press at 11,500 finishes, because 12,000 > 11,500, while one at 12,500 only
            // shows the hint again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis())
                finish();
            else {
                MessageUtil.show(MainActivity.this, "再按一次返回键退出程序");
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            // Landscape, entered for full-screen video, hides the status bar; portrait restores
            // it.
            case Configuration.ORIENTATION_LANDSCAPE: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            break;
            case Configuration.ORIENTATION_PORTRAIT: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the intent only brought an existing task to the front, this new instance finishes,
        // so the running instance stays the only one.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // FLAG_SECURE keeps screenshots and screen recording from capturing this window when
        // AppConfig.secureScreen is on.
        if (AppConfig.secureScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().setFormat(PixelFormat.OPAQUE);
        getWindow().setBackgroundDrawableResource(com.quanetra.main.R.color.transparent);
        setTheme(com.quanetra.main.R.style.DefaultActivityStyle);
        setContentView(com.quanetra.main.R.layout.activity_main);
        // Allows disk and network calls on the main thread for the rest of the process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        c.r.a.b.c_2.a(this);
        try {
            // Build.VERSION.SDK is a string; if parsing throws, the exception is swallowed and
            // hardware acceleration is simply not requested.
            int sdkInt = Integer.parseInt(Build.VERSION.SDK);
            if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }
        initView();
        initialUrl = getIntent().getStringExtra("defaultUrl");
        // No start URL from the intent means a normal launch: use the base URL and show a splash.
        // A supplied URL hides the overlay at once.
        if (initialUrl == null || initialUrl.length() == 0) {
            initialUrl = AppConfig.baseUrl;
            if (AppConfig.useVideoSplash) {
                addVideoSplash(savedInstanceState);
            } else {
                addAdSplash(savedInstanceState);
            }
        } else {
            fragmentContainer.setVisibility(View.GONE);
        }

        if (AppConfig.useVideoSplash) {

            // With the video splash, WebView setup is deferred by 500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSetting();
                }
            }, 500);
        } else {
            initSetting();
        }
        initKeyboardListener();
        uploadClient = new VODUploadClientImpl(getApplicationContext());
        // Uploads in parts of 1,048,576 bytes (1 MiB).
        uploadClient.setPartSize(1048576);
        // The callback object is registered before any upload, so onUploadStarted can attach auth
        // to every file.
        uploadClient.init(uploadCallback);
        progressDialog = new ProgressDialog(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("视频上传中，请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        // The startup permission request is skipped when AppConfig.skipStartPermissions is set.
        if (!AppConfig.skipStartPermissions) {
            checkPermissions();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms after creation; onDestroy removes this task if the activity ends
                // sooner.
                jsInterface.showPrivateDialogIfNeed();
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {

        if (webView != null) {
            webView.destroy();
        }
        // Removes every queued task, such as the delayed initSetting or privacy dialog, so none of
        // them runs after destruction.
        handler.removeCallbacksAndMessages(null);
        UMShareAPI.get(this).release();
        super.onDestroy();
        // Cleared after destroy, so onKeyDown's null check skips the WebView.
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consumes the back key while web history exists, so the page steps back instead
                // of the activity closing.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView's saved history into the existing WebView after recreation.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * 启用cookie
     */
    private void addCookie() {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // Before API 21, cookies are persisted through CookieSyncManager; from API 21 on,
        // CookieManager.flush writes them to storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

    }
}
