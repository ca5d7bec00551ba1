/*
 * Callback pair signalling that verification started and passing FaceError updates.
 */
package app.listener;

import app.error.FaceError;

public interface ProgressListener {
    void onStart();
    void onUpdate(FaceError error);
}
