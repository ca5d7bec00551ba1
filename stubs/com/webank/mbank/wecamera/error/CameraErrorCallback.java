// Stand-in for the WeCamera library's error callback.
package com.webank.mbank.wecamera.error;

public interface CameraErrorCallback {
    void onError(CameraException exception);
}
