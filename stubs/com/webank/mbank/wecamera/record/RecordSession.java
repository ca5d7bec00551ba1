// Stand-in for the WeCamera library's recording session: start begins recording; stop(listener)
// only registers the listener, which the recorder's own stop calls once the file is written.
package com.webank.mbank.wecamera.record;

public class RecordSession {
    private final VideoRecorder recorder;

    RecordSession(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    public void start(StartListener listener) {
        listener.onStart(new RecordResult(recorder.begin()));
    }

    public void stop(StopListener listener) {
        recorder.stopListener = listener;
    }
}
