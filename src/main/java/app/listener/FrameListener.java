package app.listener;

import app.error.FaceResult;

/**
 * Receives the result of a face verification once it ends.
 */
public interface FrameListener {
    void onFinish(FaceResult result);
}
