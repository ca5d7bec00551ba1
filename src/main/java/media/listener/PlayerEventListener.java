/*
 * Callbacks a player raises towards its view; MediaPlayerImpl forwards MediaPlayer's error,
 * completion, info, size and prepared events here.
 */
package media.listener;

public interface PlayerEventListener {
    void onError();

    void onCompletion();

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int width, int height);

    void onPrepared();
}
