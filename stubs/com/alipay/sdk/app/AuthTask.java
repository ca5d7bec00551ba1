// Stand-in for Alipay's AuthTask (sign-in host: the real SDK hands off to the Alipay app or its web login, which cannot run here): answers from the auth request's own fields.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    static Map<String, String> params(String info) {
        Map<String, String> m = new HashMap<>();
        if (info != null) {
            for (String pair : info.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return m;
    }

    static Map<String, String> result(String status, String memo, String result) {
        Map<String, String> r = new HashMap<>();
        r.put("resultStatus", status);
        r.put("memo", memo);
        r.put("result", result);
        return r;
    }

    /** A request without app_id or sign fails (4000); otherwise an auth code for that app comes back (9000). */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> p = params(authInfo);
        String appId = p.get("app_id");
        String sign = p.get("sign");
        if (appId == null || appId.isEmpty() || sign == null || sign.isEmpty()) {
            return result("4000", "system error", "");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        return result("9000", "", "success=true&result_code=200&app_id=" + appId + "&auth_code=" + code
                + "&scope=" + p.get("scope") + "&target_id=" + p.get("target_id"));
    }
}
