// Stand-in for the YouTu liveness SDK (native engine): the licence check always refuses; detection reports the frame's centre as the face.
package com.tencent.youtulivecheck;

import android.content.Context;
import android.graphics.Bitmap;

public class YoutuLiveCheck {
    public static int safetyLevel;
    public int frameWidth;
    public int frameHeight;

    public static class FaceStatus {
        // face box x, y, width, height
        public int a, b, c, d;
        // pitch, yaw, roll
        public float e, f, g;
        public String h = "";
        public String i = "";
        // shake head, open mouth, blink seen (1)
        public int j, k, l;
        // visibility of the 90 landmark points
        public float[] m = new float[90];
    }

    // licence check: 0 is a valid licence; this stand-in has none
    public static int a(Context context, String licence) {
        return -1;
    }

    public static void setSafetyLevel(int level) {
        safetyLevel = level;
    }

    public static int getSafetyLevel() {
        return safetyLevel;
    }

    public void DoDetectionInit() {
    }

    public void StartLiveCheck() {
    }

    public void EndLiveCheck() {
    }

    public Bitmap GetResultLiveCheckImage() {
        return frameWidth == 0 ? null : Bitmap.createBitmap(frameWidth / 4, frameHeight / 4, Bitmap.Config.ARGB_8888);
    }

    public FaceStatus DoDetectionProcessWithRotation(byte[] data, int width, int height, boolean front, int orientation) {
        if (data == null || data.length < width * height) {
            return null;
        }
        frameWidth = width;
        frameHeight = height;
        FaceStatus status = new FaceStatus();
        status.a = width / 4;
        status.b = height / 4;
        status.c = width / 2;
        status.d = height / 2;
        status.j = status.k = status.l = 1;
        java.util.Arrays.fill(status.m, 1f);
        return status;
    }
}
