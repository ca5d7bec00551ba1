// Stand-in for the WeCamera library's preview scale option.
package com.webank.mbank.wecamera.config.option;

public enum ScaleType {
    CROP_CENTER, FIT_CENTER
}
