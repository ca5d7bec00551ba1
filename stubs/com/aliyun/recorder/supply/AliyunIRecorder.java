// Stand-in for the Aliyun short-video SDK's AliyunIRecorder (recorder SDK with native code, not on Maven Central): records clips from the camera.
package com.aliyun.recorder.supply;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraParam;

public interface AliyunIRecorder {
    void setBeautyLevel(int level);

    void setCameraParam(CameraParam param);

    int switchCamera();

    void startRecording();

    void stopRecording();

    /** The recorded clip's path, or null when nothing was recorded. */
    String finishRecording();
}
