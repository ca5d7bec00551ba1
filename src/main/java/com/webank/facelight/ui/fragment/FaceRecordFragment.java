/*
 * Runs one face liveness check on screen: it opens the front camera, passes each NV21 preview
 * frame to a FaceLiveDetector and, on a single-thread executor, to the VideoRecorder, and moves
 * through VerifyModes steps from PREVIEW to FINISHED. VerifyModes calls the on* step handlers
 * here, which start and cancel the CountDownTimers, voice prompts and recording. onUpload checks
 * the recorded file and then sends the best photo and video through VideoCompareRequests. The
 * result fields (errorCode, errorMsg, errorShowMsg, isRetry, sign, liveRate, similarity) are
 * shared state that the upload listeners set through the static accessors at the end, before
 * successToResultPage or failToResultPage reads them. Order matters: initViews builds the views,
 * detector and camera, onStart starts the camera, onResume enters PREVIEW, and onStop releases the
 * camera and forces FINISHED.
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
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.webank.facelight.R;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.component.HeadBorderView;
import com.webank.facelight.ui.component.PreviewFrameLayout;
import com.webank.mbank.wecamera.view.WeCameraView;

import com.webank.mbank.wecamera.CameraBuilder;
import com.webank.mbank.wecamera.CameraClient;
import com.webank.mbank.wecamera.CameraListener;
import com.webank.mbank.wecamera.FacingSwitcher;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.option.CameraFacing;
import com.webank.mbank.wecamera.config.option.ScaleType;
import com.webank.mbank.wecamera.config.selector.DefaultSelectors;
import com.webank.mbank.wecamera.config.selector.Selectors;
import com.webank.mbank.wecamera.device.CameraDevice;
import com.webank.mbank.wecamera.device.CameraHandle;
import com.webank.mbank.wecamera.device.DeviceProviders;
import com.webank.mbank.wecamera.device.v1.Camera1Handle;
import com.webank.mbank.wecamera.device.v1.ConfigOperator;
import com.webank.mbank.wecamera.error.CameraErrorCallback;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.log.CameraLog;
import com.webank.mbank.wecamera.preview.Frame;
import com.webank.mbank.wecamera.preview.PreviewCallback;
import net.garrobex.Call2;
import app.face.request.FaceVerifyRequests.RequestCallback;
import app.analytics.StatApi;
import app.liveness.detect.AsyncUtils;
import app.liveness.detect.BitmapBlur;
import app.liveness.detect.CountDownTimer;
import app.liveness.detect.FaceLiveDetector;
import app.liveness.detect.FaceVerifyManager;
import app.liveness.detect.ScreenWakeLock;
import app.liveness.detect.SystemUtils;
import app.device.CameraState;
import app.listener.ResultListener;
import app.permission.VerifyModes;
import com.webank.facelight.camera.DisplaySizeSelector;
import com.webank.facelight.camera.FallbackFpsRangeSelector;
import com.webank.facelight.camera.FallbackPreviewSizeSelector;
import com.webank.facelight.camera.FpsRangeSelector;
import com.webank.facelight.camera.PreviewSizeSelector;
import com.webank.facelight.ui.component.FaceDialog;
import com.webank.facelight.ui.component.HomeKeyWatcher;
import app.view.ViewportAdapter;
import app.face.request.FaceVerifyRequests;
import app.face.request.RequestParams;
import app.face.request.VideoCompareRequests;
import app.error.FaceError;
import app.error.FaceResult;
import com.webank.facelight.record.VideoRecorder;
import com.webank.facelight.record.YuvRotation;
import common.log.Logger;
import com.tencent.youtufacelive.ModelLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves VerifyModes as both its step listener and step handler (see onCreate), and is handed to
 * FaceLiveDetector through setFaceView as the ViewportAdapter whose head border and label the
 * detector can read and change.
 */
public class FaceRecordFragment extends BaseFragment implements VerifyModes.StepListener, VerifyModes.StepHandler, ViewportAdapter {
	private static final String TAG = "FaceRecordFragment";
	/**
	 * Bundle key that tells the result page whether the upload succeeded; successToResultPage puts
	 * true and failToResultPage puts false.
	 */
	private static final String FACE_UPLOAD_VERIFY_SUCCESS = "FACE_UPLOAD_VERIFY_SUCCESS";
	private FaceVerifyManager verifySdk;
	private PreviewFrameLayout previewLayout;
	private ImageView backIv;
	private ImageView changeCamIv;
	private TextView percentTv;
	private TextView commandTv;
	private View tipView;
	private HeadBorderView headBorderView;
	//各种倒计时
	private ScreenWakeLock wakeLock = new ScreenWakeLock(2 * 60 * 1000);
	//主状态Dialgo
	private FaceDialog dialog;
	private HomeKeyWatcher homeWatcher;
	private CountDownTimer blinkCountDown;
	private CountDownTimer openMouthCountDown;
	private CountDownTimer shakeHeadCountDown;
	private CountDownTimer uploadCountDown;
	/**
	 * False until onCameraActive reports code 0 through handleCameraError; after that, camera
	 * errors -1 and -2 take the restart branch instead of the open/preview branch.
	 */
	private boolean cameraRunning = false;
	//返回的错误提示码和错误信息
	private String errorCode;
	private String errorMsg;
	private String errorShowMsg = null;
	/**
	 * Starts as "1"; each local failure path in handleCameraError and checkRecordFile sets "0",
	 * and the value is copied into resultBundle for the result page.
	 */
	private String isRetry = "1";
	private String liveRate;
	private String similarity;
	private Bundle resultBundle = new Bundle();
	/**
	 * One holder reused for all camera and file errors: bindViews resets it, then onCameraActive
	 * and setErrorAndReport write a code and message into it before calling handleCameraError.
	 */
	private ErrorState errorState = new ErrorState();
	private VerifyModes verifyModes;
	/**
	 * Replaced in onCameraOpened with the id from the Camera1Handle, and passed to
	 * VideoRecorder.createMediaCodec in startRecord.
	 */
	private int cameraId = 0;
	/**
	 * A single thread keeps frames reaching VideoRecorder in arrival order without blocking the
	 * camera callback; onDestroy shuts it down.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Set in onCameraOpened from the chosen preview size; the detector, convertToBitmap,
	 * YuvRotation and the recorder all read frames with these dimensions.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * Id returned by the latest SoundPool.load; releaseCountDownsAndSound releases the pool only
	 * when this is above 0.
	 */
	private int soundId;
	private SoundPool soundPool;
	/**
	 * Read from the "isTryAgain" argument in onCreate and set by the dialog's retry button; when
	 * true, onPreview hides the blur, restores immersive mode and fetches the active types again.
	 */
	private boolean tryAgain;
	/**
	 * Set through the static setSign by the upload listeners; cancel, home and model-failure paths
	 * report a null sign instead.
	 */
	private String sign = null;
	private WeCameraView cameraView;
	private FacingSwitcher cameraSwitcher;
	private FaceLiveDetector faceDetector;
    private int cameraFacing;
    private int cameraOrientation;
    /**
     * Lets only the first UPLOAD frame be blurred and shown; onPreview clears it on a retry so the
     * next upload blurs again.
     */
    private boolean blurred;
    /**
     * True from onActPrepare until its 500 ms timer ends; if onFindFace runs while it is still
     * true, the best photo is ended with false.
     */
    private boolean takingBestPic;
    private CountDownTimer recordCountDown;
    /**
     * Filled from VideoRecorder in onCameraOpened only when CameraState reports fast recording
     * support; otherwise it stays null, which checkRecordFile treats as a missing video.
     */
    private String videoPath;
    private CameraClient weCamera;
    private CameraListener cameraListener;
    /**
     * Forwards camera library logs to Logger at the matching level: the message is first formatted
     * with its args, then the throwable's stack trace is logged as a second line.
     */
    private CameraLog.Delegate cameraLogger = new CameraLog.Delegate() {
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

	/**
	 * Posted to the main handler so the preview layout is changed on the UI thread, whatever
	 * thread delivered the frame that produced the bitmap.
	 */
	public void showBlurImage(final Bitmap bitmap) {
		AsyncUtils.getMainHandler().post(new Runnable() {

			public void run() {
				previewLayout.setBlurImageView(bitmap);
				previewLayout.showBlur();
			}
		});
	}


	/**
	 * Acts only when Build.MODEL equals "M5"; on any other model it does nothing. Example: sensor
	 * orientation 270 and display rotation ROTATION_0 give (270 + 0) % 360 = 270, then (360 - 270)
	 * % 360 = 90, which is passed to setDisplayOrientation. It also sets cameraFacing to the
	 * front-facing constant.
	 */
	private void setCameraDisplayOrientation(android.hardware.Camera camera, int cameraOrientation) {
		if (Build.MODEL.equals("M5")) {
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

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

			cameraFacing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
			int result = (cameraOrientation + degrees) % 360;
			// The subtraction reverses the angle for the front camera's mirrored preview; the
			// outer % 360 turns a result of 360 back into 0.
			result = (360 - result) % 360; // compensate the mirror
			camera.setDisplayOrientation(result);

		}
	}

	/**
	 * On API 12 to 18 it passes View.GONE as the visibility value; from KitKat it hides the
	 * navigation and status bars with IMMERSIVE_STICKY, so a swipe shows them only briefly. On API
	 * 11 and below it does nothing.
	 */
	public void hideSystemUi() {
		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion > Build.VERSION_CODES.HONEYCOMB && currentVersion < Build.VERSION_CODES.KITKAT) {
			View v = getActivity().getWindow().getDecorView();
			int uiOption = View.GONE;
			v.setSystemUiVisibility(uiOption);
		} else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
			View decorView = getActivity().getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);

		}
	}

	/**
	 * Turns an ErrorState code into the fragment's result fields. -10 is a video size error, -1
	 * and -2 are camera open or preview errors whose message depends on cameraRunning. Example:
	 * setErrorAndReport(-2, d) before the camera is active gives errorCode "41003", errorMsg
	 * "open/preview failed," + d and isRetry "0", then onCameraFailed shows the failure.
	 */
	void handleCameraError(ErrorState errorState) {
		// Returns early once the fragment is detached, because the stats calls and string lookups
		// below need the activity.
		if (getActivity() == null) {
			return;
		}
		switch (errorState.getCode()) {
			case -10:
				StatApi.trackEvent(getActivity().getApplicationContext(), "active_file_size_error", "视频大小不满足要求：" + errorState.getMessage(), null);
				errorCode = "41006";
				errorMsg = "FILE_SIZE_ERROR," + errorState.getMessage();
				errorShowMsg = "视频大小不满足要求";
				isRetry = "0";
				break;
			case -1:
				//no need break
			case -2:
				if (!cameraRunning) {
					StatApi.trackEvent(getActivity().getApplicationContext(), "active_camera_init_failed", errorState.getMessage(), null);
					errorCode = "41003";
					errorMsg = "open/preview failed," + errorState.getMessage();
					errorShowMsg = getStringRes(R.string.wbcf_open_camera_permission);
					isRetry = "0";
				} else {
					Logger.w(TAG, "restart camera error");
					StatApi.trackEvent(getActivity().getApplicationContext(), "active_restart_camera_error", errorState.getMessage(), null);
					errorCode = "41003";
					errorMsg = "restart camera error," + errorState.getMessage();
					errorShowMsg = getStringRes(R.string.wbcf_open_camera_permission);
					isRetry = "0";
				}
				break;
			default:
				// Any other code, such as 0 from onCameraActive, lands here: it only marks the
				// camera as running and returns without reporting a failure.
				cameraRunning = true;
				return;
		}
		Logger.e(TAG, errorShowMsg + ": " + errorState.getMessage());

		// Every reported case ends here with the native-process domain, so failToResultPage will
		// show errorShowMsg rather than errorMsg.
		onCameraFailed("WBFaceErrorDomainNativeProcess");

	}

	/**
	 * Only posts the stored previewWidth and previewHeight to the layout on the main thread, so
	 * onCameraOpened must set both fields first.
	 */
	public void setPreviewSize() {
		Logger.e(TAG, "FaceLiveFragmentNew  setPreviewSize" + Thread.currentThread().getName());
		AsyncUtils.getMainHandler().post(new Runnable() {

			public void run() {
				previewLayout.setPreviewSize(previewWidth, previewHeight);

			}
		});
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	/**
	 * Builds a new CameraClient on each call (at start and on every facing switch) and registers
	 * cameraListener on it; it does not start the camera, which is left to onStart or
	 * cameraSwitcher.
	 */
	private void initCamera(CameraFacing facingType) {
		Logger.d(TAG, "initCamera：" + facingType);
		PreviewCallback previouFrameListener = new PreviewCallback() {
			@Override
			public void onFrame(final Frame frame) {
				onPreviewFrame(frame);
				executor.submit(new Runnable() {
					@Override
					public void run() {
						VideoRecorder.getInstance().onPreviewFrame(frame.getData(), frame.getSize().width, frame.getSize().height);
					}
				});
			}
		};
		// 错误回调
		Logger.d(TAG, "初始化相机错误回调");
		CameraErrorCallback errorListener = new CameraErrorCallback() {
			@Override
			public void onError(CameraException errorInfo) {
				// Only error types 1, 11, 21 (reported as -1) and 3 (reported as -2) end the
				// verification; any other type is just printed.
				int errorType = errorInfo.getType();
				switch (errorType) {
					case 1:
					case 11:
					case 21:
						setErrorAndReport(-1, errorInfo.getDetail());
						break;
					case 3:
						setErrorAndReport(-2, errorInfo.getDetail());
						break;
					default:
						errorInfo.printStackTrace();
				}
			}
		};

        // 相机配置
        Logger.d(TAG, "初始化相机配置");
        CameraBuilder builder = new CameraBuilder(getActivity().getApplicationContext());
        builder.setFacing(facingType); // 设置相机面朝方向
        builder.setPreviewView(cameraView); // 设置相机预览View
        builder.setDeviceProvider(DeviceProviders.create());
        builder.setLogger(cameraLogger); // 设置相机log
        builder.setErrorCallback(errorListener);
        builder.setScaleType(ScaleType.CROP_CENTER); // 设置相机预览裁剪方式
        // Each selector pair lists the preferred selector before its fallback.
        builder.setPreviewSizeSelector(Selectors.firstAvailable(new PreviewSizeSelector(), new FallbackPreviewSizeSelector())); // 设置预览尺寸策略
        builder.setFpsSelector(Selectors.firstAvailable(new FpsRangeSelector(), new FallbackFpsRangeSelector())); // 设置预览帧率策略
        builder.setQualitySelector(Selectors.firstAvailable(new DisplaySizeSelector(getActivity()), DefaultSelectors.fallback()));
        builder.setPreviewCallback(previouFrameListener); // 设置相机预览数据监听
        // Forces NV21 preview frames, the format that convertToBitmap's YuvImage, the rotation
        // helpers and the detector read.
        builder.addConfigOperator(new ConfigOperator() {
            @Override
            public void operate(Camera.Parameters parameters, Camera1Handle handle) {
                parameters.setPreviewFormat(ImageFormat.NV21);
            }
        });

        weCamera = builder.build();
        Logger.d(TAG, "初始化并注册相机适配器");
        cameraListener = new CameraListener() {
			@Override
			public void onCameraActive(CameraDevice cameraInterface) {
				super.onCameraActive(cameraInterface);
				errorState.setCode(0);
				errorState.setMessage("success");
				handleCameraError(errorState);
			}

			@Override
			public void onCameraOpened(CameraDevice cameraInterface, CameraHandle cameraParams, CameraConfig resolution) {
				super.onCameraOpened(cameraInterface, cameraParams, resolution);
				Logger.d(TAG, "cameraOpened ,previewSize=" + resolution.getPreviewSize().toString());
				previewWidth = resolution.getPreviewSize().getWidth();
				previewHeight = resolution.getPreviewSize().getHeight();
				// The detector must exist before the camera opens; initFaceVerify ensures this by
				// calling initFaceDetector before initCamera.
				faceDetector.setPreviewWidth(previewWidth);
                Camera1Handle params = (Camera1Handle) cameraParams;
                cameraId = params.getCameraId();
				android.hardware.Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
				cameraFacing = cameraInfo.facing;
				cameraOrientation = cameraInfo.orientation;
				Logger.d(TAG, "cameraInfo.orientation =" + cameraInfo.orientation);
                setCameraDisplayOrientation(params.getCamera(), cameraOrientation);

                // Facing is stored as the front constant whichever camera opened, while the
                // rotation side gets the facing reported by getCameraInfo.
                CameraState.getInstance().setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                CameraState.getInstance().setRotationSide(cameraFacing);
                CameraState.getInstance().setAngle(cameraOrientation);

				int tag = CameraState.getInstance().getOrientation();
				Logger.d(TAG, "cameraOpened ,tag=" + tag);
				// Example: an orientation tag of 7 gives "90"; any other tag, such as 6, gives
				// "270". The result is stored as a string in RequestParams.
				int videoOrientation = 270;
				switch (tag) {

					case 7:
                        Logger.d(TAG, "ROTATE 90");
						videoOrientation = 90;
						break;
					default:
                        Logger.d(TAG, "ROTATE 270");
						videoOrientation = 270;
						break;

				}
				RequestParams.setVideoOrientation(String.valueOf(videoOrientation));
				setPreviewSize();
				// The video path is taken only when fast recording is supported; otherwise
				// videoPath keeps its previous value.
				if (CameraState.getInstance().isFastSupported()) {
					videoPath = VideoRecorder.getInstance().getVideoPath();
				}
			}
		};
		Logger.d(TAG, " mWeCamera.registerCameraListener");
        weCamera.registerCameraListener(cameraListener);

    }

	/**
	 * Chooses work by step: FINDFACE, ACTPREPARE and ACTIVEDETECT feed the detector, UPLOAD blurs
	 * one frame for the background, and all other steps ignore the frame. A null step is only
	 * logged.
	 */
	private void onPreviewFrame(Frame yuvFrame) {
		if (verifyModes.getStep() != null) {
			if (verifyModes.getStep().equals(VerifyModes.Step.FINDFACE) || verifyModes.getStep().equals(VerifyModes.Step.ACTPREPARE)
					|| verifyModes.getStep().equals(VerifyModes.Step.ACTIVEDETECT)) {
				faceDetector.onFrame(yuvFrame.getData(), previewWidth, previewHeight);
			}
			if (verifyModes.getStep().equals(VerifyModes.Step.UPLOAD)) {
				if (!blurred) {
					// Blurring needs API 17 (JELLY_BEAN_MR1). blurred is set even below that
					// level, so the log appears once per upload and not on every frame.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						showLastPic(yuvFrame.getData());
					} else {
						Logger.e(TAG, "android version is below 17! CANT BLUR!");
					}
					blurred = true;
				}
			}
		} else {
			Logger.e(TAG, "faceVerifyStatus.getmCurrentStep()=null");
		}

	}

	/**
	 * Order matters: bindViews sets cameraView, which initCamera passes to the builder, and
	 * initFaceDetector creates faceDetector, which onCameraOpened uses. The switcher starts on
	 * FRONT to match the first camera.
	 */
	private void initFaceVerify() {
		bindViews();
		initFaceDetector();
        initCamera(CameraFacing.FRONT);
        cameraSwitcher = new FacingSwitcher(CameraFacing.FRONT, weCamera);
    }


	//dialog设置
	private void showErrorDialog(final String errorTitle, final String errorMsg, final String domain, final String errorCode, final String detailError) {
		// Setting FINISHED first makes onPreviewFrame ignore further frames while the dialog is
		// up.
		verifyModes.setStep(VerifyModes.Step.FINISHED);
		AsyncUtils.getMainHandler().post(new Runnable() {

			public void run() {
				// The dialog is built only when the field is null, so its title and texts come
				// from the first call until onPreview clears the field.
				if (dialog == null) {
					if (getActivity() == null) {
						return;
					}
					dialog = new FaceDialog(getActivity());
					dialog.setTitle(errorTitle);
					dialog.setContent(errorMsg);
					dialog.setYesText(getStringRes(R.string.wbcf_try_again));
					dialog.setNoText(getStringRes(R.string.wbcf_no_try));
					dialog.setOnButtonClickListener(new FaceDialog.ButtonListener() {
						@Override
						public void onPositive() {

							if (dialog != null) {
								dialog.dismiss();
							}

							// Retry goes back to PREVIEW with tryAgain set, so onPreview unblurs
							// the preview and fetches the active types again.
							tryAgain = true;
							verifyModes.setStep(VerifyModes.Step.PREVIEW);

						}

						@Override
						public void onNegative() {

							if (dialog != null) {
								dialog.dismiss();
							}
							StatApi.trackEvent(getActivity().getApplicationContext(), "active_returnresult", errorCode + "," + detailError, null);
							verifySdk.setLipsEnabled(true);
							if (verifySdk.getVerifyContext() != null) {
								FaceResult faceResult = new FaceResult();
								faceResult.setSuccess(false);
								faceResult.setAgreementNo(verifySdk.getAgreementNo());
								faceResult.setSign(null);
								FaceError faceError = new FaceError();
								faceError.setDomain(domain);
								faceError.setCode(errorCode);
								faceError.setShowMsg(errorMsg);
								faceError.setDetail(detailError);
								faceResult.setError(faceError);
								verifySdk.getVerifyContext().onFinish(faceResult);
							}
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
				}
				// Showing is skipped when the activity is gone or finishing; the dialog built
				// above is kept in the field.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dialog.show();

			}
		});
	}

	/**
	 * Asks the server for the action types. Compare type "none" uses the actionlive path, and
	 * every other type uses the middle path. isTryAgain true sends retry "1", false sends "0". On
	 * success the content is stored with setActiveType; each failure opens showErrorDialog with a
	 * network or server code.
	 */
	private void fetchActiveTypes(final boolean isTryAgain) {
		String retry = isTryAgain ? "1" : "0";
		String comparetype = verifySdk.getCompareType();
		String activeAPI = "api/middle/getactivetype?version=" + RequestParams.getAppVersion() + "&csrfToken=" + RequestParams.getCsrfToken();
		if (comparetype.equals("none")) {
			activeAPI = "api/actionlive/getactivetype?version=" + RequestParams.getAppVersion() + "&csrfToken=" + RequestParams.getCsrfToken();
		}
		FaceVerifyRequests.fetchActiveTypes(activeAPI, comparetype, verifySdk.isInitialized(), verifySdk.isIdNoVerified(), retry,
				new RequestCallback<FaceVerifyRequests.FaceVerifyResponse>() {
					@Override
					public void onSuccess(Call2 call, FaceVerifyRequests.FaceVerifyResponse response) {
						handleResponse(call, response);
					}

					@Override
					public void onFailed(Call2 call, Call2.ErrorType errorType, int errorCode, String errorMsg, IOException exception) {
						Logger.w(TAG, "fail：" + errorMsg);
						showErrorDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_request_fail),
								"WBFaceErrorDomainGetInfoNetwork", "31100", "code=" + errorCode + "msg=" + errorMsg);
					}

					public void handleResponse(Call2 call, FaceVerifyRequests.FaceVerifyResponse baseResponse) {
						if (baseResponse != null) {
							// Success requires code "0" and a non-null data; a code of "0" with
							// null data is reported as code "31200".
							if (baseResponse.code.equals("0")) {
								//请求成功
								FaceVerifyRequests.FaceVerifyData activeTypesData = baseResponse.data;
								if (activeTypesData != null) {
									verifySdk.setActiveType(activeTypesData.content);
								} else {
									Logger.w(TAG, "result is null!");
									showErrorDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_network_error),
											"WBFaceErrorDomainGetInfoServer", "31200", "result为空");
								}
							} else {//baseResponsed不为ok
								Logger.w(TAG, "baseResponse code:" + baseResponse.code + "; Msg: " + baseResponse.message);
								showErrorDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer",
										baseResponse.code, baseResponse.message);
							}
						} else {
							Logger.w(TAG, "baseResponse is null!");
							showErrorDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer",
									"31200", "baseResponse is null!");

						}
					}
				});
	}

	/**
	 * Looks up the views and places the tip view just above the head border. Example: a border top
	 * of 400 gives distance (int)(400 * 0.11) = 44 and a top margin of 356. The left, right and
	 * bottom margins take the tip view's current left, right and bottom values.
	 */
	private void bindViews() {
		previewLayout = (PreviewFrameLayout) findView(R.id.mid_previewLayout);
		if (CameraState.getInstance().isReady()) {
			// The border is turned on only when CameraState reports ready.
			previewLayout.getHeadBorderView().setEnableBorder(true);

		}
		headBorderView = previewLayout.getHeadBorderView();
		headBorderView.setBorderOuterColor(Color.parseColor("#ffffff"));
		// 1.3333333333333333 is a 4:3 aspect ratio for the preview layout.
		previewLayout.setAspectRatio(1.3333333333333333);
		percentTv = (TextView) findView(R.id.wbcf_act_percent_tv);
		tipView = findView(R.id.mid_tipHeight);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
		int left = tipView.getLeft();
		Rect headRect = previewLayout.getHeadBorderView().getBorderRect(getActivity());
		int top = headRect.top;
		Logger.d(TAG, "origin top=" + top);
		int distance = (int) (top * 0.11F);
		int marginTop = top - distance;
		Logger.d(TAG, "distance=" + distance + "; final top=" + marginTop);
		params.setMargins(left, marginTop, tipView.getRight(), tipView.getBottom());
		tipView.setLayoutParams(params);
		commandTv = (TextView) findView(R.id.mid_face_command);

		backIv = (ImageView) findView(R.id.wbcf_back_iv);

		changeCamIv = (ImageView) findView(R.id.wbcf_change_cam_facing);
		if (verifySdk.isCameraSwitch()) {

			changeCamIv.setVisibility(View.VISIBLE);
			changeCamIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button stays disabled until the switcher's onFinish, so a second tap
					// cannot start another switch. Detection is reset and the step set to FINDFACE
					// before a new client is built for the next facing.
					changeCamIv.setEnabled(false);
					AsyncUtils.resetExecutor();
					resetDetection();
					verifyModes.setStep(VerifyModes.Step.FINDFACE);
					CameraFacing facingType = cameraSwitcher.nextFacing();
                    initCamera(facingType);
                    cameraSwitcher.switchCamera(weCamera, new FacingSwitcher.SwitchCallback() {

						public void onFinish() {
							changeCamIv.setEnabled(true);
						}
					});
				}
			});
		} else {
			changeCamIv.setVisibility(View.GONE);
		}
		String mode = verifySdk.getColorMode();
		// White color mode uses a white border stroke and tints a mutated copy of the back icon,
		// so other users of the same drawable keep the original color.
		if (mode.equals("white")) {
			previewLayout.getHeadBorderView().setBorderStrokeColor(getColorSafe(R.color.wbcf_white));
			Drawable w = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.mipmap.wbcf_back)).mutate();
			DrawableCompat.setTint(w, getColorSafe(R.color.wbcf_black_text));
			backIv.setImageDrawable(w);
		}

		// The recorder is initialised here, before initCamera registers the frame callback that
		// feeds it.
		VideoRecorder.getInstance().init(getActivity().getApplicationContext());

		// cameraView must be set here because initCamera passes it as the preview view right after
		// bindViews.
		cameraView = previewLayout.getCameraView();

        errorState.reset();
	}


	/**
	 * Turns one NV21 frame into a blurred background, choosing the rotation by CameraState's
	 * orientation tag as the log lines name it: 1 uses the frame unrotated, 6 rotates it, 5 and 7
	 * rotate it and then mirror it. Any other tag returns without showing anything. Example: a
	 * 640x480 frame under tag 6 becomes a 480x640 bitmap.
	 */
	private void showLastPic(byte[] previewData) {
		Logger.d(TAG, "showLastPic");
		Bitmap bitmap = null;
		int tag = CameraState.getInstance().getOrientation();
		switch (tag) {
			case 1:
                Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_0");
				// The unrotated frame is encoded with its own preview width and height, not the
				// swapped pair the one-argument overload uses.
				bitmap = convertToBitmap(previewData, previewWidth, previewHeight);
				break;
			case 5:
				Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90_MIRROR");
                byte[] rotateData90 = YuvRotation.rotate(previewData, previewWidth, previewHeight);
				bitmap = convertToBitmap(rotateData90);
				if (bitmap != null) {
					Matrix m = new Matrix();
					// A -1 x scale flips the bitmap left to right; createBitmap returns the
					// flipped copy.
					m.postScale(-1, 1);//make imgae mirror
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				break;
			case 7:
				Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_270_MIRROR");
                byte[] rotateData270 = SystemUtils.rotateNv21(previewData, previewWidth, previewHeight);

                bitmap = convertToBitmap(rotateData270);
				if (bitmap != null) {
					Matrix m = new Matrix();
					m.postScale(-1, 1);//make imgae mirror
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				break;
			case 6:
				Logger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90");
                byte[] rotateData = YuvRotation.rotate(previewData, previewWidth, previewHeight);
				bitmap = convertToBitmap(rotateData);
				break;
			default:
				return;
		}
		// The blurred bitmap reaches the view only through showBlurImage, which posts to the main
		// thread; a null from conversion or blur is only logged.
		if (bitmap != null) {
			bitmap = BitmapBlur.blur(getActivity().getApplicationContext(), bitmap);
			if (bitmap != null) {
				showBlurImage(bitmap);
			} else {
				Logger.e(TAG, "showLastPic blur is null");
			}
		} else {
			Logger.e(TAG, "onPreviewFrame bitmap is null");
		}
	}

	private void initFaceDetector() {

		// When the detector reports completion, the handler resets timers and recording on the
		// main thread and restarts from FINDFACE.
		ResultListener resultListener = new ResultListener() {
			@Override
			public void onComplete() {
				AsyncUtils.getMainHandler().post(new Runnable() {
					public void run() {
						Logger.d(TAG, "back to find face");
						resetDetection();
						verifyModes.setStep(VerifyModes.Step.FINDFACE);
					}
				});
			}
		};
		faceDetector = new FaceLiveDetector(getActivity().getApplicationContext(), resultListener);
		// The detector gets verifyModes as its step controller and this fragment as its viewport,
		// then initialises its live check.
		faceDetector.setStepController(verifyModes);
		faceDetector.setFaceView(this);
		faceDetector.initLiveCheck();

	}

	/**
	 * Width and height are passed swapped because the frames given here are usually already
	 * rotated a quarter turn. For example, a 640x480 preview is encoded as a 480x640 image. Case 1
	 * of showLastPic passes its unrotated frame's preview size itself.
	 */
	private Bitmap convertToBitmap(byte[] data) {
		return convertToBitmap(data, getPreviewHeight(), getPreviewWidth());
	}

	/**
	 * Encodes the NV21 data to a JPEG at quality 90 over the full width x height rectangle, then
	 * decodes it back into a Bitmap; BitmapFactory returns null if the bytes cannot be decoded.
	 */
	private Bitmap convertToBitmap(byte[] data, int width, int height) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.reset();
		Rect rect = new Rect(0, 0, width, height);
		YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
		yuvImage.compressToJpeg(rect, 90, baos);// JPG图片的质量[0-100],100最高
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
	 * Chooses how to upload from the best photo and the video size, where 3500 * 1000 = 3,500,000
	 * and 55 * 1000 = 55,000 bytes. Example: 1,000,000 bytes uploads with video; 40,000 bytes
	 * reports error -10 under video check or else uploads with nullVideo true; 4,000,000 bytes
	 * reports -10 under video check or else falls through to the nullVideo upload. A null best
	 * photo reports local error "41005".
	 */
	private void checkRecordFile() {
		//根据配置查看录像文件大小
		Logger.d(TAG, "checkRecordFile");
		String bestPath = verifySdk.getBestPhotoPath();
		if (bestPath != null) {
			File bestImg = new File(bestPath);
			// Lengths are divided by 1024 only for logging in kilobytes; the limits below compare
			// raw byte counts.
			Logger.d(TAG, "BestPicSize=" + bestImg.length() / 1024);
			if (verifySdk.isVideoUpload()) {
				String outFilePath = getVideoPath();
				Logger.d(TAG, "videoPath=" + outFilePath);
				if (outFilePath != null) {
					// The path is stored in the manager before the size checks, so uploadFace
					// reads it back through getVideoPath.
					verifySdk.setVideoPath(outFilePath);
					File outFile = new File(outFilePath);
					Logger.d(TAG, "checkRecordFile VideoSize=" + outFile.length() / 1024);
					if (outFile.length() > 3500 * 1000) {
						Logger.e(TAG, "The Record File Size is too Big! outFile length=" + outFile.length());
						if (verifySdk.isVideoCheck()) {
							String detail = "The Record File Size is too Big! outFile length=" + outFile.length();
							setErrorAndReport(-10, detail);
							return;
						}
					} else if (outFile.length() < 55 * 1000) {
						Logger.e(TAG, "MID MODE:The Record File Size is too small! outFile length=" + outFile.length());
						if (verifySdk.isVideoCheck()) {
							String detail = "MID MODE:The Record File Size is too small! outFile length=" + outFile.length();
							setErrorAndReport(-10, detail);
						} else {
							uploadFace(true);
						}
						return;
					} else {
						uploadFace(false);
						return;
					}
				} else {
					Logger.e(TAG, "mCamera.getMediaFile is null!");
					if (verifySdk.isVideoCheck()) {
						String detail = "The Record File Path is null!";
						setErrorAndReport(-10, detail);
						return;
					} else {
						Logger.e(TAG, "ignore mCamera.getMediaFile is null, upload a null file");
					}
				}
			} else {
				Logger.e(TAG, "no need record, upload a null file");
			}
			// Reached when video upload is off, when the path is null without video check, or when
			// an oversized video is allowed without video check; in each case nullVideo is true.
			uploadFace(true);

		} else {
			Logger.e(TAG, "best image is null!");
			errorCode = "41005";
			errorMsg = "PIC_FILE_IO_FAILED,best image is null!";
			errorShowMsg = getStringRes(R.string.wbcf_light_get_pic_failed);
			isRetry = "0";
			onCameraFailed("WBFaceErrorDomainNativeProcess");

		}
	}

	/**
	 * Cancels the three action-prompt timers and releases the sound pool. Each field is set to
	 * null afterwards, so later calls from onPause, onStop or onDestroy skip objects already
	 * released. The upload, record and act-prepare timers are not touched here.
	 */
	private void releaseCountDownsAndSound() {
		if (blinkCountDown != null) {
			Logger.d(TAG, "cancel blinkCdt");
			blinkCountDown.cancel();
			blinkCountDown = null;
		}
		if (shakeHeadCountDown != null) {
			Logger.d(TAG, "cancel shakeHeadCdt");
			shakeHeadCountDown.cancel();
			shakeHeadCountDown = null;
		}
		if (openMouthCountDown != null) {
			Logger.d(TAG, "cancel openMouthCdt");
			openMouthCountDown.cancel();
			openMouthCountDown = null;
		}
		// The pool is stopped and released only when a sound was loaded, that is when soundId is
		// above 0.
		if (soundPool != null && soundId > 0) {
			Logger.d(TAG, "release voice unloop");
			soundPool.stop(soundId);
			soundPool.release();
			soundPool.setOnLoadCompleteListener(null);
			soundPool = null;
		}
	}

	/**
	 * Starts the scan animation and sends the upload request. sourceImage compare uses
	 * uploadWithSourceImage; every other type uses upload, with compare type none going to the
	 * actionlive upload URL. Nothing is sent once the step is FINISHED.
	 */
	private void uploadFace(boolean nullVideo) {
		//最后再次校验检查步骤
		if (verifyModes.getStep().equals(VerifyModes.Step.FINISHED)) {
			// Checking FINISHED here skips the upload when the user left, or an error ended the
			// flow, during the 500 ms upload delay.
			Logger.d(TAG, "On finish Step,No more works!");
			return;
		}
		Logger.d(TAG, "startFaceUplaod!");
		StatApi.trackEvent(getActivity().getApplicationContext(), "active_uploadpage_enter", null, null);
		previewLayout.getDynamicWave().setVisibility(View.VISIBLE);
		float top = previewLayout.getHeadBorderRect().top;
		float bottom = previewLayout.getHeadBorderRect().bottom;
		float height = previewLayout.getHeight();
		// Example: layout height 1600 and a border from 300 to 900 give init 700 and end 600 for
		// the wave animation.
		float init = height - bottom;
		float end = bottom - top;
		Logger.d(TAG, "top=" + top + ";bottom=" + bottom + ";height=" + height + ";init=" + init + ";end =" + end);
		previewLayout.getDynamicWave().setInitHeight(init);
		previewLayout.getDynamicWave().setEndHeight(end);
		previewLayout.getDynamicWave().startWave(5000, 0.6f);

		String bestImgPath = verifySdk.getBestPhotoPath();
		String videoPath = verifySdk.getVideoPath();

		String compareType = verifySdk.getCompareType();
		String activeType = verifySdk.getActiveType();
		boolean isActionLive = true;
		String url = "api/middle/facecompare";
		// Only compare type "sourceImage" goes through uploadWithSourceImage with the source
		// photo; "none" and all other types use upload.
		if (compareType.equals("sourceImage")) {
			isActionLive = false;
		}

		String extra = ";liveImage=0;";
		// The extra field reports liveImage=1 when the best photo path contains "LIVE", and
		// liveImage=0 otherwise.
		if (verifySdk.getBestPhotoPath().contains("LIVE")) {
			extra = ";liveImage=1;";
		}

		if (compareType.equals("none")) {
			url = "api/actionlive/upload";
		}
		if (!isActionLive) {

			// Each listener receives this fragment and the best image path, and uses them to fill
			// the result fields and pick the result page.
			VideoCompareRequests.uploadWithSourceImage(url, verifySdk.isInitialized(), verifySdk.getSourcePhotoType(), verifySdk.getSourcePhotoStr(), nullVideo,
					verifySdk.isIdNoVerified(), videoPath, bestImgPath, activeType, extra, new MidUploadListener(this,bestImgPath));
		} else {
			VideoCompareRequests.upload(url, compareType, verifySdk.isInitialized(), nullVideo, videoPath, bestImgPath, activeType, extra, new MidRetryUploadListener(this,bestImgPath));
		}

	}

	private void setHeadBorderColor() {
		// One fixed border color, used both when active detection starts and when the upload text
		// is shown.
		headBorderView.setBorderColor(Color.parseColor("#409eff"));
	}

	/**
	 * Reads the best image at imgUrl as Base64, then either shows the success result page with
	 * resultBundle or reports a successful FaceResult and finishes the activity. If the file
	 * cannot be read, the image string stays null and success is still reported.
	 */
	private void successToResultPage(String imgUrl) {
		if (getActivity() == null) {
			Logger.d(TAG, "successToResultPage Activity is null");
			return;
		}
		// Nothing is shown or reported once the activity is finishing, so a late upload response
		// cannot act on a closing screen.
		if (!getActivity().isFinishing()) {
			Logger.d(TAG, "successToResultPage");
			StatApi.trackEvent(getActivity().getApplicationContext(), "active_returnresult", "刷脸成功", null);
			String userImageString = null;
			try {
				byte[] data = SystemUtils.readFileBytes(imgUrl);
				userImageString = Base64.encodeToString(data, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "返回base64 string exception：" + e.getMessage());
			}
			if (verifySdk.isShowSuccessPage()) {
				resultBundle.putBoolean(FACE_UPLOAD_VERIFY_SUCCESS, true);
				resultBundle.putBoolean("faceLocalError", false);
				resultBundle.putString("faceCode", errorCode);
				resultBundle.putString("faceMsg", errorMsg);
				resultBundle.putString("sign", sign);
				resultBundle.putString("isRetry", isRetry);
				resultBundle.putString("liveRate", liveRate);
				resultBundle.putString("similiraty", similarity);
				resultBundle.putString("userImageString", userImageString);

				((FaceVerifyActivity) getActivity()).showPage(FaceVerifyActivity.Page.FaceResultFragment, resultBundle);

			} else {
				// setLipsEnabled(true) comes before every onFinish report in this class's end
				// paths.
				verifySdk.setLipsEnabled(true);
				if (verifySdk.getVerifyContext() != null) {
					FaceResult faceResult = new FaceResult();
					faceResult.setSuccess(true);
					faceResult.setAgreementNo(verifySdk.getAgreementNo());
					faceResult.setSign(sign);
					faceResult.setLiveRate(liveRate);
					faceResult.setSimilarity(similarity);
					faceResult.setUserImage(userImageString);
					faceResult.setError(null);
					verifySdk.getVerifyContext().onFinish(faceResult);
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

		} else {
			Logger.d(TAG, "successToResultPage Activity is finishing!");
		}

	}

	public RectF getViewport() {
		return previewLayout.getHeadBorderRect();
	}

	/**
	 * Posted to the main handler, so the detector can change the border color from any thread.
	 */
	public void setBorderColor(final int color) {
		AsyncUtils.getMainHandler().post(new Runnable() {

			public void run() {
				previewLayout.getHeadBorderView().setBorderColor(color);
			}
		});
	}

	/**
	 * Does nothing; the title is not shown on this screen.
	 */
	public void setTitle(String title) {
	}

	/**
	 * Unlike the color and label setters this one is not posted, so it runs on the caller's
	 * thread.
	 */
	public void setViewport(RectF frame) {
		previewLayout.getHeadBorderView().setBorderRect(frame);
	}

	public void setLabel(final String label) {
		AsyncUtils.getMainHandler().post(new Runnable() {

			public void run() {
				percentTv.setText(label);
			}
		});
	}

	public RectF toViewport(Rect source) {
		return previewLayout.toViewport(source);
	}

	/**
	 * Setting FINISHED first stops frame processing right away; the result page itself is built on
	 * the main thread.
	 */
	private void onCameraFailed(final String errorDomain) {
		verifyModes.setStep(VerifyModes.Step.FINISHED);
		Logger.d(TAG, "camera fail, need trans thread");
		AsyncUtils.getMainHandler().post(new Runnable() {
			public void run() {
				failToResultPage(errorDomain);
			}
		});
	}

	/**
	 * Starts the shake-head prompt and cancels the blink and open-mouth timers so only one prompt
	 * repeats. The timer runs 15000 ms with a 3000 ms interval and plays the shake-head voice on
	 * each tick; onFinish does nothing.
	 */
	@Override
	public boolean startShakeHead() {
		if (blinkCountDown != null) {
			blinkCountDown.cancel();
			blinkCountDown = null;
		}
		if (openMouthCountDown != null) {
			openMouthCountDown.cancel();
			openMouthCountDown = null;
		}
		Logger.i(TAG, "shakeHead");
		commandTv.setText(R.string.wbcf_shake_head);
		shakeHeadCountDown = new CountDownTimer(15 * 1000, 3 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				playVoice(R.raw.wbcf_shake_head);
			}

			@Override
			public void onFinish() {
			}
		}.start();
		return false;
	}

	/**
	 * Starts the blink prompt the same way as startShakeHead, cancelling the shake-head and
	 * open-mouth timers first.
	 */
	@Override
	public boolean startBlink() {
		if (shakeHeadCountDown != null) {
			shakeHeadCountDown.cancel();
			shakeHeadCountDown = null;
		}
		if (openMouthCountDown != null) {
			openMouthCountDown.cancel();
			openMouthCountDown = null;
		}
		Logger.i(TAG, "wbcf_blinking");
		commandTv.setText(R.string.wbcf_blink);
		blinkCountDown = new CountDownTimer(15 * 1000, 3 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				playVoice(R.raw.wbcf_blinking);
			}

			@Override
			public void onFinish() {
			}
		}.start();
		return false;
	}

	@Override
	public void setTipText(final int resId) {

		// Posted to the main handler, so the detector may call it from its own thread.
		AsyncUtils.getMainHandler().post(new Runnable() {
			public void run() {
				commandTv.setText(resId);
			}
		});
	}

	/**
	 * Starts each preview round. It resets the screen after a retry, resets the text and border
	 * colors for the color mode, plays the keep-face-in prompt and makes sure the active types are
	 * loaded. Compare type "none" or a retry always fetches with retry "0"; otherwise a fetch with
	 * retry "1" is made only when the manager has no active type yet.
	 */
	@Override
	public boolean onPreview() {
		Logger.i(TAG, "=================start preview======================");
		if (tryAgain) {
			hideSystemUi();
			previewLayout.hideBlur();
			blurred = false;
		}
		// The reference is dropped without dismissing, so the next showErrorDialog builds a new
		// dialog with its own texts.
		if (dialog != null) {
			dialog = null;
		}
		String mode = verifySdk.getColorMode();
		if (mode.equals("white")) {
			commandTv.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
			headBorderView.setBorderColor(Color.parseColor("#80ffffff"));
		} else {
			commandTv.setTextColor(getColorSafe(R.color.wbcf_white));
			headBorderView.setBorderColor(Color.parseColor("#b3ffffff"));
		}
		commandTv.setText(R.string.wbcf_keep_face_in);
		playVoice(R.raw.wbcf_keep_face_in);

		String compareType = verifySdk.getCompareType();
		if (compareType.equals("none") || tryAgain) {
			fetchActiveTypes(false);
		} else {
			if (verifySdk.getActiveType() == null) {
				Logger.d(TAG, "Oops! Login didnt get activeTypes!Try again!");
				fetchActiveTypes(true);
			}
			Logger.d(TAG, "Already Has activeTypes!mWbCloudFaceVerifySdk.getActivityTypes() =" + verifySdk.getActiveType());
		}
		// A recording left over from an earlier round is stopped with false before detection
		// starts again.
		if (CameraState.getInstance().isFastSupported()) {
			VideoRecorder.getInstance().stopRecord(false);
			Logger.i(TAG, "=================PREVIEW end record======================");
		}
		return true;
	}

	@Override
	public void setTipTextColor(final int color) {

		AsyncUtils.getMainHandler().post(new Runnable() {
			public void run() {
				commandTv.setTextColor(color);

			}
		});
	}

	/**
	 * Clears state left from an earlier try: the act-prepare timer, a best photo still being
	 * taken, and the old best photo file, whose path is then set to null. It ends by clearing the
	 * manager's resetting flag.
	 */
	@Override
	public boolean onFindFace() {
		Logger.i(TAG, "=================start findFace======================");
		if (findFaceCountDown != null) {
			findFaceCountDown.cancel();
			findFaceCountDown = null;
		}
		if (takingBestPic) {
			Logger.d(TAG, "已经开始拿最佳照片了，赶紧结束");
			faceDetector.finishBestPhoto(false);
			takingBestPic = false;
		}
		Logger.i(TAG, "old best pic path：" + verifySdk.getBestPhotoPath());

		if (verifySdk.getBestPhotoPath() != null) {
			String oldBest = verifySdk.getBestPhotoPath();
			if (!TextUtils.isEmpty(oldBest)) {
				File oldBestFile = new File(oldBest);
				if (oldBestFile.exists()) {
					if (!oldBestFile.delete()) {
						Logger.e(TAG, "oldBest file detele failed!");
					} else {
						Logger.d(TAG, "oldBest file detele!");
					}
				}
			}
			verifySdk.setBestPhotoPath(null);
		}
		verifySdk.setResetting(false);
		return false;
	}

	/**
	 * Despite its name, this holds the 500 ms timer from onActPrepare so onFindFace, onFinished
	 * and onStop can cancel it.
	 */
	private CountDownTimer findFaceCountDown;

	@Override
	public boolean onLivePrepare() {
		return false;
	}

	/**
	 * Reports a failure from the shared result fields, either on the result page or as a
	 * FaceResult to the verify context. For domain WBFaceErrorDomainNativeProcess the shown
	 * message is errorShowMsg and faceLocalError is true; for other domains the shown message is
	 * errorMsg. The detail is always errorMsg.
	 */
	private void failToResultPage(String domain) {
		if (getActivity() == null) {
			Logger.d(TAG, "Activity is null");
			return;
		}
		if (!getActivity().isFinishing()) {
			Logger.d(TAG, "failToResultPage");
			verifyModes.setStep(VerifyModes.Step.FINISHED);
			StatApi.trackEvent(getActivity().getApplicationContext(), "active_returnresult", errorCode + "," + errorMsg, null);
			if (verifySdk.isShowFailPage()) {
				resultBundle.putBoolean(FACE_UPLOAD_VERIFY_SUCCESS, false);
				if (domain.equals("WBFaceErrorDomainNativeProcess")) {
					resultBundle.putBoolean("faceLocalError", true);
					resultBundle.putString("faceShowMsg", errorShowMsg);

				} else {
					resultBundle.putBoolean("faceLocalError", false);
				}
				resultBundle.putString("faceCode", errorCode);
				resultBundle.putString("faceMsg", errorMsg);
				resultBundle.putString("sign", sign);
				resultBundle.putString("liveRate", liveRate);
				resultBundle.putString("similiraty", similarity);
				resultBundle.putString("isRetry", isRetry);
				((FaceVerifyActivity) getActivity()).showPage(FaceVerifyActivity.Page.FaceResultFragment, resultBundle);
			} else {
				verifySdk.setLipsEnabled(true);
				if (verifySdk.getVerifyContext() != null) {
					FaceResult faceResult = new FaceResult();
					faceResult.setSuccess(false);
					faceResult.setAgreementNo(verifySdk.getAgreementNo());
					faceResult.setSign(sign);
					faceResult.setLiveRate(liveRate);
					faceResult.setSimilarity(similarity);
					FaceError faceError = new FaceError();
					faceError.setDomain(domain);
					faceError.setCode(errorCode);
					String showMsg = this.errorMsg;
					if (domain.equals("WBFaceErrorDomainNativeProcess")) {
						showMsg = errorShowMsg;
					}
					faceError.setShowMsg(showMsg);
					faceError.setDetail(this.errorMsg);
					faceResult.setError(faceError);
					verifySdk.getVerifyContext().onFinish(faceResult);
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		} else {
			Logger.d(TAG, "Activity is finishing!");
		}

	}

	@Override
	public boolean onFaceLive() {
		return false;
	}

	/**
	 * Starts detection and takes the best photo for 500 ms; the timer then ends the photo with
	 * true and moves to ACTIVEDETECT. The timer is kept in findFaceCountDown so it can be
	 * cancelled before it fires.
	 */
	@Override
	public boolean onActPrepare() {
		Logger.i(TAG, "actPrepare");
		faceDetector.startDetection();
		takingBestPic = true;
		commandTv.setText(R.string.wbcf_keep_face_in);
		CountDownTimer countDownTimer = new CountDownTimer(500, 500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				faceDetector.finishBestPhoto(true);
				takingBestPic = false;
				Logger.d(TAG, "countDown FINISH, goning to ACTIVEDETECT");
				verifyModes.setStep(VerifyModes.Step.ACTIVEDETECT);
			}
		};
		countDownTimer.start();
		findFaceCountDown = countDownTimer;
		return false;
	}

	/**
	 * Order matters: recording starts before the prompt timers are cleared, and the active types
	 * from the manager are set on verifyModes before startActiveLive runs the actions.
	 */
	@Override
	public boolean onActiveDetect() {
		Logger.i(TAG, "=================start activeDetect======================");
		verifyModes.setActiveLiving(true);//startingActiveLive
		startRecord();//启动录像
		releaseCountDownsAndSound();
		setHeadBorderColor();
		verifyModes.setActiveTypes(verifySdk.getActiveType());
		verifyModes.startActiveLive();
		return false;
	}

	@Override
	public boolean onReadNum() {
		return false;
	}

	/**
	 * Stops the prompts and, when supported, ends recording with true; after 500 ms it shows the
	 * verifying text on the main thread and runs checkRecordFile. The timer is kept in
	 * uploadCountDown so onStop can cancel it.
	 */
	@Override
	public boolean onUpload() {
		releaseCountDownsAndSound();
		Logger.i(TAG, "upload");
		if (CameraState.getInstance().isFastSupported()) {
			VideoRecorder.getInstance().stopRecord(true);
			Logger.i(TAG, "=================upload end record======================");
		}
		CountDownTimer countDownTimer = new CountDownTimer(500, 500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				Logger.i("youtu", "=================start upload======================");
				AsyncUtils.getMainHandler().post(new Runnable() {
					public void run() {
						setHeadBorderColor();
						commandTv.setText("验证中");
						if (verifySdk.getColorMode().equals("white")) {
							commandTv.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
						} else {
							commandTv.setTextColor(getColorSafe(R.color.wbcf_white));
						}
					}
				});
				checkRecordFile();
			}
		};
		countDownTimer.start();
		uploadCountDown = countDownTimer;
		return false;
	}

	/**
	 * Reports a timeout directly to the verify context and finishes, without the result page.
	 * isActiveStep chooses code "41008" for an action timeout and "41007" for a find-face timeout.
	 */
	@Override
	public boolean onOutOfTime() {
		Logger.d(TAG, "outOfTime");
		verifySdk.setLipsEnabled(true);
		FaceResult faceResult;
		FaceError faceError;
		if (verifyModes.isActiveStep()) {
			Logger.d(TAG, "ActiveDetect outOfTime");
			if (verifySdk.getVerifyContext() != null) {
				faceResult = new FaceResult();
				faceResult.setSuccess(false);
				faceResult.setAgreementNo(verifySdk.getAgreementNo());
				faceResult.setSign(sign);
				faceError = new FaceError();
				faceError.setDomain("WBFaceErrorDomainNativeProcess");
				faceError.setCode("41008");
				faceError.setShowMsg("动作检测检测超时");
				faceError.setDetail("动作检测超时");
				faceResult.setError(faceError);
				verifySdk.getVerifyContext().onFinish(faceResult);
			}
		} else {
			Logger.d(TAG, "FindFace outOfTime");
			if (verifySdk.getVerifyContext() != null) {
				faceResult = new FaceResult();
				faceResult.setSuccess(false);
				faceResult.setAgreementNo(verifySdk.getAgreementNo());
				faceResult.setSign(sign);
				faceError = new FaceError();
				faceError.setDomain("WBFaceErrorDomainNativeProcess");
				faceError.setCode("41007");
				faceError.setShowMsg("人脸在框检测超时");
				faceError.setDetail("预检测人脸超时");
				faceResult.setError(faceError);
				verifySdk.getVerifyContext().onFinish(faceResult);
			}
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
		return false;
	}

	/**
	 * Reports code "41010" with a null sign to the verify context and finishes the activity,
	 * without the result page.
	 */
	@Override
	public boolean onRiskControlExceeded() {
		verifySdk.setLipsEnabled(true);
		if (verifySdk.getVerifyContext() != null) {
			FaceResult faceResult = new FaceResult();
			faceResult.setSuccess(false);
			faceResult.setAgreementNo(verifySdk.getAgreementNo());
			faceResult.setSign(null);
			FaceError faceError = new FaceError();
			faceError.setDomain("WBFaceErrorDomainNativeProcess");
			faceError.setCode("41010");
			faceError.setShowMsg("风险控制超出次数");
			faceError.setDetail("风险控制超出次数");
			faceResult.setError(faceError);
			verifySdk.getVerifyContext().onFinish(faceResult);
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
		return false;
	}

	/**
	 * Builds a new SoundPool on every call and plays the sound once it has loaded. The previous
	 * pool is released first; releaseCountDownsAndSound releases the last one when soundId > 0.
	 */
	void playVoice(int rawResource) {
		// No sound is loaded when the fragment is detached or the manager has voice turned off.
		if (getActivity() == null) {
			return;
		}
		if (!verifySdk.isPlayVoice()) {
			Logger.d(TAG, "Dont PlayVoice");
			return;
		}
		Logger.d(TAG, "PlayVoice IN");
		try {
			if (soundPool != null) {
				soundPool.release();
			}
			// One stream on STREAM_SYSTEM; the sound plays only after loading, in
			// SoundLoadListener.
			soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
			soundId = soundPool.load(getActivity().getApplicationContext(), rawResource, 1);
			soundPool.setOnLoadCompleteListener(new SoundLoadListener(soundId));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "playVoice exception:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Cancels the record and act-prepare timers, the prompts and the recorder, then tells the
	 * detector it is being destroyed.
	 */
	@Override
	public boolean onFinished() {
		Logger.i(TAG, "finished!");
		if (recordCountDown != null) {
			recordCountDown.cancel();
			recordCountDown = null;
		}
		if (findFaceCountDown != null) {
			findFaceCountDown.cancel();
			findFaceCountDown = null;
		}
		releaseCountDownsAndSound();
		if (CameraState.getInstance().isFastSupported()) {
			VideoRecorder.getInstance().release();
		}
		faceDetector.setDestroying(true);
		return false;
	}

	/**
	 * Returns 0, the transparent color value, when the fragment is detached, so callers on late
	 * callbacks get no resource error.
	 */
	private int getColorSafe(int id) {
		if (isAdded()) {
			return getResources().getColor(id);
		} else {
			Logger.e(TAG, "the faceRecordFragment is not attached to Activity");
			return 0;
		}

	}

	/**
	 * Starts the open-mouth prompt the same way as startShakeHead, cancelling the blink and
	 * shake-head timers first.
	 */
	@Override
	public boolean onOpenMouth() {
		if (blinkCountDown != null) {
			blinkCountDown.cancel();
			blinkCountDown = null;
		}
		if (shakeHeadCountDown != null) {
			shakeHeadCountDown.cancel();
			shakeHeadCountDown = null;
		}
		Logger.i(TAG, "openMouth");
		commandTv.setText(R.string.wbcf_open_mouth);
		openMouthCountDown = new CountDownTimer(15 * 1000, 3 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				playVoice(R.raw.wbcf_open_mouth);
			}

			@Override
			public void onFinish() {
			}
		}.start();
		return false;
	}

	private void setupKeyListener() {
		// The root view must be focusable and focused to receive key events; onResume sets this up
		// again each time.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the back key's ACTION_UP ends the check, with code "41000", and returns
				// true to consume it; every other key event is passed on.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Logger.d(TAG, "KEYCODE_BACK");

					verifyModes.setStep(VerifyModes.Step.FINISHED);
					verifySdk.setLipsEnabled(true);

					if (verifySdk.getVerifyContext() != null) {
						StatApi.trackEvent(getActivity().getApplicationContext(), "active_facepage_exit_self", "手机返回键", null);
						FaceResult faceResult = new FaceResult();
						faceResult.setSuccess(false);
						faceResult.setAgreementNo(verifySdk.getAgreementNo());
						faceResult.setSign(null);
						FaceError faceError = new FaceError();
						faceError.setDomain("WBFaceErrorDomainNativeProcess");
						faceError.setCode("41000");
						faceError.setShowMsg("用户取消");
						faceError.setDetail("手机返回键：用户验证中取消");
						faceResult.setError(faceError);
						verifySdk.getVerifyContext().onFinish(faceResult);
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					if (getActivity() != null) {
						getActivity().finish();
					}
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * A running camera is stopped and started again so the preview follows the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.i(TAG, "onConfigurationChanged");
		if (weCamera.isRunning()) {
			weCamera.stop();
			weCamera.start();
		}
	}

	/**
	 * Creates the step machine with this fragment as both listener and handler, sets up the
	 * home-key watcher and loads the detection model from the manager's path or from assets. If
	 * loading fails it sets FINISHED, reports code "41012" and finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tryAgain = getArguments().getBoolean("isTryAgain");
			Logger.d(TAG, "isTryAgain =" + tryAgain);
		}
		verifySdk = FaceVerifyManager.getInstance();
		verifyModes = new VerifyModes(this, this);
		StatApi.trackEvent(getActivity().getApplicationContext(), "active_facepage_enter", null, null);

		homeWatcher = new HomeKeyWatcher(getActivity().getApplicationContext());
		// The listener receives the dialog field as it is at this point in onCreate.
		homeWatcher.setListener(new HomeKeyListener(verifySdk, dialog, getActivity(), verifyModes));
		String locPath = verifySdk.getYtModelLocation();
		boolean success = false;
		if (locPath != null) {
			Logger.d(TAG, "YTModelLoc=" + locPath);
			success = ModelLoader.loadFromPath(getActivity().getApplicationContext(), locPath);
		} else {
			Logger.d(TAG, "use assets YTModelLoc");
			success = ModelLoader.loadFromAssets(getActivity().getApplicationContext());
		}
		if (!success) {
			verifyModes.setStep(VerifyModes.Step.FINISHED);
			verifySdk.setLipsEnabled(true);
			StatApi.trackEvent(getActivity().getApplicationContext(), "active_returnresult", "初始化模型失败", null);
			if (verifySdk.getVerifyContext() != null) {
				FaceResult faceResult = new FaceResult();
				faceResult.setSuccess(false);
				faceResult.setAgreementNo(verifySdk.getAgreementNo());
				faceResult.setSign(null);
				FaceError faceError = new FaceError();
				faceError.setDomain("WBFaceErrorDomainNativeProcess");
				faceError.setCode("41012");
				faceError.setShowMsg("初始化模型失败，请重试");
				faceError.setDetail("初始化模型失败");
				faceResult.setError(faceError);
				verifySdk.getVerifyContext().onFinish(faceResult);
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * shutdown lets frames already queued for the recorder finish while refusing new ones.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
		releaseCountDownsAndSound();
		executor.shutdown();
	}

	/**
	 * Prompts and sound stop, the home watcher stops and the wake lock is released whenever the
	 * fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		Logger.d(TAG, "onPause");
		super.onPause();
		releaseCountDownsAndSound();
		if (homeWatcher != null) {
			homeWatcher.stop();
		}
		wakeLock.releaseWakeLock();
	}

	/**
	 * Restores the key listener, home watcher and wake lock, then enters PREVIEW unless the check
	 * already finished; setting PREVIEW leads to onPreview.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume");
		setupKeyListener();
		if (homeWatcher != null) {
			homeWatcher.start();
		}
		wakeLock.acquireWakeLock(getActivity().getApplicationContext());
		VerifyModes.Step currentStep = verifyModes.getStep();
		if (currentStep != null && currentStep.equals(VerifyModes.Step.FINISHED)) {
			Logger.e(TAG, "already finished!");
		} else {
			verifyModes.setStep(VerifyModes.Step.PREVIEW);
		}

	}

	/**
	 * The camera is started only if the check has not finished; after onStop has set FINISHED,
	 * returning to the screen does not restart it.
	 */
	@Override
	public void onStart() {
		Logger.d(TAG, "onStart");
		super.onStart();
		VerifyModes.Step currentStep = verifyModes.getStep();
		if (currentStep != null && currentStep.equals(VerifyModes.Step.FINISHED)) {
			Logger.e(TAG, "already finished!");
            return;
        }
        if (weCamera != null) {
            weCamera.start();
        }
    }

    /**
     * Releases the camera client and forces FINISHED, so a stopped screen cannot resume the check.
     * It also detaches the detector's view and cancels the record, act-prepare and upload timers.
     */
    @Override
    public void onStop() {
        Logger.i(TAG, "onStop");
        super.onStop();
        if (weCamera != null) {
            weCamera.stop();
            weCamera.unregisterCameraListener(cameraListener);
            weCamera.release();
        }
		verifyModes.setStep(VerifyModes.Step.FINISHED);
		faceDetector.setDestroying(true);
		faceDetector.setFaceView(null);
		if (recordCountDown != null) {
			recordCountDown.cancel();
			recordCountDown = null;
			Logger.i(TAG, "recordCdt.cancel() and null");
		}
		if (findFaceCountDown != null) {
			findFaceCountDown.cancel();
			findFaceCountDown = null;
		}
		if (uploadCountDown != null) {
			uploadCountDown.cancel();
			uploadCountDown = null;
		}
		releaseCountDownsAndSound();
	}

	/**
	 * The layout must be added before initFaceVerify, because bindViews looks up views from it.
	 */
	@Override
	public void initViews() {
		Logger.d(TAG, "setFragmentView");
		addContentView(R.layout.wbcf_face_record_layout);
		hideTitleBar();
		findClickableView(R.id.wbcf_back_rl);
		initFaceVerify();
	}

	/**
	 * Returns an empty string when detached, so dialog and error texts built after detaching come
	 * out empty instead of throwing.
	 */
	private String getStringRes(int resId) {
		if (isAdded()) {
			return getResources().getString(resId);
		} else {
			Logger.e(TAG, "the faceRecordFragment is not attached to Activity");
			return "";
		}

	}

	@Override
	public void onClick(View v) {
		// The top-left back area ends the check the same way as the back key, with code "41000"
		// and its own detail text.
		if (v.getId() == R.id.wbcf_back_rl) {
			Logger.d(TAG, "onLeftClick() ");
			verifyModes.setStep(VerifyModes.Step.FINISHED);
			verifySdk.setLipsEnabled(true);
			if (verifySdk.getVerifyContext() != null) {
				StatApi.trackEvent(getActivity().getApplicationContext(), "active_facepage_exit_self", "左上角返回", null);
				FaceResult faceResult = new FaceResult();
				faceResult.setSuccess(false);
				faceResult.setAgreementNo(verifySdk.getAgreementNo());
				faceResult.setSign(null);
				FaceError faceError = new FaceError();
				faceError.setDomain("WBFaceErrorDomainNativeProcess");
				faceError.setCode("41000");
				faceError.setShowMsg("用户取消");
				faceError.setDetail("左上角返回键：用户验证中取消");
				faceResult.setError(faceError);
				verifySdk.getVerifyContext().onFinish(faceResult);
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Records only when fast recording is supported and the fragment is attached. A codec built
	 * for cameraId and the preview size must be created first. A 15000 ms timer then stops
	 * recording with true, and the timer is kept in recordCountDown so resetDetection, onFinished
	 * and onStop can cancel it.
	 */
	private void startRecord() {
		if (CameraState.getInstance().isFastSupported() && getActivity() != null) {
			if (VideoRecorder.getInstance().createMediaCodec(getActivity().getApplicationContext(), cameraId, getPreviewWidth(), getPreviewHeight())) {
				VideoRecorder.getInstance().startRecord();
				CountDownTimer countDownTimer = new CountDownTimer(15 * 1000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						Logger.i(TAG, "record finish");
						VideoRecorder.getInstance().stopRecord(true);
						Logger.i(TAG, "=================recordCtd end record======================");
					}
				};
				countDownTimer.start();
				recordCountDown = countDownTimer;
				Logger.i("youtu", "=================start record======================");
			} else {
				Logger.e(TAG, "createMediaCodec failed, not record");
			}
		}
	}

    private String getVideoPath() {
        return videoPath;
    }

    /**
     * Returns the flow to a clean state: it cancels the prompt and record timers, stops recording
     * with false and deletes the previous video file, so the next recording does not mix with the
     * old one.
     */
    private void resetDetection() {
        if (blinkCountDown != null) {
            blinkCountDown.cancel();
            blinkCountDown = null;
        }
        if (shakeHeadCountDown != null) {
            shakeHeadCountDown.cancel();
            shakeHeadCountDown = null;
        }
        if (openMouthCountDown != null) {
            openMouthCountDown.cancel();
            openMouthCountDown = null;
        }
        if (recordCountDown != null) {
            recordCountDown.cancel();
            recordCountDown = null;
        }
        releaseCountDownsAndSound();
        if (CameraState.getInstance().isFastSupported()) {
            VideoRecorder.getInstance().stopRecord(false);
            Logger.i(TAG, "=================no face end record======================");
            String videoPath = getVideoPath();
            if (videoPath != null) {
                File outFile = new File(videoPath);
                if (outFile.exists()) {
                    Logger.d(TAG, "old video exist!");
                    if (!outFile.delete()) {
                        Logger.e(TAG, "old video  detele failed!");
                    } else {
                        Logger.d(TAG, "old video detele!");
                    }
                }
            }
        }
    }

    /**
     * Entry point for camera and file-size errors; it fills the shared errorState and lets
     * handleCameraError map the code to result fields.
     */
    private void setErrorAndReport(int code, String detail) {
        errorState.setCode(code);
        errorState.setMessage(detail);
        Logger.e(TAG, detail);
        handleCameraError(errorState);
    }

    /**
     * Plays the id it was created with once loading completes, at volume 1 on both channels,
     * priority 1, no loop and rate 1; sampleId and status are not checked.
     */
    private static class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        private int soundId;

        public SoundLoadListener(int soundId) {
            this.soundId = soundId;
        }

        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                   int status) {
            Logger.d(TAG, "PlayVoice BEGIN");
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Code 0 means success and is the value after reset; the negative codes -1, -2 and -10 are the
     * failures handleCameraError reports.
     */
    class ErrorState {
        int code = 0;
        String message = null;

        public void reset() {
            code = 0;
            message = null;
        }

        public void setCode(int i) {
            code = i;
        }

        public void setMessage(String s) {
            message = s;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A static class, so it holds only the references passed in. It reports a home-key cancel with
     * code "41000" and finishes the stored activity.
     */
    private static class HomeKeyListener implements HomeKeyWatcher.Listener {
        private Activity activity;
        private FaceDialog dialog;
        private VerifyModes stepper;
        private FaceVerifyManager verifySdk;

        public HomeKeyListener(FaceVerifyManager facelight, FaceDialog dialog, Activity activity, VerifyModes stepper) {
            this.verifySdk = facelight;
            this.dialog = dialog;
            this.activity = activity;
            this.stepper = stepper;
        }

        @Override
        public void onHomePressed() {
            Logger.d(TAG, "onHomePressed");
            StatApi.trackEvent(activity.getApplicationContext(), "active_facepage_exit_self", "点击home键", null);
            stepper.setStep(VerifyModes.Step.FINISHED);
            verifySdk.setLipsEnabled(true);
            if (verifySdk.getVerifyContext() != null) {
                FaceResult faceResult = new FaceResult();
                faceResult.setSuccess(false);
                faceResult.setAgreementNo(verifySdk.getAgreementNo());
                faceResult.setSign(null);
                FaceError faceError = new FaceError();
                faceError.setDomain("WBFaceErrorDomainNativeProcess");
                faceError.setCode("41000");
                faceError.setShowMsg("用户取消");
                faceError.setDetail("手机home键：用户验证中取消");
                faceResult.setError(faceError);
                verifySdk.getVerifyContext().onFinish(faceResult);
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            activity.finish();
        }

        @Override
        public void onHomeLongPressed() {
            Logger.e(TAG, "onHomeLongPressed");
        }
    }

    // Read and written by the Mid* upload listeners and tasks.
    static PreviewFrameLayout getPreviewLayout(FaceRecordFragment f) {
        // These static accessors give code that holds a fragment read and write access to its
        // private result fields, in the order the result methods expect.
        return f.previewLayout;
    }

    static String getErrorCode(FaceRecordFragment f) {
        return f.errorCode;
    }

    static void setErrorCode(FaceRecordFragment f, String errorCode) {
        f.errorCode = errorCode;
    }

    static String getErrorMsg(FaceRecordFragment f) {
        return f.errorMsg;
    }

    static void setErrorMsg(FaceRecordFragment f, String errorMsg) {
        f.errorMsg = errorMsg;
    }

    static Bundle getResultBundle(FaceRecordFragment f) {
        return f.resultBundle;
    }

    static String getIsRetry(FaceRecordFragment f) {
        return f.isRetry;
    }

    static void setIsRetry(FaceRecordFragment f, String isRetry) {
        f.isRetry = isRetry;
    }

    static void setSign(FaceRecordFragment f, String sign) {
        f.sign = sign;
    }

    static String getLiveRate(FaceRecordFragment f) {
        return f.liveRate;
    }

    static void setLiveRate(FaceRecordFragment f, String liveRate) {
        f.liveRate = liveRate;
    }

    static String getSimilarity(FaceRecordFragment f) {
        return f.similarity;
    }

    static void setSimilarity(FaceRecordFragment f, String similarity) {
        f.similarity = similarity;
    }

    /**
     * Bridges to the private result methods; the result fields should be set before either is
     * called, since both read them.
     */
    static void successToResultPage(FaceRecordFragment f, String imgUrl) {
        f.successToResultPage(imgUrl);
    }

    static void failToResultPage(FaceRecordFragment f, String domain) {
        f.failToResultPage(domain);
    }
}
