/*
 * Starts an Alipay payment and routes the resultStatus to one of three callback methods on the
 * main thread.
 */
package app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay payment: PayTask runs off the main thread and its resultStatus (9000 paid, 8000 or 6004
 * pending, anything else failed) reaches the callback on the main thread.
 */
public class AlipayHelper {

    public interface PayCallback {
        void onSuccess();

        void onFailure();

        void onPending();
    }

    public final Activity activity;
    public PayCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public AlipayHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void pay(final String orderInfo) {
        // payV2 blocks until the user finishes, so each pay call runs it on a new thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // A null result map, or one without resultStatus, leaves status null, which falls
            // through to onFailure; any other code, for example "4000", also reports failure.
            final String status = result == null ? null : result.get("resultStatus");
            handler.post(() -> {
                // The callback is read when the result arrives, so one set or cleared after pay
                // started is the one that counts.
                if (callback == null) {
                    return;
                }
                if ("9000".equals(status)) {
                    callback.onSuccess();
                } else if ("8000".equals(status) || "6004".equals(status)) {
                    callback.onPending();
                } else {
                    callback.onFailure();
                }
            });
        }).start();
    }
}
