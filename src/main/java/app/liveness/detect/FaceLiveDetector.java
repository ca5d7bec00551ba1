/*
 * Runs face liveness checks on camera frames and moves a step-based verification flow forward from
 * the results. onFrame drops frames in idle or terminal steps and hands the rest to detect on an
 * async task, and the result goes on to processFaceStatus. detect uses the volatile isProcessing
 * flag to skip frames while another one is being detected. processFaceStatus checks face size,
 * position, angle, hidden landmarks and closed eyes against the bounds set by loadThresholds,
 * switches the tip between red and blue through showTip and markFaceSuccess, and changes the step
 * in stepController. During action steps it checks the requested action and, on a pass, saves a
 * best photo and advances the step after a delay.
 */
package app.liveness.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import app.analytics.StatApi;
import app.device.CameraState;
import app.permission.VerifyModes;
import app.view.ViewportAdapter;
import app.listener.ResultListener;

import common.log.Logger;

import com.tencent.youtuface.YoutuFaceReflect;
import com.tencent.youtulivecheck.YoutuLiveCheck;
import com.tencent.youtulivecheck.YoutuLiveCheck.FaceStatus;
import com.webank.facelight.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Keeps per-session state in plain public fields: the tip state, counters, thresholds and flags
 * are read and written by processFaceStatus, showTip and the runnables they post, and only
 * isProcessing is volatile.
 */
public class FaceLiveDetector {

    /**
     * Receives the tip text, colors and the face viewport. Every use is guarded by a null check,
     * so frames handled before setFaceView only log and return, or skip drawing.
     */
    public ViewportAdapter faceView;
    /**
     * Created in the constructor; the field initializer runs first, so the null check there always
     * succeeds.
     */
    public YoutuLiveCheck liveCheck = null;

    /**
     * Last frame handed to detect. The same array is passed to both the liveCheck detector and the
     * closed-eye check.
     */
    public byte[] frameData = null;
    /**
     * Result of the most recent detector call; detect returns this field.
     */
    public YoutuLiveCheck.FaceStatus faceStatus = null;

    /**
     * Both are set during the find-face and prepare steps from the view's viewport. FACELIVE and
     * ACTIVEDETECT frames test containment against the stored rectangle without refreshing it.
     */
    public float faceBgArea;
    public RectF faceBgRect;
    /**
     * True from the moment best-photo capture starts in ACTIVEDETECT until the next
     * resetDetection, so capture starts only once per attempt.
     */
    public boolean isTakingBestPhoto;
    /**
     * Checked by onFrame, detect, processFaceStatus, showTip and markFaceSuccess; once true,
     * frames are dropped and no view updates are posted.
     */
    public boolean isDestroying;
    /**
     * Bounds filled by loadThresholds from config strings. The area bounds apply to the
     * face-to-viewport area ratio; the yaw, pitch and roll bounds are compared with the f, e and g
     * values of each face status.
     */
    public float faceAreaMin;
    public float faceAreaMax;
    public float faceYawMin;
    public float faceYawMax;
    public float facePitchMin;
    public float facePitchMax;
    public float faceRollMin;
    public float faceRollMax;
    /**
     * lightPointsPercent turns the size of a landmark group into the number of hidden points
     * allowed; lightPointsVis is the cutoff below which an m value counts as hidden.
     */
    public float lightPointsPercent;
    public float lightPointsVis;

    /**
     * Volatile so the async task sees the value left by the previous call; a frame that arrives
     * while it is true gets a null result.
     */
    public volatile boolean isProcessing;
    public Context context;
    /**
     * Shared singleton that holds the thresholds and the flow flags: face-in-view, control count,
     * resetting and the best photo path.
     */
    public FaceVerifyManager config;
    /**
     * Must be set through setStepController before the first frame, because onFrame, detect and
     * processFaceStatus read its step without a null check.
     */
    public VerifyModes stepController;
    public VerifyModes.VerifyMode verifyType;
    /**
     * onComplete is called when the face is lost or leaves the box in FACELIVE, and by
     * resetDetection during ACTIVEDETECT.
     */
    public ResultListener listener;

    /**
     * Set by onLivenessPass and cleared once the 500 ms timer has moved to the next step. While it
     * is true processFaceStatus ignores frames, so one action passes only once.
     */
    public boolean livenessPassed;

    /**
     * Takes config and its verify mode at construction, so verifyType is fixed for this instance.
     * setSafetyLevel is called on the class, not on the new object, so the blink safety level is
     * shared by all instances.
     */
    public FaceLiveDetector(Context context, ResultListener listener) {
        this.config = FaceVerifyManager.getInstance();
        this.context = context;
        this.listener = listener;
        this.verifyType = config.getVerifyMode();

        if (liveCheck == null) {
            liveCheck = new YoutuLiveCheck();
            if (verifyType.equals(VerifyModes.VerifyMode.ACT)) {
                YoutuLiveCheck.setSafetyLevel(config.getBlinkSafety());
                Logger.debug("FaceDetect", "blink safelevel=" + YoutuLiveCheck.getSafetyLevel());
            }
        }
        // The sound is loaded only in ACT mode with voice enabled.
        if (verifyType.equals(VerifyModes.VerifyMode.ACT) && config.isPlayVoice()) {
            initSound();
        }

        // Runs last, after config is assigned. A threshold string that is not a number makes
        // Float.parseFloat throw out of the constructor.
        loadThresholds();
    }

    /**
     * Re-initialises the detector without starting best-photo capture; startDetection does both.
     */
    public void initLiveCheck() {
        liveCheck.DoDetectionInit();
    }

    /**
     * Preview frame width. Above 640, toScreenRect doubles the face coordinates; until
     * setPreviewWidth is called it stays 0, which keeps the scale at 1.
     */
    public int previewWidth;

    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to a timestamped file under the app files directory,
     * then stores that path in config. A null bitmap or a file that cannot be opened returns
     * without storing anything, and so does a failed write, flush or close.
     */
    public void saveBestPhoto(Bitmap bmp) {
        Logger.debug("FaceDetect", "save best photo");
        if (bmp == null) {
            Logger.warning("FaceDetect", "Image is null!");
            return;
        } else {
            // A failure to create the directory is only logged, and the write below is still
            // attempted.
            File mediaStorageDir = new File(context.getFilesDir().getPath() + File.separator + "WebankImage");
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Logger.info("FaceDetect", "failed to createAdapter media dir!");
            }
            // A millisecond timestamp names each file, so saves made in different milliseconds
            // never share a name.
            String fileName = "BEST_IMG_" + System.currentTimeMillis() + ".jpg";
            File bestPhoto = new File(mediaStorageDir, fileName);
            //保存图片
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(bestPhoto);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (out == null) {
                return;
            }
            // compress returns false on failure, and a failed flush or close also clears saved;
            // close is attempted even when compress or flush failed.
            boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            if (!saved) {
                return;
            }
            Logger.debug("FaceDetect", "saved best photo：" + fileName);
            // onLivenessPass checks this stored path and skips a second save when it is non-empty.
            config.setBestPhotoPath(mediaStorageDir.getPath() + File.separator + fileName);
        }
    }

    /**
     * Handles one detection result. Frames are ignored in idle and terminal steps, after a pass,
     * and once the step has timed out. Because of short-circuit evaluation, checkTimeout runs only
     * when all the earlier conditions hold, so its timeout event is reported only for frames that
     * would otherwise be handled.
     */
    public final void processFaceStatus(FaceStatus faceStatus) {
        VerifyModes.Step curStatu = stepController.getStep();
        if (!isDestroying && !curStatu.equals(VerifyModes.Step.PREVIEW) && !curStatu.equals(VerifyModes.Step.READNUM)
                && !curStatu.equals(VerifyModes.Step.UPLOAD)
                && !curStatu.equals(VerifyModes.Step.ERROR)
                && !curStatu.equals(VerifyModes.Step.OUTOFTIME)
                && !curStatu.equals(VerifyModes.Step.FINISHED)
                && !livenessPassed && !checkTimeout()) {
            Rect YTRect = null;
            RectF mTransformedRect = null;
            if (faceStatus == null) {
                Logger.info("FaceDetect", "faceStatus null");
                // The face-in-view flag is set by every frame with a face and cleared by the first frame
                // without one. So the control count rises once per face-to-no-face change, not
                // once per empty frame. The flow goes to ERROR on the tenth change, when the count
                // exceeds 9.
                if (config.isFaceInView()) {
                    config.setFaceInView(false);
                    config.incrementControlCount();
                    Logger.debug("FaceDetect", "noface after control count=" + config.getControlCount());
                    if (config.getControlCount() > 9) {
                        Logger.warning("FaceDetect", "风险控制超过次数，错误退出！");
                        if (config.getVerifyMode().equals(VerifyModes.VerifyMode.REFLECTION)) {
                            StatApi.trackEvent(context, "light_returnresult", "风险控制超过次数", null);
                        } else if (config.getVerifyMode().equals(VerifyModes.VerifyMode.ACT)) {
                            StatApi.trackEvent(context, "active_returnresult", "风险控制超过次数", null);
                        } else if (config.getVerifyMode().equals(VerifyModes.VerifyMode.NUM)) {
                            StatApi.trackEvent(context, "num_returnresult", "风险控制超过次数", null);
                        }
                        stepController.setStep(VerifyModes.Step.ERROR);
                    }
                }
                // Losing the face during an action resets detection, and that reset ends the flow
                // through the listener. The resetting flag set by resetDetection stops a
                // second reset on later empty frames.
                if (curStatu.equals(VerifyModes.Step.ACTIVEDETECT)) {
                    Logger.warning("FaceDetect", "active detect red!");
                    if (config.isResetting()) {
                        Logger.debug("FaceDetect", "already in reset");
                        return;
                    }
                    resetDetection();
                    return;
                }
                // During the light-change step any frame without a face ends the flow at once
                // through the listener.
                if (curStatu.equals(VerifyModes.Step.FACELIVE)) {
                    Logger.warning("FaceDetect", "人脸去哪儿了？");
                    listener.onComplete();
                    return;
                }
                // In the other steps a missing face only shows the red no-face tip, and showTip
                // also sends a prepare step back to FINDFACE.
                showTip(R.string.wbcf_light_no_face);
            } else {
                Logger.debug("FaceDetect", "is Ever Face!");
                // Set on every frame with a face, so the next empty frame adds one to the control
                // count.
                config.setFaceInView(true);
                // The find-face and prepare steps run the full chain of quality checks. Each
                // failing check shows a red tip and the chain stops at that check.
                if (curStatu.equals(VerifyModes.Step.FINDFACE) || curStatu.equals(VerifyModes.Step.ACTPREPARE)
                        || curStatu.equals(VerifyModes.Step.LIVEPREPARE)) {
                    // Debug title with the raw e, f and g values, shown only when the camera
                    // reports ready.
                    if (CameraState.getInstance().isReady() && faceView != null) {
                        faceView.setTitle("角度p|y|r=" + faceStatus.e + "|" + faceStatus.f + "|" + faceStatus.g);
                    }
                    // The converted rectangle is in screen pixels; toViewport maps it into the
                    // view's coordinates before it is compared with the viewport.
                    YTRect = toScreenRect(faceStatus);
                    Logger.debug("FaceDetect", "YTRect=" + YTRect.toString());

                    if (faceView == null) {
                        Logger.warning("FaceDetect", "mFaceLiveView null");
                        return;
                    }
                    mTransformedRect = faceView.toViewport(YTRect);
                    faceView.setViewport(mTransformedRect);

                    // 获取框的大小和人脸的大小作比较
                    faceBgRect = faceView.getViewport();
                    faceBgArea = faceBgRect.width() * faceBgRect.height();
                    float faceArea = mTransformedRect.width() * mTransformedRect.height();
                    Logger.debug("FaceDetect", "faceArea=" + faceArea);
                    // The area ratio is judged only when the viewport fully contains the face;
                    // otherwise the else branch chooses between a too-big tip and an out-of-box
                    // tip.
                    if (faceBgRect.contains(mTransformedRect)) {
                        // 做了矫正以后，框内完全是人脸
                        Logger.debug("FaceDetect", "faceArea=" + faceArea + "; faceBgArea=" + faceBgArea);
                        // Example: a 400x400 viewport gives 160000 and a 200x200 face gives 40000,
                        // so percent is 0.25; with faceAreaMin at 0.3 the move-closer tip is
                        // shown.
                        float percent = faceArea / faceBgArea;
                        Logger.debug("FaceDetect", "人脸占人脸框的percent=" + percent);
                        if (CameraState.getInstance().isReady() && faceView != null) {
                            faceView.setLabel("人脸占人脸框的percent=" + percent);
                        }
                        if (percent < faceAreaMin) {//人脸太小
                            Logger.warning("FaceDetect", "人脸太小！");
                            showTip(R.string.wbcf_light_near);
                        } else if (percent > faceAreaMax) {
                            // 人脸大于画框太多，提示太近
                            Logger.warning("FaceDetect", "人脸太大！");
                            showTip(R.string.wbcf_light_faraway);
                        } else {
                            Logger.info("FaceDetect", "人脸大小合适！");
                            // 脸上移位置
                            if (mTransformedRect.top < faceBgRect.top + faceBgRect.height() / 8) {
                                Logger.warning("FaceDetect", "人脸下移一点！");
                                showTip(R.string.wbcf_out_box);
                                return;
                            }

                            // 测试人脸的偏移角度大小
                            // 头扭动过大
                            if (faceStatus.f < faceYawMin || faceStatus.f > faceYawMax) {
                                Logger.notice("FaceDetect", "侧脸了 yaw=" + faceStatus.f);
                                showTip(R.string.wbcf_no_head_side);
                            } else if (faceStatus.e < facePitchMin) {
                                // 头仰过头
                                Logger.notice("FaceDetect", "仰头了 pitch=" + faceStatus.e);
                                showTip(R.string.wbcf_no_head_up);
                            } else if (faceStatus.e > facePitchMax) {
                                // 头俯过头
                                Logger.notice("FaceDetect", "低头了 pitch=" + faceStatus.e);
                                showTip(R.string.wbcf_no_head_down);
                            } else if (faceStatus.g < faceRollMin || faceStatus.g > faceRollMax) {
                                // 头歪过头
                                Logger.notice("FaceDetect", "歪头了 roll=" + faceStatus.g);
                                showTip(R.string.wbcf_no_head_side);
                            } else {
                                // 校验人是否戴墨镜,口罩什么的
                                Logger.info("FaceDetect", "人脸端正！");
                                // 根据PointVis判断是否被遮挡。如果遮挡了部分关键点，那么就需要提示其遮挡关键点
                                // 设置遮挡的阈值
                                int pointThreshold = (int) (lightPointsPercent * 17);
                                Logger.debug("FaceDetect", "左眼部配准点阈值=" + pointThreshold);
                                int count = 0;
                                int i;
                                // The first group counts indices 0-7, 16-23 and 88, and the second
                                // counts 8-15, 24-31 and 89, so the m array must hold at least 90
                                // entries.
                                for (i = 0; i < 8; i++) {
                                    if (faceStatus.m[i] < lightPointsVis) {
                                        count++;
                                    }
                                }
                                for (i = 16; i < 24; i++) {
                                    if (faceStatus.m[i] < lightPointsVis) {
                                        count++;
                                    }
                                }
                                if (faceStatus.m[88] < lightPointsVis) {
                                    count++;
                                }
                                boolean isLeftEyeOverPoint = false;
                                // Only a strictly larger count flags the group; a count equal to
                                // the threshold passes.
                                if (count > pointThreshold) {
                                    Logger.debug("FaceDetect", "左眼部被挡住，count=" + count);
                                    isLeftEyeOverPoint = true;
                                }
                                // Same 17-point formula as the first group, so both eye thresholds
                                // are always equal.
                                int pointThreshold2 = (int) (lightPointsPercent * 17);
                                Logger.debug("FaceDetect", "右眼部配准点阈值=" + pointThreshold2);
                                count = 0;
                                for (i = 8; i < 16; i++) {
                                    if (faceStatus.m[i] < lightPointsVis) {
                                        count++;
                                    }
                                }
                                for (i = 24; i < 32; i++) {
                                    if (faceStatus.m[i] < lightPointsVis) {
                                        count++;
                                    }
                                }
                                if (faceStatus.m[89] < lightPointsVis) {
                                    count++;
                                }
                                boolean isRightEyeOverPoint = false;
                                if (count > pointThreshold2) {
                                    Logger.debug("FaceDetect", "右眼部被挡住，count=" + count);
                                    isRightEyeOverPoint = true;
                                }
                                // Either eye group over its threshold shows one shared tip. The
                                // nose and mouth are checked only when both eye groups pass.
                                if (isLeftEyeOverPoint || isRightEyeOverPoint) {
                                    showTip(R.string.wbcf_no_eyes);
                                } else {

                                    // The nose group is the 13 indices 32 through 44; with
                                    // lightPointsPercent at 0.5 the threshold is 6, so seven
                                    // hidden points show the nose tip.
                                    int pointThreshold3 = (int) (lightPointsPercent * 13);
                                    Logger.debug("FaceDetect", "鼻子配准点阈值=" + pointThreshold3);
                                    count = 0;
                                    for (i = 32; i < 45; i++) {
                                        if (faceStatus.m[i] < lightPointsVis) {
                                            count++;
                                        }
                                    }
                                    if (count > pointThreshold3) {
                                        Logger.debug("FaceDetect", "鼻子被挡住，count=" + count);
                                        showTip(R.string.wbcf_no_nose);
                                    } else {
                                        //45-66为嘴部配准点，有22个
                                        int pointThreshold4 = (int) (lightPointsPercent * 22);
                                        Logger.debug("FaceDetect", "嘴巴配准点阈值=" + pointThreshold4);
                                        count = 0;
                                        // The upper bound 67 covers the 22 indices 45 through 66;
                                        // with lightPointsPercent at 0.5 up to 11 hidden points
                                        // still pass.
                                        for (i = 45; i < 67; i++) {
                                            if (faceStatus.m[i] < lightPointsVis) {
                                                count++;
                                            }
                                        }
                                        if (count > pointThreshold4) {
                                            Logger.debug("FaceDetect", "嘴巴被挡住，count=" + count);
                                            showTip(R.string.wbcf_no_mouth);
                                        } else {
                                            // eyeClosedCount is kept up to date by detect; three
                                            // or more closed-eye frames in a row block progress
                                            // with a tip, and the return skips the step change.
                                            if (config.isEnableCloseEyes()) {
                                                if (eyeClosedCount > 2) {
                                                    Logger.warning("FaceDetect", "需要提示闭眼了");
                                                    showTip(R.string.wbcf_no_close_eyes);
                                                    return;
                                                }
                                            }

                                            Logger.info("FaceDetect", faceStatus.h + " 角度p|y|r=" + faceStatus.e + "|"
                                                    + faceStatus.f + "|" + faceStatus.g + " 模糊度=" + faceStatus.i);
                                            // After a red tip the step advances only once
                                            // blueCount exceeds 2. showTip zeroes it, so the
                                            // fourth passing frame in a row turns the tip blue and
                                            // moves on, and any failing frame in between starts
                                            // the count again.
                                            if (isRedTip) {
                                                Logger.debug("FaceDetect", "红想变蓝，blueCount=" + blueCount);
                                                if (blueCount > 2) {
                                                    Logger.debug("FaceDetect", "红变蓝成功！");
                                                    isRedTip = false;
                                                    // Only FINDFACE advances here. In the prepare steps,
                                                    // passing frames only clear the red state.
                                                    if (curStatu.equals(VerifyModes.Step.FINDFACE)) {
                                                        markFaceSuccess();
                                                        // The next step depends on the mode: REFLECTION goes
                                                        // to LIVEPREPARE, ACT to ACTPREPARE and NUM to
                                                        // READNUM.
                                                        if (verifyType.equals(VerifyModes.VerifyMode.REFLECTION)) {
                                                            stepController.setStep(VerifyModes.Step.LIVEPREPARE);
                                                        } else if (verifyType.equals(VerifyModes.VerifyMode.ACT)) {
                                                            Logger.info("youtu",
                                                                    "=================END FindFace======================");
                                                            stepController.setStep(VerifyModes.Step.ACTPREPARE);
                                                        } else if (verifyType.equals(VerifyModes.VerifyMode.NUM)) {
                                                            Logger.info("youtu",
                                                                    "=================END FindFace======================");
                                                            stepController.setStep(VerifyModes.Step.READNUM);
                                                        }
                                                    }
                                                }
                                                // Also counts up after the switch; the next showTip
                                                // call sets it back to zero.
                                                blueCount++;
                                            } else {
                                                // With no red tip showing, the first passing frame
                                                // in FINDFACE turns the tip blue and advances at
                                                // once, using the same mode table.
                                                if (curStatu.equals(VerifyModes.Step.FINDFACE)) {
                                                    // 人脸定位成功
                                                    markFaceSuccess();
                                                    if (verifyType.equals(VerifyModes.VerifyMode.REFLECTION)) {
                                                        stepController.setStep(VerifyModes.Step.LIVEPREPARE);
                                                    } else if (verifyType.equals(VerifyModes.VerifyMode.ACT)) {
                                                        Logger.info("youtu",
                                                                "=================END FindFace======================");
                                                        stepController.setStep(VerifyModes.Step.ACTPREPARE);
                                                    } else if (verifyType.equals(VerifyModes.VerifyMode.NUM)) {
                                                        Logger.info("youtu",
                                                                "=================END FindFace======================");
                                                        stepController.setStep(VerifyModes.Step.READNUM);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        // 人脸比推荐的框框大，提示太近
                        if (faceArea >= faceBgArea) {
                            Logger.warning("FaceDetect", "人脸大于框框！");
                            showTip(R.string.wbcf_light_faraway);
                        } else {
                            // 框框不包含人脸，提示需要人脸在框框内
                            Logger.debug("FaceDetect", "框框不包含人脸。");
                            showTip(R.string.wbcf_out_box);
                        }
                    }
                } else if (curStatu.equals(VerifyModes.Step.FACELIVE)) {
                    // Only containment in the stored viewport rectangle is checked here. Leaving
                    // it ends the flow through the listener, and the viewport is not moved.
                    Logger.warning("FaceDetect", "人脸在屏幕内！");
                    YTRect = toScreenRect(faceStatus);
                    Logger.debug("FaceDetect", "YTRect=" + YTRect.toString());
                    if (faceView == null) {
                        Logger.warning("FaceDetect", "mFaceLiveView null");
                        return;
                    }
                    mTransformedRect = faceView.toViewport(YTRect);
                    if (!faceBgRect.contains(mTransformedRect)) {
                        Logger.warning("FaceDetect", "变光过程中人脸偏移出框");
                        listener.onComplete();
                    }
                } else if (curStatu.equals(VerifyModes.Step.ACTIVEDETECT)) {// 活体过程中，人脸区域总在一定范围

                    // In the action step the face must stay inside the stored viewport rectangle.
                    // Leaving it triggers a reset once, guarded by the resetting flag.
                    Logger.warning("FaceDetect", "人脸在屏幕内！");
                    YTRect = toScreenRect(faceStatus);
                    Logger.debug("FaceDetect", "YTRect=" + YTRect.toString());
                    if (faceView == null) {
                        Logger.warning("FaceDetect", "mFaceLiveView null");
                        return;
                    }
                    mTransformedRect = faceView.toViewport(YTRect);
                    Logger.debug("FaceDetect", "YTScreenRect=" + YTRect.toString());
                    Logger.debug("FaceDetect", "mFaceBgRect=" + faceBgRect.toString());
                    if (!faceBgRect.contains(mTransformedRect)) {
                        Logger.warning("FaceDetect", "活体检测过程中人脸偏移出框或者遮挡");
                        if (config.isResetting()) {
                            Logger.debug("livili", "already in reset");
                            return;
                        }
                        resetDetection();
                    } else {
                        // 符合要求后进行拿最佳照片
                        if (stepController.needsBestPhoto() && !isTakingBestPhoto) {
                            Logger.debug("FaceDetect", "开始拿最佳照片");
                            liveCheck.StartLiveCheck();
                            isTakingBestPhoto = true;
                        }
                        Logger.info("FaceDetect", faceStatus.h + " 角度p|y|r=" + faceStatus.e + "|"
                                + faceStatus.f + "|" + faceStatus.g);
                        // Turns the tip blue on every in-box action frame.
                        markFaceSuccess();
                        // 根据活体检测的类型进行逻辑处理
                        VerifyModes.LiveAction liveAction = stepController.getLiveAction();
                        if (liveAction.equals(VerifyModes.LiveAction.BLINKING)) {
                            Logger.debug("FaceDetect", "blink nowTime=" + System.currentTimeMillis());
                            // 步骤开始超过300ms后才检测动作
                            if (System.currentTimeMillis() - stepController.getStepStartTime() > 300) {
                                if (faceStatus.l == 1) {
                                    Logger.info("FaceDetect", "liveness_eye wbcf_blinking pass");
                                    onLivenessPass();
                                } else {
                                    Logger.info("FaceDetect", "liveness_eye wbcf_blinking fail");
                                }
                            }
                        } else if (liveAction.equals(VerifyModes.LiveAction.OPENMOUTH)) {
                            // 步骤开始超过300ms后才检测动作
                            if (System.currentTimeMillis() - stepController.getStepStartTime() > 300) {
                                if (faceStatus.k == 1) {
                                    Logger.info("FaceDetect", "liveness_mouth open pass");
                                    onLivenessPass();
                                } else {
                                    Logger.info("FaceDetect", "liveness_mouth open fail");
                                }
                            }

                        } else if (liveAction.equals(VerifyModes.LiveAction.SHAKEHEAD)) {
                            // 步骤开始超过300ms后才检测动作
                            if (System.currentTimeMillis() - stepController.getStepStartTime() > 300) {
                                if (faceStatus.j == 1) {
                                    Logger.info("FaceDetect", "liveness_head shaking pass");
                                    onLivenessPass();
                                } else {
                                    Logger.info("FaceDetect", "liveness_head shaking fail");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Doubles the face coordinates when the preview is wider than 640, then moves each horizontal
     * edge 20 px inward and shifts the box up 20 px. Example with scale 2 and a=100, b=50, c=200,
     * d=200: left 220, top 80, right 580, bottom 480.
     */
    public final Rect toScreenRect(FaceStatus faceStatus) {
        int scale = 1;
        if (previewWidth > 640) {
            scale = 2;
        }
        int left = faceStatus.a;
        int top = faceStatus.b;
        int width = faceStatus.c;
        int height = faceStatus.d;

        // 左边右移20，右边左移20，整体上移20
        Rect YTRect = new Rect(left * scale + 20, top * scale - 20, left * scale - 20 + width * scale,
                top * scale - 20 + height * scale);
        return YTRect;
    }

    public void setStepController(VerifyModes stepController) {
        this.stepController = stepController;
    }

    public void setFaceView(ViewportAdapter faceView) {
        this.faceView = faceView;
    }


    public void setDestroying(boolean destroying) {
        isDestroying = destroying;
    }


    /**
     * Filters frames by step before queuing work, so idle and terminal steps cost no detection.
     * The Callable holds a reference to the same data array, which is read later on the async
     * task.
     */
    public void onFrame(byte[] data, int width, int height) {
        if (isDestroying || stepController.getStep().equals(VerifyModes.Step.PREVIEW) || stepController.getStep().equals(VerifyModes.Step.READNUM)
                || stepController.getStep().equals(VerifyModes.Step.UPLOAD)
                || stepController.getStep().equals(VerifyModes.Step.ERROR)
                || stepController.getStep().equals(VerifyModes.Step.OUTOFTIME)
                || stepController.getStep().equals(VerifyModes.Step.FINISHED)) {
            return;
        }
        // 异步处理
        AsyncUtils.submitAsync(new Callable<FaceStatus>() {
            @Override
            public FaceStatus call() {
                return detect(data, width, height);
            }
        }, new AsyncUtils.Callback<FaceStatus>() {
            @Override
            public void onResult(FaceStatus result) {
                // Each result, null included, goes through processFaceStatus, which checks the
                // step again before acting.
                processFaceStatus(result);
            }
        });
    }

    /**
     * Returns null when a frame is already in progress, when data is null, or when the flow is
     * stopped or idle. Otherwise it runs the detector with the camera orientation and, if
     * closed-eye checking is on, updates eyeClosedCount.
     */
    public final FaceStatus detect(byte[] data, int width, int height) {
        // 同一时间内只处理一帧数据
        if (isProcessing) {
            return null;
        }
        isProcessing = true;
        frameData = data;
        if (frameData == null) {
            Logger.error("FrameData is null!");
            // The flag is cleared on every return path after it is set, so one failed frame does
            // not block the frames after it.
            isProcessing = false;
            return null;
        }
        VerifyModes.Step curStatu = stepController.getStep();
        if (!isDestroying && !curStatu.equals(VerifyModes.Step.PREVIEW) && !curStatu.equals(VerifyModes.Step.UPLOAD)
                && !curStatu.equals(VerifyModes.Step.ERROR)
                && !curStatu.equals(VerifyModes.Step.OUTOFTIME)
                && !curStatu.equals(VerifyModes.Step.FINISHED)) {
            if (liveCheck != null) {
                faceStatus = liveCheck.DoDetectionProcessWithRotation(frameData, width, height, true,
                        CameraState.getInstance().getOrientation());
            }
            // The closed-eye check runs only on frames where a face was found. A result of 1 adds
            // one to eyeClosedCount, any other result resets it, and results other than 0 are
            // logged.
            if (config.isEnableCloseEyes()) {
                if (faceStatus != null) {
                    eyeCheckResult = YoutuFaceReflect.a().FRPoseCheck(frameData, width, height,
                            CameraState.getInstance().getOrientation());
                    if (eyeCheckResult == 1) {
                        eyeClosedCount++;
                        Logger.debug("FaceDetect", "闭眼帧增加，现在为：" + eyeClosedCount);
                    } else {
                        eyeClosedCount = 0;
                        if (eyeCheckResult != 0) {
                            Logger.warning("FaceDetect", "检测闭眼异常：" + eyeCheckResult);
                        }
                    }
                }

            }
            isProcessing = false;
            return faceStatus;
        } else {
            Logger.debug("FaceDetect", "isFinishing true");
            isProcessing = false;
            return null;
        }
    }

    /**
     * Re-initialises the detector and starts best-photo capture in one call, unlike initLiveCheck.
     */
    public void startDetection() {
        Logger.debug("FaceDetect", "do detect init");
        liveCheck.DoDetectionInit();

        Logger.debug("FaceDetect", "开始拿最佳照片");
        liveCheck.StartLiveCheck();
    }

    /**
     * lastRedStatus holds the string resource id of the last red tip requested, and 0 before any;
     * sameRedCount counts repeats of that id while a red tip is showing.
     */
    public int lastRedStatus = 0;
    public int sameRedCount;
    /**
     * isRedTip is set by every showTip call that passes the destroying check, and cleared in
     * processFaceStatus after enough passing frames.
     */
    public boolean isRedTip;
    /**
     * Counts passing frames in a row after a red tip; showTip zeroes it.
     */
    public int blueCount;
    /**
     * eyeClosedCount counts closed-eye frames in a row; eyeCheckResult holds the last raw result
     * of that check.
     */
    public int eyeClosedCount;
    public int eyeCheckResult;

    /**
     * Holds back changes of the red tip. The first red tip, or one that follows a blue state, is
     * shown at once. While red, a new tip shows only after repeating: with A showing and B sent
     * five times in a row, the first call stores B with count 0, the next three raise the count to
     * 3, and the fifth shows B. Any other id in between starts the count again.
     */
    public final void showTip(final int resStrId) {

        if (isDestroying) {
            Logger.debug("FaceDetect", "isDestroying");
            return;
        }

        // Any red tip ends a run of passing frames, so the switch back to blue needs a fresh run.
        blueCount = 0;
        if (!isRedTip || lastRedStatus == 0) {//可以直接切换 蓝变红或者第一次变红 lastRedStatus=0, 这次为1
            Logger.debug("FaceDetect", "直接切换 蓝变红或者第一次变红 lastRedStatus=" + lastRedStatus + ";new=" + resStrId);
            sameRedCount = 0;
            lastRedStatus = resStrId;
            // View changes are posted to the main handler, and the runnable checks faceView again
            // when it runs.
            AsyncUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (faceView != null) {
                        faceView.setTipTextColor(context.getResources().getColor(R.color.wbcf_red));
                        faceView.setBorderColor(context.getResources().getColor(R.color.wbcf_red));
                        faceView.setTipText(resStrId);
                    }
                }
            });
        } else {
            // 已经在显示 没有人脸 或 移动框框，需要判断是否移动第二个
            if (sameRedCount > 2 && lastRedStatus == resStrId) { // 只在一种 没有人脸 OR 移动框框 的状态显示，移动时，要连续出现3次
                // 显示屏幕提示
                Logger.debug("FaceDetect", "已切换成提示语=" + context.getResources().getText(resStrId));
                AsyncUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (faceView != null) {
                            faceView.setTipTextColor(context.getResources().getColor(R.color.wbcf_red));
                            faceView.setBorderColor(context.getResources().getColor(R.color.wbcf_red));
                            faceView.setTipText(resStrId);
                        }
                    }
                });
                // Showing the repeated tip again restarts the count, so a tip that keeps coming is
                // redrawn every fourth repeat.
                sameRedCount = 0;
                lastRedStatus = resStrId;
            } else { // 连续三次变红，才会切换提示语
                Logger.debug("FaceDetect", "红色想要切换提示语，上一次=" + lastRedStatus + ";new=" + resStrId);
                if (lastRedStatus == resStrId) { // 上一次等于这一次
                    sameRedCount++;
                    Logger.debug("FaceDetect", "sameCount+1, now samCount=" + sameRedCount);
                } else {
                    // 不足三次或者与之前的提示语不同，切换失败
                    Logger.debug("FaceDetect", "不足三次，切换提示语失败");
                    sameRedCount = 0;
                    lastRedStatus = resStrId;
                }
            }
        }
        // Set after both branches, so every call that gets past the destroying check leaves the
        // tip state red.
        isRedTip = true;
        // 上一步如何是准备，但是中间有断了，需要切换会FindFace状态
        if (stepController.getStep().equals(VerifyModes.Step.LIVEPREPARE) || stepController.getStep().equals(VerifyModes.Step.ACTPREPARE)) {
            Logger.warning("FaceDetect", "准备时无脸！重新开始！");
            stepController.setStep(VerifyModes.Step.FINDFACE);
        }
    }

    /**
     * Always ends capture and fetches the result image, but saves it only on success;
     * saveBestPhoto returns early on a null image.
     */
    public void finishBestPhoto(boolean success) {
        Logger.debug("FaceDetect", "结束拿最佳照片：" + success);
        liveCheck.EndLiveCheck();
        Bitmap bmp = liveCheck.GetResultLiveCheckImage();
        if (success) {
            Logger.debug("FaceDetect", "prepare GetResultLiveCheckImage success!");
            saveBestPhoto(bmp);
        }
    }

    /**
     * Reads every bound from config as a string. It is called from the constructor, so a later
     * config change takes effect only if this is called again.
     */
    public final void loadThresholds() {
        // 加载人脸可接受参数范围
        faceAreaMin = Float.parseFloat(config.getFaceAreaMin());
        faceAreaMax = Float.parseFloat(config.getFaceAreaMax());
        faceYawMin = Float.parseFloat(config.getFaceYawMin());
        faceYawMax = Float.parseFloat(config.getFaceYawMax());
        facePitchMin = Float.parseFloat(config.getFacePitchMin());
        facePitchMax = Float.parseFloat(config.getFacePitchMax());
        faceRollMin = Float.parseFloat(config.getFaceRollMin());
        faceRollMax = Float.parseFloat(config.getFaceRollMax());
        lightPointsPercent = Float.parseFloat(config.getFacePointsPercent());
        lightPointsVis = Float.parseFloat(config.getFacePointsVis());
        Logger.debug("FaceDetect", "lightFaceAreaMin=" + faceAreaMin + "; lightFaceAreaMax=" + faceAreaMax
                + "; lightFaceYawMin=" + faceYawMin + "; lightFaceYawMax=" + faceYawMax
                + "; lightFacePitchMin=" + facePitchMin + "; lightFacePitchMax=" + facePitchMax
                + "; lightFaceRollMin=" + faceRollMin + "; lightFaceRollMax=" + faceRollMax
                + "; lightPointsPercent=" + lightPointsPercent + "; lightPointsVis=" + lightPointsVis);
    }

    /**
     * 人脸位置合格，提示框切换为蓝色
     */
    public final void markFaceSuccess() {
        if (isDestroying) {
            Logger.debug("FaceDetect", "isDestroying");
            return;
        }
        AsyncUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The tip text color depends on the color mode, while the border is always blue,
                // and the success text is set only in REFLECTION mode.
                if (faceView != null) {
                    if (config.getColorMode().equals("white")) {
                        faceView.setTipTextColor(context.getResources().getColor(R.color.wbcf_sdk_base_blue));
                    } else {
                        faceView.setTipTextColor(context.getResources().getColor(R.color.wbcf_white));
                    }
                    faceView.setBorderColor(context.getResources().getColor(R.color.wbcf_sdk_base_blue));
                    if (verifyType.equals(VerifyModes.VerifyMode.REFLECTION)) {
                        faceView.setTipText(R.string.wbcf_face_check_ok);
                    }
                }
            }
        });
    }

    /**
     * FACELIVE has no time limit. Any other step times out 15000 ms after its start time, reports
     * a timeout event and returns true.
     */
    public final boolean checkTimeout() {
        // 查看时间是否在规定时间内完成操作（15s）
        if (stepController.getStep().equals(VerifyModes.Step.FACELIVE)) {
            return false;
        }
        if (System.currentTimeMillis() - stepController.getStepStartTime() > 15 * 1000) {
            VerifyModes.Step lastStepType = stepController.getStep();
            Logger.warning("FaceDetect", "the current step:" + lastStepType + " out of time, curThread=" + Thread.currentThread().getName());
            // 上报超时次数
            Logger.debug("FaceDetect", "prepare report out of time");
            String stepName = lastStepType + "";
            // Action steps report the live action; other steps report the text of the last red
            // tip, or an empty string when none has been shown.
            if (stepController.isActiveStep()) {
                StatApi.trackEvent(context, "active_facepage_exit_timeout", stepName + ","
                        + stepController.getLiveAction(), null);
            } else {
                String errMsg = lastRedStatus == 0 ? "" : context.getResources().getString(lastRedStatus);
                if (config.getVerifyMode().equals(VerifyModes.VerifyMode.REFLECTION)) {
                    StatApi.trackEvent(context, "light_facepage_exit_timeout", stepName + "," + errMsg, null);
                } else if (config.getVerifyMode().equals(VerifyModes.VerifyMode.ACT)) {
                    StatApi.trackEvent(context, "active_facepage_exit_timeout", stepName + "," + errMsg, null);
                } else if (config.getVerifyMode().equals(VerifyModes.VerifyMode.NUM)) {
                    StatApi.trackEvent(context, "num_facepage_exit_timeout", stepName + "," + errMsg, null);
                }
            }
            // The change to OUTOFTIME is posted to the main handler, so it happens after this call
            // has returned true.
            AsyncUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("FaceDetect", "finish report out of time, set current Status OUTOFTIME");
                    stepController.setStep(VerifyModes.Step.OUTOFTIME);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Maps key 0 to the sound id returned by SoundPool.load; onLivenessPass plays that key.
     */
    public HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    public SoundPool soundPool;

    public final void initSound() {
        // One stream at a time, on the system audio stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        soundIds.put(0, soundPool.load(context, R.raw.wbcf_good, 1));
    }

    /**
     * Sets the resetting flag so repeated failures do not reset twice, and ends best-photo
     * capture so the next in-frame action frame starts it again.
     */
    public final void resetDetection() {
        Logger.debug("FaceDetect", "reset");
        config.setResetting(true);
        liveCheck.EndLiveCheck();
        isTakingBestPhoto = false;
        // Only the action step ends the flow here. The resetting flag stays set, so later failures
        // do not call this again.
        if (stepController.getStep().equals(VerifyModes.Step.ACTIVEDETECT)) {
            listener.onComplete();
        }
    }

    /**
     * Marks the pass first, so processFaceStatus ignores frames during the delay. It then plays
     * the sound, ends capture, saves a photo if none was stored, and advances the step when the
     * timer finishes.
     */
    public final void onLivenessPass() {
        livenessPassed = true;
        if (config.isPlayVoice()) {
            // 播放提示音
            soundPool.play(soundIds.get(0), 1, 1, 1, 0, 1);
        }

        // 是否需要保存最佳照片
        if (stepController.needsBestPhoto()) {
            liveCheck.EndLiveCheck();
            // An empty stored path means no best photo has been saved yet, so the capture result
            // is saved now. A null image is logged here and then skipped by saveBestPhoto.
            if (TextUtils.isEmpty(config.getBestPhotoPath())) {
                Logger.warning("FaceDetect", "act prepare didnt Get best image!");
                Bitmap bmp = liveCheck.GetResultLiveCheckImage();
                if (bmp == null) {
                    Logger.warning("FaceDetect", "act detect didnt Get best image!");
                }
                Logger.debug("FaceDetect", "act detect Get best image!");
                // 保存下来
                saveBestPhoto(bmp);
            }

        }
        // 500ms后转到下一步
        CountDownTimer timer = new CountDownTimer(500, 500) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // 转跳到下一步
                stepController.nextStep();
                livenessPassed = false;
            }
        };
        timer.start();

    }
}
