/*
 * Runs one face-verification session from a shared singleton. initSdk stores the caller's
 * ProgressListener and flags, starts analytics, sets up the HTTP client and computes an emulator
 * suspicion score. It then passes the caller's Bundle to parseInputBundle, which validates it,
 * fills RequestParams, starts a remote profile fetch and sends a login request. The profile
 * callbacks overwrite the string thresholds held in fields, and the login callback stores
 * server-issued values and a csrf token. Each of these paths then calls startVerify, which calls
 * the listener's onStart only once both canStartVerify and configLoaded are true and the emulator
 * score is not above its threshold. Every failure reaches the same listener as a FaceError
 * carrying a domain, code, message and detail.
 */
package app.liveness.detect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import net.garrobex.Call2;
import net.garrobex.ClientConfig;
import net.garrobex.Http;
import net.garrobex.RequestLog;
import common.log.Logger;
import app.face.tools.log.crypto.CryptoUtil;
import app.analytics.ServiceState;
import app.analytics.StatApi;
import app.device.CameraState;
import app.error.FaceError;
import app.listener.FrameListener;
import app.listener.ProgressListener;
import app.permission.VerifyModes;
import app.face.request.ImageRequest;
import app.face.request.ProfileRequest;
import app.face.request.RequestParams;
import app.report.core.base.sdk.SdkCore;

import com.tencent.youtulivecheck.YoutuLiveCheck;
import com.webank.facelight.ui.FaceGuideActivity;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.mbank.securecheck.CheckCallback;
import com.webank.mbank.securecheck.CheckSysEmuInfo;
import com.webank.mbank.securecheck.EmulatorCheck;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All session state lives in instance fields that setup, the network callbacks and the accessors
 * share. Because the instance is reused, some values carry over into the next session:
 * deviceCanRecord is only ever set to false, inGreyList only to true, and the face thresholds
 * change only through a profile fetch.
 */
public class FaceVerifyManager {
    private static final String TAG = "WbCloudFaceVerifySdk";

    /**
     * Created lazily by getInstance; every caller of getInstance receives this one object.
     */
    public static FaceVerifyManager instance;

    /**
     * Becomes true only when a login response carries a csrf token. startVerify clears it again
     * after calling onStart, which needs a non-null resultCallback.
     */
    public boolean canStartVerify;
    public boolean hasLightSensor;
    public boolean playVoice;
    public String compareType;
    /**
     * The geometry and quality thresholds are held as strings. These defaults stay in force until
     * a profile fetch supplies a non-empty replacement. Within this class only faceEmulatorScore
     * is parsed, as an int, in isEmulatorDetected.
     */
    public String faceAreaMax = "0.5";
    public String faceAreaMin = "0.2";
    public String faceEmulatorScore = "3";
    public String faceLux = "10";
    public String facePitchMax = "15";
    public String facePitchMin = "-15";
    public String facePointsPercent = "0.5";
    public String facePointsVis = "0.5";
    public String faceRollMax = "10";
    public String faceRollMin = "-10";
    public String faceYawMax = "15";
    public String faceYawMin = "-15";
    /**
     * Read with Bundle.getInt, so it is 0 when the key is absent.
     */
    public int blinkSafety;
    /**
     * Raised by incrementControlCount and set back to 0 by resetConfig, together with retryCount.
     */
    public int controlCount;
    /**
     * Set from the login response's sizeBytes, and left unchanged when that value is null.
     */
    public String loginTicket;
    public String loginCookie = "";
    public String videoPath = "";
    public ProgressListener resultCallback;
    public String sourcePhotoType = "";
    public String sourcePhotoStr = "";
    /**
     * Compared against faceEmulatorScore in isEmulatorDetected. The full check sets it to 0 or 10;
     * the simple check sets it to whatever score readSysProperty returns.
     */
    public int suspectScore;
    public String YTmodelLocation = "";
    public String activeType;
    public String lips;
    /**
     * Only the exact string "1" enables the statistics service in startVerify. The login response
     * can replace this value before startVerify runs.
     */
    public String statServiceSwitch = "0";
    public boolean inGreyList;
    /**
     * Starts true. It turns false only when a profile fetch finds this device model in the
     * do-not-record list, and nothing here sets it back to true.
     */
    public boolean deviceCanRecord = true;
    public boolean cameraSwitch;
    public String colorMode;
    public InputData inputData;
    public String lightScore = "150";
    public boolean enableLog;
    public boolean enableCloseEyes;
    public boolean faceInView;
    public boolean lipsEnabled;
    /**
     * "1" makes launchVerifyActivity open FaceGuideActivity; any other value opens
     * FaceVerifyActivity. The login response's format field can replace it.
     */
    public String guideMode = "0";
    public boolean videoCheck;
    public FrameListener verifyContext;
    public String bestPhotoPath = "";
    public int retryCount;
    /**
     * The second gate for startVerify. Both profile callbacks set it, on success and on error, so
     * a failed fetch does not block verification.
     */
    public boolean configLoaded;
    public boolean permissionChecked;
    public boolean initialized;
    public boolean userInfoEncrypted;
    public boolean idNoVerified;
    public boolean resetting;
    public boolean videoUpload;
    // 失败页开关
    public boolean showFailPage;
    // 成功页开关
    public boolean showSuccessPage;
    public boolean enableSimpleEmulatorCheck;
    /**
     * Stays REFLECTION until parseInputBundle copies a non-null mode from InputData.
     */
    public VerifyModes.VerifyMode verifyMode = VerifyModes.VerifyMode.REFLECTION;

    static {
        // Both native libraries load the first time this class is initialised. If either is
        // missing, that initialisation throws UnsatisfiedLinkError.
        System.loadLibrary("YTNextCV");
        System.loadLibrary("YTFaceReflect");
    }

    public boolean isInGreyList() {
        return inGreyList;
    }

    public String getFaceAreaMax() {
        return faceAreaMax;
    }

    public String getFaceAreaMin() {
        return faceAreaMin;
    }

    public String getFacePitchMax() {
        return facePitchMax;
    }

    public String getFacePitchMin() {
        return facePitchMin;
    }

    public String getFaceRollMax() {
        return faceRollMax;
    }

    public String getFaceRollMin() {
        return faceRollMin;
    }

    public String getFaceYawMax() {
        return faceYawMax;
    }

    public String getFaceYawMin() {
        return faceYawMin;
    }

    public String getFaceLux() {
        return faceLux;
    }

    public String getColorMode() {
        return colorMode;
    }

    public String getFacePointsPercent() {
        return facePointsPercent;
    }

    public String getFacePointsVis() {
        return facePointsVis;
    }

    public String getFaceEmulatorScore() {
        return faceEmulatorScore;
    }

    public boolean hasLightSensor() {
        return hasLightSensor;
    }

    public void setHasLightSensor(boolean hasLightSensor) {
        this.hasLightSensor = hasLightSensor;
    }

    public String getLips() {
        return lips;
    }

    public void setLips(String lips) {
        this.lips = lips;
    }

    public String getBestPhotoPath() {
        return bestPhotoPath;
    }

    public void setBestPhotoPath(String bestPhotoPath) {
        this.bestPhotoPath = bestPhotoPath;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Pairs with incrementControlCount below. The count grows without limit until resetConfig
     * zeroes it.
     */
    public int getControlCount() {
        return this.controlCount;
    }

    public void incrementControlCount() {
        controlCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getBlinkSafety() {
        return blinkSafety;
    }

    public String getActiveType() {
        return activeType;
    }

    public void setActiveType(String activeType) {
        this.activeType = activeType;
    }

    public boolean isFaceInView() {
        return faceInView;
    }

    public void setFaceInView(boolean faceInView) {
        this.faceInView = faceInView;
    }

    public boolean isLipsEnabled() {
        return lipsEnabled;
    }

    public void setLipsEnabled(boolean lipsEnabled) {
        this.lipsEnabled = lipsEnabled;
    }

    public boolean isResetting() {
        return resetting;
    }

    public void setResetting(boolean resetting) {
        this.resetting = resetting;
    }

    public boolean isPlayVoice() {
        return playVoice;
    }

    public boolean isShowFailPage() {
        return showFailPage;
    }

    public boolean isShowSuccessPage() {
        return showSuccessPage;
    }

    public boolean isVideoUpload() {
        return videoUpload;
    }

    public boolean isVideoCheck() {
        return videoCheck;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isIdNoVerified() {
        return idNoVerified;
    }

    public boolean isPermissionChecked() {
        return permissionChecked;
    }

    public VerifyModes.VerifyMode getVerifyMode() {
        return verifyMode;
    }

    /**
     * Uses double-checked locking, so later calls skip the lock once the instance exists.
     */
    public static FaceVerifyManager getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyManager.class) {
                if (instance == null) {
                    instance = new FaceVerifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * The steps run in a fixed order. The log and emulator flags are read before initHttpClient
     * and checkEmulatorScore, which depend on them. resetConfig runs before parseInputBundle so
     * that the bundle's colorMode overrides the reset value "black".
     */
    public void initSdk(Context appContext, Bundle inputBundle, ProgressListener callback) {
        Logger.debug(TAG, "initSdk");

        // This is set before parseInputBundle runs. In this call the parameter check therefore
        // takes its initialized branch and asks for faceId instead of name and ID number. The same
        // value is passed on to the login request.
        initialized = true;

        resultCallback = callback;
        // With a null bundle, both flags stay false and parseInputBundle later reports error
        // 11000.
        if (inputBundle != null) {
            enableLog = inputBundle.getBoolean("isEnableLog", false);
            enableSimpleEmulatorCheck = inputBundle.getBoolean("enableSimpleEmulatorCheck", false);
        }
        initSdkConfig(appContext);
        initHttpClient(appContext);
        // Computed before any login or profile request is sent. In simple mode suspectScore is set
        // synchronously here. In the other mode it is set whenever the EmulatorCheck callback
        // runs.
        checkEmulatorScore(appContext);
        resetConfig();
        parseInputBundle(appContext, inputBundle);
    }

    /**
     * 开启网络框架
     */
    public final void initHttpClient(Context appContext) {
        // When logging is enabled, log output goes to a file whose name carries the current time
        // in milliseconds, so each initialisation writes a new file.
        Logger.printIf(enableLog, "cloud face");
        if (enableLog) {
            Logger.setLogFile("WeCloudFaceLog_" + System.currentTimeMillis());
        }
        ClientConfig cfg = Http.getConfig();

        // The connect, read and write timeouts all get the same value, 14.
        cfg.setTimeouts(14L, 14L, 14L);
        // Request and response bodies are logged through Logger under the tag WeHttp only when
        // enableLog is true. Otherwise the level is NONE.
        cfg.configureLogging(
                enableLog ? RequestLog.Level.BODY : RequestLog.Level.NONE, true, false,
                null, new RequestLog.Sink() {
                    @Override
                    public void log(String line) {
                        Logger.debug("WeHttp", line);
                    }
                });
        cfg.initLogger(appContext.getApplicationContext());
        // A system property can override the base URL; without it a fixed default is used.
        cfg.setBaseUrl(System.getProperty("quanetra.faceServer", "https://ida.example/"));
    }

    public static void initSdkConfig(Context appContext) {
        // The header provider below captures this application context, so every header build reads
        // the same package's metadata.
        final Context context = appContext.getApplicationContext();
        // 初始化统计
        SdkCore.init(context, "YOUR_STAT_APP_ID", "v3.1.7");
        SdkCore.Builder buidler = new SdkCore.Builder(context);
        buidler.setHeaderProvider(new SdkCore.HeaderProvider() {
            @Override
            public synchronized Map<String, String> buildHeaders(int eventId, String eventCode, String industry,
                                                                 String eventValue) {
                Map<String, String> headers = new HashMap<String, String>();
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // metaData is null when the manifest declares no meta-data: no headers then.
                    Bundle b = appInfo.metaData != null ? appInfo.metaData : new Bundle();
                    Set<String> keys = b.keySet();
                    for (String key: keys) {
                        if (key == null) {
                            continue;
                        }
                        if (key.startsWith("wb_version_")) {
                            // Bundle.getString returns null when the stored value is not a String,
                            // so such an entry is added with a null value.
                            headers.put(key, b.getString(key));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }
        });
        // env 写入
        buidler.setEnv("pro");
        // 包名 写入
        buidler.setPackageName(appContext.getApplicationContext().getPackageName());
        // sdk版本
        buidler.setVersion("v3.1.7");

        // The statistics SDK is initialised, configured and started in that order. The same app id
        // and version string are used in init and in start.
        SdkCore.configure(context, "examplevendor", "pro");

        SdkCore.start(context, "YOUR_STAT_APP_ID", false, buidler);
    }

    /**
     * Fills suspectScore by one of two routes. With enableSimpleEmulatorCheck set, it uses the
     * system-property score directly. Otherwise the full check's callback maps its result: 0 falls
     * back to the simple score, 10 becomes 0, and any other value becomes 10.
     */
    public final void checkEmulatorScore(final Context context) {
        final long startTime = System.currentTimeMillis();
        if (enableSimpleEmulatorCheck) {
            Logger.debug(TAG, "getEmulatorCheckScore simple");
            CheckSysEmuInfo checkSysEmuInfo = EmulatorCheck.readSysProperty(context);
            int score = checkSysEmuInfo.getScore();
            Logger.debug(TAG, "simple check score=" + score +
                            "\ninfo：" + checkSysEmuInfo.getScoreInfo() +
                            "\n耗时：" + (System.currentTimeMillis() - startTime ) + "\n");
            suspectScore = score;
        } else {
            Logger.debug(TAG, "getEmulatorCheckScore");
            EmulatorCheck.isX86(context, new CheckCallback() {
                @Override
                public void callback(int score, String info) {
                    Logger.debug(TAG, "checkScore=" + score + "\ninfo：" + info +
                            "\n耗时：" + (System.currentTimeMillis() - startTime ) + "\n");
                    // A full-check result of 0 is treated as a failed check, so the simple
                    // property-based score is used instead. For example, a simple score of 5 makes
                    // suspectScore 5, which is above the default threshold of 3.
                    if(score == 0) {
                        // 检测异常，使用简易版检测
                        Logger.debug(TAG, "emulator check exception!need simple check!");
                        // This shadows the outer startTime, so the logged duration covers only the
                        // fallback check.
                        final long startTime = System.currentTimeMillis();
                        CheckSysEmuInfo checkSysEmuInfo = EmulatorCheck.readSysProperty(context);
                        int score1 = checkSysEmuInfo.getScore();
                        Logger.debug(TAG, "simple check score=" + score1 +
                                "\ninfo：" + checkSysEmuInfo.getScoreInfo() +
                                "\n耗时：" + (System.currentTimeMillis() - startTime ) + "\n");
                        suspectScore = score1;
                    } else if (score == 10) {
                        Logger.debug(TAG, "NOT x86.");
                        suspectScore = 0;
                    } else {
                        Logger.debug(TAG, "x86 check true.");
                        suspectScore = 10;
                    }
                }
            });
        }
    }

    /**
     * Restores the per-session counters and the light settings. initSdk calls it before the bundle
     * is parsed, so the bundle's colorMode overrides "black".
     */
    public final void resetConfig() {
        // 重置重试次数
        retryCount = 0;
        controlCount = 0;
        Logger.debug(TAG, "initConfig retryCount=" + retryCount + "; controlCount=" + controlCount);
        // 重置光照强度
        colorMode = "black";
        lightScore = "150";
    }

    /**
     * Runs after login and after each profile callback. It enables or disables the statistics
     * service and starts it on every call, even when the gate below does not open.
     */
    public final void startVerify(Context context){
        // statServiceSwitch can change when the login response arrives, so it is read again on
        // each call.
        if (statServiceSwitch.equals("1")){
            Logger.info(TAG, "enable startStatService");
            ServiceState.setEnabled(true);
        } else {
            Logger.info(TAG, "disable startStatService");
            ServiceState.setEnabled(false);
        }
        StatApi.startService(context, "YOUR_STAT_APP_KEY", "standard");
        Logger.debug(TAG, "canStartFaceVerify");
        // 若满足条件，则回调给上层开始录制视频
        if (canStartVerify && configLoaded) {
            // On this path the two flags are not cleared, so a later call to startVerify reports
            // error 11007 again.
            if (isEmulatorDetected()) {
                Logger.error(TAG, "check is emulor!");

                if (resultCallback != null && null != resultCallback) {
                    //错误callback
                    FaceError err = new FaceError();
                    err.setDomain("WBFaceErrorDomainDevices");
                    err.setCode("11007");
                    err.setMessage("不支持非手机环境中运行");
                    err.setDetail("检测到运行环境为模拟器，需要在真机上进行识别！");
                    resultCallback.onUpdate(err);
                }
            } else {
                Logger.debug(TAG, "check emulator pass");
                if(resultCallback != null) {
                    // The event name follows the mode. Any other mode records no event but still
                    // calls onStart.
                    if (verifyMode.equals(VerifyModes.VerifyMode.ACT)) {
                        StatApi.trackEvent(context, "active_loginsdk_success", null, null);
                    } else if (verifyMode.equals(VerifyModes.VerifyMode.REFLECTION)) {
                        StatApi.trackEvent(context, "light_loginsdk_success", null, null);
                    } else if (verifyMode.equals(VerifyModes.VerifyMode.NUM)) {
                        StatApi.trackEvent(context, "num_loginsdk_success", null, null);
                    }
                    resultCallback.onStart();
                    // 加锁，防止重复回调
                    canStartVerify = false;
                    configLoaded = false;
                }
            }
        }
    }

    public boolean isCameraSwitch() {
        return cameraSwitch;
    }

    /**
     * Builds the login URL from InputData and sends the request. On success, server values are
     * stored in fields and a csrf token is saved, which opens the login gate of startVerify. Each
     * failure is reported in the domain WBFaceErrorDomainLoginNetwork or
     * WBFaceErrorDomainLoginServer.
     */
    public final void sendLoginRequest(final Context context) {
        Logger.debug(TAG, "sendLoginRequest");
        // Set before the URL is checked, so it is true even when buildLoginUrl returns null and no
        // request is sent.
        permissionChecked = true;
        String url = buildLoginUrl();
        if (url != null) {
            Logger.debug(TAG, "start login request");
            // The flags initialized and idNoVerified are passed as they stand at this moment; the
            // parse step sets them before it calls this method.
            ImageRequest.requestLogin(url, compareType, initialized, idNoVerified, new Call2.LegacyCallback<ImageRequest.ImageResult>() {

                @Override
                public void onStart(Call2 call2) {

                }

                @Override
                public void onError(Call2 call2, int what, int code, String message, IOException e) {
                    // A transport failure gives code 21100, and the detail carries the numeric
                    // code and the message.
                    Logger.error(TAG, "LoginRequest failed! " + message);
                    if (resultCallback != null) {
                        //错误callback
                        FaceError err = new FaceError();
                        err.setDomain("WBFaceErrorDomainLoginNetwork");
                        err.setCode("21100");
                        err.setMessage("网络异常");
                        err.setDetail("登陆时网络异常，onFail! code=" + code + "; msg=" + message);

                        resultCallback.onUpdate(err);
                    }
                }

                @Override
                public void onSuccess(Call2 call2, ImageRequest.ImageResult response) {
                    Logger.debug(TAG, "login onSuccess");
                    // The response is checked layer by layer. A null response, an empty code, a
                    // code other than "0" and a missing csrf token each produce their own
                    // FaceError.
                    if (response != null) {
                        if (!TextUtils.isEmpty(response.code)) {
                            if (response.code.equals("0")) {
                                if (response.data != null) {
                                    // In ACT mode the action type comes from data.imageId. In
                                    // REFLECTION mode neither activeType nor lips changes here.
                                    if (verifyMode.equals(VerifyModes.VerifyMode.ACT)) {
                                        Logger.info(TAG, "loginRequest activeType =" + response.data.imageId);
                                        activeType = response.data.imageId;
                                    }else if (verifyMode.equals(VerifyModes.VerifyMode.NUM)){
                                        if (response.data.width != null){
                                            Logger.info(TAG, "loginRequest lips =" + response.data.width);
                                            // Every space is removed, so a value of "3 7 1 9"
                                            // becomes "3719".
                                            String newlips = response.data.width.replaceAll(" ", "");
                                            Logger.info(TAG, "loginRequest new lips =" + newlips);
                                            lips = newlips;
                                        }
                                    }
                                    // These fields are copied before the token check, so
                                    // statServiceSwitch and guideMode take effect even when the
                                    // token is missing and an error is reported.
                                    if (response.data.height != null) {
                                        statServiceSwitch = response.data.height;
                                    }
                                    if (response.data.format != null) {
                                        guideMode = response.data.format;
                                    }
                                    if (response.data.sizeBytes != null) {
                                        loginTicket = response.data.sizeBytes;
                                    }
                                    if (response.data.url != null) {
                                        loginCookie = response.data.url;
                                    }
                                }
                                // Storing the token and setting canStartVerify must come before
                                // startVerify, which needs canStartVerify to be true.
                                if (response.csrfToken != null) {
                                    RequestParams.setCsrfToken(response.csrfToken);
                                    canStartVerify = true;
                                    Logger.debug(TAG, "isLoginOk true");
                                    startVerify(context);
                                } else {
                                    Logger.warn(TAG, "csrfToken is null!");

                                    if (resultCallback != null) {
                                        FaceError err = new FaceError();
                                        err.setDomain("WBFaceErrorDomainLoginServer");
                                        err.setCode("21200");
                                        err.setMessage("网络异常");
                                        err.setDetail("网络异常-csrfToken is null!");

                                        resultCallback.onUpdate(err);
                                    }
                                }
                            } else {
                                // For a non-zero code, the server's code and message are passed
                                // through unchanged as the FaceError code, message and detail.
                                Logger.warn(TAG, "baseResponse code:" + response.code + "; Msg: " + response.message);

                                if (resultCallback != null) {
                                    FaceError err = new FaceError();
                                    err.setDomain("WBFaceErrorDomainLoginServer");
                                    err.setCode(response.code);
                                    err.setMessage(response.message);
                                    err.setDetail(response.message);

                                    resultCallback.onUpdate(err);
                                }
                            }
                        } else {
                            // An empty or null code is reported with the same code 21200 as a
                            // missing token or a null response; only the detail text tells them
                            // apart.
                            Logger.warn(TAG, "baseResponse.code is null!");

                            if (resultCallback != null) {
                                FaceError err = new FaceError();
                                err.setDomain("WBFaceErrorDomainLoginServer");
                                err.setCode("21200");
                                err.setMessage("网络异常");
                                err.setDetail("网络异常-baseResponse.code is null!");

                                resultCallback.onUpdate(err);
                            }
                        }
                    } else {
                        Logger.warn(TAG, "baseResponse is null!");

                        if (resultCallback != null) {
                            FaceError err = new FaceError();
                            err.setDomain("WBFaceErrorDomainLoginServer");
                            err.setCode("21200");
                            err.setMessage("网络异常");
                            err.setDetail("网络异常-baseResponse is null!");

                            resultCallback.onUpdate(err);
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Checks nonce, user id and sign in that order. The first empty value is reported as 11000 and
     * the method returns null, so later values are not checked. The result is a relative path;
     * with app id A, version 1, nonce n, user u and sign s it is
     * api/idap/v2/ssoLogin?app_id=A&version=1&nonce=n&user_id=u&sign=s.
     */
    public final String buildLoginUrl() {
        Logger.debug(TAG, "initLoginRequest");
        // inputData must already be set; a null inputData throws NullPointerException here.
        String nonce_str = inputData.openApiNonce;
        if (nonce_str == null || nonce_str.length() == 0) {
            Logger.error(TAG, "openApiNonce is null!");

            reportError("11000", "传入参数为空", "传入openApiNonce为空");

            return null;
        }
        nonce_str = inputData.openApiNonce;
        Logger.debug(TAG, "nonce ok");

        String user_id = inputData.openApiUserId;
        if (user_id == null || user_id.length() == 0) {
            Logger.error(TAG, "openApiUserId is null!");

            reportError("11000", "传入参数为空", "传入openApiUserId为空");

            return null;
        }

        // The user id is stored in RequestParams before the sign is checked, so it stays set even
        // when the sign is missing and null is returned.
        RequestParams.setUserId(inputData.openApiUserId);
        user_id = inputData.openApiUserId;
        Logger.debug(TAG, "user_id ok");

        String sign = inputData.openApiSign;
        if (sign == null || sign.length() == 0) {
            Logger.error(TAG, "openApiSign is null!");

            reportError("11000", "传入参数为空", "传入openApiSign为空");

            return null;
        }

        sign = inputData.openApiSign;
        Logger.debug(TAG, "sign ok");

        Logger.debug(TAG, "return url");
        // app_id comes from RequestParams.getAppId(), which parseInputBundle sets from
        // openApiAppId before this is reached. The values are concatenated without URL encoding,
        // so characters such as & or = in them alter the query.
        return "api/idap/v2/ssoLogin" + "?" + "app_id" + "=" + RequestParams.getAppId() + "&" +
                "version" + "=" + RequestParams.getAppVersion() + "&" + "nonce" + "=" + nonce_str + "&" + "user_id" +
                "=" + user_id + "&" + "sign" + "=" + sign;
    }

    /**
     * Writes a semicolon-separated device string to RequestParams and then encrypts the user's
     * name and ID number. Callers run this before sendLoginRequest so both values are in place for
     * the login.
     */
    public final void reportDeviceInfo(Context context) {
        String devID = SystemUtils.getDeviceIdentifier(context);
        String sdk = String.valueOf(Build.VERSION.SDK_INT);
        String deviceModel = Build.MODEL;
        Logger.debug(TAG, "deviceModel=" + deviceModel);
        // 手机的GPS信息
        String gpsContinue = SystemUtils.getGpsLocation(context);

        // 网络信息
        String curNetworkType = SystemUtils.getNetworkType(context);

        // For SDK 29 and model X1 the string begins di=<id>;dt=Android;dv=29;dm=X1;. The GPS value
        // is inserted as it stands, without a key, before st=<network>.
        RequestParams.setDeviceInfo("di" + "=" + devID + ";" + "dt" + "=" + "Android" + ";" + "dv" + "=" + sdk + ";" +
                "dm" + "=" + deviceModel + ";" + gpsContinue + ";" + "st" + "=" + curNetworkType + ";" +
                "wv" + "=" + "v3.1.7");
        Logger.debug(TAG, "deviceInfo=" + RequestParams.getDeviceInfo());
        encryptUserInfo(context);
    }

    /**
     * Encrypts the name and ID number only when both are non-empty. A fresh key is generated on
     * each call. The key, encrypted with RSA, goes into setEncryptedKey, and the encrypted values
     * replace the plain ones in RequestParams. userInfoEncrypted becomes true only when every step
     * succeeds.
     */
    public final void encryptUserInfo(Context context) {
        Logger.debug(TAG, "encryptUserInfo");
        String userName = RequestParams.getUserName();
        String idNo = RequestParams.getIdNo();

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(idNo)) {
            String protectSdkKey = CryptoUtil.generateKey();
            Logger.debug(TAG, "get AESKey");
            String enAESKey = null;
            try {
                // The AES key is sent RSA-encrypted through setEncryptedKey. If this fails, enAESKey
                // stays null, the plain values are left in RequestParams, and no encryption is
                // attempted.
                enAESKey = SystemUtils.encryptByRsa(context, protectSdkKey.getBytes("utf8"));
                Logger.debug(TAG, "get enAESKey");
                RequestParams.setEncryptedKey(enAESKey);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "encryptClientRandomKey failed:" + e.getLocalizedMessage());

            }

            if (enAESKey != null) {
                Logger.debug(TAG, "start encrypt");
                try {
                    // Each value is Base64-encoded, then encrypted with the generated key, then
                    // Base64-encoded again. With Base64.DEFAULT both encodings insert line breaks
                    // and end with a newline.
                    String name = Base64.encodeToString(userName.getBytes("utf8"), Base64.DEFAULT);
                    String id = Base64.encodeToString(idNo.getBytes("utf8"), Base64.DEFAULT);

                    byte[] orderId = CryptoUtil.encrypt(name, "utf8", protectSdkKey.getBytes("utf8"));
                    String encryptedOrderId = Base64.encodeToString(orderId, Base64.DEFAULT);
                    byte[] encryptUid = CryptoUtil.encrypt(id, "utf8", protectSdkKey.getBytes("utf8"));
                    String encryptedUid = Base64.encodeToString(encryptUid, Base64.DEFAULT);

                    Logger.debug(TAG, "finish encrypt");

                    // The plain values are replaced only after both encryptions succeed. An
                    // exception at any earlier step leaves both plain values in place.
                    RequestParams.setUserName(encryptedOrderId);
                    RequestParams.setIdNo(encryptedUid);

                    userInfoEncrypted = true;
                    Logger.debug(TAG, "param set encry info");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "encrypt exception:" + e.getMessage());
                }
            }
        } else {
            Logger.debug(TAG, "name and id are null,no need encrypt.");
        }
    }

    /**
     * Stores the frame listener and starts the guide or the verify screen, depending on guideMode.
     * appContext must be an Activity: the cast runs after startActivity, so a non-Activity context
     * still launches the screen and then throws ClassCastException.
     */
    public void launchVerifyActivity(final Context appContext, FrameListener verifyContext) {
        this.verifyContext = verifyContext;
        Intent it;
        if (guideMode.equals("1")){
            // 进入引导页面模式
            it = new Intent()
                    .setClass(appContext, FaceGuideActivity.class);
        }else {
            it = new Intent()
                    .setClass(appContext, FaceVerifyActivity.class);
        }
        // overridePendingTransition(0, 0) turns off the enter and exit animations for this switch.
        appContext.startActivity(it);
        ((Activity) appContext).overridePendingTransition(0,0);
    }

    /**
     * Reads the display and video options, then validates InputData field by field. Each failed
     * check is reported and stops the method. The profile fetch starts as soon as the mode is
     * known, before the later checks. If a later check fails, that fetch still sets configLoaded,
     * but startVerify does nothing because canStartVerify stays false.
     */
    public final void parseInputBundle(final Context appContext, final Bundle inputBundle) {
        Logger.debug(TAG, "checkParams");
        if (inputBundle == null) {
            Logger.error(TAG, "InputData is null!");
            reportError("11000", "传入参数为空", "传入InputData对象为空");
            return;
        }
        Logger.debug(TAG, "start read setting");
        // A missing or null entry gives a null inputData. The settings below are still read, and
        // the method then returns at the null check without reporting an error.
        inputData = (InputData) inputBundle.getSerializable("inputData");
        showSuccessPage = inputBundle.getBoolean("showSuccessPage", true);
        showFailPage = inputBundle.getBoolean("showFailPage", true);
        colorMode = inputBundle.getString("colorMode", "black");
        videoCheck = inputBundle.getBoolean("videoCheck", false);
        videoUpload = inputBundle.getBoolean("videoUpload", true);
        playVoice = inputBundle.getBoolean("playVoice", true);
        enableCloseEyes = inputBundle.getBoolean("enableCloseEyes", false);
        YTmodelLocation = inputBundle.getString("ytModelLoc");
        cameraSwitch = inputBundle.getBoolean("cameraSwitch", false);
        blinkSafety = inputBundle.getInt("blinkSafety");

        // 这些机型不支持录制视频
        String model = Build.MODEL;
        // The model must match one of these six names, ignoring case; a match turns off video
        // upload.
        if (model.equalsIgnoreCase("vivo Y928") || model.equalsIgnoreCase("HUAWEI MT2-C00")
                || model.equalsIgnoreCase("Coolpad Y70-C") || model.equalsIgnoreCase("Philips I928")
                || model.equalsIgnoreCase("TCL S720T") || model.equalsIgnoreCase("HUAWEI G750-T01")) {
            Logger.error(TAG, "not support record video");
            videoUpload = false;
        }
        Logger.debug(TAG, "checkParams check isDeviceCanRecord");
        // deviceCanRecord reflects an earlier profile fetch on this instance, because this
        // session's fetch has not run yet.
        if (!deviceCanRecord) {
            videoUpload = false;
        }
        Logger.debug(TAG, "checkParams check isUploadVideo");
        // Video checking depends on upload: with upload off, videoCheck is forced to false even
        // when the bundle asked for it.
        if (!videoUpload) {
            videoCheck = false;
        }
        CameraState.getInstance().setUploadVideo(videoUpload);
        compareType = inputBundle.getString("compareType", "idCard");
        Logger.debug(TAG, "finish read setting");

        // With no InputData, the method returns here without an error callback, and no login or
        // profile request is sent.
        if (inputData == null) {
            return;
        }
        Logger.debug(TAG, "start read param");
        if (TextUtils.isEmpty(inputData.openApiAppId)) {
            Logger.error(TAG, "openApiAppId is null!");
            reportError("11000", "传入参数为空", "传入openApiAppId为空");
            return;
        }
        // The app id must be stored before the profile fetch below, because the fetch callbacks
        // compare attachment keys with RequestParams.getAppId.
        RequestParams.setAppId(inputData.openApiAppId);
        Logger.debug(TAG, "Param.setAppId");

        VerifyModes.VerifyMode inputMode = inputData.verifyMode;
        if (inputMode == null) {
            Logger.error(TAG, "mInputData.verifyMode is null!");
            reportError("11000", "传入参数为空", "传入verifyMode为空,需要指定光线/动作/数字模式");
            return;
        }
        verifyMode = inputMode;
        Logger.debug(TAG, "Param.setCompareMode");
        String compareMode;
        // The mode selects both the profile fetch and the compare mode. NUM uses the same profile
        // fetch as REFLECTION but sends the compare mode seniorFour.
        if (verifyMode.equals(VerifyModes.VerifyMode.REFLECTION)) {
            fetchLightScoreConfig(appContext);
            compareMode = "lightDiff";
        } else if (verifyMode.equals(VerifyModes.VerifyMode.ACT)) {
            fetchActScoreConfig(appContext);
            compareMode = "middle";
        } else if (verifyMode.equals(VerifyModes.VerifyMode.NUM)) {
            fetchLightScoreConfig(appContext);
            compareMode = "seniorFour";
        } else {
            reportError("11005", "传入参数有误", "传入verifyMode有误，请再次确认");
            return;
        }
        RequestParams.setCompareMode(compareMode);

        if (TextUtils.isEmpty(inputData.openApiAppVersion)) {
            Logger.error(TAG, "openApiAppVersion is null!");
            reportError("11000", "传入参数为空", "传入openApiAppVersion为空");
            return;
        }
        RequestParams.setAppVersion(inputData.openApiAppVersion);
        Logger.debug(TAG, " Param.setVersion");

        if (TextUtils.isEmpty(inputData.keyLicence)) {
            Logger.error(TAG, "keyLicence is null!");
            reportError("11000", "传入参数为空", "传入keyLicence为空");
            return;
        }
        // A non-zero result from this call is reported as 11001, with the number appended to the
        // detail, and the method stops.
        int keyValid = YoutuLiveCheck.a(appContext, inputData.keyLicence);
        if (keyValid != 0) {
            Logger.error(TAG, "keyLicence is not valid!keyValid=" + keyValid);
            reportError("11001", "传入keyLicence不可用", "传入keyLicence不可用(" + keyValid + ")");
            return;
        }
        Logger.debug(TAG, " Param valid keyLicence");

        if (TextUtils.isEmpty(inputData.agreementNo)) {
            Logger.error(TAG, "agreementNo is null!");
            reportError("11000", "传入参数为空", "传入agreementNo为空");
            return;
        }
        String agreementNo = inputData.agreementNo;
        // Only lengths 1 to 32 pass. For example, a 33-character value is reported as 11006. The
        // empty case was already caught by the check above.
        if (agreementNo.length() <= 32 && agreementNo.length() != 0) {
            RequestParams.setOrderNo(inputData.agreementNo);
            Logger.debug(TAG, " Param.setOrderNo");
        } else {
            Logger.error(TAG, "OrderNo error");
            reportError("11006", "订单号异常", "订单号不能为0或者超过32位");
            return;
        }

        String paramLog;
        // "none" skips every identity field and goes straight to the device report and login. When
        // initialized is true, faceId is required instead of a name and ID number.
        if (compareType.equals("none")) {
            paramLog = "NONE";
        } else if (!initialized) {
            Logger.debug(TAG, "no Desensitization");
            if (compareType.equals("idCard")) {
                Logger.debug(TAG, "ID_CARD");
                if (TextUtils.isEmpty(inputData.userName)) {
                    Logger.error(TAG, "userName is null!");
                    reportError("11000", "传入参数为空", "传入userName为空");
                    return;
                }
                RequestParams.setUserName(inputData.userName);
                Logger.debug(TAG, "Param.setName");
                if (TextUtils.isEmpty(inputData.idType)) {
                    Logger.error(TAG, "idType is null!");
                    reportError("11000", "传入参数为空", "传入idType为空");
                    return;
                }
                RequestParams.setIdType(inputData.idType);
                Logger.debug(TAG, "Param.setIdType");
                if (TextUtils.isEmpty(inputData.idNo)) {
                    Logger.error(TAG, "idNo is null!");
                    reportError("11000", "传入参数为空", "传入idNo为空");
                    return;
                }
                String idNo = inputData.idNo;
                // Only a lowercase x is upper-cased, so "1234x" is checked as "1234X". Other
                // characters are left for IdCardChecker to judge.
                if (idNo.contains("x")) {
                    idNo = idNo.replace('x', 'X');
                }
                // 校验通过时返回原身份证号，否则返回错误信息
                String checkResult = IdCardChecker.check(idNo);
                if (!checkResult.equals(idNo)) {
                    Logger.error(TAG, checkResult);
                    reportError("11002", "身份证格式不正确", checkResult);
                    return;
                }
                RequestParams.setIdNo(idNo);
                paramLog = "Param.setIdNo";
            } else if (compareType.equals("sourceImage")) {
                Logger.debug(TAG, "SRC_IMG");
                sourcePhotoType = inputBundle.getString("sourcePhotoType");
                sourcePhotoStr = inputBundle.getString("sourcePhotoStr");
                Logger.debug(TAG, "start check srcPhotoType");
                if (TextUtils.isEmpty(sourcePhotoType)) {
                    Logger.error(TAG, "srcPhotoType is null");
                    reportError("11000", "传入参数为空", "传入srcPhotoType为空");
                    return;
                }
                Logger.debug(TAG, "start check srcPhotoString");
                if (TextUtils.isEmpty(sourcePhotoStr)) {
                    Logger.error(TAG, "srcPhotoString is null");
                    reportError("11000", "传入参数为空", "未传入比对源图片，传入srcPhotoString为空");
                    return;
                }
                Logger.debug(TAG, "start check srcPhotoString encode & length");
                if (!SystemUtils.isBase64String(sourcePhotoStr)) {
                    Logger.error(TAG, "srcPhotoString is not BASE64 encoded!");
                    reportError("11003", "使用自带对比源，传入参数错误(非base64)", "传入srcPhotoString不是base64 string");
                    return;
                }
                // The limit is on the string's length in characters: 3,000,001 or more characters
                // is rejected as 11004.
                if (sourcePhotoStr.length() > 3000000) {
                    Logger.error(TAG, "srcPhotoString is tooLarge，the length is " + sourcePhotoStr.length());
                    reportError("11004", "使用自带对比源，传入参数错误(超过3M)", "传入srcPhotoString超过3M，太大！");
                    return;
                }
                Logger.debug(TAG, "finish check srcPhotoType&srcPhotoString");
                // When both the name and the ID number are empty, blank values are sent,
                // idNoVerified is set to false, and the session goes on to the device report and
                // login without identity data.
                if (TextUtils.isEmpty(inputData.userName) && TextUtils.isEmpty(inputData.idNo)) {
                    RequestParams.setUserName("");
                    RequestParams.setIdNo("");
                    Logger.debug(TAG, "no sensitive info");
                    idNoVerified = false;
                    reportDeviceInfo(appContext);
                    sendLoginRequest(appContext);
                    return;
                }
                Logger.debug(TAG, "check img src info");
                // Once either value is given, all three identity fields become required.
                if (TextUtils.isEmpty(inputData.userName)) {
                    Logger.error(TAG, "userName is null!");
                    reportError("11000", "传入参数为空", "传入userName为空");
                    return;
                }
                RequestParams.setUserName(inputData.userName);
                Logger.debug(TAG, "img src setName");
                if (TextUtils.isEmpty(inputData.idType)) {
                    Logger.error(TAG, "idType is null!");
                    reportError("11000", "传入参数为空", "传入idType为空");
                    return;
                }
                RequestParams.setIdType(inputData.idType);
                Logger.debug(TAG, "img src setIdType");
                if (TextUtils.isEmpty(inputData.idNo)) {
                    Logger.error(TAG, "idNo is null!");
                    reportError("11000", "传入参数为空", "传入idNo为空");
                    return;
                }
                String idNo = inputData.idNo;
                if (idNo.contains("x")) {
                    idNo = idNo.replace('x', 'X');
                }
                // Unlike the idCard branch, a valid number here also sets idNoVerified to true
                // before the login.
                String checkResult = IdCardChecker.check(idNo);
                if (checkResult.equals(idNo)) {
                    idNoVerified = true;
                    RequestParams.setIdNo(idNo);
                    Logger.debug(TAG, "img src setIdNo");
                    reportDeviceInfo(appContext);
                    sendLoginRequest(appContext);
                    return;
                }
                Logger.error(TAG, checkResult);
                reportError("11002", "身份证格式不正确", checkResult);
                return;
            } else {
                return;
            }
        } else {
            Logger.debug(TAG, "isDesensitization");
            if (TextUtils.isEmpty(inputData.faceId)) {
                Logger.error(TAG, "faceId is null!");
                reportError("11000", "传入参数为空", "传入faceId为空");
                return;
            }
            RequestParams.setFaceId(inputData.faceId);
            paramLog = "Param.setFaceId";
        }
        // The device report, including encryption, always runs before the login request, so
        // RequestParams holds both when the request is built.
        Logger.debug(TAG, paramLog);
        reportDeviceInfo(appContext);
        sendLoginRequest(appContext);
    }

    /**
     * Every parameter error is reported under the domain WBFaceErrorDomainParams. Nothing is
     * reported when no callback has been set.
     */
    public final void reportError(String error_code, String error_msg, String errorDetailMsg) {
        if (resultCallback != null) {
            //错误callback
            FaceError err = new FaceError();
            err.setDomain("WBFaceErrorDomainParams");
            err.setCode(error_code);
            err.setMessage(error_msg);
            err.setDetail(errorDetailMsg);
            resultCallback.onUpdate(err);
        }
    }

    /**
     * Returns true only when suspectScore is strictly greater than the threshold. With the default
     * "3", a score of 3 passes and a score of 10 is flagged.
     */
    public final boolean isEmulatorDetected() {
        Logger.debug(TAG, "checkEmulator");
        // A non-numeric threshold from the profile makes Integer.parseInt throw
        // NumberFormatException.
        int tempScore = Integer.parseInt(getFaceEmulatorScore());
        Logger.debug(TAG, "checkEmulator score=" + tempScore + ",suspectScore=" + suspectScore);
        if(suspectScore > tempScore) {
            return true;
        }
        return false;
    }

    // 获取弱光场景的配置文件
    public final void fetchLightScoreConfig(final Context context) {
        Logger.debug(TAG, "getConfigLightScoreInfo");
        Logger.debug(TAG, "start getConfigLightScoreInfo request");
        // The same system property as the HTTP base URL can override this host; the file name is
        // appended directly.
        String url = System.getProperty("quanetra.faceServer", "https://cdn.example/") + "faceid/LightScore.json";
        ProfileRequest.fetchProfile(url, new Call2.LegacyCallback<ProfileRequest.ProfileData>() {

            @Override
            public void onStart(Call2 call2) {

            }

            @Override
            public void onError(Call2 call2, int what, int code, String message, IOException e) {
                Logger.error(TAG, "cdn拉取设置信息失败，code=" + code + "; msg=" + message);
                // A failed fetch keeps every current threshold but still opens the config gate, so
                // verification can start with the defaults.
                configLoaded = true;
                startVerify(context);
            }

            @Override
            public void onSuccess(Call2 call2, ProfileRequest.ProfileData response) {
                Logger.error(TAG, "cdn拉取设置信息 onSuccess");
                if (response != null) {
                    String cdnLightScore = response.userId;
                    String cdnFaceAreaMax = response.avatarUrl;
                    String cdnFaceAreaMin = response.nickname;
                    String cdnFaceYawMax = response.company;
                    String cdnFaceYawMin = response.email;
                    String cdnFacePitchMax = response.department;
                    String cdnFacePitchMin = response.title;
                    String cdnFaceRollMax = response.zipCode;
                    String cdnFaceRollMin = response.homeAddress;
                    String cdnFacePointsVis = response.gender;
                    String cdnFacePointsPercent = response.birthday;
                    String cdnFaceLux = response.remark;
                    String cdnFaceEmulatorScore = response.idNumber;

                    // Empty or null values are logged and skipped, so a partial profile changes
                    // only the thresholds it supplies.
                    if (TextUtils.isEmpty(cdnLightScore)) {
                        Logger.error(TAG, "cdn拉取的lightScore为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的lightScore=" + cdnLightScore);
                        lightScore = cdnLightScore;
                    }

                    if (TextUtils.isEmpty(cdnFaceAreaMax)) {
                        Logger.error(TAG, "cdn拉取的faceAreaMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceAreaMax=" + cdnFaceAreaMax);
                        faceAreaMax = cdnFaceAreaMax;
                    }

                    if (TextUtils.isEmpty(cdnFaceAreaMin)) {
                        Logger.error(TAG, "cdn拉取的faceAreaMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceAreaMin=" + cdnFaceAreaMin);
                        faceAreaMin = cdnFaceAreaMin;
                    }

                    if (TextUtils.isEmpty(cdnFaceYawMax)) {
                        Logger.error(TAG, "cdn拉取的faceYawMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceYawMax=" + cdnFaceYawMax);
                        faceYawMax = cdnFaceYawMax;
                    }

                    if (TextUtils.isEmpty(cdnFaceYawMin)) {
                        Logger.error(TAG, "cdn拉取的faceYawMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceYawMin=" + cdnFaceYawMin);
                        faceYawMin = cdnFaceYawMin;
                    }

                    if (TextUtils.isEmpty(cdnFacePitchMax)) {
                        Logger.error(TAG, "cdn拉取的facePitchMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePitchMax=" + cdnFacePitchMax);
                        facePitchMax = cdnFacePitchMax;
                    }

                    if (TextUtils.isEmpty(cdnFacePitchMin)) {
                        Logger.error(TAG, "cdn拉取的facePitchMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePitchMin=" + cdnFacePitchMin);
                        facePitchMin = cdnFacePitchMin;
                    }

                    if (TextUtils.isEmpty(cdnFaceRollMax)) {
                        Logger.error(TAG, "cdn拉取的faceRollMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceRollMax=" + cdnFaceRollMax);
                        faceRollMax = cdnFaceRollMax;
                    }

                    if (TextUtils.isEmpty(cdnFaceRollMin)) {
                        Logger.error(TAG, "cdn拉取的faceRollMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceRollMin=" + cdnFaceRollMin);
                        faceRollMin = cdnFaceRollMin;
                    }

                    if (TextUtils.isEmpty(cdnFacePointsVis)) {
                        Logger.error(TAG, "cdn拉取的facePointsVis为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePointsVis=" + cdnFacePointsVis);
                        facePointsVis = cdnFacePointsVis;
                    }

                    if (TextUtils.isEmpty(cdnFacePointsPercent)) {
                        Logger.error(TAG, "cdn拉取的facePointsPercent为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePointsPercent=" + cdnFacePointsPercent);
                        facePointsPercent = cdnFacePointsPercent;
                    }

                    if (TextUtils.isEmpty(cdnFaceEmulatorScore)) {
                        Logger.error(TAG, "cdn拉取的faceEmulatorScore为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceEmulatorScore=" + cdnFaceEmulatorScore);
                        faceEmulatorScore = cdnFaceEmulatorScore;
                    }

                    if (TextUtils.isEmpty(cdnFaceLux)) {
                        Logger.error(TAG, "cdn拉取的faceLux为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceLux=" + cdnFaceLux);
                        faceLux = cdnFaceLux;
                    }
                    // When enabled, a level below 14 is replaced by 21. markFinished is then
                    // called when the SDK level is at most the threshold. For example, level 0
                    // with SDK 19 gives threshold 21, and since 19 is at most 21 the call is made.
                    if (Boolean.valueOf(response.verified)) {
                        Logger.debug(TAG, "需要判断是否使用720P");
                        int threshold = response.level;
                        if (threshold < 14) {
                            Logger.error(TAG, "thresgold="+ threshold +",阈值异常;设置为默认值21");
                            threshold = 21;
                        }
                        int androidVer = Build.VERSION.SDK_INT;
                        Logger.debug(TAG, "本机androidVer ="+androidVer+";阈值thresgold ="+threshold);
                        // NUM mode never calls markFinished, whatever the threshold.
                        if (verifyMode.equals(VerifyModes.VerifyMode.NUM)) {
                            Logger.debug(TAG, "NUM MODE:dont use 720p");
                        } else if(androidVer < threshold || androidVer == threshold) {
                            Logger.debug(TAG, "this devise use 720p");
                            CameraState.getInstance().markFinished();
                        } else {
                            Logger.debug(TAG, "this devise dont use 720p");
                        }
                    } else {
                        Logger.debug(TAG, "不需要使用720P");
                    }

                    List<String> greyList = response.tags;
                    List<String> dontListenList = response.interests;

                    // Both lists must be present; if either is null, neither the grey-list check
                    // nor the record check runs.
                    if (greyList != null && dontListenList != null) {
                        String greyListContent = greyList.toString().trim();
                        String dontListenContent = dontListenList.toString().trim();

                        // The list's text form is rewritten as quoted items. For example, [AB 12,
                        // CD] becomes [AB12,CD] and then ["AB12","CD"]. The model, with its spaces
                        // removed and quotes added, must then appear as a whole item. The match is
                        // case-sensitive.
                        greyListContent = greyListContent.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                        dontListenContent = dontListenContent.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");

                        String deviceModel = Build.MODEL;
                        Logger.debug(TAG, "model=" + deviceModel);
                        deviceModel = deviceModel.replace(" ", "");
                        deviceModel = "\"" + deviceModel + "\"";
                        Logger.debug(TAG, "after model=" + deviceModel);
                        if (greyListContent.contains(deviceModel)) {
                            inGreyList = true;
                            Logger.debug(TAG, "isInGreyList =" + inGreyList);
                        }

                        if (dontListenContent.contains(deviceModel)) {
                            // parseInputBundle read deviceCanRecord before this fetch, so the
                            // current session's upload is turned off here as well.
                            deviceCanRecord = false;
                            // Turning off upload and checking here changes the current session's
                            // fields only; CameraState keeps the upload value that
                            // parseInputBundle set.
                            videoUpload = false;
                            videoCheck = false;
                            Logger.debug(TAG, "isDeviceCanRecord = " + deviceCanRecord);
                        }
                    } else {
                        Logger.error(TAG, "cdn cant get greyList");
                    }

                    // Each entry whose key equals the app id overrides faceAreaMax with type and
                    // faceAreaMin with value when they are non-empty. If several entries match,
                    // the last one wins.
                    ProfileRequest.ProfileBrief[] attachments = response.attachments;
                    if (attachments != null && attachments.length != 0) {
                        Logger.debug(TAG, "need special appId set!");
                        for (int i = 0; i < attachments.length; i++) {
                            String key = attachments[i].key;
                            if (!TextUtils.isEmpty(key) && key.equals(RequestParams.getAppId())) {
                                Logger.debug(TAG, "appId matched!");
                                if (!TextUtils.isEmpty(attachments[i].type)) {
                                    faceAreaMax = attachments[i].type;

                                    Logger.debug(TAG, "update androidFaceAreaMax：" + getFaceAreaMax());
                                }
                                if (!TextUtils.isEmpty(attachments[i].value)) {
                                    faceAreaMin = attachments[i].value;

                                    Logger.debug(TAG, "update androidFaceAreaMin：" + getFaceAreaMin());
                                }
                            }
                        }
                    }
                }
                // configLoaded is set even when the response is null, so a null profile still
                // lets verification start with the defaults.
                configLoaded = true;
                Logger.debug(TAG, "isGetConfig true");
                // startVerify proceeds only once both canStartVerify (set after login) and
                // configLoaded (set here) are true. Login and this profile fetch can finish
                // in either order, and whichever finishes last triggers the start.
                startVerify(context);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    // 获取动作的配置文件
    public final void fetchActScoreConfig(final Context context) {
        Logger.debug(TAG, "getConfigActScoreInfo");
        Logger.debug(TAG, "start getConfigActScoreInfo request");
        String url = System.getProperty("quanetra.faceServer", "https://cdn.example/") + "faceid/FaceActConfig.json";
        ProfileRequest.fetchProfile(url, new Call2.LegacyCallback<ProfileRequest.ProfileData>() {

            @Override
            public void onStart(Call2 call2) {

            }

            @Override
            public void onError(Call2 call2, int what, int code, String message, IOException e) {
                Logger.error(TAG, "cdn拉取设置信息失败，code=" + code + "; msg=" + message);
                configLoaded = true;
                startVerify(context);
            }

            @Override
            public void onSuccess(Call2 call2, ProfileRequest.ProfileData response) {
                Logger.error(TAG, "cdn拉取设置信息 onSuccess");
                if (response != null) {
                    String cdnLightScore = response.userId;
                    String cdnFaceAreaMax = response.city;
                    String cdnFaceAreaMin = response.province;
                    String cdnFaceYawMax = response.company;
                    String cdnFaceYawMin = response.email;
                    String cdnFacePitchMax = response.department;
                    String cdnFacePitchMin = response.title;
                    String cdnFaceRollMax = response.zipCode;
                    String cdnFaceRollMin = response.homeAddress;
                    String cdnFacePointsVis = response.district;
                    String cdnFacePointsPercent = response.phone;
                    String cdnFaceLux = response.remark;
                    String cdnFaceEmulatorScore = response.idNumber;

                    if (TextUtils.isEmpty(cdnLightScore)) {
                        Logger.error(TAG, "cdn拉取的lightScore为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的lightScore=" + cdnLightScore);
                        lightScore = cdnLightScore;
                    }

                    if (TextUtils.isEmpty(cdnFaceAreaMax)) {
                        Logger.error(TAG, "cdn拉取的faceAreaMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceAreaMax=" + cdnFaceAreaMax);
                        faceAreaMax = cdnFaceAreaMax;
                    }

                    if (TextUtils.isEmpty(cdnFaceAreaMin)) {
                        Logger.error(TAG, "cdn拉取的faceAreaMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceAreaMin=" + cdnFaceAreaMin);
                        faceAreaMin = cdnFaceAreaMin;
                    }

                    if (TextUtils.isEmpty(cdnFaceYawMax)) {
                        Logger.error(TAG, "cdn拉取的faceYawMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceYawMax=" + cdnFaceYawMax);
                        faceYawMax = cdnFaceYawMax;
                    }

                    if (TextUtils.isEmpty(cdnFaceYawMin)) {
                        Logger.error(TAG, "cdn拉取的faceYawMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceYawMin=" + cdnFaceYawMin);
                        faceYawMin = cdnFaceYawMin;
                    }

                    if (TextUtils.isEmpty(cdnFacePitchMax)) {
                        Logger.error(TAG, "cdn拉取的facePitchMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePitchMax=" + cdnFacePitchMax);
                        facePitchMax = cdnFacePitchMax;
                    }

                    if (TextUtils.isEmpty(cdnFacePitchMin)) {
                        Logger.error(TAG, "cdn拉取的facePitchMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePitchMin=" + cdnFacePitchMin);
                        facePitchMin = cdnFacePitchMin;
                    }

                    if (TextUtils.isEmpty(cdnFaceRollMax)) {
                        Logger.error(TAG, "cdn拉取的faceRollMax为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceRollMax=" + cdnFaceRollMax);
                        faceRollMax = cdnFaceRollMax;
                    }

                    if (TextUtils.isEmpty(cdnFaceRollMin)) {
                        Logger.error(TAG, "cdn拉取的faceRollMin为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceRollMin=" + cdnFaceRollMin);
                        faceRollMin = cdnFaceRollMin;
                    }

                    if (TextUtils.isEmpty(cdnFacePointsVis)) {
                        Logger.error(TAG, "cdn拉取的facePointsVis为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePointsVis=" + cdnFacePointsVis);
                        facePointsVis = cdnFacePointsVis;
                    }

                    if (TextUtils.isEmpty(cdnFacePointsPercent)) {
                        Logger.error(TAG, "cdn拉取的facePointsPercent为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的facePointsPercent=" + cdnFacePointsPercent);
                        facePointsPercent = cdnFacePointsPercent;
                    }

                    if (TextUtils.isEmpty(cdnFaceEmulatorScore)) {
                        Logger.error(TAG, "cdn拉取的faceEmulatorScore为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceEmulatorScore=" + cdnFaceEmulatorScore);
                        faceEmulatorScore = cdnFaceEmulatorScore;
                    }

                    if (TextUtils.isEmpty(cdnFaceLux)) {
                        Logger.error(TAG, "cdn拉取的faceLux为空！");
                    } else {
                        Logger.debug(TAG, "cdn拉取到的faceLux=" + cdnFaceLux);
                        faceLux = cdnFaceLux;
                    }

                    if (Boolean.valueOf(response.verified)) {
                        Logger.debug(TAG, "需要判断是否使用720P");
                        int threshold = response.level;
                        if (threshold < 14) {
                            Logger.error(TAG, "thresgold="+ threshold +",阈值异常;设置为默认值21");
                            threshold = 21;
                        }
                        int androidVer = Build.VERSION.SDK_INT;
                        Logger.debug(TAG, "本机androidVer ="+androidVer+";阈值thresgold ="+threshold);
                        // Without a mode test, any SDK level at or below the threshold leads to
                        // markFinished here.
                        if(androidVer < threshold || androidVer == threshold) {
                            Logger.debug(TAG, "this devise use 720p");
                            CameraState.getInstance().markFinished();
                        } else {
                            Logger.debug(TAG, "this devise dont use 720p");
                        }
                    } else {
                        Logger.debug(TAG, "不需要使用720P");
                    }

                    // Only the do-not-record list is read here; inGreyList is never changed by
                    // this fetch.
                    List<String> dontListenList = response.interests;

                    if (dontListenList != null) {
                        String dontListenContent = dontListenList.toString().trim();

                        dontListenContent = dontListenContent.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");

                        String deviceModel = Build.MODEL;
                        Logger.debug(TAG, "model=" + deviceModel);
                        deviceModel = deviceModel.replace(" ", "");
                        deviceModel = "\"" + deviceModel + "\"";

                        if (dontListenContent.contains(deviceModel)) {
                            deviceCanRecord = false;
                            videoUpload = false;
                            videoCheck = false;
                            Logger.debug(TAG, "isDeviceCanRecord = " + deviceCanRecord);
                        }
                    } else {
                        Logger.error(TAG, "cdn cant get greyList");
                    }

                    ProfileRequest.ProfileBrief[] attachments = response.attachments;
                    if (attachments != null && attachments.length != 0) {
                        Logger.debug(TAG, "need special appId set!");
                        for (int i = 0; i < attachments.length; i++) {
                            String key = attachments[i].key;
                            if (!TextUtils.isEmpty(key) && key.equals(RequestParams.getAppId())) {
                                Logger.debug(TAG, "appId matched!");
                                if (!TextUtils.isEmpty(attachments[i].type)) {
                                    faceAreaMax = attachments[i].type;

                                    Logger.debug(TAG, "update androidFaceAreaMax：" + getFaceAreaMax());
                                }
                                if (!TextUtils.isEmpty(attachments[i].value)) {
                                    faceAreaMin = attachments[i].value;

                                    Logger.debug(TAG, "update androidFaceAreaMin：" + getFaceAreaMin());
                                }
                            }
                        }
                    }
                }
                // As in the light-score fetch, the gate opens whether or not the response was
                // null.
                configLoaded = true;
                Logger.debug(TAG, "isGetConfig true");
                startVerify(context);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    public boolean isUserInfoEncrypted() {
        return userInfoEncrypted;
    }

    public String getLightScore() {
        return lightScore;
    }

    /**
     * Reads from inputData, so it throws NullPointerException when called before parseInputBundle
     * has stored a non-null InputData.
     */
    public String getAgreementNo() {
        return inputData.agreementNo;
    }

    public FrameListener getVerifyContext() {
        return verifyContext;
    }

    public String getCompareType() {
        return compareType;
    }

    public boolean isEnableCloseEyes() {
        return enableCloseEyes;
    }

    public String getSourcePhotoType() {
        return sourcePhotoType;
    }

    public String getSourcePhotoStr() {
        return sourcePhotoStr;
    }

    public String getYtModelLocation() {
        return YTmodelLocation;
    }

    /**
     * Passed in the Bundle under the key "inputData" and read back with getSerializable. The app,
     * licence and login values are final and set in the constructor. userName, idType and idNo
     * start null and must be assigned after construction.
     */
    public static class InputData implements Serializable {
        public String userName = null;
        public String idType = null;
        public String idNo = null;
        public String faceId = null;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final VerifyModes.VerifyMode verifyMode;
        public final String keyLicence;

        /**
         * faceId is the only mutable field the constructor sets; a null verifyMode here is
         * reported as 11000 during parsing.
         */
        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         VerifyModes.VerifyMode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        @Override
        public String toString() {
            // Builds a single line containing every field's value, including the identity values
            // and the sign.
            return "InputData{userName='" + userName + "', idType='" + idType + "', idNo='" + idNo + "', faceId='" + faceId
                    + "', agreementNo='" + agreementNo + "', openApiAppId='" + openApiAppId + "', openApiAppVersion='" + openApiAppVersion
                    + "', openApiNonce='" + openApiNonce + "', openApiUserId='" + openApiUserId + "', openApiSign='" + openApiSign + "', verifyMode=" + verifyMode
                    + ", keyLicence='" + keyLicence + "'}";
        }
    }
}
