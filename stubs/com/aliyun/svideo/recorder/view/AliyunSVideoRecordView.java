// Stand-in for the Aliyun short-video recorder module's AliyunSVideoRecordView (vendor demo module over a native recorder SDK, not on Maven Central): camera clips through android.media.MediaRecorder, steered by the control bar.
package com.aliyun.svideo.recorder.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.recorder.view.control.ControlView;
import com.aliyun.svideo.recorder.view.control.ControlViewListener;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class AliyunSVideoRecordView extends FrameLayout {
    public interface OnFinishListener {
        void onComplete(String path);
    }

    public interface OnBackClickListener {
        void onClick();
    }

    public final ControlView mControlView;
    public final AliyunIRecorder recorder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<File> parts = new ArrayList<>();
    private int maxRecordTime = 15000;
    private OnFinishListener finishListener;
    private OnBackClickListener backListener;

    public AliyunSVideoRecordView(Context context) {
        super(context);
        mControlView = new ControlView(context);
        addView(mControlView);
        recorder = new ClipRecorder(context);
        mControlView.setControlViewListener(new ControlViewListener() {
            @Override
            public void onBackClick() {
                if (backListener != null) {
                    backListener.onClick();
                }
            }

            @Override
            public void onNextClick() {
                String path = recorder.finishRecording();
                if (path != null && finishListener != null) {
                    finishListener.onComplete(path);
                }
            }

            @Override
            public void onCameraSwitch() {
                recorder.switchCamera();
            }

            @Override
            public void onReadyRecordClick(boolean isCancel) {
                handler.removeCallbacksAndMessages(null);
                if (!isCancel) {
                    handler.postDelayed(this::onStartRecordClick, 3000);
                }
            }

            @Override
            public void onStartRecordClick() {
                recorder.startRecording();
                handler.postDelayed(this::onStopRecordClick, maxRecordTime);
            }

            @Override
            public void onStopRecordClick() {
                handler.removeCallbacksAndMessages(null);
                recorder.stopRecording();
            }
        });
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void setBackClickListener(OnBackClickListener listener) {
        backListener = listener;
    }

    public void setupDoMaxRecordTime(int ms) {
        maxRecordTime = ms;
    }

    public void deleteAllPart() {
        for (File f : parts) {
            f.delete();
        }
        parts.clear();
    }

    private class ClipRecorder implements AliyunIRecorder {
        private final Context context;
        private MediaRecorder mediaRecorder;
        private int cameraId;
        private int beautyLevel;
        private CameraParam cameraParam = new CameraParam();

        ClipRecorder(Context context) {
            this.context = context;
        }

        @Override
        public void setBeautyLevel(int level) {
            // Only stored here, so no beauty filter is applied, unlike the Aliyun recorder, which
            // beautifies faces at this level.
            beautyLevel = level;
        }

        @Override
        public void setCameraParam(CameraParam param) {
            // Only stored here, unlike the Aliyun recorder, which applies the camera settings such
            // as exposure.
            cameraParam = param;
        }

        @Override
        public int switchCamera() {
            // Only flips the id between 0 and 1, unlike the Aliyun recorder, which switches the
            // live camera. MediaRecorder is given no camera here, so the id only changes the
            // orientation hint.
            cameraId = 1 - cameraId;
            return cameraId;
        }

        @Override
        public void startRecording() {
            if (mediaRecorder != null) {
                return;
            }
            File dir = context.getExternalFilesDir("record");
            File part = new File(dir == null ? context.getFilesDir() : dir, "clip_" + System.currentTimeMillis() + ".mp4");
            MediaRecorder r = new MediaRecorder();
            try {
                r.setAudioSource(MediaRecorder.AudioSource.MIC);
                r.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                r.setOrientationHint(cameraId == 1 ? 270 : 90);
                part.createNewFile();
                r.setOutputFile(part.getPath());
                r.prepare();
                r.start();
                mediaRecorder = r;
                parts.add(part);
            } catch (Exception e) {
                r.release();
            }
        }

        @Override
        public void stopRecording() {
            if (mediaRecorder == null) {
                return;
            }
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                parts.remove(parts.size() - 1);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        /** Stops any clip in progress and copies the last part to the output file, which outlives deleteAllPart. */
        @Override
        public String finishRecording() {
            stopRecording();
            if (parts.isEmpty()) {
                return null;
            }
            // Only the last part is copied, so earlier clips are dropped, unlike the Aliyun
            // recorder, which joins all recorded parts into one video.
            File part = parts.get(parts.size() - 1);
            File out = new File(part.getParentFile(), "video_" + System.currentTimeMillis() + ".mp4");
            try {
                Files.copy(part.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return out.getPath();
            } catch (IOException e) {
                return null;
            }
        }
    }
}
