// Stand-in for the YouTu reflection SDK (native engine): eyes always read open, settings are only kept.
package com.tencent.youtuface;

import android.graphics.Bitmap;

public class YoutuFaceReflect {
    // the time regulation strength the screen sets
    public static final float a = 1f;
    public static final YoutuFaceReflect instance = new YoutuFaceReflect();

    public float isoBackup;
    public Timeval isoChangeTime;
    public boolean doingDelayCalc;

    public static YoutuFaceReflect a() {
        return instance;
    }

    // 0 eyes open, 1 closed
    public int FRPoseCheck(byte[] data, int width, int height, int orientation) {
        return 0;
    }

    public void FRSetTimeRegulationStrength(float strength) {
    }

    public Bitmap FRGetBestImg() {
        return null;
    }

    public void FRSetISObackup(int iso) {
        isoBackup = iso;
    }

    public float FRGetISObackup() {
        return isoBackup;
    }

    public void FRSetISOchangeTime(Timeval time) {
        isoChangeTime = time;
    }

    public void FRSetDoingDelayCalc(boolean doing) {
        doingDelayCalc = doing;
    }

    public int FRInit(boolean front) {
        return 0;
    }
}
