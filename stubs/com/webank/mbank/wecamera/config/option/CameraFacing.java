// Stand-in for the WeCamera library's camera facing option.
package com.webank.mbank.wecamera.config.option;

public enum CameraFacing {
    FRONT, BACK
}
