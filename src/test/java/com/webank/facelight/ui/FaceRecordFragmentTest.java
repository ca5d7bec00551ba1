/*
 * Runs action-mode checks in FaceVerifyActivity with scripted replies for the action type and the
 * compare. It covers a successful upload and sign, a refusal shown on the result page, a server
 * error ending in 51100, cancelling by back icon or Home key, the guide page that guideMode "1"
 * opens, and a missing front camera ending in 41003.
 */
package com.webank.facelight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.liveness.detect.FaceVerifyManager;
import app.permission.VerifyModes;

import com.webank.facelight.R;
import com.webank.facelight.ui.fragment.FaceResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.MockResponse;

/**
 * Action mode (FaceRecordFragment and the Mid* upload tasks).
 */
public class FaceRecordFragmentTest extends FaceScreenTestBase {

    @Before
    public void actionReplies() {
        // The action-type reply gives content "0"; the SIGN-1 asserted below comes from the
        // compare reply built by reply().
        replies.put("getactivetype", new MockResponse().setBody("{\"code\":\"0\",\"data\":{\"content\":\"0\"}}"));
        replies.put("facecompare", reply("0", "ok", "0"));
    }

    @Test
    public void actionCheckUploadsAndHandsTheSignToTheListener() throws Exception {
        launch(VerifyModes.VerifyMode.ACT, true, false);
        runUntil(() -> !results.isEmpty());
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("SIGN-1", results.get(0).sign);
        assertTrue(paths.toString(), paths.toString().contains("api/middle/facecompare"));
    }

    @Test
    public void refusalShowsTheResultPageAndNetworkErrorsEndIn51100() throws Exception {
        // A refusal code with the third launch flag true shows the result page with the retry
        // button; exit then reports that code under the compare-server domain.
        replies.put("facecompare", reply("66660015", "not the same person", "1"));
        FaceVerifyActivity activity = launch(VerifyModes.VerifyMode.ACT, true, true).get();
        runUntil(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof FaceResultFragment);
        View page = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.wbcf_result_retry).getVisibility());
        page.findViewById(R.id.wbcf_result_exit).performClick();
        assertEquals("66660015", error(0).getCode());
        assertEquals("WBFaceErrorDomainCompareServer", error(0).getDomain());

        // An HTTP 500 from compare ends the second run with 51100; waiting for more than one
        // result covers that run.
        replies.put("facecompare", new MockResponse().setResponseCode(500));
        launch(VerifyModes.VerifyMode.ACT, true, false);
        runUntil(() -> results.size() > 1);
        assertEquals("51100", error(1).getCode());
    }

    @Test
    public void backIconAndHomeKeyCancelWith41000() throws Exception {
        FaceVerifyActivity activity = launch(VerifyModes.VerifyMode.ACT, true, false).get();
        activity.findViewById(R.id.wbcf_back_rl).performClick();
        assertEquals("41000", error(0).getCode());
        assertTrue(activity.isFinishing());

        FaceVerifyActivity second = launch(VerifyModes.VerifyMode.ACT, true, false).get();
        second.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41000", error(1).getCode());
        assertTrue(second.isFinishing());
    }

    @Test
    public void guideModeOneOpensTheGuidePageWhoseButtonStartsTheCheck() {
        // guideMode lives on the singleton, so the finally block resets it to "0" for later tests.
        FaceVerifyManager.getInstance().guideMode = "1";
        try {
            // start returns the intent that would be launched, which here is the guide page, not
            // the check.
            Intent guide = start(VerifyModes.VerifyMode.ACT, true, false);
            assertEquals(FaceGuideActivity.class.getName(), guide.getComponent().getClassName());
            FaceGuideActivity page = Robolectric.buildActivity(FaceGuideActivity.class, guide).setup().get();
            ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0).performClick();
            assertEquals(FaceVerifyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            assertTrue(page.isFinishing());
        } finally {
            FaceVerifyManager.getInstance().guideMode = "0";
        }
    }

    @Test
    public void withoutAFrontCameraTheCheckEndsIn41003() throws Exception {
        // With the second launch flag false there is no front camera, and the check ends with
        // 41003 once the looper idles.
        launch(VerifyModes.VerifyMode.ACT, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41003", error(0).getCode());
    }
}
