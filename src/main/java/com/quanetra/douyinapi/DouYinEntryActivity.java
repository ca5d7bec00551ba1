/*
 * Receives the Douyin SDK's authorization result. onCreate builds the open API and hands it the
 * launching intent, and the SDK then calls onResp, onReq or onErrorIntent on this activity. A
 * successful authorization passes its auth code to the static callback, and a failed one shows a
 * toast.
 */
package com.quanetra.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * 抖音登录回调
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    /**
     * Static, so it is shared by every instance and must be set before the flow returns here; when
     * it is null the auth code is dropped.
     */
    public static TokenCallback callback;

    public DouYinOpenApi api;

    public interface TokenCallback {
        void onCodeReceived(String code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = DouYinOpenApiFactory.create(this);
        api.handleIntent(this.getIntent(), this);
    }


    @Override
    public void onErrorIntent(Intent intent) {
        Toast.makeText(this, "intent出错啦", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a response whose getType() is 2 finishes the activity here. Any other value leaves it
        // open.
        if (baseResp.getType() == 2) {
            // The cast relies on a response of this type being an Authorization.Response; any
            // other class throws ClassCastException.
            Authorization.Response authResp = (Authorization.Response) baseResp;
            // 授权成功
            if (authResp.isSuccess()) {
                if (callback != null) {
                    callback.onCodeReceived(authResp.authCode);
                }
            } else {
                // 授权失败
                Toast.makeText(this, "授权失败" + authResp.errorMsg, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
