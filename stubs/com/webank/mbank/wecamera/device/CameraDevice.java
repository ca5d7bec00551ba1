// Stand-in for the WeCamera library's camera device: the facing it opened.
package com.webank.mbank.wecamera.device;

import com.webank.mbank.wecamera.config.option.CameraFacing;

public class CameraDevice {
    public final CameraFacing facing;

    public CameraDevice(CameraFacing facing) {
        this.facing = facing;
    }
}
