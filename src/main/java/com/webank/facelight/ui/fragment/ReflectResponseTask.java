/*
 * Applies a reflect mode upload result to the listener's FaceLiveFragment once the dynamic wave
 * finishes. The code, message, retry flag and scores are copied from the OrderData. Only a
 * non-null result with code "0" sets the sign and goes to the success page with the listener's
 * token. Every other case falls through to the failure page with the server domain.
 */
package com.webank.facelight.ui.fragment;

import app.face.request.OrderRequest;
import common.log.Logger;
import common.model.BaseResponse;

import com.webank.facelight.ui.component.DynamicWave;

public class ReflectResponseTask implements DynamicWave.WaveFinishCallback {
    public final ReflectUploadListener listener;
    public final OrderRequest.OrderResult response;

    public ReflectResponseTask(ReflectUploadListener listener, OrderRequest.OrderResult response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void onWaveFinished() {
        BaseResponse baseResponse = this.response;
        if (baseResponse != null) {
            // Unchecked cast: the result must be an OrderData.
            OrderRequest.OrderData data = (OrderRequest.OrderData) baseResponse.result;
            // Stored before the null-result check, so the server's code survives into the failure
            // path when the result is null.
            FaceLiveFragment.setFaceCode(this.listener.fragment, baseResponse.code);
            FaceLiveFragment.setFaceMsg(this.listener.fragment, this.response.msg);
            Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode upload success! faceCode:" + FaceLiveFragment.getFaceCode(this.listener.fragment) + "; faceMsg:" + FaceLiveFragment.getFaceMsg(this.listener.fragment));
            if (data != null) {
                Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode upload success! retry=" + data.idNumber);
                // idNumber is used as the retry flag and replaces the old value only when it is
                // non-null.
                if (data.idNumber != null) {
                    FaceLiveFragment.setIsRetry(this.listener.fragment, data.idNumber);
                }
                // address becomes the live rate and portrait the similarity; a null score is
                // swapped for a fixed text just below.
                FaceLiveFragment.setLiveRate(this.listener.fragment, data.address);
                FaceLiveFragment.setSimilarity(this.listener.fragment, data.portrait);
                if (FaceLiveFragment.getLiveRate(this.listener.fragment) == null) {
                    FaceLiveFragment.setLiveRate(this.listener.fragment, "分数为空");
                }
                if (FaceLiveFragment.getSimilarity(this.listener.fragment) == null) {
                    FaceLiveFragment.setSimilarity(this.listener.fragment, "分数为空");
                }
                if (FaceLiveFragment.getFaceCode(this.listener.fragment) != null) {
                    if (FaceLiveFragment.getFaceCode(this.listener.fragment).equals("0")) {
                        Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode verify success! sign=" + data.name);
                        // The sign is taken from name only here, on success. In the other branches
                        // it is either left as it was or set to null.
                        FaceLiveFragment.setSign(this.listener.fragment, data.name);
                        FaceLiveFragment.goToSuccessPageStatic(this.listener.fragment, this.listener.token);
                        return;
                    }
                    Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode verify failed!");
                } else {
                    Logger.error(FaceLiveFragment.getLogTag(), "Reflect Mode upload failed! faceCode is null!");
                    // A null code becomes 51200 with a message saying so. A code other than "0"
                    // keeps the server's code and message.
                    FaceLiveFragment.setFaceCode(this.listener.fragment, "51200");
                    FaceLiveFragment.setFaceMsg(this.listener.fragment, "Reflect Mode upload failed! faceCode is null!");
                }
            } else {
                Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode upload failed,result is null！");
                // Only the message is replaced here; the code stays as the server sent it.
                FaceLiveFragment.setFaceMsg(this.listener.fragment, "Reflect Mode upload failed，result is null! baseResponse.code=" + this.response.code + "; baseResponse.msg=" + this.response.msg);
                FaceLiveFragment.setSign(this.listener.fragment, null);
            }
        } else {
            Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode upload failed! baseResponse is null！");
            FaceLiveFragment.setFaceCode(this.listener.fragment, "51200");
            FaceLiveFragment.setFaceMsg(this.listener.fragment, "Reflect Mode upload failed! baseResponse is null！");
            FaceLiveFragment.setSign(this.listener.fragment, null);
        }
        FaceLiveFragment.goToFailurePageStatic(this.listener.fragment, "WBFaceErrorDomainCompareServer");
    }
}
