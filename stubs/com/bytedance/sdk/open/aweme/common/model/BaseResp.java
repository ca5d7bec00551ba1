// Stand-in for the Douyin open SDK's BaseResp (sign-in host, not on Maven Central): the Douyin app's answer, carried in the intent's extras.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "douyin_open_type";
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("douyin_open_error_code", errorCode);
        bundle.putString("douyin_open_error_msg", errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt("douyin_open_error_code");
        errorMsg = bundle.getString("douyin_open_error_msg");
    }
}
