package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import c.g.g.LiveRoomActivity;

import com.quanetra.rtccall.CallService;
import com.tencent.liteav.login.model.ProfileManager;
import com.tencent.liteav.trtccalling.ui.audiocall.TRTCAudioCallActivity;
import com.tencent.liteav.trtccalling.ui.videocall.TRTCVideoCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends BridgeTestBase {

    @Test
    public void loginStartsAndLogoutStopsTheCallService() {
        bridge.loginWithUser("u1");
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("u1", ProfileManager.getInstance().getUserId());
        bridge.logout();
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        bridge.loginWithUser("");
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** videoCall: the members plus the caller, the call screen, its status to the page. */
    @Test
    public void videoCallOpensTheCallScreenAndReportsItsStatus() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        bridge.loginWithUser("me");
        bridge.videoCall("[{\"userId\":\"u2\",\"userName\":\"Bob\"},{\"userId\":\"u3\",\"userName\":\"Ann\"}]");
        idle();
        assertEquals("视频呼叫:Bob...等人", ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"userId\":\"u2\",\"userName\":\"Bob\"},{\"userId\":\"u3\",\"userName\":\"Ann\"},{\"userId\":\"me\",\"userName\":\"me\"}]",
                ProfileManager.getInstance().getCallUsers());
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<TRTCVideoCallActivity> call = Robolectric.buildActivity(TRTCVideoCallActivity.class, started).setup();
        idle();
        assertEquals("javascript:videoCallStatus(1)", last());
        call.pause().stop().destroy();
        idle();
        assertEquals("javascript:videoCallStatus(0)", last());
    }

    @Test
    public void audioCallWithNobodyEndsAtOnce() {
        grant(Manifest.permission.RECORD_AUDIO);
        bridge.loginWithUser("me");
        bridge.audioCall("[]");
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TRTCAudioCallActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(TRTCAudioCallActivity.class, started).setup().destroy();
        idle();
        assertEquals(1, page.size());
        assertEquals("javascript:audioCallStatus(0)", last());
    }

    @Test
    public void callWithoutTheMicrophoneTellsThePage() {
        bridge.audioCall("[{\"userId\":\"u2\"}]");
        idle();
        assertEquals("javascript:configAuthSate(3,0)", last());
    }

    @Test
    public void openLiveOpensTheRoom() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        bridge.openLive("room7", "Bob");
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("room7", started.getStringExtra("roomId"));
        assertEquals("Bob", started.getStringExtra("userName"));
    }

    @Test
    public void openLiveWithoutTheCameraTellsThePage() {
        bridge.openLive("room7", "Bob");
        idle();
        assertEquals("javascript:configAuthSate(3,0)", last());
    }
}
