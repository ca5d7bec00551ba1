// Stand-in for Alipay's PayTask (pay host: the real SDK hands off to the Alipay app or its web cashier, which cannot run here): every order comes back unpaid (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            return AuthTask.result("4000", "system error", "");
        }
        return AuthTask.result("6001", "unpaid", "");
    }
}
