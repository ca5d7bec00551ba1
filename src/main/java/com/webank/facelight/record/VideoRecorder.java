/*
 * A single shared instance records one clip at a time. The call order is init (file path),
 * createMediaCodec (encoder and muxer on that path), startRecord, onPreviewFrame per frame, then
 * stopRecord; release tears down at any point. drain moves encoded samples into the muxer, whose
 * track is added once the encoder reports its output format. The methods touching codec, muxer and
 * flags are synchronized, so frame calls from the camera thread and other calls do not interleave.
 */
package com.webank.facelight.record;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Encodes the preview frames of the action check into an H.264 mp4 under the app's files, with the
 * platform's MediaCodec and MediaMuxer. Without an encoder it records nothing.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    private static final VideoRecorder INSTANCE = new VideoRecorder();
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the muxer is started; release resets it so the next clip adds a fresh track.
     */
    private int track = -1;
    private boolean recording;
    private long startNanos;
    private String videoPath;

    public static VideoRecorder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        File dir = new File(context.getFilesDir(), "WebankVideo");
        dir.mkdirs();
        videoPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public synchronized boolean createMediaCodec(Context context, int cameraId, int width, int height) {
        // Releasing first drops any encoder and muxer left from an earlier call.
        release();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // Encodes at 500 kbit/s and 15 fps, with a key frame every second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 500 * 1000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            muxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "no encoder: " + e);
            release();
            return false;
        }
    }

    public synchronized void startRecord() {
        if (codec != null && !recording) {
            codec.start();
            // Presentation times count from here in microseconds: a frame 2 s later gets
            // 2,000,000,000 ns / 1000 = 2,000,000 µs.
            startNanos = System.nanoTime();
            recording = true;
        }
    }

    /**
     * Queues one NV21 frame, its chroma swapped to the encoder's NV12, and drains what is encoded.
     */
    public synchronized void onPreviewFrame(byte[] nv21, int width, int height) {
        if (!recording) {
            return;
        }
        // Waits up to 10 ms for a free input buffer. If none frees up, the frame is dropped, but
        // drain still runs.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int luma = width * height;
            byte[] nv12 = nv21.clone();
            // NV21 stores the Y plane followed by V,U pairs, and swapping each pair gives NV12's
            // U,V order. At 640x480 the chroma starts at byte 307200 and the frame is 460800 bytes
            // long.
            for (int i = luma; i + 1 < nv12.length; i += 2) {
                nv12[i] = nv21[i + 1];
                nv12[i + 1] = nv21[i];
            }
            // The copy is cut to the buffer's capacity, and position then gives the size to queue.
            input.put(nv12, 0, Math.min(nv12.length, input.remaining()));
            codec.queueInputBuffer(index, 0, input.position(), (System.nanoTime() - startNanos) / 1000, 0);
        }
        // A zero timeout keeps the frame path from blocking on encoder output.
        drain(false);
    }

    /**
     * Ends the recording; keep=false deletes the file.
     */
    public synchronized void stopRecord(boolean keep) {
        if (recording) {
            recording = false;
            try {
                int index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    // An empty buffer flagged as end-of-stream makes the encoder flush its
                    // remaining output.
                    codec.queueInputBuffer(index, 0, 0, (System.nanoTime() - startNanos) / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                drain(true);
            } catch (RuntimeException e) {
                Log.w(TAG, "stop failed: " + e);
            }
            release();
        }
        // The file is deleted whether or not a recording was running.
        if (!keep && videoPath != null) {
            new File(videoPath).delete();
        }
    }

    public synchronized void release() {
        recording = false;
        if (codec != null) {
            try {
                // stop throws when the codec was never started; that is ignored so release still
                // happens.
                codec.stop();
            } catch (RuntimeException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // Only a started muxer is stopped; track >= 0 means drain has called muxer.start.
                if (track >= 0) {
                    muxer.stop();
                }
            } catch (RuntimeException ignored) {
            }
            muxer.release();
            muxer = null;
            track = -1;
        }
    }

    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // While ending the stream, each poll waits up to 10 ms; otherwise it returns at once.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Samples that arrive before the track exists are not written, and neither are
                // codec-config buffers. The config data reaches the muxer through the output
                // format instead.
                if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else {
                // Any other negative code, such as INFO_TRY_AGAIN_LATER, ends this drain.
                return;
            }
        }
    }
}
