// Stand-in for NetEase quick login's QuickLoginTokenListener (one-pass sign-in host, not on Maven Central): the one-pass token result.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);
}
