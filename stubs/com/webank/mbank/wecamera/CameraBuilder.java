// Stand-in for the WeCamera library's camera builder.
package com.webank.mbank.wecamera;

import android.content.Context;

import com.webank.mbank.wecamera.config.Size;
import com.webank.mbank.wecamera.config.option.CameraFacing;
import com.webank.mbank.wecamera.config.option.ScaleType;
import com.webank.mbank.wecamera.config.selector.Selector;
import com.webank.mbank.wecamera.device.DeviceProviders;
import com.webank.mbank.wecamera.device.v1.ConfigOperator;
import com.webank.mbank.wecamera.error.CameraErrorCallback;
import com.webank.mbank.wecamera.log.CameraLog;
import com.webank.mbank.wecamera.preview.PreviewCallback;
import com.webank.mbank.wecamera.record.RecordConfig;
import com.webank.mbank.wecamera.view.WeCameraView;

import java.util.ArrayList;
import java.util.List;

public class CameraBuilder {
    final Context context;
    CameraFacing facing = CameraFacing.BACK;
    WeCameraView previewView;
    DeviceProviders deviceProvider = DeviceProviders.create();
    CameraLog.Delegate logger;
    CameraErrorCallback errorCallback;
    ScaleType scaleType = ScaleType.CROP_CENTER;
    Selector<Size> previewSizeSelector;
    Selector<int[]> fpsSelector;
    Selector<Size> qualitySelector;
    PreviewCallback previewCallback;
    final List<ConfigOperator> operators = new ArrayList<>();
    RecordConfig recordConfig;

    public CameraBuilder(Context context) {
        this.context = context;
    }

    public CameraBuilder setFacing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraBuilder setPreviewView(WeCameraView view) {
        this.previewView = view;
        return this;
    }

    public CameraBuilder setDeviceProvider(DeviceProviders provider) {
        this.deviceProvider = provider;
        return this;
    }

    public CameraBuilder setLogger(CameraLog.Delegate logger) {
        this.logger = logger;
        return this;
    }

    public CameraBuilder setErrorCallback(CameraErrorCallback callback) {
        this.errorCallback = callback;
        return this;
    }

    public CameraBuilder setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public CameraBuilder setPreviewSizeSelector(Selector<Size> selector) {
        this.previewSizeSelector = selector;
        return this;
    }

    public CameraBuilder setFpsSelector(Selector<int[]> selector) {
        this.fpsSelector = selector;
        return this;
    }

    public CameraBuilder setQualitySelector(Selector<Size> selector) {
        this.qualitySelector = selector;
        return this;
    }

    public CameraBuilder setPreviewCallback(PreviewCallback callback) {
        this.previewCallback = callback;
        return this;
    }

    public CameraBuilder addConfigOperator(ConfigOperator operator) {
        operators.add(operator);
        return this;
    }

    public CameraBuilder setRecordConfig(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
        return this;
    }

    public CameraClient build() {
        return new CameraClient(this);
    }
}
