// Stand-in for the TRTC calling UI's TRTCAudioCallActivity (call host over the native TRTC SDK, not run here): the audio call screen for the caller and the members.
package com.tencent.liteav.trtccalling.ui.audiocall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.liteav.trtccalling.ui.base.BaseCallActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TRTCAudioCallActivity extends BaseCallActivity {
    public static class UserInfo implements Serializable {
        public String userId;
        public String userAvatar;
        public String userName;
    }

    public static final String PARAM_SELF_INFO = "self_info";
    public static final String PARAM_USER = "user_model";
    public static CallStatusListener statusListener;

    public static void startCallSomeone(Context context, UserInfo selfInfo, List<UserInfo> callUserList) {
        Intent intent = new Intent(context, TRTCAudioCallActivity.class);
        intent.putExtra(PARAM_SELF_INFO, selfInfo);
        intent.putExtra(PARAM_USER, new ArrayList<>(callUserList));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<String> calleeNames() {
        List<String> names = new ArrayList<>();
        List<UserInfo> users = (List<UserInfo>) getIntent().getSerializableExtra(PARAM_USER);
        if (users != null) {
            for (UserInfo u : users) {
                names.add(u.userName != null ? u.userName : u.userId);
            }
        }
        return names;
    }

    @Override
    protected CallStatusListener statusListener() {
        return statusListener;
    }
}
