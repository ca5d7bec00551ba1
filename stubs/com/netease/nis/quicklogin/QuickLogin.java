// Stand-in for NetEase QuickLogin (carrier one-pass sign-in host, not on Maven Central): the number comes from the device's line 1, tokens are made per call.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {
    private static QuickLogin instance;
    private final Context context;
    private final String businessId;
    private UnifyUiConfig uiConfig;
    private String ydToken;
    public boolean loginPageShown;

    private QuickLogin(Context context, String businessId) {
        this.context = context.getApplicationContext();
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null || !String.valueOf(businessId).equals(String.valueOf(instance.businessId))) {
            instance = new QuickLogin(context, businessId);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.uiConfig = config;
    }

    /** Reads the SIM's number; a device without one gets the error. */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        ydToken = businessId + "-" + UUID.randomUUID();
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            listener.onGetMobileNumberError(ydToken, e.getMessage());
            return;
        }
        if (number == null || number.length() < 7) {
            listener.onGetMobileNumberError(ydToken, "no mobile number");
            return;
        }
        int n = number.length();
        listener.onGetMobileNumberSuccess(ydToken, number.substring(0, 3) + "****" + number.substring(n - 4));
    }

    /** Shows the login page and answers with a token once prefetched; without a prefetch, an error. */
    public void onePass(QuickLoginTokenListener listener) {
        if (ydToken == null) {
            listener.onGetTokenError(null, "prefetchMobileNumber first");
            return;
        }
        loginPageShown = true;
        listener.onGetTokenSuccess(ydToken, UUID.randomUUID().toString());
    }

    public void quitActivity() {
        loginPageShown = false;
    }
}
