/*
 * Callback for the first reflect mode upload. It logs the outcome and defers the work by handing
 * finishWave the value 1000 and a task that updates the FaceLiveFragment once the dynamic wave
 * finishes. onStart and onFinish are empty. The fragment and token are kept for the tasks.
 */
package com.webank.facelight.ui.fragment;

import app.face.request.OrderRequest;
import net.garrobex.Call2;
import common.log.Logger;

import java.io.IOException;

/**
 * Callback for the reflect mode upload request.
 */
public class ReflectUploadListener implements Call2.LegacyCallback<OrderRequest.OrderResult> {

    public final FaceLiveFragment fragment;
    public final String token;

    public ReflectUploadListener(FaceLiveFragment fragment, String token) {
        this.fragment = fragment;
        this.token = token;
    }

    @Override
    public void onStart(Call2 call2) {

    }

    @Override
    public void onError(Call2 call2, int code, int code2, String msg, IOException e) {
        Logger.error(FaceLiveFragment.getLogTag(), "upload onfailed！"+msg);
        // The task receives code2 and msg, while code and the IOException are dropped.
        FaceLiveFragment.getPreviewLayout(fragment).getDynamicWave().finishWave(1000, new ReflectNetworkErrorTask(this,code2,msg));
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Call2 call2, OrderRequest.OrderResult result) {
        Logger.debug(FaceLiveFragment.getLogTag(), "upload onSuccess！");
        // No check happens here. Null responses and null results are handled later in
        // ReflectResponseTask.
        FaceLiveFragment.getPreviewLayout(fragment).getDynamicWave().finishWave(1000, new ReflectResponseTask(this,result));
    }
}
