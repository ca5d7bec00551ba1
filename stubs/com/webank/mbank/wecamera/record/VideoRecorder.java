// Stand-in for the WeCamera library's video recorder (a device's media recorder): while recording it
// takes the camera's preview frames, each at the config's bit rate (bitRate / 8 / 15 bytes of the
// frame a frame, 15 fps), and on stop writes them to the file the record config names, then calls
// the session's stop listener.
package com.webank.mbank.wecamera.record;

import com.webank.mbank.wecamera.CameraClient;
import com.webank.mbank.wecamera.config.option.CameraFacing;
import com.webank.mbank.wecamera.preview.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecorder {
    private final CameraClient camera;
    private final ByteArrayOutputStream video = new ByteArrayOutputStream();
    private boolean recording;
    StopListener stopListener;

    public VideoRecorder(CameraFacing facing, CameraClient camera) {
        this.camera = camera;
    }

    public RecordSession getSession() {
        return new RecordSession(this);
    }

    public boolean isRecording() {
        return recording;
    }

    boolean begin() {
        if (!camera.isRunning() || camera.getRecordConfig() == null) {
            return false;
        }
        video.reset();
        recording = true;
        camera.setRecorder(this);
        return true;
    }

    public void onFrame(Frame frame) {
        if (recording) {
            int bytes = Math.min(frame.getData().length, camera.getRecordConfig().bitRate / 8 / 15);
            video.write(frame.getData(), 0, bytes);
        }
    }

    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        camera.setRecorder(null);
        RecordConfig config = camera.getRecordConfig();
        boolean written;
        try (FileOutputStream out = new FileOutputStream(new File(config.outputDir, config.fileNamer.nameFor(config)))) {
            video.writeTo(out);
            written = true;
        } catch (IOException e) {
            written = false;
        }
        if (stopListener != null) {
            stopListener.onStop(new RecordResult(written));
        }
    }
}
