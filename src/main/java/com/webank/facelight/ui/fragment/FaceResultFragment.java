/*
 * Reads the outcome from the fragment's argument bundle and shows a title, a message, and possibly
 * a retry button. A retry reopens the mode's verify page through the host activity. Exit builds a
 * FaceResult, plus a FaceError on failure, from the same bundle keys, passes it to the verify
 * context's onFinish, and closes the activity. The keys read here must match the ones the verify
 * fragments write.
 */
package com.webank.facelight.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.error.FaceError;
import app.error.FaceResult;
import app.liveness.detect.FaceVerifyManager;

import com.webank.facelight.R;
import com.webank.facelight.ui.FaceVerifyActivity;

/**
 * The result page: success, or the failure with its message and, when the server allows it, a
 * retry. Leaving it hands the FaceResult to the verify context and ends the activity.
 */
public class FaceResultFragment extends BaseFragment {
    private Bundle result;

    @Override
    public void initViews() {
        addContentView(R.layout.wbcf_face_result_layout);
        hideTitleBar();
        // A missing bundle becomes an empty one, so every flag reads as false and every string as
        // null, which shows a failure page with no message.
        result = getArguments() == null ? new Bundle() : getArguments();
        boolean success = result.getBoolean("FACE_UPLOAD_VERIFY_SUCCESS");
        TextView title = findView(R.id.wbcf_result_title);
        title.setText(success ? R.string.wbcf_verify_success : R.string.wbcf_verify_failed);
        TextView message = findView(R.id.wbcf_result_msg);
        // A local error shows its user-facing "faceShowMsg"; a server error shows "faceMsg".
        message.setText(result.getBoolean("faceLocalError") ? result.getString("faceShowMsg") : result.getString("faceMsg"));
        findClickableView(R.id.wbcf_result_exit);
        View retry = findClickableView(R.id.wbcf_result_retry);
        // Retry appears only on failure, and only when "isRetry" is the exact string "1".
        retry.setVisibility(!success && "1".equals(result.getString("isRetry")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Retry neither reports a result nor finishes the activity; it only swaps in a fresh
        // verify page with "isTryAgain" set.
        if (v.getId() == R.id.wbcf_result_retry) {
            Bundle again = new Bundle();
            again.putBoolean("isTryAgain", true);
            ((FaceVerifyActivity) getActivity()).showPage(FaceVerifyActivity.verifyPage(), again);
            return;
        }
        FaceVerifyManager verifySdk = FaceVerifyManager.getInstance();
        verifySdk.setLipsEnabled(true);
        // With no verify context, nothing is reported, but the activity still finishes below.
        if (verifySdk.getVerifyContext() != null) {
            boolean success = result.getBoolean("FACE_UPLOAD_VERIFY_SUCCESS");
            FaceResult faceResult = new FaceResult();
            faceResult.setSuccess(success);
            faceResult.setAgreementNo(verifySdk.getAgreementNo());
            faceResult.setSign(result.getString("sign"));
            faceResult.setLiveRate(result.getString("liveRate"));
            // The value is read under exactly this key, so the writer of the bundle must use the
            // same spelling.
            faceResult.setSimilarity(result.getString("similiraty"));
            faceResult.setUserImage(result.getString("userImageString"));
            if (!success) {
                boolean local = result.getBoolean("faceLocalError");
                FaceError faceError = new FaceError();
                faceError.setDomain(local ? "WBFaceErrorDomainNativeProcess" : "WBFaceErrorDomainCompareServer");
                faceError.setCode(result.getString("faceCode"));
                faceError.setShowMsg(local ? result.getString("faceShowMsg") : result.getString("faceMsg"));
                // The user-facing message follows the same local-or-server choice as the screen,
                // while the detail is always the server message "faceMsg".
                faceError.setDetail(result.getString("faceMsg"));
                faceResult.setError(faceError);
            }
            verifySdk.getVerifyContext().onFinish(faceResult);
        }
        getActivity().finish();
    }
}
