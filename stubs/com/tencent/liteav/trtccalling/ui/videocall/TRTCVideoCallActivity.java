// Stand-in for the TRTC calling UI's TRTCVideoCallActivity (call host over the native TRTC SDK, not run here): the video call screen for the caller and the members.
package com.tencent.liteav.trtccalling.ui.videocall;

import android.content.Context;

import com.tencent.liteav.trtccalling.ui.base.BaseCallActivity;

import java.util.List;

public class TRTCVideoCallActivity extends BaseCallActivity {
    public static class UserInfo extends BaseCallActivity.UserInfo {
    }

    public static CallStatusListener statusListener;

    public static void startCallSomeone(Context context, UserInfo selfInfo, List<UserInfo> callUserList) {
        startCall(context, TRTCVideoCallActivity.class, selfInfo, callUserList);
    }

    @Override
    protected CallStatusListener statusListener() {
        return statusListener;
    }
}
