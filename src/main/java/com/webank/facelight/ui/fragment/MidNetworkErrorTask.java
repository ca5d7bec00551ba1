/*
 * Runs once the dynamic wave finishes after the first mid mode upload fails at the network level.
 * It records an error on the listener's FaceRecordFragment, copies it into the result bundle and
 * goes to the failure page with the network domain.
 */
package com.webank.facelight.ui.fragment;

import common.log.Logger;

import com.webank.facelight.ui.component.DynamicWave;

public class MidNetworkErrorTask implements DynamicWave.WaveFinishCallback {
    public final MidUploadListener listener;
    public final String msg;
    public final int code;

    public MidNetworkErrorTask(MidUploadListener listener, String msg, int code) {
        this.listener = listener;
        this.msg = msg;
        this.code = code;
    }

    @Override
    public void onWaveFinished() {
        Logger.warn("FaceRecordFragment", "upload failed！" + msg);
        FaceRecordFragment.setErrorCode(this.listener.fragment, "51100");
        // Combines the code and text that came from onError. For example, code 500 and msg
        // "timeout" give "code=500,msg=timeout".
        FaceRecordFragment.setErrorMsg(this.listener.fragment, "code=" + this.code + ",msg=" + this.msg);
        // The three bundle entries read back the values set just above, so setErrorCode and
        // setErrorMsg must run first.
        FaceRecordFragment.getResultBundle(this.listener.fragment).putString("faceCode", FaceRecordFragment.getErrorCode(this.listener.fragment));
        FaceRecordFragment.getResultBundle(this.listener.fragment).putString("faceMsg", FaceRecordFragment.getErrorMsg(this.listener.fragment));
        FaceRecordFragment.getResultBundle(this.listener.fragment).putString("isRetry", FaceRecordFragment.getIsRetry(this.listener.fragment));
        FaceRecordFragment.failToResultPage(this.listener.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
