// Stand-in for AMap navigation's AmapPageType (navigation SDK with native code, not on Maven Central): the first page shown.
package com.amap.api.navi;

public enum AmapPageType {
    ROUTE, NAVI
}
