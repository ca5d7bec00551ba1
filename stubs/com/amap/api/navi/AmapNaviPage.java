// Stand-in for AMap navigation's AmapNaviPage (navigation SDK with native code, not on Maven Central): opens the route page (an AmapRouteActivity) with the params and the callback.
package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class AmapNaviPage {
    private static final AmapNaviPage instance = new AmapNaviPage();
    AmapNaviParams params;
    INaviInfoCallback callback;
    WeakReference<AmapRouteActivity> page;

    public static AmapNaviPage getInstance() {
        return instance;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback, Class<?> routeActivity) {
        this.params = params;
        this.callback = callback;
        Intent intent = new Intent(context, routeActivity == null ? AmapRouteActivity.class : routeActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void exitRouteActivity() {
        AmapRouteActivity a = page == null ? null : page.get();
        if (a != null) {
            a.finish();
        }
    }
}
