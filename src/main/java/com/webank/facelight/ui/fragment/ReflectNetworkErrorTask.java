/*
 * Once the dynamic wave finishes after a failed reflect mode upload, sets code 51100 and a
 * combined message on the listener's FaceLiveFragment and goes to the failure page with the
 * network domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;

public class ReflectNetworkErrorTask implements DynamicWave.WaveFinishCallback {
    public final ReflectUploadListener listener;
    public final int code;
    public final String msg;

    public ReflectNetworkErrorTask(ReflectUploadListener listener, int code, String msg) {
        this.listener = listener;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void onWaveFinished() {
        FaceLiveFragment.setFaceCode(this.listener.fragment, "51100");
        // There is no separator before msg. For example, code 500 and "timeout" give
        // "code=500msg=timeout".
        FaceLiveFragment.setFaceMsg(this.listener.fragment, "code=" + this.code + "msg=" + this.msg);
        FaceLiveFragment.goToFailurePageStatic(this.listener.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
