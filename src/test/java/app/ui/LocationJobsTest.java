/*
 * Drives the bridge's location calls against Robolectric's shadow LocationManager and checks the
 * scripts the page receives. The tests enable the GPS provider, push fixes built by fix() through
 * the shadow, and idle the main looper so the app's listeners and posted work run before the
 * page's latest script is read. The tests cover one-shot and continuous coordinates, the
 * navigation screen's path, finish and error scripts, and which map app or market page a
 * destination opens depending on the installed packages.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import app.util.OptionSheet;

import com.quanetra.map.MapNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends BridgeTestBase {

    /**
     * shadowOf() on this service lets the tests turn providers on and inject fixes.
     */
    LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only position and time vary; accuracy 5, altitude 12, bearing 90 and speed 3 are fixed, so
     * they show up unchanged in every expected script. For example, fix(30.5, 114.3, 1000) becomes
     * setCoor(114.3,30.5,5.0,12.0,1000): longitude first, then latitude, accuracy, altitude and
     * the fix time.
     */
    Location fix(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5f);
        l.setAltitude(12);
        l.setBearing(90f);
        l.setSpeed(3f);
        l.setTime(time);
        return l;
    }

    @Test
    public void coordinatesOnceOrContinuouslyUntilStopped() {
        bridge.getCoor();
        // With no permission granted, refusing the request sends configAuthSate(1,0) instead of
        // coordinates.
        answerPermissions(false);
        assertEquals("javascript:configAuthSate(1,0)", last());

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.getCoor();
        // Idling lets the request made by getCoor reach the shadow before the fix is simulated.
        idle();
        shadowOf(locations()).simulateLocation(fix(30.5, 114.3, 1000));
        idle();
        assertEquals("javascript:setCoor(114.3,30.5,5.0,12.0,1000)", last());
        // A second fix leaves the last script unchanged, showing that getCoor reports once.
        shadowOf(locations()).simulateLocation(fix(30.6, 114.4, 2000));
        idle();
        assertEquals("javascript:setCoor(114.3,30.5,5.0,12.0,1000)", last());

        bridge.continuousLocation(1000);
        idle();
        shadowOf(locations()).simulateLocation(fix(30.7, 114.5, 3000));
        idle();
        assertEquals("javascript:setCoor(114.5,30.7,5.0,12.0,3000)", last());
        // No idle is needed here: the 4000 fix sent right after stopping leaves the last script at
        // the 3000 fix.
        bridge.stopContinuousLocation();
        shadowOf(locations()).simulateLocation(fix(30.8, 114.6, 4000));
        idle();
        assertEquals("javascript:setCoor(114.5,30.7,5.0,12.0,3000)", last());
    }

    @Test
    public void navigationSendsThePathAndFinishOrTheRouteError() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.startGPSNavi(1, 30.5, 114.3, 30.6, 114.4, 0, "key-1");
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), open.getComponent().getClassName());
        // The key passed last ends up in the static MapNavigationActivity.navigationKey.
        assertEquals("key-1", MapNavigationActivity.navigationKey);
        ActivityController<MapNavigationActivity> route = Robolectric.buildActivity(MapNavigationActivity.class, open).setup();
        shadowOf(locations()).simulateLocation(fix(30.55, 114.35, 1000));
        idle();
        // The path and finish scripts are checked only after the screen is destroyed and the
        // looper idles, with naviPath second to last and naviFinish last. The recorded point
        // carries the fix's bearing as heading 90.0 and its speed 3.0.
        bridge.stopGPSNavi();
        assertTrue(route.get().isFinishing());
        route.pause().stop().destroy();
        idle();
        assertEquals("javascript:naviPath('[{\"heading\":90.0,\"speed\":3.0,\"latitude\":30.55,\"longitude\":114.35}]')", page.get(page.size() - 2));
        assertEquals("javascript:naviFinish()", last());

        // This call adds a JSON list of points with string coordinates and a zero origin; setting
        // up its screen ends with naviError as the newest script.
        bridge.startGPSNavi(1, 0, 0, 30.6, 114.4, 1, "key-2", "[{\"latitude\":\"30.58\",\"longitude\":\"114.38\"}]");
        idle();
        Robolectric.buildActivity(MapNavigationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        assertEquals("javascript:naviError('路线规划错误')", page.get(page.size() - 1));
    }

    @Test
    public void mapAppsMarketOneOrChoice() {
        // With no map app installed, the destination opens the market page for
        // com.autonavi.minimap.
        bridge.getLatitudeLongitude(30.5, 114.3);
        assertEquals("market://details?id=com.autonavi.minimap", shadowOf(activity).getNextStartedActivity().getDataString());

        // A single installed map app is launched directly, addressed to its package with
        // "destination=lat,lng" in the data.
        install("com.baidu.BaiduMap");
        bridge.getLatitudeLongitude(30.5, 114.3);
        Intent baidu = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertTrue(baidu.getDataString().contains("destination=30.5,114.3"));

        // With two installed, an OptionSheet appears whose list has three children; child 1
        // launches com.google.android.apps.maps with a google.navigation:q=lat,lng URI.
        install("com.google.android.apps.maps");
        bridge.getLatitudeLongitude(30.5, 114.3);
        OptionSheet sheet = (OptionSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        android.view.ViewGroup buttons = (android.view.ViewGroup) sheet.findViewById(android.R.id.content);
        android.view.ViewGroup list = (android.view.ViewGroup) buttons.getChildAt(0);
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        Intent google = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", google.getPackage());
        assertEquals("google.navigation:q=30.5,114.3", google.getDataString());
    }
}
