package com.quanetra.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import c.f.a.a.a.c.b.b_2;

/**
 * 抖音登录回调
 */
public class DouYinEntryActivity extends Activity implements c.f.a.a.a.c.a.a_2 {

    /**
     * If this is null when a successful response arrives, the code is dropped, but the activity
     * still finishes.
     */
    public static TokenCallback callback;

    public c.f.a.a.b.g.a_2 api;

    public interface TokenCallback {
        void onCodeReceived(String code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = c.f.a.a.b.a_2.a(this);
        api.a(this.getIntent(), this);
    }


    @Override
    public void b(Intent intent) {
        // Closes the activity on an intent error so the user is not left on an empty screen.
        Toast.makeText(this, "intent出错啦", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void a(b_2 baseResp) {
        // Only a response whose c() is 2 finishes the activity here. Any other value leaves it
        // open.
        if (baseResp.c() == 2) {
            c.f.a.a.a.a.d.b_2 authResp = (c.f.a.a.a.a.d.b_2) baseResp;
            // 授权成功
            if (authResp.d()) {
                if (callback != null) {
                    callback.onCodeReceived(authResp.d);
                }
            } else {
                // 授权失败
                Toast.makeText(this, "授权失败" + authResp.f, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    public void c(c.f.a.a.a.c.b.a_2 baseReq) {

    }
}
