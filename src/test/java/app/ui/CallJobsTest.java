/*
 * Checks the bridge's call features. Login and logout start and stop the call service. Video and
 * audio calls open the call screens with their member lists and report status back to the page,
 * and the live room opens with its room and user. A declined permission is answered through the
 * base class and reported to the page instead of opening a screen.
 */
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

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends BridgeTestBase {

    @Test
    public void callLoginStartsAndLogoutStopsTheCallService() {
        // An empty user id starts no service.
        bridge.loginWithUser("");
        assertNull(shadowOf(app).getNextStartedService());
        bridge.loginWithUser("u1");
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        bridge.logout();
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoCallOpensTheCallScreenWithTheMembersAndReportsItsStatus() {
        bridge.loginWithUser("me");
        bridge.videoCall("[{\"userId\":\"u2\",\"userName\":\"Bob\"}]");
        // With no camera or microphone grant the call asks first; the denial is reported instead
        // of opening the call screen.
        answerPermissions(false);
        assertEquals("javascript:configAuthSate(3,0)", last());

        // Granting both permissions up front lets the second call open the screen without asking.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        bridge.videoCall("[{\"userId\":\"u2\",\"userName\":\"Bob\"}]");
        idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // The member JSON becomes a list of UserInfo, and the logged-in user is passed along as
        // the self info.
        List<TRTCVideoCallActivity.UserInfo> users = (List<TRTCVideoCallActivity.UserInfo>) call.getSerializableExtra(TRTCVideoCallActivity.PARAM_USER);
        assertEquals("Bob", users.get(0).userName);
        assertEquals("me", ((TRTCVideoCallActivity.UserInfo) call.getSerializableExtra(TRTCVideoCallActivity.PARAM_SELF_INFO)).userId);
        // Building the call screen from the captured intent is what sends status 1 back to the
        // page.
        Robolectric.buildActivity(TRTCVideoCallActivity.class, call).setup();
        idle();
        assertEquals("javascript:videoCallStatus(1)", last());
    }

    @Test
    public void audioCallWithAnEmptyListEndsAtOnce() {
        bridge.loginWithUser("me");
        grant(Manifest.permission.RECORD_AUDIO);
        // An empty member list still opens the audio screen, and destroying it reports status 0.
        bridge.audioCall("[]");
        idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(TRTCAudioCallActivity.class.getName(), call.getComponent().getClassName());
        Robolectric.buildActivity(TRTCAudioCallActivity.class, call).setup().destroy();
        idle();
        assertEquals("javascript:audioCallStatus(0)", last());
    }

    @Test
    public void liveRoomOpensWithRoomAndUser() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        bridge.openLive("room-7", "alice");
        idle();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("room-7", live.getStringExtra("roomId"));
        assertEquals("alice", live.getStringExtra("userName"));
    }
}
