// Stand-in for AMap navigation's AMapNaviLocation (navigation SDK with native code, not on Maven Central): a fix during navigation, from an android.location.Location.
package com.amap.api.navi.model;

import android.location.Location;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float bearing;
    private final float speed;

    public AMapNaviLocation(Location location) {
        coord = new NaviLatLng(location.getLatitude(), location.getLongitude());
        bearing = location.getBearing();
        speed = location.getSpeed();
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }
}
