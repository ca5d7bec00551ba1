// Stand-in for the WeBank emulator check's result.
package com.webank.mbank.securecheck;

public class CheckSysEmuInfo {
    public final int score;
    public final String scoreInfo;

    public CheckSysEmuInfo(int score, String scoreInfo) {
        this.score = score;
        this.scoreInfo = scoreInfo;
    }

    public int getScore() {
        return score;
    }

    public String getScoreInfo() {
        return scoreInfo;
    }
}
