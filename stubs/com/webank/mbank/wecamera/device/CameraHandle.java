// Stand-in for the WeCamera library's handle on an opened camera.
package com.webank.mbank.wecamera.device;

public interface CameraHandle {
    int getCameraId();
}
