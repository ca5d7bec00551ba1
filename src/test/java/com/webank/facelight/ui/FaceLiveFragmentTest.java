/*
 * Runs reflection-mode checks in FaceVerifyActivity through the base class's launch, runUntil,
 * results, error, replies and paths, against scripted server replies. It checks that a check can
 * run twice and deliver a sign each time, that an early engine result still leads to an upload,
 * that two threads reaching UPLOAD trigger a single upload, that the low-light tip follows the
 * light sensor, and that cancelling or a missing camera ends with their codes.
 */
package com.webank.facelight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import app.permission.VerifyModes;

import com.webank.facelight.R;
import com.webank.facelight.ui.fragment.FaceLiveFragment;
import com.webank.faceserver.FaceServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import org.junit.Before;
import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;

/**
 * Reflection mode (FaceLiveFragment and the Reflect* upload tasks).
 */
public class FaceLiveFragmentTest extends FaceScreenTestBase {

    @Before
    public void reflectionReplies() {
        // The result name SIGN-2 in this reply is the sign the first run expects.
        replies.put("lightdiff/facecompare", new MockResponse().setBody(
                "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"name\":\"SIGN-2\",\"idNumber\":\"0\",\"address\":\"95\",\"portrait\":\"90\"}}"));
    }

    // the second run catches the lips flag that every end sets and nothing cleared; the face
    // server stand-in answers the second
    @Test
    public void reflectionCheckUploadsAndHandsTheSignToTheListenerTwice() throws Exception {
        // The server exists from the start but is set as the system property only before run 2, so
        // run 1 uses the scripted reply and run 2 goes to this server.
        FaceServer faceServer = new FaceServer(0);
        for (int run = 1; run <= 2; run++) {
            if (run == 2) {
                System.setProperty("quanetra.faceServer", faceServer.url());
            }
            launch(VerifyModes.VerifyMode.REFLECTION, true, false);
            // Copied into a final local so the lambda can wait until this run has added its
            // result.
            final int done = run;
            runUntil(() -> results.size() == done);
            assertEquals(run, results.size());
            assertTrue(results.get(run - 1).isSuccess());
        }
        faceServer.stop();
        assertEquals("SIGN-2", results.get(0).sign);
        // The second sign comes from the server set for run 2, not from the scripted reply, and
        // must not be empty.
        assertNotEquals("SIGN-2", results.get(1).sign);
        assertFalse(results.get(1).sign.isEmpty());
        // A single hit on the facecompare path across both runs shows that run 2 did not use it;
        // the path list is the failure message.
        assertEquals(paths.toString(), 1, paths.stream().filter(p -> p.contains("api/lightdiff/facecompare")).count());
    }

    // the engine may end before the mask does; the mask's end then moves the run to UPLOAD
    @Test
    public void anEngineResultBeforeTheMaskEndStillUploads() throws Exception {
        FaceVerifyActivity activity = launch(VerifyModes.VerifyMode.REFLECTION, true, false).get();
        FaceLiveFragment fragment = (FaceLiveFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        runUntil(() -> fragment.faceState == 1);
        // Sending this message once faceState reaches 1 makes the engine's result come before the
        // mask's end; the check must still succeed.
        fragment.previewHandler.sendEmptyMessage(2);
        runUntil(() -> !results.isEmpty());
        assertTrue(results.get(0).isSuccess());
    }

    // the algorithm's result (preview thread) and the mask's end (main thread) may both see the run
    // ready and move it to UPLOAD
    @Test
    public void theUploadStepIsTakenOnce() throws Exception {
        AtomicInteger uploads = new AtomicInteger();
        // The proxy counts onUpload calls and sleeps 50 ms inside each one, so the second thread's
        // setStep overlaps the first.
        VerifyModes steps = new VerifyModes((VerifyModes.StepListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VerifyModes.StepListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onUpload")) {
                        uploads.incrementAndGet();
                        Thread.sleep(50);
                    }
                    return false;
                }));
        Thread previewThread = new Thread(() -> steps.setStep(VerifyModes.Step.UPLOAD));
        previewThread.start();
        steps.setStep(VerifyModes.Step.UPLOAD);
        previewThread.join();
        // A count of one means only one of the two concurrent setStep calls went on to onUpload.
        assertEquals(1, uploads.get());
    }

    @Test
    public void lowLightShowsTheTipUntilTheLightComesBack() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is added before launch so the activity finds it when it starts
        // listening.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        FaceVerifyActivity activity = launch(VerifyModes.VerifyMode.REFLECTION, true, false).get();
        View tip = activity.findViewById(R.id.wbcf_bottom_tip);
        // A reading of 3 shows the tip and a reading of 400 hides it again; idling runs the posted
        // view updates.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{3}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{400}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void cancelAndCameraFailureEndWithTheirCodes() {
        FaceVerifyActivity activity = launch(VerifyModes.VerifyMode.REFLECTION, true, false).get();
        // The back icon cancels with 41000 and finishes the activity.
        activity.findViewById(R.id.wbcf_back_rl).performClick();
        assertEquals("41000", error(0).getCode());
        assertTrue(activity.isFinishing());

        // With camera info cleared and the second launch flag false, no camera can be opened and
        // the check ends with 41003.
        ShadowCamera.clearCameraInfo();
        launch(VerifyModes.VerifyMode.REFLECTION, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41003", error(1).getCode());
    }
}
