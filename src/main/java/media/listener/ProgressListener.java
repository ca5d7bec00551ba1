/*
 * Receives playback progress and buffer progress updates as integer values.
 */
package media.listener;

/**
 * 进度更新接口
 */
public interface ProgressListener {

    void onProgressChanged(int progress);

    void onBufferChanged(int progress);
}
