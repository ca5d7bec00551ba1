// Stand-in for the Aliyun short-video SDK's CameraParam (recorder SDK with native code, not on Maven Central): camera settings for the recorder.
package com.aliyun.svideo.sdk.external.struct.recorder;

public class CameraParam {
    private float exposureCompensationRatio = 0.5f;

    public void setExposureCompensationRatio(float ratio) {
        this.exposureCompensationRatio = ratio;
    }
}
