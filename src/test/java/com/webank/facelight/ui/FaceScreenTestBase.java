/*
 * Sets up Robolectric tests of the face verify screen against a local MockWebServer, whose
 * dispatcher logs every request path and answers from a table of path fragments; its URL goes into
 * a system property before any screen is built. start optionally registers a front camera and runs
 * initSdk, which must stop at the licence error. It then launches the verify screen and returns
 * the intent that launch starts. Each FaceResult the screen reports is appended to results, and
 * error reads these back. runUntil advances the main looper while a test waits for a condition.
 */
package com.webank.facelight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import app.error.FaceError;
import app.error.FaceResult;
import app.listener.ProgressListener;
import app.face.request.RequestParams;
import app.liveness.detect.FaceVerifyManager;
import app.permission.VerifyModes;

import com.webank.facelight.R;
import com.webank.facelight.ui.fragment.FaceResultFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A face screen behind the licence check: initSdk ends at the licence (11001), then
 * launchVerifyActivity opens the screen of the session's mode; the face server is a local
 * MockWebServer whose replies the tests set by path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class FaceScreenTestBase {
    final MockWebServer server = new MockWebServer();
    final List<FaceResult> results = new ArrayList<>();
    final List<String> paths = new ArrayList<>();
    /**
     * Path fragment to reply; this is a HashMap, so when one path contains two keys, which reply
     * wins is not fixed, and keys should not overlap.
     */
    final java.util.Map<String, MockResponse> replies = new java.util.HashMap<>();

    /**
     * Arguments are pasted into the JSON unescaped, so they must not hold quotes or backslashes;
     * e.g. reply("0", "ok", "2") gives a result whose backImage is "2", with the other three
     * result fields fixed.
     */
    static MockResponse reply(String code, String msg, String retry) {
        return new MockResponse().setBody("{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"result\":{\"frontImage\":\"SIGN-1\",\"backImage\":\""
                + retry + "\",\"videoFile\":\"97\",\"extraFile\":\"88\"}}");
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before matching, so paths also lists requests that got the empty
                // default reply.
                paths.add(request.getPath());
                for (java.util.Map.Entry<String, MockResponse> reply : replies.entrySet()) {
                    if (request.getPath().contains(reply.getKey())) {
                        return reply.getValue();
                    }
                }
                // A request matching no key still gets status 200, with an empty JSON object as
                // its body.
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        // Set after start because the URL carries the port the server bound.
        System.setProperty("quanetra.faceServer", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Removes the camera info start may have registered, so the next test begins with no
        // camera.
        ShadowCamera.clearCameraInfo();
    }

    ActivityController<FaceVerifyActivity> launch(VerifyModes.VerifyMode mode, boolean frontCamera, boolean showPages) {
        // setup drives the activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(FaceVerifyActivity.class, start(mode, frontCamera, showPages)).setup();
    }

    /** The intent that launchVerifyActivity starts for the session. */
    Intent start(VerifyModes.VerifyMode mode, boolean frontCamera, boolean showPages) {
        // Without this branch no camera info is registered at all.
        if (frontCamera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 270;
            ShadowCamera.addCameraInfo(0, info);
        }
        // A throwaway activity serves as the context for initSdk and as the starter whose next
        // started intent is returned below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle input = new Bundle();
        input.putSerializable("inputData", new FaceVerifyManager.InputData("face1", "order1", "app1", "1.0.0", "nonce", "user1", "sign",
                mode, "licence"));
        input.putBoolean("showSuccessPage", showPages);
        input.putBoolean("showFailPage", showPages);
        input.putBoolean("playVoice", false);
        FaceVerifyManager manager = FaceVerifyManager.getInstance();
        // onStart throws, so a session that passes the licence check fails the test; each update
        // must carry code 11001.
        manager.initSdk(host, input, new ProgressListener() {
            @Override
            public void onStart() {
                throw new AssertionError("the licence check let the session start");
            }

            @Override
            public void onUpdate(FaceError error) {
                assertEquals("11001", error.getCode());
            }
        });
        // no login ran, so the digits of an earlier run must not stand in for this session's;
        // the order number is the one the licence check kept the manager from storing
        manager.setLips(null);
        RequestParams.setOrderNo("order1");
        // results::add keeps every reported result in arrival order, which error(i) indexes.
        manager.launchVerifyActivity(host, results::add);
        return shadowOf(host).getNextStartedActivity();
    }

    void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds, each sleeping 10 ms and advancing the looper 100 ms, which is about
        // 4 s of real time and 40 s of looper time; on timeout it returns quietly, so the caller
        // must assert.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * i is zero-based; asserts the i-th result exists and is a failure before returning its error.
     */
    FaceError error(int i) {
        assertTrue(results.size() > i);
        assertTrue(!results.get(i).isSuccess());
        return results.get(i).getError();
    }
}
