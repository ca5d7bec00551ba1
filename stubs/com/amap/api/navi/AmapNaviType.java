// Stand-in for AMap navigation's AmapNaviType (navigation SDK with native code, not on Maven Central): the travel mode.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
