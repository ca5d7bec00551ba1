// Stand-in for the Aliyun short-video recorder module's ControlViewListener (vendor demo module, not on Maven Central): the record screen's buttons.
package com.aliyun.svideo.recorder.view.control;

public interface ControlViewListener {
    void onBackClick();

    void onNextClick();

    void onCameraSwitch();

    void onReadyRecordClick(boolean isCancel);

    void onStartRecordClick();

    void onStopRecordClick();
}
