package app.permission;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class VerifyModesTest {
    private final List<String> calls = new ArrayList<>();

    private boolean on(String name) {
        calls.add(name);
        return name.equals("preview");
    }

    private final VerifyModes modes = new VerifyModes(new VerifyModes.StepListener() {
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
    }, new VerifyModes.StepHandler() {
        @Override public boolean startBlink() { return on("blink"); }
        @Override public boolean onOpenMouth() { return on("openMouth"); }
        @Override public boolean startShakeHead() { return on("shakeHead"); }
    });

    @Test
    public void previewMovesOnAndActionsRunInTheServersOrderThenUpload() {
        modes.setStep(VerifyModes.Step.PREVIEW);
        assertEquals(VerifyModes.Step.FINDFACE, modes.getStep());

        modes.setStep(VerifyModes.Step.ACTIVEDETECT);
        modes.setActiveLiving(true);
        modes.setActiveTypes("2,0");
        modes.startActiveLive();
        assertEquals(VerifyModes.LiveAction.SHAKEHEAD, modes.getLiveAction());
        modes.nextStep();
        assertEquals(VerifyModes.LiveAction.BLINKING, modes.getLiveAction());
        modes.nextStep();

        assertEquals("[preview, findFace, activeDetect, shakeHead, blink, upload]", calls.toString());
        assertEquals(VerifyModes.Step.UPLOAD, modes.getStep());
        assertEquals(false, modes.isActiveStep());
    }
}
