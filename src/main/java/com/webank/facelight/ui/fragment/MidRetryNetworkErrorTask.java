/*
 * Handles a network-level failure of the retried mid mode upload once the dynamic wave finishes.
 * It records error code 51100 and a combined message on the FaceRecordFragment, mirrors them into
 * the result bundle and leaves for the failure page with the network domain.
 */
package com.webank.facelight.ui.fragment;

import common.log.Logger;

import com.webank.facelight.ui.component.DynamicWave;

public class MidRetryNetworkErrorTask implements DynamicWave.WaveFinishCallback {
    public final MidRetryUploadListener listener;
    public final String msg;
    public final int code;

    public MidRetryNetworkErrorTask(MidRetryUploadListener listener, String msg, int code) {
        this.listener = listener;
        this.msg = msg;
        this.code = code;
    }

    @Override
    public void onWaveFinished() {
        Logger.warn("FaceRecordFragment", "upload failed！" + msg);
        FaceRecordFragment.setErrorCode(this.listener.fragment, "51100");
        // this.code is the code2 passed by onError. For example, 404 and "not found" become
        // "code=404,msg=not found".
        FaceRecordFragment.setErrorMsg(this.listener.fragment, "code=" + this.code + ",msg=" + this.msg);
        // The bundle entries read back the values set just above, plus the fragment's current
        // isRetry, so this order must be kept.
        FaceRecordFragment.getResultBundle(this.listener.fragment).putString("faceCode", FaceRecordFragment.getErrorCode(this.listener.fragment));
        FaceRecordFragment.getResultBundle(this.listener.fragment).putString("faceMsg", FaceRecordFragment.getErrorMsg(this.listener.fragment));
        FaceRecordFragment.getResultBundle(this.listener.fragment).putString("isRetry", FaceRecordFragment.getIsRetry(this.listener.fragment));
        FaceRecordFragment.failToResultPage(this.listener.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
