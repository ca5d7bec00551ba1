// Stand-in for the WeCamera library's applied camera configuration.
package com.webank.mbank.wecamera.config;

public class CameraConfig {
    private final Size previewSize;

    public CameraConfig(Size previewSize) {
        this.previewSize = previewSize;
    }

    public Size getPreviewSize() {
        return previewSize;
    }
}
