// Stand-in for the Douyin open SDK's DouYinOpenApi (sign-in host, not on Maven Central): talks to the installed Douyin app by intents.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

public interface DouYinOpenApi {
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    boolean isAppInstalled();

    boolean authorize(Authorization.Request request);
}
