// Stand-in for Alipay's PayTask (pay host: the real SDK hands off to the Alipay app or its web cashier, which cannot run here): every order comes back unpaid (6001) unless a test sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {
    private static String answer = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next orders get. */
    public static void setAnswerForTest(String resultStatus) {
        answer = resultStatus;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            return AuthTask.result("4000", "system error", "");
        }
        return AuthTask.result(answer, "9000".equals(answer) ? "" : "unpaid", "");
    }
}
