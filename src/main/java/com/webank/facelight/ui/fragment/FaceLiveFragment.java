/*
 * Runs one front-camera liveness check screen. Each camera frame goes three ways: to the face
 * detector on the camera callback thread, to the video recorder through one single-thread
 * executor, and to a preview handler thread through another. VerifyModes moves through the steps
 * PREVIEW, FINDFACE, LIVEPREPARE, FACELIVE, UPLOAD and FINISHED, and calls back into the on* step
 * methods here. During FACELIVE, a preview mask reports state changes that adjust the camera's
 * exposure and white balance. Upload begins only after both the mask's end state (isMaskReady) and
 * the algorithm's result (isFaceReady) have arrived. Every way out, whether success, failure or
 * user cancel, either shows the result page or hands a FaceResult to the verify context and
 * finishes the activity.
 */
package com.webank.facelight.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import common.log.Logger;
import app.liveness.detect.AsyncUtils;
import app.listener.ResultListener;
import app.face.request.OrderRequest;
import app.face.request.RequestParams;
import app.permission.VerifyModes;
import com.webank.facelight.camera.DisplaySizeSelector;
import com.webank.facelight.camera.FallbackFpsRangeSelector;
import com.webank.facelight.camera.FallbackPreviewSizeSelector;
import com.webank.facelight.camera.FpsRangeSelector;
import com.webank.facelight.camera.PreviewSizeSelector;
import com.webank.facelight.ui.component.HomeKeyWatcher;
import app.view.ViewportAdapter;
import app.analytics.StatApi;
import app.error.FaceError;
import app.error.FaceResult;
import app.device.CameraState;
import app.liveness.detect.BitmapBlur;
import app.liveness.detect.CountDownTimer;
import app.liveness.detect.FaceLiveDetector;
import app.liveness.detect.FaceVerifyManager;
import app.liveness.detect.ScreenWakeLock;
import app.liveness.detect.SystemUtils;
import com.webank.mbank.wecamera.CameraBuilder;
import com.webank.mbank.wecamera.CameraClient;
import com.webank.mbank.wecamera.CameraListener;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.option.CameraFacing;
import com.webank.mbank.wecamera.config.option.ScaleType;
import com.webank.mbank.wecamera.config.selector.DefaultSelectors;
import com.webank.mbank.wecamera.config.selector.Selectors;
import com.webank.mbank.wecamera.device.CameraDevice;
import com.webank.mbank.wecamera.device.CameraHandle;
import com.webank.mbank.wecamera.device.v1.Camera1Handle;
import com.webank.mbank.wecamera.device.v1.ConfigOperator;
import com.webank.mbank.wecamera.error.CameraErrorCallback;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.log.CameraLog;
import com.webank.mbank.wecamera.preview.Frame;
import com.webank.mbank.wecamera.preview.PreviewCallback;
import com.webank.facelight.record.VideoRecorder;
import com.webank.facelight.record.YuvRotation;
import com.tencent.youtufacelive.YoutuUtils;
import com.tencent.youtufacelive.IYTMaskStateListener;
import com.tencent.youtufacelive.ModelLoader;
import com.tencent.youtufacelive.PreviewThread;
import com.tencent.youtufacelive.YoutuLogger;

import com.tencent.youtuface.DataPack;
import com.tencent.youtuface.Timeval;
import com.tencent.youtuface.YoutuFaceReflect;
import com.tencent.youtufacelive.YTPreviewMask;
import com.webank.facelight.R;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.facelight.ui.component.HeadBorderView;
import com.webank.facelight.ui.component.PreviewFrameLayout;
import com.webank.mbank.wecamera.view.WeCameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceLiveFragment extends BaseFragment
        implements VerifyModes.StepListener, ViewportAdapter {
    public static final String TAG = FaceLiveFragment.class.getSimpleName();

    //----------------------Variables------------------------
    public FaceVerifyManager faceConfig;

    /**
     * Read from the "isTryAgain" argument in onCreate. When it is true, onPreview shows the mask
     * again, resets faceState and calls initYoutuModel again, so a new preview thread can be
     * started for the retry.
     */
    public boolean isTryAgain;

    // 录制视频的路径
    public String videoPath;

    //步骤监听
    public VerifyModes stepController;

    /**
     * Built once in initCamera, started in onStart, and stopped and released in onStop.
     * updateMaskState reconfigures it through updateConfig while the mask runs; each of those
     * calls checks it for null first.
     */
    public CameraClient camera;
    public CameraListener cameraListener;

    /**
     * Two readiness flags set from different paths. isMaskReady is set when the mask reaches state
     * 2. isFaceReady is set by the algorithm's result or soft-error callback. They are volatile so
     * that a write on one thread is seen by the other path, and whichever path finishes second
     * moves the step to UPLOAD through isReadyToUpload.
     */
    public volatile boolean isMaskReady;
    public volatile boolean isFaceReady;

    //相机尺寸
    public int previewWidth;
    /**
     * Copied from the camera's final preview size in onCameraOpened and zero until then.
     * yuvToBitmap, startRecording and the detector calls in handlePreviewFrame all read these, so
     * they only give real sizes once the camera has opened.
     */
    public int previewHeight;

    //----------------------人脸检测----------------------
    public FaceLiveDetector faceDetector;

    //是否暗光
    public boolean isDark;

    /**
     * Holds the last light sensor reading as a whole-number string, clamped at 100000. startUpload
     * replaces a null, empty or "0" value with "300" before sending it.
     */
    public String lightDiffLux;

    //----------------------UI------------------------
    public View commandView;
    /**
     * Positioned in bindViews so that its top margin equals the bottom edge of the head border.
     */
    public View lightView;

    public LinearLayout bottomTip;
    public PreviewFrameLayout previewLayout;

    //摄像头渲染的view
    public WeCameraView cameraView;

    public TextView tipText;
    public TextView lightLuxText;
    public TextView lightPyrText;
    public TextView lightPercentText;

    public ImageView backButton;
    public ImageView lightIcon;

    /**
     * Set the first time handlePreviewFrame sees mask state 1. Nothing in this class clears it, so
     * the blurred last frame is built once per fragment instance.
     */
    public boolean isBlurred;

    //声音播放的资源池
    public SoundPool soundPool;

    //声音播放id
    public int soundId;

    //----------------------YT算法相关------------------------

    //预检活时遮罩
    public YTPreviewMask previewMask;

    //遮罩状态
    public int maskState;

    //相机方向
    public int cameraId = 0;
    /**
     * Both values come from Camera.getCameraInfo in onCameraOpened. setDisplayOrientation may then
     * overwrite cameraFacing with the front-facing constant.
     */
    public int cameraFacing;
    public int cameraOrientation;

    //预览线程
    public PreviewThread previewThread;
    /**
     * Non-null only while a preview thread is in use. startPreviewThread creates a thread only
     * when this is null, and stopPreviewThread clears it after quitting the thread. That null
     * check also makes sendFrameToPreviewHandler drop frames once the thread is gone.
     */
    public Handler previewHandler;

    //预览帧计数与上次检测时间
    public static int frameCounter = 0;
    /**
     * Static, so frameCounter and lastFrameTime are shared by every instance and carry over when
     * the fragment is recreated. A lastFrameTime of 0 means no throttled FACELIVE frame has been
     * timed yet.
     */
    public static long lastFrameTime = 0L;

    //------------------ 逻辑/UI交互 ------------------

    // 算法返回、用于上传的签名
    public String uploadSign;

    /**
     * Started in onResume and stopped in onPause. Its listener ends the check with code 41000 when
     * Home is pressed.
     */
    public HomeKeyWatcher homeKeyReceiver;

    /**
     * Acquired in onResume and released in onPause, using the constructor value given here.
     */
    public ScreenWakeLock wakeLock = new ScreenWakeLock(120000);

    /**
     * recordTimer stops the video after 5000 ms. The recording can also be stopped earlier when
     * the mask ends or when upload starts.
     */
    public CountDownTimer recordTimer;
    /**
     * countDownTimer is the 1000 ms wait for the best photo during LIVEPREPARE. isCountingDown
     * stays true while it runs, so onFindFace can cancel that photo and the timer if the face is
     * lost.
     */
    public CountDownTimer countDownTimer;
    public boolean isCountingDown;

    /**
     * Stays false until onFaceError receives a state it does not treat as an error, such as the 0
     * sent from onCameraActive. From then on, a camera error of -1 or -2 is reported as a restart
     * error instead of an open failure.
     */
    public boolean hasError = false;

    /**
     * liveRate and similarity are filled through the static setters at the end of the class, then
     * copied into the result bundle or FaceResult.
     */
    public String liveRate;
    public String similarity;

    /**
     * Result fields shared by every exit path. Error paths and the upload listeners (through the
     * static accessors) write them, and goToSuccessPage or goToFailurePage reads them. isRetry
     * starts as "1", and the local error paths here set it to "0".
     */
    public String faceCode = null;
    public String faceMsg = null;
    public String faceShowMsg = null;
    public String isRetry = "1";
    public String sign = null;

    /**
     * A single bundle reused by both result pages, so keys written by one call stay there until
     * they are overwritten.
     */
    public Bundle resultBundle = new Bundle();

    /**
     * Mirrors the mask state: -1 before the mask starts or after a reset, otherwise the last value
     * from the mask listener. Frames stop going to the preview thread at 2, and the detector's
     * reset callback runs only when the value is neither 1 nor 2.
     */
    public int faceState = -1;
    /**
     * Sent with every frame as "angle". Nothing in this class changes it from 0.0.
     */
    public double angle = 0.0;

    /**
     * A state and message pair passed to onFaceError. Only one instance, statusHolder, is used:
     * reportCameraError and onCameraActive overwrite both fields right before each dispatch.
     */
    public class FaceStepState {
        public int state = 0;// 0-正常；小于0 异常
        public String message = null;

        public void reset() {
            state = 0;
            message = null;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Cleared by reset() at the end of bindViews, before the camera listener can write to it.
     */
    public FaceStepState statusHolder = new FaceStepState();

    /**
     * Two single-thread executors. Each keeps its stream of frames in arrival order and off the
     * camera callback thread: dataExecutor feeds the video recorder and frameExecutor feeds the
     * preview handler. Both are shut down in onDestroy.
     */
    public ExecutorService dataExecutor = Executors.newSingleThreadExecutor();
    public ExecutorService frameExecutor = Executors.newSingleThreadExecutor();

    /**
     * Loads the face model before anything else can use it, and sets up the preview thread and
     * light sensor only if loading succeeds. If loading fails, the step is set to FINISHED, error
     * 41012 goes to the verify context and the activity finishes. In that case sensorManager and
     * lightSensor stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isTryAgain = getArguments().getBoolean("isTryAgain");
            Logger.d(TAG, "isTryAgain =" + isTryAgain);
        }
        faceConfig = FaceVerifyManager.getInstance();
        // setLipsEnabled(false) here allows onFaceLive to run. Every exit path sets it back to
        // true, and onFaceLive returns at once while it is true.
        faceConfig.setLipsEnabled(false);
        stepController = new VerifyModes(this);

        StatApi.trackEvent(getActivity().getApplicationContext(), "light_facepage_enter", null, null);

        // The listener holds this fragment's activity, config and step controller, so pressing
        // Home can end the check without going through the fragment.
        homeKeyReceiver = new HomeKeyWatcher(getActivity().getApplicationContext());
        homeKeyReceiver.setListener(new HomeKeyListener(
                FaceLiveFragment.this.faceConfig, FaceLiveFragment.this.getActivity(), FaceLiveFragment.this.stepController));

        String ytModelLoc = faceConfig.getYtModelLocation();
        // Setting mirrored to true is required for the FACELIVE frame throttling in
        // handlePreviewFrame, which checks isMirrored.
        CameraState.getInstance().setMirrored(true);
        YoutuUtils.setScreenBrightness(getActivity(), 255);
        YoutuUtils.setAppVersion("v3.1.7");
        Logger.d(TAG, " YTUtils.setAppVersion");
        boolean initState = false;
        // A configured model location wins; with none set, the model is loaded from the app
        // assets. Either loader returns false when loading fails.
        if (ytModelLoc != null) {
            Logger.d(TAG, "YTModelLoc=" + ytModelLoc);
            initState = ModelLoader.loadFromPath(getActivity().getApplicationContext(), ytModelLoc);
        } else {
            Logger.d(TAG, "use assets YTModelLoc");
            initState = ModelLoader.loadFromAssets(getActivity().getApplicationContext());
        }
        if (initState) {
            initYoutuModel();
            // Whether a light sensor exists is stored in the config. onResume, onPause and the
            // sensor listener all read that flag before touching sensorManager.
            sensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor == null) {
                Logger.e(TAG, "this phone does not have light sensor!");
                faceConfig.setHasLightSensor(false);
            } else {
                Logger.d(TAG, "this phone has light sensor!");

                faceConfig.setHasLightSensor(true);
            }
        } else {
            // Sets the step to FINISHED first, so onStart and onResume see the finished state and
            // do not start the camera or preview.
            stepController.setStep(VerifyModes.Step.FINISHED);
            faceConfig.setLipsEnabled(true);
            StatApi.trackEvent(getActivity().getApplicationContext(), "light_returnresult", "初始化模型失败", null);
            if (faceConfig.getVerifyContext() != null) {
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(null);
                FaceError error = new FaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41012"); //初始化失败
                error.setMessage("初始化模型失败，请重试");
                error.setDescription("初始化模型失败");
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Sets up the algorithm's logging and starts the preview thread with the two result callbacks
     * below. It is called from onCreate and, on a retry, from onPreview. startPreviewThread
     * ignores the call while a previous thread's handler still exists.
     */
    public final void initYoutuModel() {
        YoutuFaceReflect.a().FRSetTimeRegulationStrength(YoutuFaceReflect.a);

        YoutuLogger.init();
        YoutuLogger.setLogCallback(new FaceLiveFragment.LogCallback());
        //接收算法返回参数
        startPreviewThread(new PreviewThread.FrameCallback() {
                               // Success result from the algorithm. It stores the sign used for
                               // upload, marks the face side ready and makes sure a best photo
                               // exists. It moves to UPLOAD only if the mask has also finished,
                               // then hides the mask and stops the preview thread.
                               @Override
                               public void onResult(String sign, DataPack pack) {
                                   Logger.d(TAG, "onUpload");

                                   uploadSign = sign;
                                   isFaceReady = true;
                                   String bestPicPath = faceConfig.getBestPhotoPath();
                                   // If no best photo was saved during LIVEPREPARE, the
                                   // algorithm's own best image is fetched and saved instead. Any
                                   // exception is only logged, so the flow continues;
                                   // checkRecordFile later fails with 41005 if there is still no
                                   // photo.
                                   if (TextUtils.isEmpty(bestPicPath)) {
                                       Logger.w(TAG, "live prepare didnt get best photo! Now try live period.");
                                       Bitmap bestBmp = null;
                                       try {
                                           bestBmp = YoutuFaceReflect.a().FRGetBestImg();
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                           Logger.e(TAG, "FRGetBestImg error:" + e.getMessage());
                                       }
                                       if (bestBmp != null) {
                                           Logger.w(TAG, "live get best photo!");
                                           faceDetector.saveBestPhoto(bestBmp);
                                       }
                                   }

                                   if (isReadyToUpload()) {
                                       //预检活结束
                                       Logger.d(TAG, "onUpload end go to upload");
                                       stepController.setStep(VerifyModes.Step.UPLOAD);
                                   }
                                   // Hiding the mask and quitting the thread are both posted to
                                   // the main thread, so they happen after this callback returns.
                                   hidePreviewMask();
                                   stopPreviewThread();
                               }

                               // Error result from the algorithm. It maps the code to a user
                               // message and an internal tag, and saves a fallback best photo.
                               // Some codes still go on to upload; all others fail after the wave
                               // animation ends.
                               @Override
                               public void onError(int errcode, String errMessage) {
                                   Logger.e(TAG, "on Error:" + errcode);
                                   // Codes not listed here leave faceShowMsg and faceMsg unchanged
                                   // from earlier. If faceMsg was still null, the later
                                   // concatenation produces text such as "null,-1400".
                                   switch (errcode) {
                                       case -1450:
                                           faceShowMsg = "光线太强，请到室内识别";
                                           faceMsg = "AG_HIGH_LIGHT";
                                           break;
                                       case -1490:
                                           faceShowMsg = "请勿移动人脸，保持正脸对框";
                                           faceMsg = "AG_TIME_MISMATCH";
                                           break;
                                       case -1491:
                                           faceShowMsg = "未找到人脸";
                                           faceMsg = "AG_NO_FACE";
                                           break;
                                       case -1492:
                                       case -1493:
                                           faceShowMsg = "运行资源不足，请清理重试";
                                           faceMsg = "AG_NO_FRAMES";
                                           break;
                                       case -1494:
                                           faceShowMsg = "相机参数设置失败";
                                           faceMsg = "AG_DELAY_ERROR";
                                           break;
                                       case -1495:
                                           faceShowMsg = "请勿移动人脸，保持正脸对框";
                                           faceMsg = "AG_FACE_OUTOFSCREEN_C";
                                           break;
                                       case -1496:
                                           faceShowMsg = "网络开小差了，请重试";
                                           faceMsg = "AG_GROUNDTRUTH_BUG";
                                           break;
                                       case -1497:
                                           faceShowMsg = "疑似攻击行为";
                                           faceMsg = "AG_INTENSITY_ERROR";
                                           break;
                                       case -1498:
                                           faceShowMsg = "疑似攻击行为";
                                           faceMsg = "AG_HIGH_COLORTIME";
                                           break;

                                       default:
                                           break;

                                   }

                                   String bestPicPath = faceConfig.getBestPhotoPath();
                                   if (TextUtils.isEmpty(bestPicPath)) {
                                       Logger.w(TAG, "live prepare didnt get best photo! Now try live period.");
                                       Bitmap bestBmp = null;
                                       try {
                                           bestBmp = YoutuFaceReflect.a().FRGetBestImg();
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                           Logger.e(TAG, "FRGetBestImg error:" + e.getMessage());
                                       }
                                       if (bestBmp != null) {
                                           Logger.w(TAG, "live get best photo!");
                                           faceDetector.saveBestPhoto(bestBmp);
                                       }
                                   }

                                   // These five codes are treated as soft: the error message
                                   // becomes the upload sign and upload goes ahead once the mask
                                   // is ready. -1493 shares the message of -1492 but is not in
                                   // this list, so it takes the failure branch.
                                   if (errcode == -1450 || errcode == -1490 || errcode == -1492 || errcode == -1497 || errcode == -1498) {
                                       isFaceReady = true;
                                       uploadSign = errMessage;
                                       if (isReadyToUpload()) {
                                           //预检活结束
                                           Logger.d(TAG, "onUpload end go to upload");
                                           stepController.setStep(VerifyModes.Step.UPLOAD);
                                       }
                                   } else {
                                       // Failure branch. For example, -1491 sets faceCode to 41009
                                       // and faceMsg to "AG_NO_FACE,-1491". The wave then finishes
                                       // over 1000 ms, and only its finish callback opens the
                                       // failure page.
                                       faceCode = "41009";
                                       faceMsg = faceMsg + "," + String.valueOf(errcode);
                                       // Posted to the main thread because the wave animation and
                                       // the page change both touch views.
                                       AsyncUtils.getMainHandler().post(new Runnable() {
                                           @Override
                                           public void run() {
                                               previewLayout.getDynamicWave().finishWave(1000, new DynamicWave.WaveFinishCallback() {
                                                   @Override
                                                   public void onWaveFinished() {
                                                       goToFailurePage("WBFaceErrorDomainNativeProcess");
                                                   }
                                               });
                                           }
                                       });

                                   }

                                   hidePreviewMask();
                                   stopPreviewThread();
                               }
                           }
                , new PreviewThread.ErrorCallback() {
                }
        );
    }

    /**
     * Creates the preview thread only when no handler exists. The handler is bound to that
     * thread's looper with the thread itself as the Handler.Callback, so message 1 (a frame) and
     * message 2 (mask end) are handled there.
     */
    public final void startPreviewThread(PreviewThread.FrameCallback callback
            , PreviewThread.ErrorCallback cb) {
        if (previewHandler == null) {
            previewThread = new PreviewThread("previewThread", callback, cb);
            previewThread.start();
            previewHandler = new Handler(previewThread.getLooper(), previewThread);
        }
    }

    /**
     * Only logs the maximum number of metering areas reported by the camera; the parameters are
     * not changed.
     */
    public final void logMeteringAreas(Camera.Parameters param) {
        int max = param.getMaxNumMeteringAreas();
        Logger.d(TAG, "onResume,getMaxNumMeteringAreas=" + max);
    }

    /**
     * Set in onCreate only when the model loads. They are registered and unregistered in onResume
     * and onPause when the config reports a sensor.
     */
    public SensorManager sensorManager;
    public Sensor lightSensor;

    /**
     * Compares ambient light with the configured threshold and shows the dark-light tip only when
     * the state changes. isDark prevents a new post to the main thread for every reading on the
     * same side of the threshold.
     */
    public SensorEventListener lightSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A null event or sensor is logged, and shown in the debug text when CameraState
            // reports ready, then the reading is ignored.
            if (event == null) {
                Logger.e(TAG, "light event is null");
                if (CameraState.getInstance().isReady()) {
                    lightLuxText.setText("light event is null");
                }
                return;
            }
            if (event.sensor == null) {
                Logger.e(TAG, "light event.sensor is null");
                if (CameraState.getInstance().isReady()) {
                    lightLuxText.setText("light event.sensor is null");  //事件信息
                }
                return;
            }
            if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
                return;
            }
            Logger.d(TAG, "获取光线强度");
            // Readings above 100000 are clamped before being stored as an integer string in
            // lightDiffLux.
            float max = 100000.0f;
            float mlux = event.values[0]; //获取光线强度
            Logger.d(TAG, "lux=" + mlux);
            if (mlux > max) {
                mlux = max;
            }
            lightDiffLux = String.valueOf((int) mlux);//当前光线强度

            if (CameraState.getInstance().isReady()) {
                lightLuxText.setText("lightDiffLux" + " =" + lightDiffLux);
            }

            // If the config reports no sensor, the reading is still stored for upload but never
            // compared.
            if (faceConfig.hasLightSensor()) {
                Logger.d(TAG, "有光线传感器，需要比较光线");
            } else {
                Logger.d(TAG, "没有光线传感器，不比较光线");
                return;
            }
            //有光线传感器才去比较，取出阈值
            float confThreshold = Float.parseFloat(faceConfig.getFaceLux());
            // Float.compare returns a positive value only when the reading is strictly above the
            // threshold. For example, with a threshold of "50", a reading of 120 counts as bright,
            // while 50 or 30 counts as dark and shows the tip. A threshold string that does not
            // parse makes Float.parseFloat throw.
            int result = Float.compare(mlux, confThreshold);
            if (result > 0) {
                //当地当前光线大于阈值
                //如果之前判断出暗了
                if (isDark) {
                    Logger.d(TAG, "光线由暗变亮了");
                    setBottomTipVisible(View.GONE);
                    isDark = false;
                }
            } else {
                //光线暗了，提示
                Logger.i(TAG, "太暗或不均匀");
                if (!isDark) {
                    setBottomTipVisible(View.VISIBLE);
                    isDark = true;
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Inflates the layout and binds the back button. initComponents then binds views, creates the
     * detector and builds the camera, in that order.
     */
    @Override
    public void initViews() {
        Logger.d(TAG, "setFragmentView");
        addContentView(R.layout.wbcf_fragment_face_live);
        hideTitleBar();
        findClickableView(R.id.wbcf_back_rl);
        initComponents();
    }

    /**
     * The detector must exist before the camera is built, because the camera's frame callback
     * calls faceDetector.onFrame.
     */
    public final void initComponents() {
        bindViews();
        initFaceDetector();
        initCamera();
    }

    /**
     * Looks up the views and places the command text and light tip relative to the head border. It
     * applies the color mode, prepares the video recorder, takes the camera view from the preview
     * layout and resets statusHolder.
     */
    public final void bindViews() {

        //初始化相机
        previewLayout = (PreviewFrameLayout) findView(R.id.wbcf_live_preview_layout);
        if (CameraState.getInstance().isReady()) {
            previewLayout.getHeadBorderView().setEnableBorder(true);
        }
        previewMask = (YTPreviewMask) findView(R.id.wbcf_live_preview_mask);

        lightLuxText = (TextView) findView(R.id.wbcf_light_lux_tv);
        lightPyrText = (TextView) findView(R.id.wbcf_light_pyr_tv);
        lightPercentText = (TextView) findView(R.id.wbcf_light_percent_tv);

        previewLayout.getHeadBorderView().setBorderOuterColor(getActivity().getResources().getColor(R.color.wbcf_white));
        // Sets the preview layout's aspect ratio to 4:3.
        previewLayout.setAspectRatio(4.0 / 3);

        commandView = findView(R.id.wbcf_command_height);
        RelativeLayout.LayoutParams commandParams = (RelativeLayout.LayoutParams) commandView.getLayoutParams();

        //将textview设置的和圆形一样高
        int leftMargin = commandView.getLeft();
        // The command text's top margin is the border top minus 11% of that top. For example, a
        // border top of 400 gives a distance of 44 and a margin of 356.
        int top = HeadBorderView.getBorderRect(getActivity()).top; //得到预检活圈的top
        Logger.d(TAG, "origin top=" + top);
        int distance = (int) (top * 0.11f);
        int topMargin = top - distance;

        Logger.d(TAG, "distance=" + distance + "; final top=" + topMargin);
        int rightMargin = commandView.getRight();
        int bottomMargin = commandView.getBottom();
        commandParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        commandView.setLayoutParams(commandParams);

        //文字提示
        tipText = (TextView) findView(R.id.wbcf_live_tip_tv);

        lightView = findView(R.id.wbcf_light_height);
        RelativeLayout.LayoutParams lightParams = (RelativeLayout.LayoutParams) lightView.getLayoutParams();

        //光线提示放在圆形下方
        int lightLeftMargin = lightView.getLeft();
        // The light tip starts right at the head border's bottom edge.
        int lightTopMargin = HeadBorderView.getBorderRect(getActivity()).bottom;

        Logger.d(TAG, "light top=" + lightTopMargin);
        int lightRightMargin = lightView.getRight();
        int lightBottomMargin = lightView.getBottom();
        lightParams.setMargins(lightLeftMargin, lightTopMargin, lightRightMargin
                , lightBottomMargin);
        lightView.setLayoutParams(lightParams);

        //暗光提示布局
        bottomTip = (LinearLayout) findView(R.id.wbcf_bottom_tip);

        backButton = (ImageView) findView(R.id.wbcf_live_back);
        lightIcon = (ImageView) findView(R.id.wbcf_light_icon);

        // "white" mode changes the border stroke and tints the back and light icons. "custom" mode
        // only changes the border stroke. Any other mode keeps the layout's defaults.
        if (faceConfig.getColorMode().equals("white")) {
            previewLayout.getHeadBorderView().setBorderStrokeColor(getColorSafe(R.color.wbcf_white));
            Drawable bd = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.mipmap.wbcf_back)).mutate();
            DrawableCompat.setTint(bd, getColorSafe(R.color.wbcf_black_text));
            backButton.setImageDrawable(bd);

            Drawable bd2 = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.mipmap.wbcf_light_icon)).mutate();
            DrawableCompat.setTint(bd2, getColorSafe(R.color.wbcf_light_tint_color));
            lightIcon.setImageDrawable(bd2);
        } else if (faceConfig.getColorMode().equals("custom")) {
            previewLayout.getHeadBorderView().setBorderStrokeColor(getColorSafe(R.color.wbcf_custom_verify_bg));
        }
        // The recorder is a shared singleton, prepared here with the application context before
        // startRecording can create its codec.
        VideoRecorder.getInstance().init(getActivity().getApplicationContext());
        cameraView = previewLayout.getCameraView();
        statusHolder.reset();
    }

    /**
     * Creates the face detector with a completion listener that resets the check back to FINDFACE.
     * The detector also gets the step controller and this fragment as its viewport adapter, so it
     * drives the border and tip text through the ViewportAdapter methods below.
     */
    public final void initFaceDetector() {

        //生命周期监听
        ResultListener resultListener = new ResultListener() {
            // Runs on the main thread through a post. The reset is skipped while the mask is in
            // state 1 or 2, so an end already under way is not undone.
            @Override
            public void onComplete() {

                AsyncUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "FaceLiveFragment onDetectNoFaceInFaceLive mState=" + faceState);
                        if (faceState != 2 && faceState != 1) {
                            previewMask.setVisibility(View.INVISIBLE);
                            // The state -1 matches none of the cases in updateMaskState, so only
                            // maskState changes and the camera settings are left as they are. The
                            // preview thread also receives -1.
                            faceState = -1;
                            updateMaskState(faceState);
                            previewThread.setState(faceState);
                            previewMask.g();

                            //人脸检测失败，删除录制的视频
                            if (CameraState.getInstance().isFastSupported()) {
                                // stopRecord(false) stops the recording, and the file at videoPath
                                // (taken in onCameraOpened) is then deleted. A failed delete is
                                // only logged.
                                VideoRecorder.getInstance().stopRecord(false);

                                String oldVideoPath = getVideoPath();
                                if (oldVideoPath != null) {
                                    File oldFile = new File(oldVideoPath);
                                    if (oldFile.exists()) {
                                        Logger.d(TAG, "old video exist!");
                                        boolean result = oldFile.delete();
                                        if (!result) {
                                            Logger.e(TAG, "old video  detele failed!");
                                        } else {
                                            Logger.d(TAG, "old video detele!");
                                        }
                                    }
                                }
                            }

                            previewMask.setVisibility(View.VISIBLE);
                            YoutuUtils.setScreenBrightness(getActivity(), 255);
                            // Restores full brightness and the visible mask before returning the
                            // flow to FINDFACE.
                            stepController.setStep(VerifyModes.Step.FINDFACE);
                        } else {
                            Logger.d(TAG, "mState=" + faceState + ",no need reset");
                        }
                    }
                });

            }
        };

        faceDetector = new FaceLiveDetector(getActivity().getApplicationContext(),
                resultListener);
        faceDetector.setStepController(stepController);

        //配置算法view
        faceDetector.setFaceView(this);
        faceDetector.initLiveCheck();
    }

    /**
     * Called from onCameraOpened, possibly off the main thread, so the layout update is posted.
     * The size is passed as height then width.
     */
    public void setPreviewSize() {
        Logger.e(TAG, "FaceLiveFragmentNew  setPreviewSize" + Thread.currentThread().getName());

        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                previewLayout.setPreviewSize(previewHeight, previewWidth);
            }
        });
    }

    //相机配置
    public final void initCamera() {

        Logger.d(TAG, "initCamera");
        //帧数据监听
        PreviewCallback frameListener = new PreviewCallback() {
            // Runs for each camera frame. handlePreviewFrame runs synchronously on the camera
            // callback thread. The recorder and preview-handler tasks are queued on their own
            // executors and read the same Frame object later.
            @Override
            public void onFrame(final Frame frame) {

                handlePreviewFrame(frame);
                dataExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        VideoRecorder.getInstance().onPreviewFrame(frame.getData(), frame.getSize().width, frame.getSize().height);
                    }
                });

                frameExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        sendFrameToPreviewHandler(frame);
                    }
                });

            }
        };


        //相机错误监听
        Logger.d(TAG, "初始化相机错误回调");
        CameraErrorCallback errorListener = new CameraErrorCallback() {
            @Override
            public void onError(final CameraException e) {
                // Exception types 1, 11 and 21 are reported as state -1, and type 3 as state -2.
                // Both lead to a 41003 failure in onFaceError. Any other type only prints its
                // stack trace, and the check continues.
                switch (e.getType()) {
                    case 1:
                        reportCameraError(-1, e.getDetail());
                        break;
                    case 11:
                    case 21:
                        reportCameraError(-1, e.getDetail());
                        break;
                    case 3:
                        reportCameraError(-2, e.getDetail());
                        break;
                    default:
                        e.printStackTrace();
                        break;
                }
            }
        };

        //打开对应的摄像头
        Logger.d(TAG, "初始化相机配置");
        CameraBuilder cameraBuilder = new CameraBuilder(getActivity().getApplicationContext());
        // Front camera with crop-center scaling. Each size, fps and quality setting passes a
        // primary selector and a fallback to Selectors.firstAvailable. The extra operator forces
        // NV21 preview frames, the format that yuvToBitmap decodes.
        cameraBuilder.setFacing(CameraFacing.FRONT)
                .setPreviewView(cameraView)
                .setLogger(logCallback)
                .setErrorCallback(errorListener)
                .setScaleType(ScaleType.CROP_CENTER)
                .setPreviewSizeSelector(
                        Selectors.firstAvailable(new PreviewSizeSelector(), new FallbackPreviewSizeSelector())
                )
                .setFpsSelector(
                        Selectors.firstAvailable(new FpsRangeSelector(), new FallbackFpsRangeSelector())
                )
                .setQualitySelector(
                        Selectors.firstAvailable(new DisplaySizeSelector(getActivity()),
                                DefaultSelectors.<com.webank.mbank.wecamera.config.Size>fallback()))
                .setPreviewCallback(frameListener)
                .addConfigOperator(new ConfigOperator() {
                    @Override
                    public void operate(Camera.Parameters params, Camera1Handle device) {
                        //额外修改相机参数
                        params.setPreviewFormat(ImageFormat.NV21);
                    }
                });

        cameraBuilder.addConfigOperator(new ConfigOperator() {
            @Override
            public void operate(Camera.Parameters parameters, Camera1Handle device) {
                // A focus area is set only when the camera reports at least one supported focus
                // area. The area is the head border rectangle with weight 900, within
                // Camera.Area's 1 to 1000 weight range.
                int num = parameters.getMaxNumFocusAreas();
                if (num > 0) {
                    Logger.d(TAG, "camera support set FocusAreas");
                    List<Camera.Area> areaList = new ArrayList<>();
                    areaList.add(new Camera.Area(HeadBorderView.getBorderRect(FaceLiveFragment.this.getActivity()), 900));
                    parameters.setFocusAreas(areaList);
                }
            }
        });

        camera = cameraBuilder.build();
        Logger.d(TAG, "初始化并注册相机适配器");
        // onCameraActive sends state 0 through onFaceError, which sets hasError. onCameraOpened
        // records the preview size, camera id and orientation and passes the orientation tag on.
        cameraListener = new CameraListener() {
            @Override
            public void onCameraActive(CameraDevice info) {
                super.onCameraActive(info);
                statusHolder.setState(0);
                statusHolder.setMessage("success");
                onFaceError(statusHolder);
            }

            @Override
            public void onCameraOpened(CameraDevice startInfo, CameraHandle openedCamera, CameraConfig finalConfig) {
                super.onCameraOpened(startInfo, openedCamera, finalConfig);
                Logger.d(TAG, "cameraOpened ,previewSize=" + finalConfig.getPreviewSize().toString());
                // The final preview size is stored before setPreviewSize and startRecording read
                // it. The detector is given the height as its preview width.
                previewHeight = finalConfig.getPreviewSize().getHeight();
                previewWidth = finalConfig.getPreviewSize().getWidth();
                faceDetector.setPreviewWidth(previewHeight);
                Camera1Handle cameraDevice = (Camera1Handle) openedCamera;
                cameraId = cameraDevice.getCameraId();
                logMeteringAreas(cameraDevice.getCamera().getParameters());

                //设置方向
                Camera.CameraInfo cInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cInfo);
                cameraFacing = cInfo.facing;
                cameraOrientation = cInfo.orientation;
                Logger.d(TAG, "cameraInfo.orientation =" + cInfo.orientation);
                // setDisplayOrientation only changes the display orientation on the single device
                // model it checks for.
                setDisplayOrientation(cameraDevice.getCamera(), cameraOrientation);
                CameraState.getInstance().setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                CameraState.getInstance().setRotationSide(cameraFacing);
                CameraState.getInstance().setAngle(cameraOrientation);
                // The orientation tag comes from CameraState after facing, side and angle are set.
                // The same tag drives the preview thread here and the rotation choice in
                // showLastPicBlur.
                int tag = CameraState.getInstance().getOrientation();
                Logger.d(TAG, "cameraOpened ,tag=" + tag);

                previewThread.setOrientation(tag);
                int videoOrientation;
                // Orientation tag 7 records video at 90 degrees and every other tag at 270. The
                // value is passed on as a string through RequestParams.setVideoOrientation.
                if (tag == 7) {
                    Logger.d(TAG, "ROTATE 90");
                    videoOrientation = 90;
                } else {
                    Logger.d(TAG, "ROTATE 270");
                    videoOrientation = 270;
                }
                RequestParams.setVideoOrientation(String.valueOf(videoOrientation));

                FaceLiveFragment.this.setPreviewSize();
                // The video path is read only when fast recording is supported; otherwise it stays
                // null, and checkRecordFile handles the null case.
                if (CameraState.getInstance().isFastSupported()) {
                    videoPath = VideoRecorder.getInstance().getVideoPath();
                }
            }
        };

        Logger.d(TAG, " mWeCamera.registerCameraListener");
        camera.registerCameraListener(cameraListener);

    }

    /**
     * Turns a step state into a failure or records that the camera is healthy. Both -1 and -2 set
     * 41003 and isRetry "0" and call failCamera; hasError only changes the stat event and the
     * message prefix. For example, if the camera opens (state 0 sets hasError) and later fails
     * with -1, faceMsg becomes "restart camera error,<detail>". State -10 is a video size failure
     * (41006). Any other state only sets hasError.
     */
    public void onFaceError(FaceStepState statusHolder) {
        // Returns without doing anything once the fragment has no activity, because the stat and
        // resource calls below need one.
        if (getActivity() == null) {
            return;
        }
        int errCode = statusHolder.getState();
        switch (errCode) {
            case -2:
            case -1:
                if (!hasError) {
                    StatApi.trackEvent(getActivity().getApplicationContext(), "light_camera_init_failed", statusHolder.getMessage(), null);
                    //相机启动失败，msg为 open/preview failed 一种情况为手机禁止了camera权限
                    faceCode = "41003";
                    faceMsg = "open/preview failed," + statusHolder.getMessage();
                    faceShowMsg = getStringSafe(R.string.wbcf_open_camera_permission);
                    isRetry = "0";
                    Logger.e(TAG, faceShowMsg + ": " + statusHolder.getMessage());

                    failCamera("WBFaceErrorDomainNativeProcess");
                } else {
                    Logger.w(TAG, "restart camera error");
                    StatApi.trackEvent(getActivity().getApplicationContext(), "light_restart_camera_error", statusHolder.getMessage(), null);
                    //重启相机失败
                    faceCode = "41003";
                    faceMsg = "restart camera error," + statusHolder.getMessage();
                    faceShowMsg = getStringSafe(R.string.wbcf_open_camera_permission);
                    isRetry = "0";
                    Logger.e(TAG, faceShowMsg + ": " + statusHolder.getMessage());
                    failCamera("WBFaceErrorDomainNativeProcess");
                }
                break;
            case -10:
                //录制视频大小不满足要求
                StatApi.trackEvent(getActivity().getApplicationContext(), "light_file_size_error", "视频大小不满足要求：" + statusHolder.getMessage(), null);
                faceCode = "41006";
                faceMsg = "FILE_SIZE_ERROR," + statusHolder.getMessage();
                faceShowMsg = "视频大小不满足要求";
                isRetry = "0";
                Logger.e(TAG, faceShowMsg + ": " + statusHolder.getMessage());
                failCamera("WBFaceErrorDomainNativeProcess");
                break;
            default:
                hasError = true;
                break;
        }

    }


    /**
     * 开启活体录制
     */
    public final void startRecording() {
        // Records only when fast recording is supported and the codec can be created from the
        // camera id and preview size, passed as height then width. The 5000 ms timer ticks every
        // 1000 ms and stops the recording, keeping the file, when it finishes.
        if (CameraState.getInstance().isFastSupported()) {
            if (getActivity() == null) {
                return;
            }

            boolean prepareResult = VideoRecorder.getInstance().createMediaCodec(
                    getActivity().getApplicationContext(),
                    cameraId,
                    getPreviewHeight(),
                    getPreviewWidth());

            if (prepareResult) {
                //开启录制
                VideoRecorder.getInstance().startRecord();

                recordTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.i(TAG, "recording");
                    }

                    @Override
                    public void onFinish() {
                        Logger.i(TAG, "record finish");
                        //time up 结束录制
                        VideoRecorder.getInstance().stopRecord(true);
                    }
                };
                recordTimer.start();
            } else {
                Logger.e(TAG, "createMediaCodec failed, not record");

            }
        }
    }

    /***显示模糊背景*/
    public void showBlurredBackground(final Bitmap blurredImage) {
        // The blurred image is built off the main thread in handlePreviewFrame; only the view
        // update is posted here.
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                previewLayout.setBlurImageView(blurredImage);
                previewLayout.showBlur();
            }
        });

    }

    /**
     * Compresses the whole frame to a JPEG at quality 90 and decodes it back into a Bitmap. The
     * data must be NV21 sized to the stored preview width and height. For example, 640x480 needs
     * 640*480*3/2 = 460800 bytes. BitmapFactory returns null if decoding fails.
     */
    public final Bitmap yuvToBitmap(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        Rect rect = new Rect(0, 0, getPreviewWidth(), getPreviewHeight());
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, getPreviewWidth(), getPreviewHeight(), null);
        yuvImage.compressToJpeg(rect, 90, baos);

        Bitmap photo = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());

        try {
            baos.reset();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Sends camera library log calls to Logger. It formats the message with its arguments, then
     * logs the throwable's stack trace; Log.getStackTraceString gives an empty string for a null
     * throwable.
     */
    public CameraLog.Delegate logCallback = new CameraLog.Delegate() {
        @Override
        public void debug(String tag, Throwable e, String message, Object... args) {
            Logger.d(tag, String.format(message, args));
            Logger.d(tag, Log.getStackTraceString(e));
        }

        @Override
        public void error(String tag, Throwable e, String message, Object... args) {
            Logger.e(tag, String.format(message, args));
            Logger.e(tag, Log.getStackTraceString(e));
        }

        @Override
        public void info(String tag, Throwable e, String message, Object... args) {
            Logger.i(tag, String.format(message, args));
            Logger.i(tag, Log.getStackTraceString(e));
        }

        @Override
        public void verbose(String tag, Throwable e, String message, Object... args) {
            Logger.v(tag, String.format(message, args));
            Logger.v(tag, Log.getStackTraceString(e));
        }

        @Override
        public void warn(String tag, Throwable e, String message, Object... args) {
            Logger.w(tag, String.format(message, args));
            Logger.w(tag, Log.getStackTraceString(e));
        }
    };

    public final int getPreviewWidth() {
        return previewWidth;
    }

    public final int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * ViewportAdapter methods used by the detector. getViewport and toViewport read from the
     * preview layout. setTitle and setLabel write the debug texts directly, so their callers must
     * already be on the main thread. The color and tip setters post to the main thread themselves.
     */
    @Override
    public RectF getViewport() {
        return previewLayout.getHeadBorderRect();
    }

    @Override
    public void setViewport(RectF rect) {
        previewLayout.getHeadBorderView().setBorderRect(rect);
    }

    @Override
    public void setTitle(String title) {
        lightPyrText.setText(title);
    }

    @Override
    public void setLabel(String label) {
        lightPercentText.setText(label);
    }

    @Override
    public void setBorderColor(final int color) {
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                previewLayout.getHeadBorderView().setBorderColor(color);
            }
        });
    }

    @Override
    public void setTipText(final int resId) {
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                tipText.setText(resId);
            }
        });
    }

    @Override
    public void setTipTextColor(final int color) {
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                tipText.setTextColor(color);
            }
        });
    }

    @Override
    public RectF toViewport(Rect rect) {
        return previewLayout.toViewport(rect);
    }

    /**
     * Any value other than View.VISIBLE hides the tip with GONE. The change is posted, so the
     * light sensor listener can call this safely.
     */
    public final void setBottomTipVisible(final int visible) {

        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (visible == View.VISIBLE) {
                    bottomTip.setVisibility(View.VISIBLE);
                } else {
                    bottomTip.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Plays the sound id it was given at construction once loading completes, whatever the
     * sampleId and status are. Playback uses full volume on both channels, priority 1, no loop and
     * normal rate.
     */
    public static final class PlaySoundListener implements SoundPool.OnLoadCompleteListener {

        public int soundId;

        public PlaySoundListener(int soundId) {
            this.soundId = soundId;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Logger.d(TAG, "PlayVoice BEGIN");
            soundPool.play(soundId, 1, 1, 1, 0, 1);

        }
    }

    /**
     * Does nothing unless the config enables voice. Each call creates a new pool with at most one
     * stream, loads the raw resource and plays it from PlaySoundListener. releaseSoundPool clears
     * the pool later.
     */
    public void playVoice(int rawId) {

        if (faceConfig.isPlayVoice()) {

            Logger.d(TAG, "PlayVoice IN");

            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
            if (getActivity() == null) {
                return;
            }
            if (soundPool != null) {
                soundId = soundPool.load(getActivity().getApplicationContext(), rawId, 1);
                soundPool.setOnLoadCompleteListener(new PlaySoundListener(soundId));
            }
        } else {
            Logger.d(TAG, "DONT PlayVoice");
        }
    }

    /**
     * Returns 0 when the fragment is not attached, which as a color int is fully transparent.
     */
    public final int getColorSafe(int id) {
        if (isAdded()) {
            return getResources().getColor(id);
        } else {
            Logger.e(TAG, "the faceRecordFragment is not attached to Activity");
            return 0;
        }

    }

    /**
     * Returns an empty string when the fragment is not attached. The failure message that uses it
     * may then be empty.
     */
    public final String getStringSafe(int id) {
        if (isAdded()) {
            return getResources().getString(id);
        } else {
            Logger.e(TAG, "the faceRecordFragment is not attached to Activity");
            return "";
        }

    }

    /**
     * PREVIEW step: sets the "keep face in" tip and a translucent white border whose alpha depends
     * on the color mode, then plays the voice prompt. On a retry it restarts the mask and the
     * algorithm's preview thread. Any recording left over is stopped without keeping it.
     */
    @Override
    public boolean onPreview() {
        Logger.i(TAG, "preview");
        tipText.setText(R.string.wbcf_light_keep_face_in);

        if (faceConfig.getColorMode().equals("white")) {
            tipText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
            previewLayout.getHeadBorderView().setBorderColor(Color.parseColor("#80ffffff"));
        } else {
            tipText.setTextColor(getColorSafe(R.color.wbcf_white));
            previewLayout.getHeadBorderView().setBorderColor(Color.parseColor("#b3ffffff"));
        }

        playVoice(R.raw.wbcf_keep_face_in);

        if (isTryAgain) {
            previewMask.setVisibility(View.VISIBLE);
            faceState = -1;

            YoutuUtils.setScreenBrightness(getActivity(), 255);

            initYoutuModel();
        }

        if (CameraState.getInstance().isFastSupported()) {
            VideoRecorder.getInstance().stopRecord(false);
        }

        return true;
    }

    /**
     * FINDFACE step: cancels the best-photo countdown, and if it was running, ends best-photo
     * capture without a result. It then deletes the previous best photo file and clears the saved
     * path, so the next LIVEPREPARE takes a new photo.
     */
    @Override
    public boolean onFindFace() {
        Logger.i("debugtag", "findFace");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (isCountingDown) {
            Logger.d(TAG, "已经开始拿最佳照片了，赶紧结束");
            faceDetector.finishBestPhoto(false);
            isCountingDown = false;
        }

        //回到findface状态，删除原有的best pic
        Logger.i(TAG, "old best pic path：" + faceConfig.getBestPhotoPath());
        if (faceConfig.getBestPhotoPath() != null) {
            String oldBestPicPath = faceConfig.getBestPhotoPath();
            if (!TextUtils.isEmpty(oldBestPicPath)) {
                File oldBestFile = new File(oldBestPicPath);
                if (oldBestFile.exists()) {
                    boolean result = oldBestFile.delete();
                    if (!result) {
                        Logger.e("debugtag", "oldBest file detele failed!");
                    } else {
                        Logger.d("debugtag", "oldBest file detele!");
                    }
                }
            }
            faceConfig.setBestPhotoPath(null);
        }
        return false;
    }

    /**
     * LIVEPREPARE step: starts detection and waits 1000 ms (ticking every 500 ms) for the best
     * photo. When the wait finishes, it keeps the photo and moves to FACELIVE. If the face is lost
     * first, onFindFace cancels this timer.
     */
    @Override
    public boolean onLivePrepare() {
        Logger.i(TAG, "livePrepare");

        faceDetector.startDetection();

        isCountingDown = true;
        // 拿最佳照片倒计时开始
        tipText.setText(R.string.wbcf_face_check_ok);

        countDownTimer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                faceDetector.finishBestPhoto(true);
                isCountingDown = false;
                tipText.setText(R.string.wbcf_in_verify);
                Logger.d(TAG, "countDown FINISH, goning to facelive");
                stepController.setStep(VerifyModes.Step.FACELIVE);
            }
        };
        countDownTimer.start();

        return false;
    }

    /**
     * FACELIVE step: returns at once when lips are enabled. Otherwise it posts the tip and border
     * colors, then starts recording before the mask, so the video covers the whole mask sequence.
     */
    @Override
    public boolean onFaceLive() {
        Logger.i(TAG, "facelive");
        if (faceConfig.isLipsEnabled()) {
            return false;
        }
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (faceConfig.getColorMode().equals("white")) {
                    tipText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
                } else {
                    tipText.setTextColor(getColorSafe(R.color.wbcf_white));
                }

                // 0xb3ffffff is the same translucent white as the "#b3ffffff" used in onPreview.
                previewLayout.getHeadBorderView().setBorderColor(0xb3ffffff);
            }
        });

        startRecording();
        startFaceLive();

        return true;
    }

    @Override
    public boolean onActiveDetect() {
        return false;
    }

    @Override
    public boolean onActPrepare() {
        return false;
    }

    @Override
    public boolean onReadNum() {
        return false;
    }

    /**
     * UPLOAD step: releases the sound, stops the recording and keeps the file, posts the final
     * colors if the fragment is still attached, and then calls checkRecordFile, which decides
     * between upload and failure.
     */
    @Override
    public boolean onUpload() {
        releaseSoundPool();
        Logger.i(TAG, "upload");
        if (CameraState.getInstance().isFastSupported()) {
            VideoRecorder.getInstance().stopRecord(true);
        }
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (faceConfig.getColorMode().equals("white")) {
                        tipText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
                    } else {
                        tipText.setTextColor(getColorSafe(R.color.wbcf_white));
                    }

                    previewLayout.getHeadBorderView().setBorderColor(getResources().getColor(R.color.wbcf_sdk_base_blue));
                }
            }
        });

        checkRecordFile();
        return false;
    }

    /**
     * Timeout in finding the face: reports 41007 with the current sign and finishes the activity,
     * whether or not a verify context exists.
     */
    @Override
    public boolean onOutOfTime() {
        Logger.d(TAG, "outOfTime");
        faceConfig.setLipsEnabled(true);
        if (faceConfig.getVerifyContext() != null) {
            FaceResult result = new FaceResult();
            result.setSuccess(false);
            result.setAgreementNo(faceConfig.getAgreementNo());
            result.setSign(sign);
            FaceError error = new FaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41007");
            error.setMessage("人脸在框检测超时");
            error.setDescription("预检测人脸超时");
            result.setError(error);
            faceConfig.getVerifyContext().onFinish(result);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    /**
     * Risk-control limit reached: reports 41010 with a null sign and finishes the activity.
     */
    @Override
    public boolean onRiskControlExceeded() {
        faceConfig.setLipsEnabled(true);
        if (faceConfig.getVerifyContext() != null) {
            FaceResult result = new FaceResult();
            result.setSuccess(false);
            result.setAgreementNo(faceConfig.getAgreementNo());
            result.setSign(null);
            FaceError error = new FaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41010");
            error.setMessage("风险控制超出次数");
            error.setDescription("风险控制超出次数");
            result.setError(error);
            faceConfig.getVerifyContext().onFinish(result);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    /**
     * FINISHED step: cancels both timers, stops the detector, releases the sound and, when fast
     * recording is supported, releases the recorder.
     */
    @Override
    public boolean onFinished() {
        Logger.i(TAG, "finished!");
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        faceDetector.setDestroying(true);
        releaseSoundPool();
        if (CameraState.getInstance().isFastSupported()) {
            VideoRecorder.getInstance().release();
        }
        return false;
    }

    /**
     * True only when both the mask end and the algorithm result have arrived; each of the two
     * paths calls it after setting its own flag.
     */
    public final boolean isReadyToUpload() {
        if (isFaceReady && isMaskReady) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites the shared statusHolder and dispatches it at once. The -10 calls from
     * checkRecordFile also use this path.
     */
    public final void reportCameraError(int state, String msg) {
        statusHolder.setState(state);
        statusHolder.setMessage(msg);
        Logger.e(TAG, msg);
        onFaceError(statusHolder);
    }

    /**
     * 发送数据给预览异步线程
     */
    public final void sendFrameToPreviewHandler(Frame cameraFrame) {
        // Copies the handler into a local first, because stopPreviewThread can clear the field on
        // the main thread while this runs on frameExecutor.
        Handler handler = previewHandler;
        if (handler == null) {
            return;
        }

        // 遮罩结束后不再发送帧
        if (faceState == 2) {
            // After the mask ends, the preview thread gets no more frames; only message 2 from the
            // mask listener reaches it.
            return;
        }
        // Message 1 carries the NV21 bytes, the frame size and the angle under the keys
        // "frame_data", "width", "height" and "angle".
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putByteArray("frame_data", cameraFrame.getData());
        bundle.putInt("width", cameraFrame.getSize().width);
        bundle.putInt("height", cameraFrame.getSize().height);
        bundle.putDouble("angle", angle);
        msg.setData(bundle);
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the camera callback thread. It first shows the blurred last frame once the mask is
     * in state 1, then decides whether the detector sees this frame.
     */
    public final void handlePreviewFrame(Frame cameraFrame) {
        // 进入延时检测状态时显示最后一帧的模糊图
        if (maskState == 1 && !isBlurred) {

            // Blurring needs API 17 or later. Below that the blur is skipped, but isBlurred is
            // still set, so the check is not repeated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                showLastPicBlur(cameraFrame.getData());
            } else {
                Logger.e(TAG, "android version is below 17! CANT BLUR!");
            }

            isBlurred = true;
        }
        if (stepController.getStep() != null) {
            boolean frameCheck = false;
            int numFrame = 3;
            //人脸活体时，每3帧或间隔不少于100ms检测一次
            if (CameraState.getInstance().isMirrored() && stepController.getStep().equals(VerifyModes.Step.FACELIVE) && maskState == 0) {
                // FACELIVE throttling: a frame is checked on every third frame, or when at least
                // 100 ms have passed since the last check. For example, at 33 ms per frame
                // starting from lastFrameTime 0, frames at 1000 and 1033 are skipped, and the
                // frame at 1066 (counter 3) is checked and resets the time. With 150 ms gaps, each
                // frame passes the time test.
                long currentTime = System.currentTimeMillis();
                boolean timeCheck = false;
                if (lastFrameTime == 0) {
                    lastFrameTime = currentTime;
                } else if ((currentTime - lastFrameTime) >= 100) {
                    lastFrameTime = currentTime;
                    timeCheck = true;
                }
                frameCounter++;
                if (frameCounter % numFrame == 0) {
                    lastFrameTime = currentTime;
                    frameCheck = true;
                } else {
                    frameCheck = timeCheck;
                }
            }
            // The detector sees every frame in PREVIEW, FINDFACE and LIVEPREPARE, and only
            // throttled frames in FACELIVE while the mask is in state 0. It sees none in UPLOAD or
            // FINISHED. Size is passed as height then width.
            if (stepController.getStep().equals(VerifyModes.Step.PREVIEW) ||
                    stepController.getStep().equals(VerifyModes.Step.FINDFACE) ||
                    (stepController.getStep().equals(VerifyModes.Step.FACELIVE) && frameCheck && maskState == 0) ||
                    stepController.getStep().equals(VerifyModes.Step.LIVEPREPARE)
            ) {
                faceDetector.onFrame(cameraFrame.getData(), getPreviewHeight(), getPreviewWidth());
            }
        } else {
            Logger.e(TAG, "faceVerifyStatus.getmCurrentStep()=null");
        }

    }

    /**
     * Sets FINISHED at once on the calling thread, so step-driven work stops, and posts the page
     * change to the main thread.
     */
    public final void failCamera(final String errorDomain) {
        stepController.setStep(VerifyModes.Step.FINISHED);
        Logger.d(TAG, "camera fail, need trans thread");
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                goToFailurePage(errorDomain);
            }
        });

    }

    /**
     * Stores the mask state and retunes the camera. State 0 locks auto white balance. State 1
     * saves the current exposure compensation, drops to the minimum and tells the algorithm when
     * the change began. State 2 restores the saved exposure and unlocks white balance. Other
     * values only update maskState.
     */
    public final void updateMaskState(int newState) {
        maskState = newState;

        if (camera != null) {
            switch (newState) {
                case 0: {
                    //重置相机
                    Logger.d(TAG, "IYTMaskStateListener.STATE_START，mWeCamera.updateConfig");
                    camera.updateConfig(new ConfigOperator() {
                        @Override
                        public void operate(Camera.Parameters parameters, Camera1Handle device) {
                            try {
                                parameters.setAutoWhiteBalanceLock(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case 1: {
                    //进行延时测试前，把曝光置为最低
                    Logger.d(TAG, "IYTMaskStateListener.STATE_DETECT_DELAY，mWeCamera.updateConfig");
                    camera.updateConfig(new ConfigOperator() {
                        @Override
                        public void operate(Camera.Parameters parameters, Camera1Handle device) {
                            // If reading the current compensation throws, 0 is saved as the backup
                            // instead.
                            int sObackup = 0;
                            try {
                                sObackup = parameters.getExposureCompensation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            YoutuFaceReflect.a().FRSetISObackup(sObackup);//将当前的曝光水平及时记录下来，以在延时测试完成后能够马上恢复
                            int minVal = parameters.getMinExposureCompensation();
                            parameters.setExposureCompensation(minVal);//把曝光置为负的最大值
                            Logger.d(TAG, "CameraPreview,MinExposureCompensation=" + minVal);
                        }
                    });

                    //设置相机为当前时间，通知算法
                    long cur_time_us = System.nanoTime() / 1000;
                    // Splits a monotonic microsecond count into seconds and microseconds. For
                    // example, nanoTime 5123456789000 gives 5123456789 us, so the result is 5123 s
                    // and 456789 us.
                    Timeval tv = new Timeval(cur_time_us / 1000000, (int) (cur_time_us % 1000000));
                    YoutuFaceReflect.a().FRSetISOchangeTime(tv);
                    YoutuFaceReflect.a().FRSetDoingDelayCalc(true);

                    break;
                }
                case 2: {
                    Logger.d(TAG, "IYTMaskStateListener.STATE_END，mWeCamera.updateConfig");
                    camera.updateConfig(new ConfigOperator() {
                        @Override
                        public void operate(Camera.Parameters parameters, Camera1Handle device) {
                            // The value restored here is the one saved in state 1, read back from
                            // the algorithm.
                            int sOBackup = (int) YoutuFaceReflect.a().FRGetISObackup();
                            try {
                                parameters.setExposureCompensation(sOBackup);//在延时测试完成后，恢复曝光水平到延时测试之前的水平
                                parameters.setAutoWhiteBalanceLock(false);//把白平衡解锁
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
            }
        }


    }

    /**
     * Synchronized because lifecycle callbacks and onUpload can both call it. It does nothing
     * unless a pool exists and a positive sound id was loaded; otherwise it stops the sound,
     * releases the pool and clears the field.
     */
    public final void releaseSoundPool() {
        synchronized (this) {
            if (soundPool != null && soundId > 0) {
                soundPool.stop(soundId);
                soundPool.release();
                soundPool.setOnLoadCompleteListener(null);
                soundPool = null;
            }
        }
    }

    public final void startUpload(boolean fileSizeError) {
        // Returns immediately after FINISHED, so a late upload cannot run after an exit path.
        if (stepController.getStep().equals(VerifyModes.Step.FINISHED)) {
            Logger.d(TAG, "On finish Step,No more works!");
            return;
        }
        Logger.d(TAG, "startFaceUplaod!");
        StatApi.trackEvent(getActivity().getApplicationContext(), "light_uploadpage_enter", null, null);

        String videoPath = faceConfig.getVideoPath();

        String bestPicPath = faceConfig.getBestPhotoPath();
        Logger.d("debugtag", "startFaceUplaod! upload pic path:" + bestPicPath);

        // compareType is dereferenced with equals, so the config must provide a non-null value.
        String compareType = faceConfig.getCompareType();
        boolean isCustomServer = faceConfig.isInitialized();

        String compareUrl = "api/lightdiff/facecompare";

        String lightScore = faceConfig.getLightScore();
        // A missing or zero reading is replaced with "300", so the request always carries a lux
        // value.
        if (TextUtils.isEmpty(lightDiffLux) || lightDiffLux.equals("0")) {
            Logger.w(TAG, "lightDiffLux is null/zero! set default value!");
            lightDiffLux = "300";
        }

        // "sourceImage" sends the configured source photo through requestLiveness. "none" goes to
        // the light-diff live upload path. Any other type goes to the face compare path through
        // requestIdCard. Both listeners receive this fragment and the best photo path.
        if (compareType.equals("sourceImage")) {
            OrderRequest.requestLiveness(compareUrl, isCustomServer, faceConfig.getSourcePhotoType(),
                    faceConfig.getSourcePhotoStr(), fileSizeError, faceConfig.isIdNoVerified(), bestPicPath, videoPath, uploadSign, lightDiffLux, lightScore, new ReflectUploadListener(this, bestPicPath));
        } else {
            // 验证光线
            String urlString;
            if (compareType.equals("none")) {
                urlString = "api/lightdifflive/upload";
            } else {
                urlString = compareUrl;
            }
            OrderRequest.requestIdCard(urlString, compareType, isCustomServer, fileSizeError, bestPicPath, videoPath, uploadSign, lightDiffLux, lightScore, new ReflectRetryUploadListener(this, bestPicPath));
        }

    }

    /**
     * Decides between upload and failure from the best photo and recorded video. No photo fails
     * with 41005. With video upload on, a file between 55000 and 3000000 bytes uploads with
     * fileSizeError false. A size out of range or a missing path fails with -10 when video check
     * is on; otherwise it uploads with fileSizeError true. For example, a 40000-byte file with
     * video check off uploads flagged as a size error.
     */
    public final void checkRecordFile() {
        Logger.d(TAG, "checkRecordFile");
        String FacePic = faceConfig.getBestPhotoPath();
        if (FacePic != null) {
            Logger.d(TAG, "BestPicSize=" + new File(FacePic).length() / 1024);

            if (faceConfig.isVideoUpload()) {
                String videoPath = getVideoPath();
                if (videoPath != null) {
                    faceConfig.setVideoPath(videoPath);
                    File outFile = new File(videoPath);
                    Logger.d(TAG, "VideoSize=" + outFile.length() / 1024);
                    long fileSize;
                    // 55 * 1000 is 55000 bytes, and the upper bound below is 3000 * 1000, or
                    // 3000000 bytes.
                    fileSize = 55 * 1000;//YT检测限制
                    if (outFile.length() < fileSize) {
                        Logger.e(TAG, "REFLECTION MODE:The Record File Size is too small! outFile length=" + outFile.length());
                        if (faceConfig.isVideoCheck()) {
                            reportCameraError(-10, "MID MODE:The Record File Size is too small! outFile length=" + outFile.length());
                            return;
                        } else {
                            //不满足条件不传
                            startUpload(true);
                            return;
                        }

                    } else if (outFile.length() > 3000 * 1000) {
                        Logger.e(TAG, "REFLECTION MODE:The Record File Size is too big! outFile length=" + outFile.length());
                        if (faceConfig.isVideoCheck()) {
                            reportCameraError(-10, "MID MODE:The Record File Size is too big! outFile length=" + outFile.length());
                            return;
                        } else {
                            //不满足条件不传
                            startUpload(true);
                            return;
                        }

                    } else {
                        startUpload(false);
                        return;
                    }
                } else {
                    Logger.e(TAG, "mCamera.getMediaFile is null!");
                    if (faceConfig.isVideoCheck()) {
                        reportCameraError(-10, "The Record File Path is null!");
                        return;
                    } else {
                        Logger.e(TAG, "ignore mCamera.getMediaFile is null, upload a null file");
                    }
                }
            } else {
                //不需要上传视频
                Logger.d(TAG, "no need to upload video");
            }
            // Reached when video upload is off, or when the video path is null and video check is
            // off. Both cases upload with fileSizeError true.
            startUpload(true);
        } else {
            // With no best photo, the step ends through failCamera, using the resource message, or
            // an empty string if the fragment is detached.
            Logger.e(TAG, "best image is null!");
            faceCode = "41005";
            faceMsg = "PIC_FILE_IO_FAILED,best image is null!";
            faceShowMsg = FaceLiveFragment.this.getStringSafe(R.string.wbcf_light_get_pic_failed);
            isRetry = "0";

            failCamera("WBFaceErrorDomainNativeProcess");
        }
    }

    /**
     * Builds a blurred copy of a frame, rotated and mirrored to match the orientation tag, and
     * shows it behind the mask. Tags 6 and 5 rotate with YuvRotation, and tag 7 rotates with
     * SystemUtils.rotateNv21. Tags 5 and 7 are also flipped horizontally. Tag 1 keeps the frame as
     * it is, and any other tag returns without a blur.
     */
    public final void showLastPicBlur(byte[] pvData) {

        Logger.d(TAG, "showLastPic");

        Bitmap lastPhoto = null;

        Bitmap transfedPhoto;
        boolean blured;

        switch (CameraState.getInstance().getOrientation()) {
            case 6:
                Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90");
                transfedPhoto = yuvToBitmap(YuvRotation.rotate(pvData, previewWidth, previewHeight));
                if (transfedPhoto != null) {
                    lastPhoto = BitmapBlur.blur(getActivity().getApplicationContext(), transfedPhoto);
                    if (lastPhoto != null) {
                        showBlurredBackground(lastPhoto);
                    } else {
                        Logger.e(TAG, "showLastPic blur is null");
                    }
                    blured = true;
                } else {
                    blured = false;
                }
                break;
            case 5:
                Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90_MIRROR");
                transfedPhoto = yuvToBitmap(YuvRotation.rotate(pvData, previewWidth, previewHeight));

                if (transfedPhoto != null) {
                    // postScale(-1, 1) mirrors the bitmap horizontally. createBitmap with this
                    // matrix returns the flipped copy.
                    Matrix m = new Matrix();
                    m.postScale(-1, 1);
                    transfedPhoto = Bitmap.createBitmap(transfedPhoto, 0, 0, transfedPhoto.getWidth(),
                            transfedPhoto.getHeight(), m, true);

                    lastPhoto = BitmapBlur.blur(getActivity().getApplicationContext(), transfedPhoto);

                    if (lastPhoto != null) {
                        showBlurredBackground(lastPhoto);
                    } else {
                        Logger.e(TAG, "showLastPic blur is null");
                    }
                    blured = true;
                } else {
                    blured = false;
                }
                break;
            case 7:
                Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_270_MIRROR");
                byte[] pvData270 = SystemUtils.rotateNv21(pvData, previewWidth, previewHeight);

                transfedPhoto = yuvToBitmap(pvData270);

                if (transfedPhoto != null) {
                    Matrix m = new Matrix();
                    m.postScale(-1, 1);   //镜像水平翻转

                    transfedPhoto = Bitmap.createBitmap(transfedPhoto, 0, 0, transfedPhoto.getWidth(),
                            transfedPhoto.getHeight(), m, true);
                    lastPhoto = BitmapBlur.blur(getActivity().getApplicationContext(), transfedPhoto);
                    if (lastPhoto != null) {
                        showBlurredBackground(lastPhoto);
                    } else {
                        Logger.e(TAG, "showLastPic blur is null");
                    }
                    blured = true;
                } else {
                    blured = false;
                }
                break;
            case 1:
                Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_0");
                transfedPhoto = yuvToBitmap(pvData);
                if (transfedPhoto != null) {
                    lastPhoto = BitmapBlur.blur(getActivity().getApplicationContext(), transfedPhoto);
                    if (lastPhoto != null) {
                        showBlurredBackground(lastPhoto);
                    } else {
                        Logger.e(TAG, "showLastPic blur is null");
                    }
                    blured = true;
                } else {
                    blured = false;
                }
                break;
            default:
                return;
        }

        if (!blured) {
            Logger.e(TAG, "onPreviewFrame bitmap is null");
        }

    }

    /**
     * Starts the mask run. It initializes the algorithm, then hands the mask two callbacks: a
     * state listener that drives camera settings, recording and the end of the mask, and a
     * callback that forwards the top margin, width and height to the preview thread.
     */
    public final void startFaceLive() {
        Logger.e(TAG, "startFaceLive");
        YoutuFaceReflect.a().FRInit(true);

        previewMask.h(new IYTMaskStateListener() {
                           @Override
                           public void onStateChanged(int state) {
                               // States that arrive after the activity has gone or is finishing
                               // are ignored, so no camera or view work runs during teardown.
                               if (getActivity() == null) {
                                   Logger.d(TAG, "mPreviewMask onStateChanged getActivity is null");
                                   return;
                               }
                               if (getActivity().isFinishing()) {
                                   Logger.d(TAG, "mPreviewMask onStateChanged Activity is finishing!");
                                   return;
                               }

                               Logger.e(TAG, "onStateChanged state=" + state);
                               // The camera is reconfigured before faceState changes.
                               // handlePreviewFrame and sendFrameToPreviewHandler read the new
                               // state on their own threads.
                               updateMaskState(state);
                               faceState = state;

                               if (previewThread == null) {
                                   return;
                               }
                               previewThread.setState(state);
                               // 2: 遮罩结束
                               if (state == 2) {
                                   // Mask end: keeps the recording, cancels the record timer,
                                   // sends message 2 to the preview thread, marks the mask ready
                                   // and starts the progress wave. It moves to UPLOAD here only if
                                   // the algorithm result already arrived.
                                   Logger.d(TAG, "IYTMaskStateListener.STATE_END!");
                                   //结束录制
                                   if (CameraState.getInstance().isFastSupported()) {
                                       VideoRecorder.getInstance().stopRecord(true);
                                   }
                                   if (recordTimer != null) {
                                       recordTimer.cancel();
                                       recordTimer = null;
                                   }

                                   if (previewHandler == null) {
                                       Logger.e(TAG, "mPrviewHandler = null!");
                                   } else {
                                       previewHandler.sendEmptyMessage(2);
                                   }

                                   isMaskReady = true;
                                   tipText.setText(R.string.wbcf_verify);
                                   applyProgressColor();

                                   previewLayout.getDynamicWave().setVisibility(View.VISIBLE);
                                   float top = previewLayout.getHeadBorderRect().top;
                                   float bottom = previewLayout.getHeadBorderRect().bottom;
                                   float height = previewLayout.getHeight();
                                   // The wave rises from the space below the border to the
                                   // border's height. For example, with a layout height of 1600
                                   // and a border from 300 to 900, init is 700 and end is 600. It
                                   // then runs for 5000 ms with 0.6 as the second argument.
                                   float init = height - bottom;
                                   float end = bottom - top;
                                   Logger.d(TAG, "top=" + top + ";bottom=" + bottom + ";height=" + height + ";init=" + init + ";end =" + end);
                                   previewLayout.getDynamicWave().setInitHeight(init);
                                   previewLayout.getDynamicWave().setEndHeight(end);

                                   previewLayout.getDynamicWave().startWave(5000, 0.6f);
                                   if (isReadyToUpload()) {
                                       //预检活结束
                                       Logger.d(TAG, "face live end go to upload");
                                       stepController.setStep(VerifyModes.Step.UPLOAD);
                                   }
                               }
                           }
                       }
                , new YTPreviewMask.b_2() {
                    @Override
                    public void a(int topMargin, int width, int height) {
                        previewThread.setMaskRect(topMargin, width, height);
                    }
                }
        );
    }

    /**
     * Switches the head border to a solid color at mask end to show that progress has begun.
     */
    public final void applyProgressColor() {
        previewLayout.getHeadBorderView().setBorderColor(Color.parseColor("#409eff"));
    }

    /**
     * Ends the check as a success. The photo is read and Base64-encoded, and pic_string stays null
     * if that fails. The result page is shown when the config asks for it; otherwise a successful
     * FaceResult goes to the verify context and the activity finishes.
     */
    public final void goToSuccessPage(String iniPicPath) {
        if (getActivity() == null) {
            Logger.d(TAG, "successToResultPage Activity is null");
            return;
        }

        if (getActivity().isFinishing()) {
            Logger.d(TAG, "successToResultPage Activity is finishing!");
            return;
        }
        Logger.d(TAG, "successToResultPage");
        StatApi.trackEvent(getActivity().getApplicationContext(), "light_returnresult", "刷脸成功", null);
        String pic_string = null;
        try {
            byte[] readBytes = SystemUtils.readFileBytes(iniPicPath);
            pic_string = Base64.encodeToString(readBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "返回base64 string exception：" + e.getMessage());
        }
        if (faceConfig.isShowSuccessPage()) {
            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", true);
            resultBundle.putBoolean("faceLocalError", false);
            resultBundle.putString("faceCode", faceCode);
            resultBundle.putString("faceMsg", faceMsg);
            resultBundle.putString("sign", sign);
            resultBundle.putString("isRetry", isRetry);
            resultBundle.putString("liveRate", liveRate);
            resultBundle.putString("similiraty", similarity);
            resultBundle.putString("userImageString", pic_string);
            FaceVerifyActivity activity = (FaceVerifyActivity) getActivity();
            activity.showPage(FaceVerifyActivity.Page.FaceResultFragment, resultBundle);
        } else {
            faceConfig.setLipsEnabled(true);
            if (faceConfig.getVerifyContext() != null) {
                FaceResult result = new FaceResult();
                result.setSuccess(true);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(sign);
                result.setLiveRate(liveRate);
                result.setSimilarity(similarity);
                result.setUserImage(pic_string);
                result.setError(null);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

    }

    /**
     * Ends the check as a failure. It sets FINISHED and shows the result page or reports a
     * FaceError. For the native-process domain, the error is marked local and the user-facing
     * faceShowMsg is used as the message. For any other domain, faceMsg is used. faceMsg is the
     * description in both cases.
     */
    public final void goToFailurePage(String errorDomain) {
        if (getActivity() == null) {
            Logger.d(TAG, "failToResultPage Activity is null");
            return;
        }

        if (getActivity().isFinishing()) {
            Logger.d(TAG, "failToResultPage Activity is finishing!");
            return;
        }

        Logger.d(TAG, "failToResultPage goToResultPage");
        stepController.setStep(VerifyModes.Step.FINISHED);
        StatApi.trackEvent(getActivity().getApplicationContext(), "light_returnresult", faceCode + "," + faceMsg, null);

        if (faceConfig.isShowFailPage()) {
            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", false);
            if (errorDomain.equals("WBFaceErrorDomainNativeProcess")) {
                resultBundle.putBoolean("faceLocalError", true);
                resultBundle.putString("faceShowMsg", faceShowMsg);
            } else {
                resultBundle.putBoolean("faceLocalError", false);
            }
            resultBundle.putString("faceCode", faceCode);
            resultBundle.putString("faceMsg", faceMsg);
            resultBundle.putString("sign", sign);
            resultBundle.putString("liveRate", liveRate);
            resultBundle.putString("similiraty", similarity);
            resultBundle.putString("isRetry", isRetry);
            FaceVerifyActivity activity = (FaceVerifyActivity) getActivity();
            activity.showPage(FaceVerifyActivity.Page.FaceResultFragment, resultBundle);
        } else {
            faceConfig.setLipsEnabled(true);
            if (faceConfig.getVerifyContext() != null) {
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(sign);
                result.setLiveRate(liveRate);
                result.setSimilarity(similarity);
                FaceError error = new FaceError();
                error.setDomain(errorDomain);
                error.setCode(faceCode);
                if (errorDomain.equals("WBFaceErrorDomainNativeProcess")) {
                    error.setMessage(faceShowMsg);
                } else {
                    error.setMessage(faceMsg);
                }
                error.setDescription(faceMsg);
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }


    }

    /**
     * Posted so it can be called from the preview thread callbacks and from onDestroy.
     */
    public final void hidePreviewMask() {
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                previewMask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Quits the thread and clears the handler on the main thread. This lets a later
     * startPreviewThread create a new thread, and makes queued frame tasks drop their frames.
     */
    public final void stopPreviewThread() {
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (previewThread != null) {
                    previewThread.quit();
                    previewHandler = null;
                }
            }
        });
    }

    public final String getVideoPath() {
        return videoPath;
    }

    /**
     * Changes the display orientation only on the single model checked here; every other device
     * keeps the orientation the camera library set. The result undoes the display rotation for a
     * front camera. For example, orientation 270 with rotation 0 gives 270 and then 90; with
     * rotation 90 it gives 0 and then 0.
     */
    public final void setDisplayOrientation(Camera camera, int orientation) {
        if (Build.MODEL.equals("M5")) {
            Display display = ((WindowManager) getActivity().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            // cameraFacing is forced to front on this path, whatever getCameraInfo reported.
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            // 前置摄像头需要镜像补偿
            int result = (orientation + degrees) % 360;
            result = (360 - result) % 360;
            camera.setDisplayOrientation(result);
        }

    }

    /**
     * The top-left back button cancels the check with 41000. It sets FINISHED and enables lips
     * before reporting, then finishes the activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wbcf_back_rl) {
            stepController.setStep(VerifyModes.Step.FINISHED);
            faceConfig.setLipsEnabled(true);
            if (faceConfig.getVerifyContext() != null) {
                StatApi.trackEvent(getActivity().getApplicationContext(), "light_facepage_exit_self", "左上角返回", null);
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setSign(null);
                result.setAgreementNo(faceConfig.getAgreementNo());
                FaceError error = new FaceError();
                //用户取消
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41000");
                error.setMessage("用户取消");
                error.setDescription("左上角返回键：用户验证中取消");
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Restarts a running camera so it picks up the new configuration. This assumes camera was
     * built in initViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.i(TAG, "onConfigurationChanged");
        if (camera.isRunning()) {
            camera.stop();
            camera.start();
        }
    }

    /**
     * Starts the camera unless the step is already FINISHED. Since onStop sets FINISHED, returning
     * from the background does not restart the camera.
     */
    @Override
    public void onStart() {
        Logger.d(TAG, "onStart");
        super.onStart();
        VerifyModes.Step step = stepController.getStep();
        if (step != null && step.equals(VerifyModes.Step.FINISHED)) {
            Logger.e(TAG, "already finished!");
            return;
        }

        if (camera != null) {
            camera.start();
        }


    }

    /**
     * Stops, unregisters and releases the camera, ends the flow by setting FINISHED, detaches and
     * stops the detector, cancels both timers and releases the sound. After this, the fragment
     * cannot resume the check.
     */
    @Override
    public void onStop() {
        Logger.i(TAG, "onStop");
        super.onStop();

        if (camera != null) {
            camera.stop();
            camera.unregisterCameraListener(cameraListener);
            //释放相机
            camera.release();
        }
        stepController.setStep(VerifyModes.Step.FINISHED);
        //后台状态，不需要人脸运算了
        faceDetector.setDestroying(true);
        faceDetector.setFaceView(null);

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        releaseSoundPool();
    }

    /**
     * Registers the back key, Home watcher, wake lock and light sensor. It then starts the step
     * flow at PREVIEW unless it has already finished, which triggers onPreview.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        bindBackKeyListener();

        //注册监听
        if (homeKeyReceiver != null) {
            homeKeyReceiver.start();
        }
        wakeLock.acquireWakeLock(getActivity().getApplicationContext());

        if (faceConfig.hasLightSensor()) {
            Logger.d(TAG, "register light listener");
            sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
            if (CameraState.getInstance().isReady()) {
                lightLuxText.setText("已注册light sensorManager");
            }

        }

        VerifyModes.Step step = stepController.getStep();
        if (step != null && step.equals(VerifyModes.Step.FINISHED)) {
            Logger.e(TAG, "already finished!");
        } else {
            stepController.setStep(VerifyModes.Step.PREVIEW);
        }

    }

    /**
     * The root view must have focus to receive key events. A back key release cancels with 41000
     * the same way the back button does. It touches the mask only when faceState is 0, then
     * finishes the activity and consumes the event.
     */
    public final void bindBackKeyListener() {

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    stepController.setStep(VerifyModes.Step.FINISHED);
                    faceConfig.setLipsEnabled(true);
                    if (faceConfig.getVerifyContext() != null) {
                        StatApi.trackEvent(getActivity().getApplicationContext(), "light_facepage_exit_self", "手机返回键", null);
                        FaceResult result = new FaceResult();
                        result.setSuccess(false);
                        result.setSign(null);
                        result.setAgreementNo(faceConfig.getAgreementNo());
                        FaceError error = new FaceError();
                        //用户取消
                        error.setDomain("WBFaceErrorDomainNativeProcess");
                        error.setCode("41000");
                        error.setMessage("用户取消");
                        error.setDescription("手机返回键：用户验证中取消");
                        result.setError(error);
                        faceConfig.getVerifyContext().onFinish(result);
                    }
                    if (faceState == 0) {
                        previewMask.g();
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Undoes the registrations made in onResume: sound, Home watcher, wake lock and light sensor.
     */
    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();

        releaseSoundPool();
        //注销监听
        if (homeKeyReceiver != null) {
            homeKeyReceiver.stop();
        }
        wakeLock.releaseWakeLock();

        if (faceConfig.hasLightSensor()) {
            Logger.d(TAG, "unregister light listener");
            sensorManager.unregisterListener(lightSensorListener);
        }
    }

    /**
     * Hides the mask, stops the preview thread, releases the sound and shuts down both frame
     * executors, so no new frame tasks are accepted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");

        hidePreviewMask();
        stopPreviewThread();
        releaseSoundPool();
        dataExecutor.shutdown();
        frameExecutor.shutdown();
    }

    /**
     * Holds the config, activity and step controller, so pressing Home can report a 41000 cancel
     * and finish the activity without a fragment reference. A long press is only logged.
     */
    public static class HomeKeyListener implements HomeKeyWatcher.Listener {

        public FaceVerifyManager faceConfig;
        public Activity activity;
        public VerifyModes stepController;

        public HomeKeyListener(FaceVerifyManager faceConfig, Activity activity, VerifyModes stepController) {

            this.faceConfig = faceConfig;
            this.activity = activity;
            this.stepController = stepController;
        }

        @Override
        public void onHomePressed() {
            //点击home键关闭页面
            Logger.e(TAG, "onHomePressed");
            StatApi.trackEvent(activity.getApplicationContext(), "light_facepage_exit_self", "点击home键返回", null);
            stepController.setStep(VerifyModes.Step.FINISHED);
            faceConfig.setLipsEnabled(true);
            if (faceConfig.getVerifyContext() != null) {
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setSign(null);
                result.setAgreementNo(faceConfig.getAgreementNo());
                FaceError error = new FaceError();
                //用户取消
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41000");
                error.setMessage("用户取消");
                error.setDescription("手机home键：用户验证中取消");
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }
            activity.finish();
        }

        @Override
        public void onHomeLongPressed() {
            Logger.e(TAG, "onHomeLongPressed");
        }
    }

    /**
     * Sends the algorithm's debug, error and info logs to Logger with the tag it supplies.
     */
    public static class LogCallback implements YoutuLogger.Callback {

        @Override
        public void logDebug(String tag, String msg) {
            Logger.d(tag, msg);
        }

        @Override
        public void logError(String tag, String msg) {
            Logger.e(tag, msg);
        }

        @Override
        public void logInfo(String tag, String msg) {
            Logger.i(tag, msg);
        }
    }

    // Read and written by the Reflect* upload listeners and tasks.
    static String getLogTag() {
        return TAG;
    }

    static PreviewFrameLayout getPreviewLayout(FaceLiveFragment f) {
        return f.previewLayout;
    }

    static String getFaceCode(FaceLiveFragment f) {
        return f.faceCode;
    }

    static void setFaceCode(FaceLiveFragment f, String faceCode) {
        f.faceCode = faceCode;
    }

    static String getFaceMsg(FaceLiveFragment f) {
        return f.faceMsg;
    }

    static void setFaceMsg(FaceLiveFragment f, String faceMsg) {
        f.faceMsg = faceMsg;
    }

    static void setIsRetry(FaceLiveFragment f, String isRetry) {
        f.isRetry = isRetry;
    }

    static void setSign(FaceLiveFragment f, String sign) {
        f.sign = sign;
    }

    static String getLiveRate(FaceLiveFragment f) {
        return f.liveRate;
    }

    static void setLiveRate(FaceLiveFragment f, String liveRate) {
        f.liveRate = liveRate;
    }

    static String getSimilarity(FaceLiveFragment f) {
        return f.similarity;
    }

    static void setSimilarity(FaceLiveFragment f, String similarity) {
        f.similarity = similarity;
    }

    /**
     * These forwarders let the upload listener classes end the flow through the same success and
     * failure paths as the fragment itself.
     */
    static void goToSuccessPageStatic(FaceLiveFragment f, String iniPicPath) {
        f.goToSuccessPage(iniPicPath);
    }

    static void goToFailurePageStatic(FaceLiveFragment f, String errorDomain) {
        f.goToFailurePage(errorDomain);
    }
}
