// Stand-in for AMap navigation's AmapRouteActivity (navigation host with native map and routing, not on Maven Central): checks the points, then follows the device's GPS fixes to the end and reports them.
package com.amap.api.navi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapNaviLocation;

import java.lang.ref.WeakReference;

public class AmapRouteActivity extends Activity implements LocationListener {
    /** onCalculateRouteFailure code for a start or end that is no place on earth. */
    public static final int ERROR_POINT = 3;
    /** onStartNavi type for navigation along real GPS fixes. */
    public static final int NAVI_TYPE_GPS = 1;
    /** Metres from the end that count as arrived. */
    public static final float ARRIVE_METERS = 30f;
    private AmapNaviParams params;
    private INaviInfoCallback callback;
    private LocationManager locationManager;
    private boolean arrived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AmapNaviPage host = AmapNaviPage.getInstance();
        host.page = new WeakReference<>(this);
        params = host.params;
        callback = host.callback;
        if (callback == null) {
            return;
        }
        if (params == null || !valid(params.start) || !valid(params.end)) {
            callback.onCalculateRouteFailure(ERROR_POINT);
            return;
        }
        // No route is calculated here. The one id reported is the travel mode's ordinal (DRIVER
        // gives 0), while the SDK reports the ids of the routes it worked out.
        callback.onCalculateRouteSuccess(new int[]{params.naviType.ordinal()});
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || locationManager == null) {
            callback.onInitNaviFailure();
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
        callback.onStartNavi(NAVI_TYPE_GPS);
    }

    private static boolean valid(Poi poi) {
        LatLng p = poi == null ? null : poi.getCoordinate();
        return p != null && Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180 && (p.latitude != 0 || p.longitude != 0);
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationChange(new AMapNaviLocation(location));
        LatLng end = params.end.getCoordinate();
        float[] d = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), end.latitude, end.longitude, d);
        if (!arrived && d[0] <= ARRIVE_METERS) {
            arrived = true;
            callback.onArriveDestination(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (callback != null) {
            callback.onExitPage(0);
        }
        super.onDestroy();
    }
}
