/*
 * Handles the response of the retried mid mode upload after the dynamic wave finishes, with the
 * same steps as MidResponseTask. The server code, message, sign, scores and retry flag are copied
 * onto the FaceRecordFragment. A result with code "0" leads to the success page with the
 * listener's token. A null response, a null result, a null code or any other code ends on the
 * failure page with the server domain.
 */
package com.webank.facelight.ui.fragment;

import app.face.request.VideoCompareRequests;
import common.log.Logger;
import common.model.BaseResponse;

import com.webank.facelight.ui.component.DynamicWave;

public class MidRetryResponseTask implements DynamicWave.WaveFinishCallback {
    public final MidRetryUploadListener listener;
    public final VideoCompareRequests.VideoCompareResponse response;

    public MidRetryResponseTask(MidRetryUploadListener listener, VideoCompareRequests.VideoCompareResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void onWaveFinished() {
        BaseResponse baseResponse = this.response;
        if (baseResponse != null) {
            // Unchecked cast: the result must be a VideoCompareData, otherwise this line throws.
            VideoCompareRequests.VideoCompareData data = (VideoCompareRequests.VideoCompareData) baseResponse.result;
            // Set before the null-result check, so the failure path still carries whatever code
            // and message the server sent.
            FaceRecordFragment.setErrorCode(this.listener.fragment, baseResponse.code);
            FaceRecordFragment.setErrorMsg(this.listener.fragment, this.response.msg);
            if (data != null) {
                Logger.info("FaceRecordFragment", "Mid Mode upload " + " faceCode=" + FaceRecordFragment.getErrorCode(this.listener.fragment) + "; faceMsg=" + FaceRecordFragment.getErrorMsg(this.listener.fragment) + "; sign=" + data.frontImage + "; retry=" + data.backImage);
                // frontImage becomes the sign, videoFile the live rate and extraFile the
                // similarity.
                FaceRecordFragment.setSign(this.listener.fragment, data.frontImage);
                FaceRecordFragment.setLiveRate(this.listener.fragment, data.videoFile);
                FaceRecordFragment.setSimilarity(this.listener.fragment, data.extraFile);
                // Missing scores are swapped for a fixed text, so later readers get non-null
                // values on this path.
                if (FaceRecordFragment.getLiveRate(this.listener.fragment) == null) {
                    FaceRecordFragment.setLiveRate(this.listener.fragment, "分数为空");
                }
                if (FaceRecordFragment.getSimilarity(this.listener.fragment) == null) {
                    FaceRecordFragment.setSimilarity(this.listener.fragment, "分数为空");
                }
                // A null backImage leaves the previous isRetry in place.
                if (data.backImage != null) {
                    FaceRecordFragment.setIsRetry(this.listener.fragment, data.backImage);
                }
                // A null code is replaced with 51200. A non-"0" code keeps the server's value, and
                // both fall through to the failure page below.
                if (FaceRecordFragment.getErrorCode(this.listener.fragment) != null) {
                    if (FaceRecordFragment.getErrorCode(this.listener.fragment).equals("0")) {
                        Logger.info("FaceRecordFragment", "Mid Mode verify success");
                        FaceRecordFragment.successToResultPage(this.listener.fragment, this.listener.token);
                        return;
                    }
                    Logger.info("FaceRecordFragment", "mid Mode verify failed!");
                } else {
                    Logger.error("FaceRecordFragment", "Mid Mode upload failed! faceCode is null!");
                    FaceRecordFragment.setErrorCode(this.listener.fragment, "51200");
                }
            } else {
                // Only the sign is cleared here. The code and message set above remain as the
                // server returned them.
                Logger.error("FaceRecordFragment", "Mid Mode upload failed! result is null! baseResponse.code:" + this.response.code + "; baseResponse.msg:" + this.response.msg);
                FaceRecordFragment.setSign(this.listener.fragment, null);
            }
        } else {
            Logger.info("FaceRecordFragment", "mid Mode upload failed! baseResponse is null！");
            FaceRecordFragment.setErrorCode(this.listener.fragment, "51200");
            FaceRecordFragment.setErrorMsg(this.listener.fragment, "返回baseResponse为空");
            FaceRecordFragment.setSign(this.listener.fragment, null);
        }
        FaceRecordFragment.failToResultPage(this.listener.fragment, "WBFaceErrorDomainCompareServer");
    }
}
