/*
 * Applies the retried reflect mode upload result to the FaceLiveFragment once the dynamic wave
 * finishes. Code, message, retry flag, sign and scores come from the OrderData. A non-null result
 * with code "0" goes to the success page with the listener's token. Any other outcome, including a
 * null response or result, reaches the failure page with the server domain.
 */
package com.webank.facelight.ui.fragment;

import app.face.request.OrderRequest;
import common.log.Logger;
import common.model.BaseResponse;

import com.webank.facelight.ui.component.DynamicWave;

public class ReflectRetryResponseTask implements DynamicWave.WaveFinishCallback {
    public final ReflectRetryUploadListener listener;
    public final OrderRequest.OrderResult response;

    public ReflectRetryResponseTask(ReflectRetryUploadListener listener, OrderRequest.OrderResult response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void onWaveFinished() {
        BaseResponse baseResponse = this.response;
        if (baseResponse != null) {
            // Unchecked cast: the result must be an OrderData.
            OrderRequest.OrderData data = (OrderRequest.OrderData) baseResponse.result;
            // Written before the result is checked, so a null result still leaves the server's
            // code on the fragment.
            FaceLiveFragment.setFaceCode(this.listener.fragment, baseResponse.code);
            FaceLiveFragment.setFaceMsg(this.listener.fragment, this.response.msg);
            if (data != null) {
                Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode upload success! faceCode:" + FaceLiveFragment.getFaceCode(this.listener.fragment) + "; faceMsg:" + FaceLiveFragment.getFaceMsg(this.listener.fragment) + "; retry=" + data.idNumber);
                // The retry flag changes only when idNumber is non-null.
                if (data.idNumber != null) {
                    FaceLiveFragment.setIsRetry(this.listener.fragment, data.idNumber);
                }
                // Unlike ReflectResponseTask, the sign is set from name before the code is
                // checked, so a failed result with data still leaves name as the sign.
                FaceLiveFragment.setSign(this.listener.fragment, data.name);
                // address becomes the live rate and portrait the similarity. Nulls are replaced by
                // a fixed text below.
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
                        FaceLiveFragment.goToSuccessPageStatic(this.listener.fragment, this.listener.token);
                        return;
                    }
                    Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode verify failed!");
                } else {
                    Logger.error(FaceLiveFragment.getLogTag(), "Reflect Mode upload failed! faceCode is null!");
                    // A null code becomes 51200 with its own message. A code other than "0" keeps
                    // the server's code and message.
                    FaceLiveFragment.setFaceCode(this.listener.fragment, "51200");
                    FaceLiveFragment.setFaceMsg(this.listener.fragment, "Reflect Mode upload failed! faceCode is null!");
                }
            } else {
                Logger.info(FaceLiveFragment.getLogTag(), "Reflect Mode upload failed,result is null！ baseResponse.code:" + this.response.code + "; baseResponse.msg:" + this.response.msg);
                // Only the message is rewritten and the sign cleared; the code from the server
                // stays as it is.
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
