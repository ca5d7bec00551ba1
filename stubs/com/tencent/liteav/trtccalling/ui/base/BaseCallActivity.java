// Stand-in for the TRTC calling UI's BaseCallActivity (call host over the native TRTC SDK, not run here): lists the members of an outgoing call and reports its status until hung up.
package com.tencent.liteav.trtccalling.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCallActivity extends Activity {
    public interface CallStatusListener {
        void onStatus(int status);
    }

    public static class UserInfo implements Serializable {
        public String userId;
        public String userAvatar;
        public String userName;
    }

    public static final int STATUS_ENDED = 0;
    public static final int STATUS_CALLING = 1;
    public static final String PARAM_SELF_INFO = "self_info";
    public static final String PARAM_USER = "user_model";

    protected static void startCall(Context context, Class<?> screen, UserInfo selfInfo, List<? extends UserInfo> callUserList) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(PARAM_SELF_INFO, selfInfo);
        intent.putExtra(PARAM_USER, new ArrayList<>(callUserList));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The members' display names; none means there is nobody to call. */
    @SuppressWarnings("unchecked")
    private List<String> calleeNames() {
        List<String> names = new ArrayList<>();
        List<UserInfo> users = (List<UserInfo>) getIntent().getSerializableExtra(PARAM_USER);
        if (users != null) {
            for (UserInfo u : users) {
                names.add(u.userName != null ? u.userName : u.userId);
            }
        }
        return names;
    }

    protected abstract CallStatusListener statusListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = calleeNames();
        if (names.isEmpty()) {
            finish();
            return;
        }
        // This stub places no call and only lists the callee names above a hang-up button, whereas
        // the TRTC calling UI's screens invite the members over the TRTC SDK and show call
        // controls.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (String n : names) {
            TextView t = new TextView(this);
            t.setText(n);
            root.addView(t);
        }
        Button hangUp = new Button(this);
        hangUp.setText(android.R.string.cancel);
        hangUp.setOnClickListener(v -> finish());
        root.addView(hangUp);
        setContentView(root);
        report(STATUS_CALLING);
    }

    private void report(int status) {
        CallStatusListener l = statusListener();
        if (l != null) {
            l.onStatus(status);
        }
    }

    @Override
    protected void onDestroy() {
        report(STATUS_ENDED);
        super.onDestroy();
    }
}
