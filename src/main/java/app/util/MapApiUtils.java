/*
 * Builds each map app's own route URI from the destination's latitude and longitude. It starts
 * that URI with an ACTION_VIEW intent pinned to the app's package, so only that app can take it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

/**
 * Opens a route to a point in the installed AMap, Baidu or Google map app.
 */
public class MapApiUtils {

    /**
     * Callers can check this first, because startActivity throws ActivityNotFoundException when
     * the pinned package is not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openGaode(Activity activity, LatLng end) {
        open(activity, "com.autonavi.minimap", "amapuri://route/plan/?dlat=" + end.latitude + "&dlon=" + end.longitude + "&dev=0&t=0");
    }

    public static void openBaidu(Activity activity, LatLng end) {
        // coord_type=gcj02 tells Baidu to read the point as GCJ-02 coordinates.
        open(activity, "com.baidu.BaiduMap", "baidumap://map/direction?destination=" + end.latitude + "," + end.longitude + "&coord_type=gcj02&mode=driving");
    }

    public static void openGoogle(Activity activity, LatLng end) {
        open(activity, "com.google.android.apps.maps", "google.navigation:q=" + end.latitude + "," + end.longitude);
    }

    private static void open(Activity activity, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }
}
