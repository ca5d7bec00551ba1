/*
 * Runs a lip-reading liveness check on screen. It opens the front camera, feeds NV21 preview
 * frames to a FaceLiveDetector, plays a timed "ready" bar, then shows four digits one at a time
 * while an MP4 is recorded, checks the file size and uploads the video for comparison. The
 * fragment is the StepListener of a VerifyModes object it creates and shares with the detector,
 * and it moves stages itself with setStep calls to PREVIEW, UPLOAD and FINISHED. The digits need
 * both the ready countdown and the lips fetch, which can finish in either order, so two flags are
 * kept and whichever side completes second starts them. Result and failure details are gathered in
 * faceCode, faceMsg, faceShowMsg, sign and isRetry, then sent to a result page in
 * FaceVerifyActivity or straight to the verify context's onFinish.
 */
package com.webank.facelight.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import common.log.Logger;
import app.liveness.detect.AsyncUtils;
import app.analytics.StatApi;
import app.liveness.detect.BitmapBlur;
import app.liveness.detect.CountDownTimer;
import app.liveness.detect.FaceLiveDetector;
import app.liveness.detect.FaceVerifyManager;
import app.liveness.detect.ScreenWakeLock;
import app.liveness.detect.SystemUtils;
import app.device.CameraState;
import app.permission.VerifyModes;
import app.permission.VerifyModes.Step;
import com.webank.facelight.camera.DisplaySizeSelector;
import com.webank.facelight.camera.FallbackFpsRangeSelector;
import com.webank.facelight.camera.FallbackPreviewSizeSelector;
import com.webank.facelight.camera.FpsRangeSelector;
import com.webank.facelight.camera.PreviewSizeSelector;
import com.webank.facelight.ui.component.FaceDialog;
import com.webank.facelight.ui.component.HomeKeyWatcher;
import app.view.ViewportAdapter;
import app.face.request.IdCardRequests;
import app.face.request.RequestParams;
import app.face.request.UploadRequests;
import app.error.FaceError;
import app.error.FaceResult;
import com.webank.facelight.record.YuvRotation;
import com.webank.mbank.wecamera.CameraBuilder;
import com.webank.mbank.wecamera.CameraClient;
import com.webank.mbank.wecamera.CameraListener;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.Size;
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
import com.webank.mbank.wecamera.record.FileNamer;
import com.webank.mbank.wecamera.record.RecordConfig;
import com.webank.mbank.wecamera.record.RecordResult;
import com.webank.mbank.wecamera.record.RecordSession;
import com.webank.mbank.wecamera.record.StartListener;
import com.webank.mbank.wecamera.record.StopListener;
import com.webank.mbank.wecamera.record.VideoRecorder;
import net.garrobex.Call2;
import com.tencent.youtufacelive.ModelLoader;

import com.webank.facelight.R;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.facelight.ui.component.HeadBorderView;
import com.webank.facelight.ui.component.LogoProgressDialog;
import com.webank.facelight.ui.component.PreviewFrameLayout;
import com.webank.mbank.wecamera.view.WeCameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the step listener for its VerifyModes instance. It is also handed to the detector
 * through setFaceView, so the detector can reach the border, tip text and viewport methods
 * implemented further down.
 */
public class FaceReadFragment extends BaseFragment implements VerifyModes.StepListener, ViewportAdapter {
    private static final String TAG = "FaceReadFragment";
    /**
     * Message codes for bigNumHandler. END makes the current big digit visible, BEGIN starts
     * mTextAnim for the current digit, and FADEOUT starts the big digit fade-out. The three values
     * only need to differ from one another.
     */
    private static final int MESSAGE_BIG_NUM_END = 100;
    private static final int MESSAGE_BIG_NUM_BEGIN = 200;
    private static final int MESSAGE_BIG_NUM_FADEOUT = 300;
    public HeadBorderView headBorderView;
    public WeCameraView cameraView;
    /**
     * Created in initFaceProcessor. It receives frames only while the step is FINDFACE, and onStop
     * detaches it.
     */
    public FaceLiveDetector faceProcessor;

    //准备的
    public AnimatorSet mReadyAnim;
    /**
     * Rebuilt for each digit by initSmallTextAnim. It plays the big-digit fade-in together with
     * that digit's star and word set, and the BEGIN message starts it.
     */
    public AnimatorSet mTextAnim;

    /**
     * Created lazily by startUploadThread and quit in onDestroy. uploadHandler posts to its
     * looper, so uploadVideo runs off the main thread.
     */
    public HandlerThread uploadThread;
    public Handler uploadHandler;

    /**
     * Real preview size, set in onCameraOpened from the camera config. Until the camera opens both
     * are 0, and frame decoding and detector calls depend on them.
     */
    public int previewWidth;
    public int previewHeight;
    public PreviewFrameLayout previewLayout;
    public View tipView;
    public TextView commandText; //提示语
    public ImageView backIcon;
    public FaceDialog faceDialog;

    /**
     * Read from the fragment arguments and set to true by the retry button of the error dialog.
     * When true, onReadNum fetches fresh lips instead of reusing stored ones, and onPreview hides
     * the system bars.
     */
    public boolean isTryAgain;

    /**
     * Id of the Camera1 device that actually opened, read from the handle in onCameraOpened and
     * used to query CameraInfo.
     */
    public int cameraId = 0;

    /**
     * Facing value from CameraInfo. applyDisplayOrientation overwrites it with the front constant
     * on the one model it handles.
     */
    public int cameraFacing;

    /**
     * Wake lock with a timeout of 120 * 1000 = 120000 ms. It is acquired in onResume and released
     * in onPause, so the screen stays on only while the fragment is in the foreground.
     */
    public ScreenWakeLock wakeLock = new ScreenWakeLock(120 * 1000);

    //声音
    public SoundPool soundPool;
    /**
     * Id returned by the latest SoundPool.load. releaseSound acts only when it is positive, and
     * SoundLoadListener plays this id once loading completes.
     */
    public int soundId;

    //相机
    public CameraClient mCamera;
    /**
     * Recorder bound to mCamera. startRecording opens its session, and the end of the fourth
     * digit's fade-out calls stop on it.
     */
    public VideoRecorder mRecorder;
    /**
     * Listener that reads the real preview size and orientation when the camera opens. It is
     * registered in initCamera and unregistered in onStop.
     */
    public CameraListener callback; //相机适配器

    /**
     * Step machine created in onCreate with this fragment as listener. The detector and the
     * home-key callback hold the same instance, so a FINISHED set in one place is seen by all of
     * them.
     */
    public VerifyModes stepManager;
    /**
     * Shared singleton holding the compare type, color mode, lips, video path, flags and the
     * verify context whose onFinish receives the final result.
     */
    public FaceVerifyManager faceConfig;

    public HomeKeyWatcher homeKeyReceiver;
    /**
     * Set in onPause and by showFaceError, cleared in onResume and by the retry button. Animation
     * end listeners, the countdown finish, startNumShow and the lips callbacks return early while
     * it is set, which stops the digit chain after a pause or an error.
     */
    public boolean paused;
    /**
     * Bridges the camera library's log calls to Logger. Each level logs the formatted message and
     * then the stack trace string of tr.
     */
    public CameraLog.Delegate logCallback = new CameraLog.Delegate() {
        @Override
        public void info(String tag, Throwable tr, String format, Object... args) {
            Logger.info(tag, String.format(format, args));
            Logger.info(tag, Log.getStackTraceString(tr));
        }

        @Override
        public void warn(String tag, Throwable tr, String format, Object... args) {
            Logger.warn(tag, String.format(format, args));
            Logger.warn(tag, Log.getStackTraceString(tr));
        }

        @Override
        public void debug(String tag, Throwable tr, String format, Object... args) {
            Logger.debug(tag, String.format(format, args));
            Logger.debug(tag, Log.getStackTraceString(tr));
        }

        @Override
        public void verbose(String tag, Throwable tr, String format, Object... args) {
            Logger.v(tag, String.format(format, args));
            Logger.v(tag, Log.getStackTraceString(tr));
        }

        @Override
        public void error(String tag, Throwable tr, String format, Object... args) {
            Logger.error(tag, String.format(format, args));
            Logger.error(tag, Log.getStackTraceString(tr));
        }
    };

    /**
     * Sensor orientation in degrees from CameraInfo. It is published to CameraState as the angle
     * and passed to applyDisplayOrientation.
     */
    public int cameraOrientation;

    /**
     * 按下 Home 键时结束验证
     */
    public static class HomeKeyCallback implements HomeKeyWatcher.Listener {
        public FaceDialog resultDialog;
        public Activity activity;
        public FaceVerifyManager faceConfig;
        public VerifyModes stepManager;


        public HomeKeyCallback(FaceVerifyManager faceConfig, FaceDialog resultDialog,
                               Activity activity, VerifyModes stepManager) {
            this.faceConfig = faceConfig;
            this.resultDialog = resultDialog;
            this.activity = activity;
            this.stepManager = stepManager;
        }

        @Override
        public void onHomePressed() {
            // The step is set to FINISHED first, so startRecording, moveToUpload and
            // startFaceUpload find it finished and do no more work. Then a failed FaceResult with
            // code 41000 and the native-process domain goes to the verify context, the dialog is
            // dismissed and the activity finishes.
            Logger.warn(TAG, "onHomePressed");
            StatApi.trackEvent(activity.getApplicationContext(), "num_facepage_exit_self", "\u70b9\u51fbhome\u952e", null);
            stepManager.setStep(Step.FINISHED);
            // Every path in this file that calls onFinish sets the lips flag on the shared config
            // to true first.
            faceConfig.setLipsEnabled(true);
            // Without a verify context no result is sent, but the dialog is still dismissed and
            // the activity still finishes.
            if (null != faceConfig.getVerifyContext()) {
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(null);
                FaceError error = new FaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41000");
                error.setDescription("\u7528\u6237\u53d6\u6d88");
                error.setDetail("\u624b\u673ahome\u952e\uff1a\u7528\u6237\u9a8c\u8bc1\u4e2d\u53d6\u6d88");
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (null != resultDialog) {
                resultDialog.dismiss();
                resultDialog = null;
            }
            activity.finish();
        }

        @Override
        public void onHomeLongPressed() {
            Logger.warn(TAG, "onHomeLongPressed");
        }
    }

    /**
     * Step callbacks with nothing to do on this screen return false. Among the step callbacks in
     * this class, only onPreview returns true.
     */
    @Override
    public boolean onLivePrepare() {
        return false;
    }

    /**
     * Builds the path of an openaccount folder under the app's files dir and creates it when
     * missing. Returns null when the folder neither exists nor can be created, and initCamera
     * concatenates the result into the video path.
     */
    public final String getRecordDir() {
        File dir = new File(getActivity().getFilesDir().getPath() + File.separator + "openaccount");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.debug(TAG, "failed to createAdapter media dir!");
            return null;
        }
        return dir.getPath();
    }


    /**
     * Called when the ready countdown finishes, so recording covers the digit display. It does
     * nothing once the step is FINISHED or while the recorder is already recording. A failed start
     * is reported as error -21. The stop listener stops and releases the camera on either outcome
     * and reports a failed stop as -20, and handleCameraError turns both codes into a
     * native-process failure.
     */
    public final void startRecording() {
        if (stepManager.getStep().equals(Step.FINISHED)) {
            Logger.info(TAG, "On finish Step,No more works!");
            return;
        }
        RecordSession recordSession;
        if (!mRecorder.isRecording()) {

            // The session takes its output settings from the RecordConfig built in initCamera, so
            // the file lands at the path stored with setVideoPath.
            recordSession = mRecorder.getSession();
            //开始录制
            recordSession.start(new StartListener() {
                @Override
                public void onStart(RecordResult result) {
                    if (result.isSuccess()) {
                        Logger.info("livili", "启动录制ok");
                    } else {
                        Logger.warn("livili", "启动录制失败");
                        // cameraError is one shared instance, so each report overwrites the code
                        // and message of the one before it.
                        cameraError.setErrorCode(-21);
                        cameraError.setErrorMessage("启动录制失败");
                        handleCameraError(cameraError);
                    }
                }
            });
            //结束录制
            recordSession.stop(new StopListener() {
                @Override
                public void onStop(RecordResult result) {
                    if (result.isSuccess()) {
                        Logger.info("livili", "结束录制ok");
                        mCamera.stop();
                        mCamera.release();
                    } else {
                        Logger.warn("livili", "结束录制失败");
                        mCamera.stop();
                        mCamera.release();
                        cameraError.setErrorCode(-20);
                        cameraError.setErrorMessage("录制失败");
                        handleCameraError(cameraError);
                    }

                }
            });
        }
        Logger.debug("livili", "startRecord");
    }

    /**
     * Marks the session FINISHED before looking at the code, for every code including unmapped
     * ones. Code -21 or -20 becomes 41004, -10 becomes 41006, and -1 or -2 becomes 41003. Each of
     * these fills faceCode, faceMsg and faceShowMsg, sets isRetry to "0" and posts
     * failToResultPage with the native-process domain. Any other code only sets cameraFailed. For
     * example, a 150000-byte video from checkRecordFile arrives as -10 and ends with code 41006.
     * Returns at once when the fragment has no activity.
     */
    public void handleCameraError(CameraError error) {
        if (getActivity() == null) return;
        stepManager.setStep(Step.FINISHED);
        switch (error.getErrorCode()) {
            case -21:
            case -20:
                StatApi.trackEvent(getActivity().getApplicationContext(), "num_media_record_failed",
                        error.getErrorMessage(), null);
                faceCode = "41004";
                faceMsg = "media record failed," + error.getErrorMessage();
                faceShowMsg = "\u89c6\u9891\u5f55\u5236\u5931\u8d25";
                isRetry = "0";
                Logger.warn(TAG, faceShowMsg + ": " + error.getErrorMessage());
                onCameraFail("WBFaceErrorDomainNativeProcess");
                break;

            case -10:
                StatApi.trackEvent(getActivity().getApplicationContext(), "num_file_size_error",
                        "\u89c6\u9891\u5927\u5c0f\u4e0d\u6ee1\u8db3\u8981\u6c42\uff1a" + error.getErrorMessage(), null);
                faceCode = "41006";
                faceMsg = "FILE_SIZE_ERROR," + error.getErrorMessage();
                faceShowMsg = "\u89c6\u9891\u5927\u5c0f\u4e0d\u6ee1\u8db3\u8981\u6c42";
                isRetry = "0";
                Logger.warn(TAG, faceShowMsg + ": " + error.getErrorMessage());
                onCameraFail("WBFaceErrorDomainNativeProcess");
                break;

            case -2:
            case -1:
                // cameraFailed is set only by the default branch. So a -1 or -2 that follows an
                // earlier unmapped code is tracked under the restart-camera event with a different
                // faceMsg, while the shown code stays the same.
                if (!this.cameraFailed) {
                    StatApi.trackEvent(getActivity().getApplicationContext(), "num_camera_init_failed",
                            error.getErrorMessage(), null);
                    faceCode = "41003";
                    faceMsg = "open/preview failed," + error.getErrorMessage();
                    faceShowMsg = getStringSafe(R.string.wbcf_open_camera_permission);
                    isRetry = "0";
                } else {
                    Logger.error(TAG, "restart camera error");
                    StatApi.trackEvent(getActivity().getApplicationContext(), "num_restart_camera_error",
                            error.getErrorMessage(), null);
                    faceCode = "41003";
                    faceMsg = "restart camera error," + error.getErrorMessage();
                    faceShowMsg = getStringSafe(R.string.wbcf_open_camera_permission);
                    isRetry = "0";
                }
                Logger.warn(TAG, faceShowMsg + ": " + error.getErrorMessage());
                onCameraFail("WBFaceErrorDomainNativeProcess");
                break;

            default:
                this.cameraFailed = true;
                break;
        }
    }

    /**
     * Mutable holder for one error code and message, reused through the cameraError field. A code
     * of 0 with a null message is the cleared state that reset restores.
     */
    public class CameraError {

        public int errorCode = 0;

        public String errorMessage = null;

        public void reset() {
            errorCode = 0;
            errorMessage = null;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Set by handleCameraError for codes outside its mapped cases. It changes only how a later -1
     * or -2 is logged and tracked.
     */
    public boolean cameraFailed = false;

    /**
     * Number of extra polls checkRecordFinished has made while the recorder still reported
     * recording. Polling continues while it is at most 5.
     */
    public int stopCheckCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            isTryAgain = getArguments().getBoolean("isTryAgain");
            Logger.info(TAG, "isTryAgain =" + isTryAgain);
        }
        faceConfig = FaceVerifyManager.getInstance();
        stepManager = new VerifyModes(this);
        StatApi.trackEvent(getActivity().getApplicationContext(), "num_facepage_enter", null, null);

        //监听homekey
        homeKeyReceiver = new HomeKeyWatcher(getActivity().getApplicationContext());
        HomeKeyWatcher.Listener listener = new HomeKeyCallback(faceConfig,
                faceDialog, getActivity(), stepManager);
        homeKeyReceiver.setListener(listener);
        boolean initSuccess = false;

        // A null location means the bundled assets are used. A non-null path is handed to
        // loadFromPath as it stands.
        String YTModelLoc = faceConfig.getYtModelLocation();
        if (YTModelLoc != null) {
            Logger.info(TAG, "YTModelLoc=" + YTModelLoc);
            initSuccess = ModelLoader.loadFromPath(getActivity().getApplicationContext(), YTModelLoc);
        } else {
            Logger.info(TAG, "use assets YTModelLoc");
            initSuccess = ModelLoader.loadFromAssets(getActivity().getApplicationContext());
        }
        if (!initSuccess) {
            StatApi.trackEvent(getActivity().getApplicationContext(), "num_returnresult",
                    "初始化模型失败", null);
            stepManager.setStep(Step.FINISHED);
            faceConfig.setLipsEnabled(true);
            if (null != faceConfig.getVerifyContext()) {
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(null);
                FaceError error = new FaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41012");
                error.setDescription("\u521d\u59cb\u5316\u6a21\u578b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                error.setDetail("\u521d\u59cb\u5316\u6a21\u578b\u5931\u8d25");
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (null != faceDialog) {
                faceDialog.dismiss();
                faceDialog = null;
            }
            if (getActivity() != null) {
                getActivity().finish();
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        releaseSound();
        //释放handle资源
        bigNumHandler.removeCallbacksAndMessages(null);
        bigNumHandler = null;
        if (uploadThread != null) {
            uploadThread.quit();
        }
    }

    @Override
    public void onPause() {
        Logger.info(TAG, "onPause");
        super.onPause();
        paused = true;
        releaseSound();
        if (null != homeKeyReceiver) {
            homeKeyReceiver.stop();
        }
        wakeLock.releaseWakeLock();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        paused = false;
        setupKeyListener();
        if (null != homeKeyReceiver) {
            homeKeyReceiver.start();
        }
        wakeLock.acquireWakeLock(getActivity().getApplicationContext());
        Step currentStep = stepManager.getStep();
        if (currentStep != null && currentStep.equals(Step.FINISHED)) {
            Logger.warn(TAG, "already finished!");
        } else {
            stepManager.setStep(Step.PREVIEW);
        }
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart");
        super.onStart();
        Step currentStep = stepManager.getStep();
        if (currentStep != null && currentStep.equals(Step.FINISHED)) {
            Logger.warn(TAG, "already finished!");
            return;
        }
        if (mCamera != null) {
            // 通过相机开启预览
            mCamera.start();
        }
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
        clearReadyAnim();

        if (mCamera != null) {
            mCamera.stop();
            mCamera.unregisterCameraListener(callback);
            mCamera.stop();
        }
        stepManager.setStep(Step.FINISHED);
        faceProcessor.setDestroying(true);
        faceProcessor.setFaceView(null);
        releaseSound();
    }

    @Override
    public void initViews() {
        Logger.info(TAG, "setFragmentView");
        addContentView(R.layout.wbcf_face_read_layout);
        hideTitleBar();
        findClickableView(R.id.wbcf_back_rl);

        bindViews();
        initComponents();
    }

    /**
     * The star images are added in order, so index i is the star for digit i, matching the index
     * initSmallTextAnim uses. The word views are added later, in onPreview.
     */
    public final void bindViews() {
        unReadWordLayout = findView(R.id.avd_unReadWord);
        readyTextImage = findView(R.id.avd_ready_text);
        readyTextChangedImage = findView(R.id.avd_ready_text_changed);
        bigNumText = findView(R.id.ivReadingWord);
        readingGifImage = findView(R.id.avd_reading_gif);
        backgroundLayout = findView(R.id.avd_background_main);
        starImages.add((ImageView) findView(R.id.avd_faceStar0));
        starImages.add((ImageView) findView(R.id.avd_faceStar1));
        starImages.add((ImageView) findView(R.id.avd_faceStar2));
        starImages.add((ImageView) findView(R.id.avd_faceStar3));
    }

    public final void initComponents() {
        // The order matters. initCamera hands cameraView from initPreview to the builder, and the
        // open listener set up in initCamera calls faceProcessor, so both must exist first.
        initPreview();
        initFaceProcessor();
        initCamera();
    }

    /**
     * Places the tip view above the head border, sets a 4:3 preview ratio with a 640x480
     * placeholder size and applies the white color mode. It also clears cameraError. The real
     * preview size replaces the placeholder once applyPreviewSize runs after the camera opens.
     */
    public final void initPreview() {
        previewLayout = findView(R.id.avd_previewLayout);

        if (CameraState.getInstance().isReady())  //如果相机打开了
        {
            previewLayout.getHeadBorderView().setEnableBorder(true); //准备扫动画
        }

        headBorderView = previewLayout.getHeadBorderView();
        headBorderView.setBorderOuterColor(Color.parseColor("#ffffff"));
        previewLayout.setAspectRatio(4.0 / 3.0);
        tipView = findView(R.id.avd_tipHeight);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) tipView.getLayoutParams();

        int startY = HeadBorderView.getBorderRect(getActivity()).top;

        Logger.info("test", "origin top=" + startY);

        // The tip sits 11% of the border top above it. For a border top of 400 px, distance is
        // (int) 44.0 = 44 and finalY is 356.
        int distance = (int) (0.11f * startY);
        int finalY = startY - distance;
        Logger.info("test", "distance="+distance+"; final top="+finalY);
        params1.setMargins(tipView.getLeft(), finalY, tipView.getRight(), tipView.getBottom());
        tipView.setLayoutParams(params1);
        commandText = findView(R.id.avd_face_command);
        backIcon = findView(R.id.wbcf_avd_back_iv);
        // In white mode the back icon is tinted dark. mutate gives the tinted drawable its own
        // state, so other users of the same resource keep their tint.
        if (faceConfig.getColorMode().equals("white")) {
            previewLayout.getHeadBorderView().setBorderStrokeColor(Color.parseColor("#ffffff"));
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.mipmap.wbcf_back)).mutate();
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#171A23"));
            backIcon.setImageDrawable(wrappedDrawable);
        }
        headBorderView.setBorderOuterColor(Color.parseColor("#ffffff"));

        previewLayout.setPreviewSize(640, 480);
        cameraView = previewLayout.getCameraView();
        cameraError.reset();
    }


    /**
     * The detector shares the fragment's step machine and gets this fragment as its face view, so
     * its border and tip updates go through setBorderColor, setTipText and the viewport methods.
     * initLiveCheck runs after both are set.
     */
    public final void initFaceProcessor() {
        faceProcessor = new FaceLiveDetector(getActivity().getApplicationContext(), null);
        faceProcessor.setStepController(stepManager); //control the state of the algo.
        faceProcessor.setFaceView(this);
        faceProcessor.initLiveCheck();
    }


    /**
     * Called only from onPreview on a retry. Between API 12 and 18 it passes the value of
     * View.GONE as the visibility flags. From KITKAT on it uses sticky immersive fullscreen with
     * the navigation bar hidden. API 11 and below are left unchanged.
     */
    public void hideSystemUi() {
        View v = this.getActivity().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Wires the camera: a preview callback that hands frames to processPreviewFrame, an error
     * callback that maps library error types to -1 or -2, a front camera with centered crop and
     * primary selectors backed by fallbacks, NV21 preview, and an MP4 record config. The recorder
     * and the open listener are attached to the built client. The video path is computed once here
     * and stored in the shared config for checkRecordFile and scheduleUpload.
     */
    public final void initCamera() {
        Logger.info(TAG, "initCamera");
        // init 预览回调
        PreviewCallback listener = new PreviewCallback() {

            @Override
            public void onFrame(Frame data) {
                processPreviewFrame(data);
            }
        };

        // init camera error  相机错误回调
        Logger.info(TAG, "初始化相机错误回调");

        CameraErrorCallback errorListener = new CameraErrorCallback() {
            @Override
            public void onError(CameraException e) {

                // Types 1, 11 and 21 map to -1 and type 3 maps to -2, and both become a 41003
                // failure in handleCameraError. Any other type only prints its stack trace and
                // does not end the session.
                int errCode;
                switch (e.getType()) {
                    case 1:
                        errCode = -1;
                        break;
                    case 3:
                        errCode = -2;
                        break;
                    case 11:
                    case 21:
                        errCode = -1;
                        break;
                    default:
                        e.printStackTrace();
                        return;
                }

                onCameraError(errCode, e.getDetail());
            }
        };

        // init MP4 record file
        String saveDir = getRecordDir();
        // The file name uses the current time in milliseconds. A time value of 123456 gives
        // VID_123456.mp4 inside the record dir.
        String filename = "" + System.currentTimeMillis();
        final String name = "VID_" + filename + ".mp4";
        final String videoPath = saveDir + File.separator + name;
        Logger.info(TAG, "test video path=" + videoPath);
        // checkRecordFile and scheduleUpload read the path back from the shared config, so this
        // call must happen before recording starts.
        faceConfig.setVideoPath(videoPath);


        Logger.info(TAG, "初始化相机配置");
        CameraBuilder cameraBuilder = new CameraBuilder(getActivity().getApplicationContext());
        cameraBuilder.setFacing(CameraFacing.FRONT);
        cameraBuilder.setPreviewView(cameraView);
        cameraBuilder.setLogger(logCallback);
        //set camera listener ,both error and frame listener.
        cameraBuilder.setErrorCallback(errorListener);
        cameraBuilder.setScaleType(ScaleType.CROP_CENTER);
        // Each quality setting pairs a primary selector with a fallback one, so a device that the
        // first selector cannot serve still gets a value.
        cameraBuilder.setPreviewSizeSelector(Selectors.firstAvailable(new PreviewSizeSelector(), new FallbackPreviewSizeSelector()));
        cameraBuilder.setFpsSelector(Selectors.firstAvailable(new FpsRangeSelector(), new FallbackFpsRangeSelector()));
        cameraBuilder.setQualitySelector(Selectors.firstAvailable(new DisplaySizeSelector(getActivity()), DefaultSelectors.<Size>fallback()));
        cameraBuilder.setPreviewCallback(listener); //预览设置

        //set camera params configurator
        cameraBuilder.addConfigOperator(new ConfigOperator() {
            @Override
            public void operate(Camera.Parameters params, Camera1Handle facing) {
                // Preview frames must be NV21, because processPreviewFrame passes raw bytes to the
                // detector and decodeYuvToBitmap builds its YuvImage as NV21.
                params.setPreviewFormat(ImageFormat.NV21); //set format to NV21
            }
        });


        RecordConfig recordConfig = RecordConfig.create();
        //build record session
        recordConfig.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recordConfig.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recordConfig.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recordConfig.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recordConfig.setAudioSampleRate(16000);
        // Video bit rate of 819200 bits per second, which is 800 * 1024. Audio is sampled at 16000
        // Hz.
        recordConfig.setBitRate(819200);
        recordConfig.setOutputDir(saveDir);
        // The namer returns the precomputed name so the recorder's file matches the path saved
        // with setVideoPath.
        recordConfig.setFileNamer(new FileNamer() {
            @Override
            public String nameFor(RecordConfig config) {
                return name;
            }
        });

        cameraBuilder.setRecordConfig(recordConfig);

        mCamera = cameraBuilder.build();
        // The recorder runs on the same client as the preview, so stopping or releasing mCamera in
        // the stop listener also ends preview frames.
        mRecorder = new VideoRecorder(CameraFacing.FRONT, mCamera);

        Logger.info(TAG, "初始化并注册相机适配器");
        // 注册相机适配器

        callback = new CameraListener() {

            @Override
            public void onCameraActive(CameraDevice session) {
                super.onCameraActive(session);
            }

            @Override
            public void onCameraOpened(CameraDevice session, CameraHandle params, CameraConfig processor) {
                super.onCameraOpened(session, params, processor);
                Logger.info(TAG, "cameraOpened ," + "previewSize=" + processor.getPreviewSize().toString());

                previewWidth = processor.getPreviewSize().getWidth();
                previewHeight = processor.getPreviewSize().getHeight();
                faceProcessor.setPreviewWidth(previewWidth);

                Camera1Handle common = (Camera1Handle) params;
                cameraId = common.getCameraId();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);

                cameraFacing = cameraInfo.facing;
                cameraOrientation = cameraInfo.orientation;
                Logger.info(TAG, "cameraInfo.orientation =" + cameraInfo.orientation);

                applyDisplayOrientation(common.getCamera(), cameraOrientation);

                // The facing stored in CameraState is set to the front constant here, while the
                // value read from CameraInfo is stored separately as the rotation side.
                CameraState.getInstance().setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                CameraState.getInstance().setRotationSide(cameraFacing);
                CameraState.getInstance().setAngle(cameraOrientation);

                Logger.info(TAG, "cameraOpened ," + "tag=" + CameraState.getInstance().getOrientation());

                applyPreviewSize();

            }
        };

        Logger.info(TAG, " mWeCamera.registerCameraListener");
        mCamera.registerCameraListener(callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wbcf_back_rl) {
            Logger.info(TAG, "onLeftClick() ");
            stepManager.setStep(Step.FINISHED);
            faceConfig.setLipsEnabled(true);
            if (null != faceConfig.getVerifyContext()) {
                StatApi.trackEvent(getActivity().getApplicationContext(), "num_facepage_exit_self",
                        "\u5de6\u4e0a\u89d2\u8fd4\u56de", null);
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(null);
                FaceError error = new FaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41000");
                error.setDescription("\u7528\u6237\u53d6\u6d88");
                error.setDetail("\u5de6\u4e0a\u89d2\u8fd4\u56de\u952e\uff1a\u7528\u6237\u9a8c\u8bc1\u4e2d\u53d6\u6d88");
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (null != faceDialog) {
                faceDialog.dismiss();
                faceDialog = null;
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Used by the one-argument decodeYuvToBitmap, which passes these two swapped.
     */
    public int getPreviewWidthValue() {
        return previewWidth;
    }

    public int getPreviewHeightValue() {
        return previewHeight;
    }

    @Override
    public boolean onActPrepare() {
        return false;
    }

    @Override
    public boolean onFaceLive() {
        return false;
    }

    @Override
    public boolean onActiveDetect() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged");
        if (mCamera.isRunning()) {
            mCamera.stop();
            mCamera.start();
        }

    }

    @Override
    public boolean onPreview() {
        Logger.debug(TAG, "preview");
        playVoice(R.raw.wbcf_keep_face_in);
        if (isTryAgain) {
            hideSystemUi();
        }

        // The reference is dropped without dismissing, so the next showFaceError builds a new
        // dialog instead of showing the old one.
        if (faceDialog != null) {
            faceDialog = null;
        }
        commandText.setText(R.string.wbcf_light_keep_face_in);

        if (faceConfig.getColorMode().equals("white")) {
            commandText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
            previewLayout.getHeadBorderView().setBorderColor(Color.parseColor("#80ffffff"));
        } else {
            commandText.setTextColor(getColorSafe(R.color.wbcf_white));
            previewLayout.getHeadBorderView().setBorderColor(Color.parseColor("#b3ffffff"));
        }

        bigNumText.setVisibility(View.GONE);
        unReadWordLayout.setVisibility(View.GONE);

        readyTextImage.setVisibility(View.GONE);
        readyTextChangedImage.setVisibility(View.GONE);
        readingGifImage.setVisibility(View.INVISIBLE);


        for (int i = 0; i < starImages.size(); i++) {
            starImages.get(i).setAlpha(1.0f);
        }
        // The four word views are appended on each call, so after a retry the list grows. Entries
        // 0 to 3 are still the ones added first, and those are the ones initSmallTextAnim reads.
        wordTexts.add((TextView) findView(R.id.avd_faceWord0));
        wordTexts.add((TextView) findView(R.id.avd_faceWord1));
        wordTexts.add((TextView) findView(R.id.avd_faceWord2));
        wordTexts.add((TextView) findView(R.id.avd_faceWord3));


        for (int i = 0; i < wordTexts.size(); i++) {
            wordTexts.get(i).setAlpha(0.0f);
        }
        // Must be reset before prepareAnimations, because initSmallTextAnim is called with mNowNum
        // and builds the set for that index.
        mNowNum = 0;
        prepareAnimations();
        return true;
    }

    @Override
    public boolean onFindFace() {
        Logger.debug(TAG, "findFace");
        updateHeadBorderColor();
        return false;
    }

    @Override
    public boolean onRiskControlExceeded() {
        faceConfig.setLipsEnabled(true);
        if (null != faceConfig.getVerifyContext()) {
            FaceResult result = new FaceResult();
            result.setSuccess(false);
            result.setAgreementNo(faceConfig.getAgreementNo());
            result.setSign(null);
            FaceError error = new FaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41010");
            error.setDescription("\u98ce\u9669\u63a7\u5236\u8d85\u51fa\u6b21\u6570");
            error.setDetail("\u98ce\u9669\u63a7\u5236\u8d85\u51fa\u6b21\u6570");
            result.setError(error);
            faceConfig.getVerifyContext().onFinish(result);
        }
        if (null != faceDialog) {
            faceDialog.dismiss();
            faceDialog = null;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public boolean onFinished() {
        Logger.debug(TAG, "finished!");
        releaseSound();
        return false;
    }

    @Override
    public boolean onOutOfTime() {
        faceConfig.setLipsEnabled(true);
        if (null != faceConfig.getVerifyContext()) {
            FaceResult result = new FaceResult();
            result.setSuccess(false);
            result.setAgreementNo(faceConfig.getAgreementNo());
            result.setSign(sign);
            FaceError error = new FaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41007");
            error.setDescription("\u672a\u68c0\u6d4b\u5230\u4eba\u8138\uff0c\u8bf7\u786e\u4fdd\u4eba\u8138\u6b63\u5bf9\u6846\u5185");
            error.setDetail("\u9884\u68c0\u6d4b\u4eba\u8138\u8d85\u65f6");
            result.setError(error);
            faceConfig.getVerifyContext().onFinish(result);
        }
        if (null != faceDialog) {
            faceDialog.dismiss();
            faceDialog = null;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public boolean onReadNum() {
        Logger.debug(TAG, "readNum");
        readyFinished = false;
        lipsReady = false;
        playVoice(R.raw.wbcf_read_loudly);
        commandText.setText(R.string.wbcf_read_num);
        TypedArray styled = getActivity().obtainStyledAttributes(new int[]{R.attr.wbcfSdkBaseBlue});
        commandText.setTextColor(styled.getColor(0, Color.BLUE));
        styled.recycle();
        updateHeadBorderColor();
        //设置准备动画开始
        startReadyAnimation(); //进行准备动画

        // Compare type "none" always fetches from the digit-live endpoint. Other types reuse lips
        // stored by an earlier request unless this is a retry or none are stored. A retry passes
        // "0" as the retry flag and a missing-lips first attempt passes "1".
        if (faceConfig.getCompareType().equals("none")) { //如果只进行活体检测，那么就需要重新拉取唇语
            Logger.info(TAG, "仅进行活体检测，需要重新拉取唇语");
            requestLips(false);
        } else {
            //如果是重试，那么需要重新去拉
            if (!isTryAgain) {
                String lipsfromrequest = faceConfig.getLips();
                if (lipsfromrequest != null) {
                    Logger.info(TAG, "Login already has lips!");
                    // onLipsReady runs synchronously here while readyFinished is still false, so
                    // the digits are started later by the countdown's onFinish, 800 ms after it
                    // ends.
                    onLipsReady();
                } else {
                    Logger.info(TAG, "Oops! Login didnt get lips!Try again!");
                    requestLips(true);
                }

            } else {
                requestLips(false);
            }
        }
        return false;
    }

    @Override
    public boolean onUpload() {
        releaseSound();
        Logger.debug(TAG, "upload");
        backgroundLayout.setVisibility(View.GONE);
        readingGifImage.setVisibility(View.GONE);

        unReadWordLayout.setVisibility(View.GONE);
        commandText.setText("验证中");
        commandText.setTextColor(getColorSafe(R.color.wbcf_white));
        commandText.setVisibility(View.VISIBLE);

        updateHeadBorderColor();

        previewLayout.getDynamicWave().setVisibility(View.VISIBLE);
        float top = previewLayout.getHeadBorderRect().top;
        float bottom = previewLayout.getHeadBorderRect().bottom;
        float height = previewLayout.getHeight();

        // The wave starts at the space below the border and grows to the border height. With a
        // layout height of 1600, top 300 and bottom 900, init is 700 and end is 600.
        float init = height - bottom;
        float end = bottom - top;

        Logger.info(TAG, "top=" + top + ";bottom=" + bottom + ";height=" + height + ";init=" + init + ";end =" + end);

        previewLayout.getDynamicWave().setInitHeight(init);
        previewLayout.getDynamicWave().setEndHeight(end);

        previewLayout.getDynamicWave().startWave(5000, 0.4f);

        checkRecordFile();

        return false;
    }

    /**
     * paused and FINISHED are set on the calling thread before anything is posted. That makes
     * startNumShow and later step work stop at once, even when the caller continues, as the lips
     * error branches do. The dialog is built and shown on the main looper.
     */
    public final void showFaceError(final String tips, final String message, final String domain, final String code,
                                    final String detail) {
        paused = true;
        stepManager.setStep(Step.FINISHED);

        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused exactly as it was built, so its text and button
                // actions stay those of the call that created it.
                if (null == faceDialog) {
                    if (getActivity() == null) {
                        return;
                    }
                    faceDialog = new FaceDialog(getActivity());
                    faceDialog.setTitle(tips);
                    faceDialog.setContent(message);
                    faceDialog.setYesText(getStringSafe(R.string.wbcf_try_again));
                    faceDialog.setNoText(getStringSafe(R.string.wbcf_no_try));

                    faceDialog.setOnButtonClickListener(new FaceDialog.ButtonListener() {
                        @Override
                        public void onPositive() {
                            if (null != faceDialog) {
                                faceDialog.dismiss();
                            }
                            // Retrying unpauses and returns to PREVIEW. With isTryAgain set,
                            // onReadNum fetches fresh lips and onPreview hides the system bars.
                            isTryAgain = true; //设置拉取token和唇语
                            paused = false;
                            stepManager.setStep(Step.PREVIEW);
                        }

                        @Override
                        public void onNegative() {
                            if (null != faceDialog) {
                                faceDialog.dismiss();
                            }
                            // Declining reports the failure with the domain, code, message and
                            // detail given to showFaceError, then finishes the activity.
                            StatApi.trackEvent(getActivity().getApplicationContext(), "num_returnresult", code + "," + detail, null);
                            faceConfig.setLipsEnabled(true);
                            if (null != faceConfig.getVerifyContext()) {
                                FaceResult result = new FaceResult();
                                result.setSuccess(false);
                                result.setAgreementNo(faceConfig.getAgreementNo());
                                result.setSign(null);
                                FaceError error = new FaceError();
                                error.setDomain(domain);
                                error.setCode(code);
                                error.setDescription(message);
                                error.setDetail(detail);
                                result.setError(error);
                                faceConfig.getVerifyContext().onFinish(result);

                            }

                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        }
                    });
                }
                // A finishing or detached activity cannot show a dialog, so the dialog is built
                // but not shown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                faceDialog.show();
            }
        });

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
                commandText.setText(resId);
            }
        });

    }

    @Override
    public void setTipTextColor(final int color) {
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                commandText.setTextColor(color);
            }
        });
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setLabel(String title) {

    }

    @Override
    public void setViewport(RectF box) {
        previewLayout.getHeadBorderView().setBorderRect(box);
    }

    @Override
    public RectF getViewport() {
        return previewLayout.getHeadBorderRect();
    }

    @Override
    public RectF toViewport(Rect box) {
        return previewLayout.toViewport(box);

    }

//=================================UI=================================================================


    public final void updateHeadBorderColor() {
        if (faceConfig.getColorMode().equals("white")) {
            headBorderView.setBorderColor(Color.parseColor("#007eff"));
        } else {
            headBorderView.setBorderColor(Color.parseColor("#409eff"));

        }
    }

    /**
     * The root view must be focusable in touch mode and focused, or it receives no key events.
     * Back is handled on key up: a 41000 cancel is reported and the activity finishes, without
     * changing the step. The event is consumed, and other keys fall through.
     */
    public final void setupKeyListener() {
        //监听返回键设置
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    faceConfig.setLipsEnabled(true);
                    if (null != faceConfig.getVerifyContext()) {
                        StatApi.trackEvent(getActivity().getApplicationContext(), "num_facepage_exit_self",
                                "\u624b\u673a\u8fd4\u56de\u952e", null);

                        FaceResult result = new FaceResult();
                        result.setSuccess(false);
                        result.setAgreementNo(faceConfig.getAgreementNo());
                        result.setSign(null);
                        FaceError error = new FaceError();
                        error.setDomain("WBFaceErrorDomainNativeProcess");
                        error.setCode("41000");
                        error.setDescription("\u7528\u6237\u53d6\u6d88");
                        error.setDetail("\u624b\u673a\u8fd4\u56de\u952e\uff1a\u7528\u6237\u9a8c\u8bc1\u4e2d\u53d6\u6d88");
                        result.setError(error);
                        faceConfig.getVerifyContext().onFinish(result);
                    }
                    if (null != faceDialog) {
                        faceDialog.dismiss();
                        faceDialog = null;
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
     * One bundle is reused for both result pages. Keys written by upload errors stay in it, and
     * the page methods overwrite the shared keys just before showPage.
     */
    public Bundle resultBundle = new Bundle();

//======================================活体检测===========================================

    public final void processPreviewFrame(Frame data) {
        if (stepManager.getStep() != null) {
            if (stepManager.getStep().equals(Step.FINDFACE)) {
                faceProcessor.onFrame(data.getData(), previewWidth, previewHeight);
            }
            if (stepManager.getStep().equals(Step.UPLOAD)) {
                if (!isBlurred) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        showLastPic(data.getData());
                    } else {
                        Logger.warn(TAG, "android version is below 17! CANT BLUR!");
                    }
                    isBlurred = true;
                }
            }
        } else {
            Logger.warn(TAG, "faceVerifyStatus.getmCurrentStep()=null");
        }

    }

    /**
     * Filled from the upload response's extraFile field and replaced by a fixed placeholder when
     * that field is missing.
     */
    public String similarity; //远程比对分数
    /**
     * Filled from the upload response's videoFile field, with the same placeholder rule as
     * similarity.
     */
    public String liveRate; //活体检测分数
    public String faceCode;
    public String faceMsg;
    public String sign;
    /**
     * Starts as "1". Local failures set it to "0", and an upload response with backImage present
     * replaces it with that value.
     */
    public String isRetry = "1";
    /**
     * User-facing failure text. Only native-process failures send it to the result page or use it
     * as the error description.
     */
    public String faceShowMsg = null;
    public CameraError cameraError = new CameraError();
    /**
     * Ensures only one frame is blurred for the upload background. Nothing shown here clears it.
     */
    public boolean isBlurred;


    /**
     * Used for orientation tags 5, 6 and 7 in showLastPic, after the bytes have been rotated.
     */
    public final Bitmap decodeYuvToBitmap(byte [] rawNv21ByteArray) {
        // Height as width and width as height, matching a frame already rotated by 90 degrees;
        // the unrotated frame of tag 1 passes the preview size itself.
        return decodeYuvToBitmap(rawNv21ByteArray, getPreviewHeightValue(), getPreviewWidthValue());
    }

    /**
     * Converts an NV21 frame to a JPEG at quality 90 in memory and decodes that into a Bitmap. For
     * a 640x480 frame the input is 640 * 480 * 3 / 2 = 460800 bytes. BitmapFactory returns null
     * when it cannot decode, and callers check for that.
     */
    public final Bitmap decodeYuvToBitmap(byte [] rawNv21ByteArray, int width, int height) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.reset();
        Rect rect = new Rect(0, 0, width, height);
        YuvImage yuvimage = new YuvImage(rawNv21ByteArray, ImageFormat.NV21,
                width, height, null);
        yuvimage.compressToJpeg(rect, 90, baos);
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        try {
            baos.reset();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Builds the blurred background from one frame, choosing the transform by CameraState's
     * orientation tag, using the labels logged in each case. Tag 1 decodes as is, 6 rotates, 5
     * rotates and mirrors, and 7 rotates with a second helper and mirrors. Any other tag returns
     * without a background. A null decode breaks out to the warning at the end.
     */
    public final void showLastPic(byte [] rawNv21ByteArray) {
        Logger.info(TAG, "showLastPic");
        int tag = CameraState.getInstance().getOrientation();
        switch (tag) {
            case 1: {
                Logger.info(TAG, "showLastPic ROTATE_CLOCKWISE_0");
                // No rotation, so the frame is decoded with the preview size in its own order, for
                // example 640 wide by 480 high.
                Bitmap frame = decodeYuvToBitmap(rawNv21ByteArray, previewWidth, previewHeight);
                if (frame != null) {
                    Bitmap blur = BitmapBlur.blur(getActivity().getApplicationContext(), frame);
                    if (blur != null) {
                        showBlurBackground(blur);
                    } else {
                        Logger.warn(TAG, "showLastPic blur is null");
                    }
                    return;
                }
                break;
            }
            case 6: {
                Logger.info(TAG, "showLastPic ROTATE_CLOCKWISE_90");
                // After rotation the frame's sides are swapped, so the one-argument overload
                // decodes it as height by width: a 640x480 preview becomes 480x640.
                Bitmap frame = decodeYuvToBitmap(YuvRotation.rotate(rawNv21ByteArray, previewWidth, previewHeight));
                if (frame != null) {
                    Bitmap blur = BitmapBlur.blur(getActivity().getApplicationContext(), frame);
                    if (blur != null) {
                        showBlurBackground(blur);
                    } else {
                        Logger.warn(TAG, "showLastPic blur is null");
                    }
                    return;
                }
                break;

            }
            case 5: {
                Logger.info(TAG, "showLastPic ROTATE_CLOCKWISE_90_MIRROR");
                Bitmap tmp0 = decodeYuvToBitmap(YuvRotation.rotate(rawNv21ByteArray, previewWidth, previewHeight));
                if (tmp0 != null) {
                    Bitmap frame;
                    Matrix matrix = new Matrix();
                    // A scale of -1 on x mirrors the image left to right. createBitmap applies it
                    // with filtering to a new bitmap of the same size.
                    matrix.postScale(-1f, 1f);
                    //对图片进行翻转
                    frame = Bitmap.createBitmap(tmp0, 0, 0, tmp0.getWidth(), tmp0.getHeight(), matrix, true);
                    Bitmap blur = BitmapBlur.blur(getActivity().getApplicationContext(), frame);
                    if (blur != null) {
                        showBlurBackground(blur);
                    } else {
                        Logger.warn(TAG, "showLastPic blur is null");
                    }
                    return;
                }
                break;
            }
            case 7: {
                Logger.info(TAG, "showLastPic ROTATE_CLOCKWISE_270_MIRROR");
                // Tag 7 rotates with SystemUtils.rotateNv21 instead of YuvRotation, and is then
                // decoded and mirrored like tag 5.
                Bitmap tmp1 = decodeYuvToBitmap(SystemUtils.rotateNv21(rawNv21ByteArray, previewWidth, previewHeight));
                if (tmp1 != null) {
                    Bitmap frame;
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1f, 1f);
                    //对图片进行翻转
                    frame = Bitmap.createBitmap(tmp1, 0, 0, tmp1.getWidth(), tmp1.getHeight(), matrix, true);
                    Bitmap blur = BitmapBlur.blur(getActivity().getApplicationContext(), frame);
                    if (blur != null) {
                        showBlurBackground(blur);
                    } else {
                        Logger.warn(TAG, "showLastPic blur is null");
                    }
                    return;
                }
                break;
            }
            default:
                return;
        }
        Logger.warn(TAG, "onPreviewFrame bitmap is null");
    }

    /**
     * Posted to the main looper because showLastPic runs from the preview-frame path, and views
     * may only be changed on the main thread.
     */
    public void showBlurBackground(final Bitmap blur) {
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                previewLayout.setBlurImageView(blur);
                previewLayout.showBlur();
            }
        });
    }

    /**
     * 仅在 M5 机型上根据屏幕旋转修正相机显示方向
     */
    public final void applyDisplayOrientation(Camera mCamera, int orientation) {
        if (Build.MODEL.equals("M5")) {
            int screenRotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            int degrees;
            switch (screenRotation) {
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
                default:
                    degrees = 0;
                    break;
            }
            // On that model cameraFacing is forced to front and overrides the facing value read from
            // CameraInfo.
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            int result = (orientation + degrees) % 360;
            int newResult = (360 - result) % 360;
            mCamera.setDisplayOrientation(newResult);
        }
    }

    /**
     * onCameraOpened may run off the main thread, as the logged thread name shows, so the layout
     * size update is posted to the main looper.
     */
    public void applyPreviewSize() {
        Logger.warn(TAG, "FaceLiveFragmentNew  setPreviewSize" + Thread.currentThread().getName());
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                previewLayout.setPreviewSize(previewWidth, previewHeight);
            }
        });

    }

    //============================================状态的回调========================================

    public static final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

        public int id;

        public SoundLoadListener(int soundId) {
            id = soundId;

        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Logger.info(TAG, "PlayVoice BEGIN");
            soundPool.play(this.id, 1, 1, 1, 0, 1);
        }
    }

    /**
     * 请求唇语数字
     */
    public final void requestLips(final boolean isRetry) {
        String getUrl = "api/senior/getlips4" + "?version="
                + RequestParams.getAppVersion() + "&csrfToken=" + RequestParams.getCsrfToken();

        String compareType = faceConfig.getCompareType(); //添加数字化活体的比较方式。

        if (compareType.equals("none")) {
            getUrl = "api/digitlive/getlips" + "?version="
                    + RequestParams.getAppVersion() + "&csrfToken=" + RequestParams.getCsrfToken();
        }
        IdCardRequests.fetchLips(getUrl, compareType, isRetry ? "1" : "0",
                faceConfig.isUserInfoEncrypted(), faceConfig.isIdNoVerified(),
                new Call2.LegacyCallback<IdCardRequests.IdCardResponse>() {
                    @Override
                    public void onStart(Call2 call) {

                    }

                    @Override
                    public void onError(Call2 call, int status, int code, String msg, IOException e) {
                        Logger.info(TAG, "startRequestLips failed:" + msg);

                        // The flag is set on failure too, so both flags describe a finished
                        // request. showFaceError then pauses the flow, so the countdown's onFinish
                        // returns before it checks lipsReady.
                        lipsReady = true;

                        if (logoDialogShown && logoProgressDialog != null) {
                            logoProgressDialog.dismissAllowingStateLoss();
                        }


                        showFaceError(getStringSafe(R.string.wbcf_network_fail),
                                getStringSafe(R.string.wbcf_request_fail),
                                "WBFaceErrorDomainGetInfoNetwork",
                                "31100",
                                "code=" + code + ",msg=" + msg);

                    }

                    @Override
                    public void onSuccess(Call2 call, IdCardRequests.IdCardResponse baseResponse) {
                        Logger.info(TAG, "startRequestLips");
                        lipsReady = true;
                        // After a pause the response is dropped, but lipsReady is already true.
                        // The progress dialog is not dismissed on this path.
                        if (paused) {
                            Logger.info(TAG, "request onSuccess ispaused");
                            return;
                        }
                        if (logoDialogShown && logoProgressDialog != null) {
                            logoProgressDialog.dismissAllowingStateLoss();
                        }
                        if (null != baseResponse) {
                            IdCardRequests.IdCardData result = baseResponse.data;

                            if (!baseResponse.code.equals("0")) {
                                Logger.error(TAG, "baseResponse code:" + baseResponse.code + "; Msg: " + baseResponse.msg);
                                showFaceError(getStringSafe(R.string.wbcf_network_fail),
                                        getStringSafe(R.string.wbcf_network_error),
                                        "WBFaceErrorDomainGetInfoServer",
                                        baseResponse.code, baseResponse.msg);
                                // These startNumShow calls after showFaceError return at once,
                                // because showFaceError has already set paused.
                                if (isReadyToStart()) { //两个都准备好才开始
                                    Logger.info(TAG, "Ready animation finished");
                                    startNumShow();
                                }
                                return;
                            } else {
                                if (null != result) {
                                    lipStr = result.content;
                                    Logger.info(TAG, "get lipstr: " + lipStr);
                                    // Spaces are stripped before storing, so content "1 2 3 4"
                                    // becomes "1234". startNumShow later requires exactly four
                                    // characters.
                                    lipStr = lipStr.replaceAll(" ", "");
                                    Logger.info(TAG, "new lipstr: " + lipStr);
                                    faceConfig.setLips(lipStr);
                                } else {
                                    Logger.error(TAG, "result is null!");
                                    showFaceError(getStringSafe(R.string.wbcf_network_fail),
                                            getStringSafe(R.string.wbcf_network_error),
                                            "WBFaceErrorDomainGetInfoServer",
                                            "31200",
                                            "result为空");
                                    if (isReadyToStart()) {
                                        Logger.info(TAG, "Ready animation finished");
                                        startNumShow();
                                    }
                                    return;
                                }
                            }
                        } else {
                            Logger.error(TAG, "baseResponse is null!");
                            showFaceError(getStringSafe(R.string.wbcf_network_fail),
                                    getStringSafe(R.string.wbcf_network_error),
                                    "WBFaceErrorDomainGetInfoServer",
                                    "31200",
                                    "baseResponse is null!");
                            if (isReadyToStart()) {
                                Logger.info(TAG, "Ready animation finished");
                                startNumShow();
                            }
                            return;
                        }

                        // Reached only when a response with code "0" and data came back. Empty
                        // content is reported with the server code and message, plus a note that
                        // the lips were missing.
                        if (lipStr == null || lipStr.length() == 0) {
                            Logger.warn(TAG, "lipStr error,is null!");
                            showFaceError(getStringSafe(R.string.wbcf_network_fail),
                                    getStringSafe(R.string.wbcf_lips_fail),
                                    "WBFaceErrorDomainGetInfoServer",
                                    baseResponse.code,
                                    baseResponse.msg + "lipStr == null or lipStr.length() == 0");
                            if (isReadyToStart()) {
                                Logger.info(TAG, "Ready animation finished");
                                startNumShow();

                            }
                            return;
                        }

                        //如果两者都有，那么可以直接跳转显示数字

                        if (isReadyToStart()) {
                            Logger.info(TAG, "Ready animation finished");
                            startNumShow();

                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    ////==============================================新UI=========================================

    //开始 请求的标志位
    public boolean readyFinished = false;
    /**
     * Set by requestLips on every outcome and by onLipsReady.
     */
    public boolean lipsReady = false;

    public final boolean isReadyToStart() {
        return readyFinished && lipsReady;
    }

    /**
     * Used when lips are already stored in the config. If paused, it returns after setting the
     * flag without copying lipStr. Otherwise it copies the lips, dismisses the progress dialog if
     * it was shown, and starts the digits when the countdown has already finished.
     */
    public final void onLipsReady() {
        Logger.info(TAG, "already has lips! update UI!");
        lipsReady = true;
        if (paused) {
            Logger.info(TAG, "request onSuccess ispaused");
            return;
        } else {
            lipStr = faceConfig.getLips();
        }

        if (logoDialogShown && logoProgressDialog != null) {
            logoProgressDialog.dismissAllowingStateLoss();
        }
        if (isReadyToStart()) {
            Logger.info(TAG, "Ready animation finished");
            startNumShow();
        }
    }


    public TextView bigNumText;
    public ImageView readyTextImage;
    public ImageView readingGifImage;
    public RelativeLayout unReadWordLayout;
    /**
     * Star views for digits 0 to 3. initSmallTextAnim fades out the star at the current index.
     */
    public ArrayList<ImageView> starImages = new ArrayList<>();
    public ArrayList<TextView> wordTexts = new ArrayList<>();
    public RelativeLayout backgroundLayout;
    public ImageView readyTextChangedImage;
    /**
     * Digit string shown one character at a time. startNumShow checks that it has length 4 before
     * any charAt reads it.
     */
    public String lipStr;

    //将要 进行动画播放，先需要做一些动画的acquire
    public final void prepareAnimations() {
        initBigTextAnim();
        initSmallTextAnim(mNowNum);
    }


    /**
     * Once the fourth fade-out ends it reaches 4, which stops recording instead of showing another
     * digit.
     */
    public int mNowNum = 0; //现在的数字  0~3

    //大数字的动画
    public Animator mBigNumFadeInAnim;
    public Animator mBigNumFadeOutAnim;


    /**
     * Runs on the main looper. Returning false lets the Handler's own handleMessage run as well,
     * which here has no override. onDestroy clears its queue and sets this field to null.
     */
    public Handler bigNumHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BIG_NUM_END:
                    Logger.info(TAG, "BIG NUM STAY");
                    if (mNowNum < 4) {
                        bigNumText.post(new Runnable() {
                            @Override
                            public void run() {
                                bigNumText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                case MESSAGE_BIG_NUM_BEGIN:
                    Logger.info(TAG, "BIG NUM FADE IN");

                    mTextAnim.start();
                    break;

                case MESSAGE_BIG_NUM_FADEOUT:
                    Logger.info(TAG, "BIG NUM FADE OUT");

                    mBigNumFadeOutAnim.start();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Gives empty start, cancel and repeat callbacks. onAnimationEnd stays abstract, so each
     * subclass must supply it.
     */
    public abstract static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    //初始化大数字的动画
    public final void initBigTextAnim() {
        Logger.info(TAG, "Init big text animator!");

        if (getActivity() == null) return;

        mBigNumFadeInAnim = AnimatorInflater.loadAnimator(
                getActivity().getApplicationContext(), R.animator.wbcf_big_text_fadein_animator);
        mBigNumFadeInAnim.setTarget(bigNumText);

        mBigNumFadeInAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A pause or error stops the chain here, so no further digits or recorder stop
                // happen.
                if (paused) return;
                Logger.info(TAG, "bigText FadeIn End!");
                bigNumHandler.sendEmptyMessage(MESSAGE_BIG_NUM_END);
                // The delayed runnable goes on bigNumHandler, so onDestroy's
                // removeCallbacksAndMessages drops it along with the messages.
                bigNumHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "bigText FadeOut Begin!");
                        //文字消失
                        bigNumHandler.sendEmptyMessage(MESSAGE_BIG_NUM_FADEOUT);
                    }
                }, 1000);

            }

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info(TAG, "mNowNum is" + mNowNum);
                Logger.info(TAG, "bigText FadeIn Start!");
            }
        });


        if (getActivity() == null) {
            return;
        }
        mBigNumFadeOutAnim = AnimatorInflater.loadAnimator(
                getActivity().getApplicationContext(), R.animator.wbcf_big_text_fadeout_animator);
        mBigNumFadeOutAnim.setTarget(bigNumText);
        mBigNumFadeOutAnim.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (paused) return;
                Logger.info(TAG, "bigText FadeOut End!");
                mNowNum++;
                Logger.info(TAG, "after mNowNum is" + mNowNum);
                if (mNowNum < 4) {
                    // Safe to index with mNowNum from 1 to 3 here, because startNumShow only sends
                    // the first BEGIN when lipStr has length 4.
                    String text = String.valueOf(lipStr.charAt(mNowNum));
                    bigNumText.setText(text);
                    // The next digit's star and word set must be built before BEGIN, because the
                    // handler starts whatever mTextAnim holds.
                    initSmallTextAnim(mNowNum);
                    Logger.info(TAG, "--------------MESSAGE_BIG_NUM_BEGIN-----------------");
                    bigNumHandler.sendEmptyMessage(MESSAGE_BIG_NUM_BEGIN);
                } else {
                    Logger.info(TAG, "stop Record and upload!");
                    // Stopping the recorder triggers the session's stop listener, which stops and
                    // releases the camera. The file check waits until the recorder reports it has
                    // stopped.
                    mRecorder.stop(); //停止录制
                    AsyncUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkRecordFinished();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Set when the countdown ends before the lips arrive and the progress dialog is shown. The
     * lips callbacks dismiss the dialog only when this is true.
     */
    public boolean logoDialogShown = false;
    public final LogoProgressDialog logoProgressDialog = LogoProgressDialog.create();

    /**
     * Polls every 250 ms while the recorder still records, then moves to upload either way.
     * Because the count goes up after each nested check, checks see counts 0 through 5 and keep
     * polling. The seventh delayed check sees 6 and proceeds, roughly 1.75 s after the first
     * check.
     */
    public final void checkRecordFinished() {
        Logger.debug(TAG, "checkRecordIsFinished! checkIsRecordStoppedNum=" + stopCheckCount);
        if (this.mRecorder.isRecording()) {
            if (stopCheckCount <= 5) {
                AsyncUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkRecordFinished();
                        stopCheckCount++;
                    }
                }, 250);
                return;
            } else {
                Logger.debug(TAG, "error: media record do not finish, but check start==========");
            }
        }
        moveToUpload();
    }

    /**
     * Moves to UPLOAD, the step in which processPreviewFrame blurs a frame, unless the session
     * already finished.
     */
    public final void moveToUpload() {
        if (stepManager.getStep().equals(Step.FINISHED)) {
            Logger.info(TAG, "On finish Step,No more works!");
            return;
        }
        stepManager.setStep(Step.UPLOAD);

    }

    //开始准备动画
    public final void startReadyAnimation() {
        Logger.info(TAG, "Start Timer Ready Show！");
        final int ANIMATOR_TIME = 3500;
        final int ANIMATOR_TIME_INTERVAL = 10;
        backgroundLayout.setVisibility(View.VISIBLE);
        readyTextImage.setVisibility(View.VISIBLE);
        readyTextChangedImage.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams ma_params = new RelativeLayout.LayoutParams(0,
                WindowManager.LayoutParams.WRAP_CONTENT);
        readyTextChangedImage.setLayoutParams(ma_params);
        // Measuring with unspecified specs gives the image's natural width, which is the full
        // width the overlay grows to.
        readyTextImage.measure(0, 0);

        final int w = readyTextImage.getMeasuredWidth();
        CountDownTimer readyTimer = new CountDownTimer(ANIMATOR_TIME,
                ANIMATOR_TIME_INTERVAL) {
            @Override
            public void onTick(long time) {
                // 按已过去的时间比例拉宽变色的“准备”字样
                float butt = (float) ((ANIMATOR_TIME - time) / ((double) ANIMATOR_TIME));
                float width = butt * w;
                RelativeLayout.LayoutParams ma_params = new RelativeLayout.LayoutParams((int) width,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                readyTextChangedImage.setLayoutParams(ma_params);
                readyTextChangedImage.postInvalidate();
            }


            @Override
            public void onFinish() {
                if (paused) return;
                Logger.info(TAG, "Ready Show END!");
                startRecording();

                RelativeLayout.LayoutParams ma_params = new RelativeLayout.LayoutParams(readyTextChangedImage.getWidth(),
                        WindowManager.LayoutParams.WRAP_CONTENT);
                readyTextChangedImage.setLayoutParams(ma_params);

                //改变界面为数字界面
                readyFinished = true;
                commandText.setVisibility(View.GONE);
                bigNumText.setVisibility(View.VISIBLE);


                unReadWordLayout.setVisibility(View.VISIBLE);
                readyTextImage.setVisibility(View.GONE);
                readyTextChangedImage.setVisibility(View.GONE);
                readingGifImage.setVisibility(View.VISIBLE);
                AnimationDrawable mAn = (AnimationDrawable) readingGifImage.getDrawable();
                mAn.start();
                if (!lipsReady) {
                    logoProgressDialog.show(getFragmentManager(), "LogoProgressDialog");
                    logoDialogShown = true;
                }

                // When the lips arrived first, the countdown completes second and starts the
                // digits here. Otherwise the lips path starts them.
                if (isReadyToStart()) {
                    Logger.info(TAG, "Ready animation finished");
                    AsyncUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startNumShow();
                        }
                    }, 800);
                }

            }
        };
        readyTimer.start();
    }

    /**
     * Refuses to start unless lipStr has exactly four characters, reporting a 41001 failure
     * otherwise. It sets the first digit hidden, and BEGIN then fades it in, with END making it
     * visible.
     */
    public final void startNumShow() {
        Logger.info(TAG, "isPaused: " + paused);
        if (paused) return;
        if (lipStr == null || lipStr.length() != 4) {
            Logger.warn(TAG, "lipStr length is " + lipStr);
            showFaceError(getStringSafe(R.string.wbcf_network_fail),
                    getStringSafe(R.string.wbcf_lips_fail),
                    "WBFaceErrorDomainNativeProcess",
                    "41001", "lipStr.length()不为4");
            return;
        } else {
            Logger.info(TAG, "StartTimerNumShow");
        }

        //从唇语中抽取出第一个数字然后赋值。
        Logger.info(TAG, "lipStr.charAt(0)= " + lipStr.charAt(0));
        String text = String.valueOf(lipStr.charAt(0));
        bigNumText.setText(text);

        // INVISIBLE keeps the digit's layout space while it waits for the fade-in.
        bigNumText.setVisibility(View.INVISIBLE);

        Logger.info(TAG, "--------------MESSAGE_BIG_NUM_BEGIN-----------------");

        bigNumHandler.sendEmptyMessage(MESSAGE_BIG_NUM_BEGIN);

    }

    /**
     * Builds the set for digit i: star i fades out, then word i fades in. When the star fade-out
     * ends, word i receives digit i of lipStr. mTextAnim plays the big-digit fade-in at the same
     * time. Index i must be 0 to 3 to match the view lists, and the fade-out caller checks mNowNum
     * < 4 first.
     */
    public final void initSmallTextAnim(final int i) {
        Logger.info(TAG, "Init small text animator! i=" + i);
        final TextView text = wordTexts.get(i);
        final ImageView star = starImages.get(i);

        if (getActivity() == null) {
            return;
        }
        Animator mSmallUVFadeInAnim = AnimatorInflater.loadAnimator(
                getActivity().getApplicationContext(), R.animator.wbcf_small_text_fadein_animator);
        mSmallUVFadeInAnim.setTarget(text);

        Animator mSmallUVFadeOutAnim = AnimatorInflater.loadAnimator(
                getActivity().getApplicationContext(), R.animator.wbcf_small_text_fadeout_animator);
        mSmallUVFadeOutAnim.setTarget(star);

        mSmallUVFadeOutAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //动画执行完毕
                if (i < 4) {
                    // lipStr is read when the animation ends, not when it is built. That is why
                    // building digit 0's set in onPreview works before the lips exist: the set
                    // only runs after startNumShow has checked them.
                    final String textStr = String.valueOf(lipStr.charAt(i));
                    AsyncUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            text.setText(textStr);
                        }
                    });
                }
            }
        });

        // mReadyAnim is replaced on each call, so clearReadyAnim affects only the most recent star
        // and word set.
        mReadyAnim = new AnimatorSet();
        mReadyAnim.playSequentially(mSmallUVFadeOutAnim, mSmallUVFadeInAnim);
        mTextAnim = new AnimatorSet();
        mTextAnim.playTogether(mBigNumFadeInAnim, mReadyAnim);
    }


    /**
     * Called from onStop. It stops the latest star and word set after removing the set's own
     * listeners.
     */
    public final void clearReadyAnim() {
        Logger.info(TAG, "clear readyAnim");
        if (mReadyAnim != null) {
            mReadyAnim.removeAllListeners();
            mReadyAnim.end();
            mReadyAnim.cancel();
        }
    }


    /**
     * Does nothing unless the config enables voice. Any previous pool is released first, so at
     * most one prompt is pending. The new pool allows one stream on STREAM_SYSTEM, and playback
     * starts in SoundLoadListener once loading completes. Failures are logged and the flow
     * continues silently.
     */
    public void playVoice(int rawId) {
        Logger.info(TAG, "PlayVoice IN");
        if (getActivity() == null) {
            return;
        }

        if (faceConfig.isPlayVoice()) {
            Logger.info(TAG, "PlayVoice IN");
            try {
                //定义soundPool
                if (soundPool != null) {
                    soundPool.release();
                }
                soundPool = new SoundPool(
                        1,
                        AudioManager.STREAM_SYSTEM,
                        1);
                soundId = soundPool.load(getActivity().getApplicationContext(), rawId, 1);
                SoundLoadListener listener = new SoundLoadListener(soundId);
                soundPool.setOnLoadCompleteListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn(TAG, "playVoice exception:" + e.toString());
            }
        } else {
            Logger.info(TAG, "Dont PlayVoice");
        }
    }

    /**
     * Called from onPause, onStop, onDestroy, onFinished and onUpload. Setting the pool to null
     * makes later calls skip, and a soundId of 0 or less also skips.
     */
    public final void releaseSound() {
        if (soundPool != null && soundId > 0) {
            soundPool.stop(soundId);
            soundPool.release();
            soundPool.setOnLoadCompleteListener(null);
            soundPool = null;
        }
    }


    /**
     * Waits 1000 ms on the upload thread, then reads the video path from the shared config at run
     * time and uploads it.
     */
    public final void scheduleUpload() {
        // Upload runs on the background upload thread, so startUploadThread must come first or
        // nothing is scheduled.
        if (uploadHandler != null) {
            uploadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String videoPath = faceConfig.getVideoPath();
                    uploadVideo(videoPath);
                }
            }, 1000);
        }
    }

    ///==========================================启动预览上传==============================================

    public final void startFaceUpload() {
        if (stepManager.getStep().equals(Step.FINISHED)) {
            Logger.info(TAG, "On finish Step,No more works!");
            return;
        }
        Logger.info(TAG, "startFaceUplaod!");
        startUploadThread();
        scheduleUpload();

    }

    /**
     * Created once per fragment and reused afterwards. onDestroy quits it.
     */
    public final void startUploadThread() {
        Logger.info(TAG, "Start Detect Thread!");
        if (uploadThread == null) {
            Logger.warn(TAG, "start camera thread");
            uploadThread = new HandlerThread("CameraBackground");
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper());
        }
    }


    /**
     * Returns 0, a fully transparent color, when the fragment is not attached, instead of reading
     * resources from a detached fragment.
     */
    public final int getColorSafe(int id) {
        if (this.isAdded()) return getResources().getColor(id);
        else {
            Logger.warn(TAG, "the faceRecordFragment is not attached to Activity");
            return 0;
        }
    }

    /**
     * Returns an empty string when the fragment is not attached. Callers pass the result into
     * dialogs and failure fields as it stands.
     */
    public final String getStringSafe(int id) {
        if (this.isAdded()) return getResources().getString(id);
        else {
            Logger.warn(TAG, "the faceRecordFragment is not attached to Activity");
            return "";
        }
    }


    //切换数据的回调(成功)
    public final void successToResultPage() {
        if (getActivity() == null) {
            Logger.info(TAG, "successToResultPage Activity is null");
            return;
        } else if (getActivity().isFinishing()) {
            //如果本身因错误等因素 finishing
            Logger.info(TAG, "successToResultPage Activity is finishing!");
            return;
        }
        Logger.info(TAG, "successToResultPage");

        StatApi.trackEvent(getActivity().getApplicationContext(), "num_returnresult", "\u5237\u8138\u6210\u529f", null);

        if (faceConfig.isShowSuccessPage()) {
            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", true);
            resultBundle.putBoolean("faceLocalError", false);
            resultBundle.putString("faceCode", faceCode);
            resultBundle.putString("faceMsg", faceMsg);
            resultBundle.putString("sign", sign);
            resultBundle.putString("isRetry", isRetry);
            resultBundle.putString("liveRate", liveRate);
            resultBundle.putString("similiraty", similarity);

            ((FaceVerifyActivity) getActivity()).showPage(FaceVerifyActivity.Page.FaceResultFragment, resultBundle);
        } else {
            faceConfig.setLipsEnabled(true);
            if (null != faceConfig.getVerifyContext()) {
                FaceResult result = new FaceResult();
                result.setSuccess(true);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(sign);
                result.setLiveRate(liveRate);
                result.setSimilarity(similarity);
                result.setError(null);
                faceConfig.getVerifyContext().onFinish(result);
            }
            if (null != faceDialog) {
                faceDialog.dismiss();
                faceDialog = null;
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Ends the session and tracks faceCode and faceMsg. With the fail page enabled, it marks
     * native-process failures as local and includes faceShowMsg. Otherwise it reports a failed
     * result whose description is faceShowMsg for native-process failures and faceMsg for other
     * domains, with faceMsg as the detail, then finishes.
     */
    public final void failToResultPage(String domain) {
        if (getActivity() == null) {
            Logger.info(TAG, "Activity is null");
            return;
        } else if (getActivity().isFinishing()) {
            //如果本身因错误等因素 finishing
            Logger.info(TAG, "Activity is finishing!");
            return;
        }
        Logger.info(TAG, "failToResultPage");
        stepManager.setStep(Step.FINISHED); //失败页面也代表结束了

        StatApi.trackEvent(getActivity().getApplicationContext(), "num_returnresult",
                faceCode + "," + faceMsg, null);

        if (faceConfig.isShowFailPage()) {
            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", false);
            if (domain.equals("WBFaceErrorDomainNativeProcess")) {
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
            ((FaceVerifyActivity) getActivity()).showPage(FaceVerifyActivity.Page.FaceResultFragment, resultBundle);
        } else {
            faceConfig.setLipsEnabled(true);
            if (null != faceConfig.getVerifyContext()) {
                FaceResult result = new FaceResult();
                result.setSuccess(false);
                result.setAgreementNo(faceConfig.getAgreementNo());
                result.setSign(sign);
                result.setLiveRate(liveRate);
                result.setSimilarity(similarity);
                FaceError error = new FaceError();
                error.setDomain(domain);
                error.setCode(faceCode);
                error.setDescription(domain.equals("WBFaceErrorDomainNativeProcess") ? faceShowMsg : faceMsg);
                error.setDetail(faceMsg);
                result.setError(error);
                faceConfig.getVerifyContext().onFinish(result);
            }

            if (null != faceDialog) {
                faceDialog.dismiss();
                faceDialog = null;
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Accepts the recorded file only when its size is between 200000 and 3000000 bytes, inclusive.
     * A missing file has length 0 and counts as too small. A 150000-byte file is too small, a
     * 3500000-byte file too big, and a 1000000-byte file starts the upload. Rejections and a null
     * path go through onCameraError as -10.
     */
    public final void checkRecordFile() {
        Logger.info(TAG, "checkRecordFile");

        String videoPath = faceConfig.getVideoPath();
        Logger.info(TAG, "checkRecordFile videoPath=" + videoPath);

        String errorTxt = "";

        if (videoPath != null) {
            File outFile = new File(videoPath);
            Logger.warn(TAG, "checkRecordFile The Record File Size =" + outFile.length());

            if (outFile.length() > 3000000L) {
                Logger.warn(TAG, "The Record File Size is too Big! outFile length=" + outFile.length());
                errorTxt = "The Record File Size is too Big! outFile length=" + outFile.length();
            } else if (outFile.length() < 200000L) {
                Logger.warn(TAG, "The Record File Size is too small! outFile length=" + outFile.length());
                errorTxt = "The Record File Size is too small! outFile length=" + outFile.length();
            } else {
                startFaceUpload();
                return;
            }
        } else {
            Logger.warn(TAG, "mCamera.getMediaFile is null!");
            errorTxt = "The Record File Path is null!";
        }
        onCameraError(-10, errorTxt);

    }

    /**
     * Stores the code and message in the shared cameraError and hands it to handleCameraError,
     * which decides whether to end the session.
     */
    public final void onCameraError(int what,String errorMsg) {
        cameraError.setErrorCode(what);
        cameraError.setErrorMessage(errorMsg);
        Logger.warn(TAG, errorMsg);
        handleCameraError(cameraError);

    }

    /**
     * Callers include the upload thread and camera callbacks, so failToResultPage is posted to the
     * main looper, where the fragment and activity are changed.
     */
    public final void onCameraFail(final String domain) {
        Logger.info(TAG, "camera fail, need trans thread");
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                failToResultPage(domain);
            }
        });
    }

    /**
     * Runs on the upload thread. An empty path fails locally with 41006. Compare type "none" uses
     * the digit-live upload URL, "sourceImage" also sends the source photo type and data, and
     * other types send the compare type with the encryption flag. Both request paths wait for the
     * 1000 ms wave finish before acting. A network error becomes 51100 in the compare-network
     * domain. Only code "0" with data succeeds, and everything else goes to the compare-server
     * domain.
     */
    public final void uploadVideo(final String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Logger.v(TAG, "videoPath is empty");
            faceCode = "41006";
            faceMsg = "Media_FILE_IO_FAILED,video is null!";
            faceShowMsg = getStringSafe(R.string.wbcf_video_record_failed);
            isRetry = "0";
            onCameraFail("WBFaceErrorDomainNativeProcess");
            return;
        }

        Logger.info(TAG,"startFaceUplaod!");
        StatApi.trackEvent(getActivity().getApplicationContext(), "num_uploadpage_enter", null, null);


        String facecompareURL = "api/senior/facecompareFour";

        final String compareType = faceConfig.getCompareType(); //添加数字化活体的比较方式。

        if (compareType.equals("none")) {
            facecompareURL = "api/digitlive/appupload";
        }

        // Type "none" does not match here and takes the general upload branch with the digit-live
        // URL.
        if (compareType.equals("sourceImage")) {
            UploadRequests.uploadWithSourceImage(facecompareURL,
                    faceConfig.getSourcePhotoType(),
                    faceConfig.getSourcePhotoStr(),
                    faceConfig.isIdNoVerified(),
                    videoPath,
                    new Call2.LegacyCallback<UploadRequests.ComparisonResponse>() {
                        @Override
                        public void onStart(Call2 call) {

                        }

                        @Override
                        public void onError(Call2 call, final int status, final int code, final String msg, IOException e) {
                            // The failure is handled only when the wave finishes, so the result
                            // page replaces a completed animation.
                            previewLayout.getDynamicWave().finishWave(1000, new DynamicWave.WaveFinishCallback() {
                                @Override
                                public void onWaveFinished() {
                                    Logger.error(TAG, "upload failed！" + msg);
                                    faceCode = "51100";
                                    faceMsg = "code=" + code + ",msg=" + msg;
                                    resultBundle.putString("faceCode", faceCode);
                                    resultBundle.putString("faceMsg", faceMsg);
                                    resultBundle.putString("isRetry", isRetry);
                                    onCameraFail("WBFaceErrorDomainCompareNetwork");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Call2 call, final UploadRequests.ComparisonResponse response) {
                            previewLayout.getDynamicWave().finishWave(1000, new DynamicWave.WaveFinishCallback() {
                                @Override
                                public void onWaveFinished() {
                                    // faceCode and faceMsg take the server values first. A missing
                                    // code becomes 51200, and missing data keeps the server code
                                    // but clears sign.
                                    if (null != response) {
                                        UploadRequests.ComparisonData comparisonData = response.data;
                                        faceCode = response.code;
                                        faceMsg = response.msg;
                                        if (null != comparisonData) {
                                            Logger.debug(TAG,
                                                    "Avd Mode upload  faceCode=" + faceCode + "; faceMsg="
                                                            + faceMsg + "; retry=" + comparisonData.backImage);
                                            // isRetry changes only when backImage is present.
                                            // Otherwise it keeps its earlier value, "1" unless a
                                            // local failure changed it.
                                            if (null != comparisonData.backImage) {
                                                isRetry = comparisonData.backImage;
                                            }
                                            liveRate = comparisonData.videoFile;
                                            similarity = comparisonData.extraFile;
                                            if (liveRate == null) liveRate = "分数为空";
                                            if (similarity == null) similarity = "分数为空";

                                            // Code "0" with data is the only success path. It
                                            // takes sign from frontImage and returns before the
                                            // failure report below.
                                            if (faceCode != null) {
                                                if (faceCode.equals("0")) {
                                                    Logger.debug(TAG, "Avd Mode verify success! sign="
                                                            + comparisonData.frontImage);
                                                    sign = comparisonData.frontImage;
                                                    successToResultPage();
                                                    return;
                                                } else {
                                                    Logger.debug(TAG, "Avd Mode verify failed!");
                                                }
                                            } else {
                                                Logger.warn(TAG, "Avd Mode upload failed! faceCode is null!");
                                                faceCode = "51200";
                                            }

                                        } else {
                                            // Data is missing even though a response arrived. The
                                            // server's code and message stay in faceCode and
                                            // faceMsg for the failure report.
                                            Logger.warn(TAG, "Avd Mode upload failed! result is null!"
                                                    + " baseResponse.code:"
                                                    + response.code + "; baseResponse.msg:"
                                                    + response.msg);
                                            sign = null;
                                        }

                                    } else {
                                        Logger.debug(TAG, "Avd Mode upload failed! baseResponse is null！");
                                        faceCode = "51200";
                                        faceMsg = "返回baseResponse为空";
                                        sign = null;
                                    }
                                    onCameraFail("WBFaceErrorDomainCompareServer");
                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } else {
            // Same response handling as the source-image branch, but without photo data, and with
            // the compare type and the user-info encryption flag sent.
            UploadRequests.upload(facecompareURL, compareType, videoPath,
                    faceConfig.isUserInfoEncrypted(), //加密控制
                    new Call2.LegacyCallback<UploadRequests.ComparisonResponse>() {
                        @Override
                        public void onStart(Call2 call) {

                        }

                        @Override
                        public void onError(Call2 call, final int status, final int code, final String msg, IOException e) {
                            previewLayout.getDynamicWave().finishWave(1000, new DynamicWave.WaveFinishCallback() {
                                @Override
                                public void onWaveFinished() {
                                    Logger.error(TAG, "upload failed！" + msg);
                                    faceCode = "51100";
                                    faceMsg = "code=" + code + ",msg=" + msg;
                                    resultBundle.putString("faceCode", faceCode);
                                    resultBundle.putString("faceMsg", faceMsg);
                                    resultBundle.putString("isRetry", isRetry);
                                    onCameraFail("WBFaceErrorDomainCompareNetwork");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Call2 call, final UploadRequests.ComparisonResponse response) {
                            // Decided after the wave finishes: code "0" with data succeeds with
                            // sign from frontImage, and any other outcome fails in the
                            // compare-server domain. A missing code or a missing response becomes
                            // 51200.
                            previewLayout.getDynamicWave().finishWave(1000, new DynamicWave.WaveFinishCallback() {
                                @Override
                                public void onWaveFinished() {
                                    if (null != response) {
                                        UploadRequests.ComparisonData comparisonData = response.data;
                                        faceCode = response.code;
                                        faceMsg = response.msg;
                                        if (null != comparisonData) {
                                            Logger.debug(TAG,
                                                    "Avd Mode upload  faceCode=" + faceCode + "; faceMsg="
                                                            + faceMsg + "; retry=" + comparisonData.backImage);
                                            if (null != comparisonData.backImage) {
                                                isRetry = comparisonData.backImage;
                                            }
                                            liveRate = comparisonData.videoFile;
                                            similarity = comparisonData.extraFile;
                                            if (liveRate == null) liveRate = "分数为空";
                                            if (similarity == null) similarity = "分数为空";

                                            if (faceCode != null) {
                                                if (faceCode.equals("0")) {
                                                    Logger.debug(TAG, "Avd Mode verify success! sign="
                                                            + comparisonData.frontImage);
                                                    sign = comparisonData.frontImage;
                                                    successToResultPage();
                                                    return;
                                                } else {
                                                    Logger.debug(TAG, "Avd Mode verify failed!");
                                                }
                                            } else {
                                                Logger.warn(TAG, "Avd Mode upload failed! faceCode is null!");
                                                faceCode = "51200";
                                            }

                                        } else {
                                            Logger.warn(TAG, "Avd Mode upload failed! result is null!"
                                                    + " baseResponse.code:"
                                                    + response.code + "; baseResponse.msg:"
                                                    + response.msg);
                                            sign = null;
                                        }

                                    } else {
                                        Logger.debug(TAG, "Avd Mode upload failed! baseResponse is null！");
                                        faceCode = "51200";
                                        faceMsg = "返回baseResponse为空";
                                        sign = null;
                                    }
                                    onCameraFail("WBFaceErrorDomainCompareServer");

                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }

    }



}
