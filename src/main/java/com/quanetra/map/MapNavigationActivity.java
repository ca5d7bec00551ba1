package com.quanetra.map;

import com.amap.api.navi.AmapRouteActivity;

/**
 * The AMap route page that ykAPP.startGPSNavi opens; navigationKey is the page's navigation key.
 */
public class MapNavigationActivity extends AmapRouteActivity {
    /**
     * Static, so it is shared process-wide and outlives any page instance.
     */
    public static String navigationKey;
}
