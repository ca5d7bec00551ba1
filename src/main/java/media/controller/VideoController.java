/*
 * Playback control surface that a player view offers to its controller UI: start, pause and seek,
 * position, duration and buffering queries, full-screen and lock state, and release.
 */
package media.controller;

/**
 * 视频控制器
 */
public interface VideoController {
    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    int getBufferedPercentage();

    boolean isFullScreen();

    void setFullScreen(boolean fullScreen);

    void toggleLock();

    void setLock(boolean isLock);

    void release();
}
