// Stand-in for the Douyin open SDK's DouYinOpenApiFactory (sign-in host, not on Maven Central): authorize sends the request to the Douyin app; handleIntent reads its answer from the intent.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.AUTHORIZE";

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt(BaseResp.KEY_TYPE) != Authorization.TYPE_AUTH) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Authorization.Response resp = new Authorization.Response();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isAppInstalled() {
                try {
                    activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                if (!isAppInstalled()) {
                    return false;
                }
                Bundle b = new Bundle();
                request.toBundle(b);
                b.putString("douyin_open_caller_package", activity.getPackageName());
                Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(DOUYIN_PACKAGE).putExtras(b);
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
