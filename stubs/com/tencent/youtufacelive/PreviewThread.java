// Stand-in for the YouTu reflection SDK's preview thread (its native light-reflection engine): it
// takes the frames shown under the mask (message 1) and, when the mask ends (message 2), signs them
// (a SHA-256 over the frames seen) or reports -1491 when no frame came.
package com.tencent.youtufacelive;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.youtuface.DataPack;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PreviewThread extends HandlerThread implements android.os.Handler.Callback {

    public interface FrameCallback {
        void onResult(String sign, DataPack pack);

        void onError(int code, String msg);
    }

    public interface ErrorCallback {
    }

    private final FrameCallback callback;
    private final MessageDigest digest;
    private int frames;
    private int state = -1;

    public PreviewThread(String name, FrameCallback callback, ErrorCallback errorCallback) {
        super(name);
        this.callback = callback;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setOrientation(int orientation) {
    }

    public void setMaskRect(int top, int width, int height) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1 && state >= 0) {
            Bundle data = msg.getData();
            digest.update(data.getByteArray("frame_data"));
            frames++;
        } else if (msg.what == 2) {
            YoutuLogger.info("PreviewThread", "mask ended after " + frames + " frames");
            if (frames == 0) {
                callback.onError(-1491, "no frames under the mask");
            } else {
                StringBuilder sign = new StringBuilder();
                for (byte b : digest.digest()) {
                    sign.append(String.format("%02x", b));
                }
                callback.onResult(sign.toString(), new DataPack());
            }
        }
        return true;
    }
}
