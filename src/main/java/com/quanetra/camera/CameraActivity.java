/*
 * Records a video with MediaRecorder into the app's external Movies folder, starting as soon as
 * onCreate runs. Both buttons go through finishWith, which stops and releases the recorder and
 * returns the file path as OK or CANCELED. If setup fails, a toast is shown and the activity
 * closes without setting a result.
 */
package com.quanetra.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Shoots a video: recording starts at once; the check button returns its path as extra "video",
 * the back button cancels.
 */
public class CameraActivity extends Activity {
    public MediaRecorder recorder;
    public String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        TypeButton back = new TypeButton(this, 1, 160);
        TypeButton done = new TypeButton(this, 2, 160);
        back.setOnClickListener(v -> finishWith(false));
        done.setOnClickListener(v -> finishWith(true));
        layout.addView(back);
        layout.addView(done);
        setContentView(layout);

        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, output format, encoders, output file, then
            // prepare and start. A step out of place throws IllegalStateException, which the catch
            // below handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoPath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法录像", Toast.LENGTH_SHORT).show();
            recorder.release();
            // Clearing the field keeps finishWith from touching a released recorder.
            recorder = null;
            finish();
        }
    }

    public void finishWith(boolean ok) {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid data was recorded, for example when
                // it is called right after start. The result then becomes CANCELED.
                recorder.stop();
            } catch (RuntimeException e) {
                ok = false;
            }
            recorder.release();
            recorder = null;
        }
        // The path extra is set on cancel too, so callers must check the result code before using
        // it.
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("video", videoPath));
        finish();
    }
}
