package app.listener;

import app.error.FaceFrame;

/**
 * Receives each FaceFrame as it is produced.
 */
public interface FrameListener {
    void onFrame(FaceFrame f);
}
