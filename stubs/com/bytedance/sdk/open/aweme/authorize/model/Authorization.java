// Stand-in for the Douyin open SDK's Authorization (sign-in host, not on Maven Central): the auth request and the answer with its code.
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final int TYPE_AUTH = 2;

    public static class Request extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE_AUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_open_scope", scope);
            bundle.putString("douyin_open_state", state);
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE_AUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_open_auth_code", authCode);
            bundle.putString("douyin_open_state", state);
            bundle.putString("douyin_open_granted_permissions", grantedPermissions);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            authCode = bundle.getString("douyin_open_auth_code");
            state = bundle.getString("douyin_open_state");
            grantedPermissions = bundle.getString("douyin_open_granted_permissions");
        }
    }
}
