// Stand-in for NetEase quick login's QuickLoginPreMobileListener (one-pass sign-in host, not on Maven Central): the prefetch result.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
