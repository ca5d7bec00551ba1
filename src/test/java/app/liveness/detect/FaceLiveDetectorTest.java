/*
 * Drives the face liveness detector through its step controller under Robolectric. Every step
 * callback and every tip is recorded into one list, so tests can assert on the exact sequence.
 * setUp clears the manager singleton and wires a step listener whose handlers all log their step
 * name. It also wires a viewport whose only visible effect is logging tips. The tests cover frame
 * handling per step, a step timeout and resource release by the blur helper.
 */
package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import app.permission.VerifyModes;
import app.view.ViewportAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceLiveDetectorTest {
    private final List<String> steps = new ArrayList<>();
    private VerifyModes modes;
    private FaceLiveDetector detector;

    /**
     * Shared body of every step handler: it records the step name and returns false for each.
     */
    private boolean on(String step) {
        steps.add(step);
        return false;
    }

    @Before
    public void setUp() {
        // The manager is a static singleton, and clearing it keeps state from an earlier test out
        // of this one.
        FaceVerifyManager.instance = null;
        modes = new VerifyModes(new VerifyModes.StepListener() {
            @Override public boolean onPreview() { return on("preview"); }
            @Override public boolean onFindFace() { return on("findFace"); }
            @Override public boolean onLivePrepare() { return on("livePrepare"); }
            @Override public boolean onActPrepare() { return on("actPrepare"); }
            @Override public boolean onFaceLive() { return on("faceLive"); }
            @Override public boolean onActiveDetect() { return on("activeDetect"); }
            @Override public boolean onReadNum() { return on("readNum"); }
            @Override public boolean onUpload() { return on("upload"); }
            @Override public boolean onRiskControlExceeded() { return on("risk"); }
            @Override public boolean onOutOfTime() { return on("outOfTime"); }
            @Override public boolean onFinished() { return on("finished"); }
        });
        detector = new FaceLiveDetector(RuntimeEnvironment.getApplication(), () -> steps.add("complete"));
        detector.setStepController(modes);
        detector.setFaceView(new ViewportAdapter() {
            @Override public void setTitle(String text) { }
            @Override public void setLabel(String text) { }
            @Override public RectF toViewport(Rect rect) { return new RectF(rect); }
            @Override public void setViewport(RectF rect) { }
            // A fixed 640 by 480 viewport that matches the frames fed to detect; toViewport leaves
            // rectangles unscaled.
            @Override public RectF getViewport() { return new RectF(0, 0, 640, 480); }
            @Override public void setTipTextColor(int color) { }
            @Override public void setBorderColor(int color) { }
            @Override public void setTipText(int stringRes) { steps.add("tip"); }
        });
    }

    @Test
    public void aFrameSkippedInPreviewDoesNotBlockLaterDetection() {
        // 640 * 480 * 3 / 2 = 460,800 zero bytes, which is 1.5 bytes per pixel.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        modes.setStep(VerifyModes.Step.PREVIEW);
        // In PREVIEW the frame yields null, yet the following FINDFACE call must still produce a
        // result.
        assertNull(detector.detect(frame, 640, 480));

        modes.setStep(VerifyModes.Step.FINDFACE);
        assertNotNull(detector.detect(frame, 640, 480));
    }

    @Test
    public void aStepTimeoutBeforeAnyTipEndsInOutOfTime() {
        modes.setStep(VerifyModes.Step.FINDFACE);
        // Advances 16 seconds of main-looper time so a timer set for the FINDFACE step can expire
        // before any tip is shown.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

        detector.processFaceStatus(null);
        ShadowLooper.idleMainLooper();

        // Only the two step callbacks appear: there is no "tip" and no "complete" from the
        // detector's completion callback.
        assertEquals("[findFace, outOfTime]", steps.toString());
    }

    // each blur destroys the script and allocations it made (the context's element is made once)
    @Test
    public void blurLeavesNothingOpen() {
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        BitmapBlur.blur(RuntimeEnvironment.getApplication(), frame);
        // Reset after the first call, so only leaks from the second blur are counted.
        ShadowCloseGuard.reset();
        BitmapBlur.blur(RuntimeEnvironment.getApplication(), frame);
        assertEquals(0, ShadowCloseGuard.getErrors().size());
    }
}
