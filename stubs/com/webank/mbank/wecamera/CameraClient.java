// Stand-in for the WeCamera library's camera client (a device): opens the platform camera that
// faces the asked way, applies the selected sizes and the operators, and pumps NV21 preview frames
// of the chosen size (a plain grey scene) to the preview callback on the main thread.
package com.webank.mbank.wecamera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.Size;
import com.webank.mbank.wecamera.config.selector.Selector;
import com.webank.mbank.wecamera.device.CameraDevice;
import com.webank.mbank.wecamera.device.v1.Camera1Handle;
import com.webank.mbank.wecamera.device.v1.ConfigOperator;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.preview.Frame;
import com.webank.mbank.wecamera.record.RecordConfig;
import com.webank.mbank.wecamera.record.VideoRecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraClient {
    private static final int FRAME_INTERVAL_MS = 66;
    private final CameraBuilder config;
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Camera1Handle handle;
    private boolean running;
    private Frame frame;
    private VideoRecorder recorder;
    private final Runnable pump = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (config.previewCallback != null) {
                config.previewCallback.onFrame(frame);
            }
            if (recorder != null) {
                recorder.onFrame(frame);
            }
            // Frames come from this 66 ms timer on the main thread, not from the camera's own
            // preview callback as in WeCamera.
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    CameraClient(CameraBuilder config) {
        this.config = config;
    }

    public void registerCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void unregisterCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        int id = config.deviceProvider.cameraIdFor(config.facing);
        if (id < 0) {
            fail(1, "no " + config.facing + " camera");
            return;
        }
        Size previewSize;
        try {
            if (camera == null) {
                camera = Camera.open(id);
            }
            Camera.Parameters parameters = camera.getParameters();
            previewSize = pick(config.previewSizeSelector, sizes(parameters.getSupportedPreviewSizes()));
            if (previewSize == null) {
                previewSize = new Size(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
            }
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            int[] fps = pick(config.fpsSelector, parameters.getSupportedPreviewFpsRange());
            if (fps != null) {
                parameters.setPreviewFpsRange(fps[0], fps[1]);
            }
            Size pictureSize = pick(config.qualitySelector, sizes(parameters.getSupportedPictureSizes()));
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            handle = new Camera1Handle(id, camera);
            for (ConfigOperator operator : config.operators) {
                operator.operate(parameters, handle);
            }
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (RuntimeException e) {
            fail(3, "preview failed: " + e);
            return;
        }
        running = true;
        // Every frame is the same mid-grey NV21 buffer of width × height × 3/2 bytes (640×480
        // gives 460800), not camera pixels.
        byte[] data = new byte[previewSize.width * previewSize.height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        frame = new Frame(data, previewSize);
        log("camera " + id + " previewing at " + previewSize);
        CameraDevice device = new CameraDevice(config.facing);
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraOpened(device, handle, new CameraConfig(previewSize));
        }
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraActive(device);
        }
        handler.postDelayed(pump, FRAME_INTERVAL_MS);
    }

    /**
     * Applies one more parameter operator to the running camera.
     */
    public void updateConfig(ConfigOperator operator) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            operator.operate(parameters, handle);
            camera.setParameters(parameters);
        }
    }

    public RecordConfig getRecordConfig() {
        return config.recordConfig;
    }

    public void setRecorder(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    public void setDisplayOrientation(int degrees) {
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(pump);
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void release() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void fail(int type, String detail) {
        log(detail);
        if (config.errorCallback != null) {
            config.errorCallback.onError(new CameraException(type, detail));
        }
    }

    private void log(String message) {
        if (config.logger != null) {
            config.logger.info("WeCamera", null, "%s", message);
        }
    }

    private static List<Size> sizes(List<Camera.Size> platformSizes) {
        List<Size> sizes = new ArrayList<>();
        if (platformSizes != null) {
            for (Camera.Size size : platformSizes) {
                sizes.add(new Size(size.width, size.height));
            }
        }
        return sizes;
    }

    private static <T> T pick(Selector<T> selector, List<T> options) {
        if (selector == null || options == null || options.isEmpty()) {
            return null;
        }
        return selector.select(options);
    }
}
