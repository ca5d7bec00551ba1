// Stand-in for the WeCamera library's hook that edits the camera parameters before preview.
package com.webank.mbank.wecamera.device.v1;

import android.hardware.Camera;

public interface ConfigOperator {
    void operate(Camera.Parameters parameters, Camera1Handle handle);
}
