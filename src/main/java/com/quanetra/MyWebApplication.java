/*
 * Sets up process-wide services at application start and holds third-party SDK setup until the
 * user has accepted the terms. onCreate first gives this process its own WebView data directory,
 * then publishes the instance for static access, configures HTTP, image loading and downloads, and
 * pins the font scale. It then reads the stored acceptance flag and, if it is set, calls initSdks.
 * initSdks starts push, analytics, share platforms and quick login once per process.
 * saveAllowClause records acceptance but does not start the SDKs itself.
 */
package com.quanetra;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import app.config.AppConfig;
import app.share.platform.api.model.MiniProgramConfig;
import app.share.platform.api.model.ShareSdk;
import app.util.PreferenceHelper;
import app.util.SpHelper;
import app.image.loader.ImageLoader;

import cn.jpush.android.api.JPushInterface;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.svideo.downloader.DownloaderManager;
import com.netease.nis.quicklogin.QuickLogin;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyWebApplication extends Application {
    /**
     * Mirrors the stored acceptance flag: it is read from preferences in onCreate and set by
     * saveAllowClause.
     */
    public Boolean allowClause = false;
    public Boolean sdkInitialized = false;
    public QuickLogin quickLogin;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    public static MyWebApplication instance;

    public static MyWebApplication getInstance() {
        return instance;
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before any of
        // their classes are needed.
        MultiDex.install(this);
    }

    public final String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the running process whose pid matches this one; returns null if no entry matches.
        for (ActivityManager.RunningAppProcessInfo proInfo : am.getRunningAppProcesses()) {
            if (proInfo.pid == android.os.Process.myPid()) {
                return proInfo.processName;
            }
        }
        return null;
    }

    public final void initWebViewSuffix() {
        // 解决webview多进程异常问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            String packageName = getPackageName();
            // Since API 28 a WebView data directory cannot be shared between processes. Any
            // process whose name differs from the package name, which is the default main process
            // name, therefore gets its own suffix. This must happen before that process first uses
            // WebView, hence the call at the top of onCreate.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public final void initQuickLogin(){
        QuickLogin ins=QuickLogin.getInstance(getApplicationContext(),AppConfig.quickLoginBusinessId);
        ins.setDebugMode(false);
        quickLogin=ins;
    }

    public final void initShareConfig(){
        PlatformConfig.setWeixin(AppConfig.wechatAppId, AppConfig.wechatAppSecret);
        PlatformConfig.setSinaWeibo(AppConfig.weiboAppKey, AppConfig.weiboAppSecret, AppConfig.weiboRedirectUri);
        PlatformConfig.setQQZone(AppConfig.qqAppId, AppConfig.qqAppKey);
        ShareSdk.setConfig(new MiniProgramConfig(AppConfig.miniAppId));
    }

    public void saveAllowClause(){
        SpHelper.put(this, "UseHadAllowClause", true);
        allowClause=true;
    }

    public void initSdks(){
        // Repeated calls skip the setup, because the flag is set after the first pass.
        if (!sdkInitialized) {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            // Reads the push registration id immediately after init and stores it under regId.
            String regId = JPushInterface.getRegistrationID(this);
            PreferenceHelper.putString(this, "regId", regId);

            UMConfigure.init(this, AppConfig.umengAppKey, "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

            this.initShareConfig();

            this.initQuickLogin();
        }

        sdkInitialized = true;
    }

    @SuppressLint("ShowToast")
    @Override
    public void onCreate() {
        super.onCreate();

        this.initWebViewSuffix();

        instance = this;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(client);

        //初始化图片加载器
        ImageLoader.init(new ImageLoader.Builder(this)
                .build());

        QupaiHttpFinal.getInstance().initOkHttpFinal();
        DownloaderManager.getInstance().init(this);

        /* 禁止app字体大小跟随系统字体大小调节 */
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        // Applying a fresh default Configuration resets fontScale to 1, so text ignores the system
        // font size setting; the other configuration fields are reset to defaults as well.
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());

        // Defaults to false when the key was never saved, so the SDKs start here only once
        // acceptance has been stored.
        allowClause = (Boolean) SpHelper.get(this, "UseHadAllowClause", Boolean.FALSE);
        if (allowClause) {
            this.initSdks();
        }
    }

}
