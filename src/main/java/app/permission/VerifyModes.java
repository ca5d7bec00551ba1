package app.permission;

/**
 * The face flow's modes, steps and actions, and the step controller that the screen and the
 * detector share: setStep stores the step and its start time and hands it to the screen's
 * StepListener, one step change at a time (the preview thread and the main thread both move it); an
 * UPLOAD while already in UPLOAD is dropped. In ACT mode the controller walks the session's action
 * list, one action at a time.
 */
public class VerifyModes {
    public enum VerifyMode {
        REFLECTION, ACT, NUM
    }

    public enum Step {
        PREVIEW, FINDFACE, LIVEPREPARE, ACTPREPARE, FACELIVE, ACTIVEDETECT, READNUM, UPLOAD, ERROR, OUTOFTIME, FINISHED
    }

    public enum LiveAction {
        BLINKING, OPENMOUTH, SHAKEHEAD
    }

    /**
     * One method a step. onPreview returning true moves the flow on to FINDFACE.
     */
    public interface StepListener {
        boolean onPreview();

        boolean onFindFace();

        boolean onLivePrepare();

        boolean onActPrepare();

        boolean onFaceLive();

        boolean onActiveDetect();

        boolean onReadNum();

        boolean onUpload();

        boolean onRiskControlExceeded();

        boolean onOutOfTime();

        boolean onFinished();
    }

    /**
     * Shows the prompt of the action that starts.
     */
    public interface StepHandler {
        boolean startBlink();

        boolean onOpenMouth();

        boolean startShakeHead();
    }

    public final StepListener listener;
    public final StepHandler handler;
    /**
     * volatile, so a read from either thread sees the latest step without the lock. Writes go
     * through setStep.
     */
    public volatile Step step;
    public volatile long stepStartTime;
    public boolean activeLiving;
    public LiveAction[] actions = new LiveAction[0];
    public int actionIndex;

    public VerifyModes(StepListener listener) {
        this(listener, null);
    }

    public VerifyModes(StepListener listener, StepHandler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public Step getStep() {
        return step;
    }

    public long getStepStartTime() {
        return stepStartTime;
    }

    /**
     * The listener runs while this lock is held. A setStep call from another thread waits until
     * the current one returns.
     */
    public synchronized void setStep(Step step) {
        // Only a repeat UPLOAD is dropped, so onUpload fires once for each stay in UPLOAD.
        if (step == Step.UPLOAD && this.step == Step.UPLOAD) {
            return;
        }
        this.step = step;
        stepStartTime = System.currentTimeMillis();
        // Any other step clears the flag. It can only be true while in ACTIVEDETECT, after
        // setActiveLiving(true).
        if (step != Step.ACTIVEDETECT) {
            activeLiving = false;
        }
        switch (step) {
            case PREVIEW:
                // If onPreview returns true, the flow moves on inside this call, so onFindFace
                // runs before setStep(PREVIEW) returns. The other listeners' results are ignored.
                if (listener.onPreview()) {
                    setStep(Step.FINDFACE);
                }
                break;
            case FINDFACE:
                listener.onFindFace();
                break;
            case LIVEPREPARE:
                listener.onLivePrepare();
                break;
            case ACTPREPARE:
                listener.onActPrepare();
                break;
            case FACELIVE:
                listener.onFaceLive();
                break;
            case ACTIVEDETECT:
                listener.onActiveDetect();
                break;
            case READNUM:
                listener.onReadNum();
                break;
            case UPLOAD:
                listener.onUpload();
                break;
            case ERROR:
                listener.onRiskControlExceeded();
                break;
            case OUTOFTIME:
                listener.onOutOfTime();
                break;
            case FINISHED:
                listener.onFinished();
                break;
        }
    }

    public boolean isActiveStep() {
        return activeLiving;
    }

    public void setActiveLiving(boolean activeLiving) {
        this.activeLiving = activeLiving;
    }

    /**
     * The action list as the server sends it: one digit an action in LiveAction order (0 blink,
     * 1 open mouth, 2 shake head); other characters separate them.
     */
    public void setActiveTypes(String types) {
        StringBuilder digits = new StringBuilder();
        // A null list counts as having no actions.
        for (char c : (types == null ? "" : types).toCharArray()) {
            // Only '0' to '2' are kept. For example, "0,12" gives BLINKING, OPENMOUTH, SHAKEHEAD,
            // and '3' to '9' are dropped like separators.
            if (c >= '0' && c < '0' + LiveAction.values().length) {
                digits.append(c);
            }
        }
        // An empty list makes startActiveLive go straight to UPLOAD.
        actions = new LiveAction[digits.length()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = LiveAction.values()[digits.charAt(i) - '0'];
        }
    }

    /**
     * Restarts from the first action each time.
     */
    public void startActiveLive() {
        actionIndex = 0;
        startAction();
    }

    public LiveAction getLiveAction() {
        // null once the index has passed the last action.
        return actionIndex < actions.length ? actions[actionIndex] : null;
    }

    // the best photo is taken during the first action
    public boolean needsBestPhoto() {
        return actionIndex == 0;
    }

    /**
     * The next action, or UPLOAD after the last one.
     */
    public void nextStep() {
        // The index keeps rising past the end. Further calls keep asking for UPLOAD, which setStep
        // drops while the step is still UPLOAD.
        actionIndex++;
        if (actionIndex < actions.length) {
            startAction();
        } else {
            setStep(Step.UPLOAD);
        }
    }

    public final void startAction() {
        // Restarts the clock for each action without changing the step or taking the lock.
        stepStartTime = System.currentTimeMillis();
        LiveAction action = getLiveAction();
        if (action == null) {
            setStep(Step.UPLOAD);
        } else if (handler != null) {
            if (action == LiveAction.BLINKING) {
                handler.startBlink();
            } else if (action == LiveAction.OPENMOUTH) {
                handler.onOpenMouth();
            } else {
                // SHAKEHEAD is the only value left.
                handler.startShakeHead();
            }
        }
    }
}
