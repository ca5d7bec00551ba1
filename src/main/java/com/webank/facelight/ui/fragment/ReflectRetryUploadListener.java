/*
 * Callback for the retried reflect mode upload. It logs each outcome and passes finishWave the
 * value 1000 and a task that applies the outcome once the FaceLiveFragment's dynamic wave
 * finishes. onStart and onFinish do nothing. The fragment and token fields are read by those tasks
 * to update the fragment and reach the success page.
 */
package com.webank.facelight.ui.fragment;

import app.face.request.OrderRequest;
import net.garrobex.Call2;
import common.log.Logger;

import java.io.IOException;

/**
 * Callback for the reflect mode upload request.
 */
public class ReflectRetryUploadListener implements Call2.LegacyCallback<OrderRequest.OrderResult> {

    public final FaceLiveFragment fragment;
    public final String token;

    public ReflectRetryUploadListener(FaceLiveFragment fragment, String token) {
        this.fragment = fragment;
        this.token = token;
    }

    @Override
    public void onStart(Call2 call2) {

    }

    @Override
    public void onError(Call2 call2, int code, int code2, String msg, IOException e) {
        Logger.error(FaceLiveFragment.getLogTag(), "upload onFailed！"+msg);
        // Passes code2 and msg to the task; code and the IOException are not used beyond this
        // point.
        FaceLiveFragment.getPreviewLayout(fragment).getDynamicWave().finishWave(1000, new ReflectRetryNetworkErrorTask(this,code2,msg));
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Call2 call2, OrderRequest.OrderResult result) {
        Logger.debug(FaceLiveFragment.getLogTag(), "upload onSuccess");
        // The result is not inspected here; a null result is handled by ReflectRetryResponseTask.
        FaceLiveFragment.getPreviewLayout(fragment).getDynamicWave().finishWave(1000, new ReflectRetryResponseTask(this,result));
    }
}
