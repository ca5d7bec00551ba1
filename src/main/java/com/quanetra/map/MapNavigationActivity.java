package com.quanetra.map;

import android.app.Activity;

/**
 * The AMap route page that ykAPP.startGPSNavi opens; wKeyString is the page's navigation key.
 */
public class MapNavigationActivity extends Activity {
    public static String wKeyString;
}
