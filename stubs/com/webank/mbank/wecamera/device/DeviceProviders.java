// Stand-in for the WeCamera library's device provider: finds a facing's camera among the platform's.
package com.webank.mbank.wecamera.device;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.option.CameraFacing;

public class DeviceProviders {

    public static DeviceProviders create() {
        return new DeviceProviders();
    }

    /**
     * The id of the platform camera facing that way, or -1 when there is none.
     */
    public int cameraIdFor(CameraFacing facing) {
        int wanted = facing == CameraFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) {
                return id;
            }
        }
        return -1;
    }
}
