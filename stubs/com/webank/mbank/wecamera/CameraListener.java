// Stand-in for the WeCamera library's camera listener; callers override what they need.
package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.device.CameraDevice;
import com.webank.mbank.wecamera.device.CameraHandle;

public class CameraListener {
    public void onCameraOpened(CameraDevice device, CameraHandle handle, CameraConfig config) {
    }

    public void onCameraActive(CameraDevice device) {
    }
}
