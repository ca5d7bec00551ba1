/*
 * Callback for the retried mid mode upload. It defers all handling until the FaceRecordFragment's
 * dynamic wave finishes by wrapping each outcome in a task and passing it to finishWave with 1000.
 * onStart and onFinish do nothing. The fragment and token fields are read later by those tasks.
 */
package com.webank.facelight.ui.fragment;

import app.face.request.VideoCompareRequests;
import net.garrobex.Call2;

import java.io.IOException;

/**
 * Callback for the mid mode upload request.
 */
public class MidRetryUploadListener implements Call2.LegacyCallback<VideoCompareRequests.VideoCompareResponse> {

    public final FaceRecordFragment fragment;
    public final String token;

    public MidRetryUploadListener(FaceRecordFragment fragment, String token) {
        this.fragment = fragment;
        this.token = token;
    }

    @Override
    public void onStart(Call2 call2) {

    }

    @Override
    public void onError(Call2 call2, int code, int code2, String msg, IOException e) {

        // Only code2 and msg reach the task; code and the IOException are not used.
        FaceRecordFragment.getPreviewLayout(fragment).getDynamicWave().finishWave(1000, new MidRetryNetworkErrorTask(this,msg,code2));

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Call2 call2, VideoCompareRequests.VideoCompareResponse response) {

        FaceRecordFragment.getPreviewLayout(fragment).getDynamicWave().finishWave(1000, new MidRetryResponseTask(this,response));
    }
}
