// Stand-in for AMap navigation's AmapNaviTheme (navigation SDK with native code, not on Maven Central): the page colours.
package com.amap.api.navi;

public enum AmapNaviTheme {
    WHITE, BLUE, BLACK
}
