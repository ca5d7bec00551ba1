/*
 * Runs number-mode checks in FaceVerifyActivity with scripted replies for the digit fetch and the
 * four-image compare. It checks that the sign reaches the listener, that a failed digit fetch
 * offers a retry whose negative button ends with 31100, that the Home key cancels with 41000, and
 * that a recorded file of the wrong size ends with 41006.
 */
package com.webank.facelight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import app.liveness.detect.FaceVerifyManager;
import app.permission.VerifyModes;

import com.webank.facelight.ui.fragment.FaceReadFragment;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Before;
import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;

/**
 * Number mode (FaceReadFragment): four digits read aloud on a recorded video.
 */
public class FaceReadFragmentTest extends FaceScreenTestBase {

    @Before
    public void numberReplies() {
        // The digit fetch returns four digits; the compare reply's frontImage SIGN-3 is the sign
        // the first test expects.
        replies.put("getlips4", new MockResponse().setBody("{\"code\":\"0\",\"data\":{\"content\":\"5 2 8 1\"}}"));
        replies.put("facecompareFour", new MockResponse().setBody(
                "{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"frontImage\":\"SIGN-3\",\"backImage\":\"0\",\"videoFile\":\"96\",\"extraFile\":\"91\"}}"));
    }

    @Test
    public void digitsAreReadOnVideoAndTheSignReachesTheListener() throws Exception {
        launch(VerifyModes.VerifyMode.NUM, true, false);
        runUntil(() -> !results.isEmpty());
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("SIGN-3", results.get(0).sign);
        // The digit request must carry the version query parameter.
        assertTrue(paths.toString(), paths.toString().contains("api/senior/getlips4?version=1.0.0"));
    }

    @Test
    public void digitsFailureAsksToRetryAndHomeCancels() throws Exception {
        // A 503 on the digit fetch brings up a dialog whose negative button ends the check with
        // 31100.
        replies.put("getlips4", new MockResponse().setResponseCode(503));
        launch(VerifyModes.VerifyMode.NUM, true, false);
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31100", error(0).getCode());

        // The second launch runs without the 503 reply.
        replies.remove("getlips4");
        FaceVerifyActivity activity = launch(VerifyModes.VerifyMode.NUM, true, false).get();
        // This broadcast, with reason homekey, is what the system sends when Home is pressed; the
        // activity cancels with 41000 and finishes.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41000", error(1).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecordedFileOutOfBoundsEndsIn41006() throws Exception {
        FaceVerifyActivity activity = launch(VerifyModes.VerifyMode.NUM, true, false).get();
        FaceReadFragment fragment = (FaceReadFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        File video = new File(activity.getFilesDir(), "record.mp4");
        // A 10-byte file set as the video path makes checkRecordFile end the check with 41006.
        Files.write(video.toPath(), new byte[10]);
        FaceVerifyManager.getInstance().setVideoPath(video.getPath());
        fragment.checkRecordFile();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41006", error(0).getCode());
    }
}
