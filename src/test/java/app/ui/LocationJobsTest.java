package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.quanetra.map.MapNavigationActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends BridgeTestBase {
    LocationManager locationManager;

    @Before
    public void gps() {
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setAltitude(12);
        location.setBearing(90f);
        location.setSpeed(3f);
        location.setTime(1700000000000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    @Test
    public void getCoorSendsOneFix() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.getCoor();
        idle();
        fix(31.2, 121.5);
        assertEquals("javascript:setCoor(121.5,31.2,5.0,12.0,1700000000000)", last());
        fix(31.3, 121.6);
        assertEquals(1, page.size());
    }

    @Test
    public void continuousLocationRepeatsUntilStopped() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.continuousLocation(1000);
        idle();
        fix(31.2, 121.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fix(31.3, 121.6);
        assertEquals(2, page.size());
        assertEquals("javascript:setCoor(121.6,31.3,5.0,12.0,1700000000000)", last());
        bridge.stopContinuousLocation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fix(31.4, 121.7);
        assertEquals(2, page.size());
    }

    @Test
    public void locationDeniedTellsThePage() {
        bridge.getCoor();
        idle();
        assertEquals("javascript:configAuthSate(1,0)", last());
    }

    /** startGPSNavi: the route page follows the fixes; on exit the page gets the path and naviFinish. */
    @Test
    public void navigationSendsThePathAndFinish() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.startGPSNavi(1, 31.2, 121.5, 31.3, 121.6, 0, "key1");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("key1", MapNavigationActivity.wKeyString);
        ActivityController<MapNavigationActivity> route = Robolectric.buildActivity(MapNavigationActivity.class, started).setup();
        fix(31.25, 121.55);
        bridge.stopGPSNavi();
        route.pause().stop().destroy();
        idle();
        assertEquals("javascript:naviPath('[{\"heading\":90.0,\"speed\":3.0,\"latitude\":31.25,\"longitude\":121.55}]')", page.get(0));
        assertEquals("javascript:naviFinish()", last());
    }

    @Test
    public void navigationToNoPlaceIsAnError() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.startGPSNavi(2, 0, 0, 31.3, 121.6, 1, "key2", "[{\"latitude\":\"31.25\",\"longitude\":\"121.55\"}]");
        Robolectric.buildActivity(MapNavigationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        assertEquals("javascript:naviError('路线规划错误')", page.get(0));
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** getLatitudeLongitude: no map app → market; one → that app; several → the sheet, then the chosen one. */
    @Test
    public void mapAppsOpenTheRoute() {
        bridge.getLatitudeLongitude(31.2, 121.5);
        assertEquals("market://details?id=com.autonavi.minimap", shadowOf(activity).getNextStartedActivity().getDataString());
        install("com.baidu.BaiduMap");
        bridge.getLatitudeLongitude(31.2, 121.5);
        Intent baidu = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertTrue(baidu.getDataString().contains("destination=31.2,121.5"));
        install("com.google.android.apps.maps");
        bridge.getLatitudeLongitude(31.3, 121.6);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) sheet.findViewById(android.R.id.content);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(1).performClick();
        Intent google = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", google.getPackage());
        assertEquals("google.navigation:q=31.3,121.6", google.getDataString());
    }
}
