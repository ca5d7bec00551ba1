// Stand-in for the Douyin open SDK's BaseReq (sign-in host, not on Maven Central): a request to the Douyin app.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    public String callerLocalEntry;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_TYPE, getType());
        bundle.putString("caller_local_entry", callerLocalEntry);
    }
}
