// Stand-in for the WeCamera library's handle on an android.hardware.Camera.
package com.webank.mbank.wecamera.device.v1;

import android.hardware.Camera;

import com.webank.mbank.wecamera.device.CameraHandle;

public class Camera1Handle implements CameraHandle {
    private final int cameraId;
    private final Camera camera;

    public Camera1Handle(int cameraId, Camera camera) {
        this.cameraId = cameraId;
        this.camera = camera;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    public Camera getCamera() {
        return camera;
    }
}
