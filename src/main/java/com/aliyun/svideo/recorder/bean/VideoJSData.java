/*
 * Exposes recording controls to JavaScript running in a WebView. Each @JavascriptInterface method
 * hands its work to the main thread through a Handler on the main Looper, where it calls the
 * record view's control listener or its recorder. The posting is needed because WebView invokes
 * these methods on its own background thread, while the view and recorder belong to the UI thread.
 * Posted tasks run in order, and shortVideoFinish chains a stop, a next step and a part deletion
 * with fixed delays.
 */
package com.aliyun.svideo.recorder.bean;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.aliyun.svideo.recorder.view.AliyunSVideoRecordView;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraParam;

public class VideoJSData {


    private AliyunSVideoRecordView mRecordView;

    /**
     * Main-thread handler used by the two beauty methods; the other methods build an equivalent
     * handler per call, which posts to the same main queue.
     */
    private Handler mHandler;
    public VideoJSData(AliyunSVideoRecordView mRecordView){
        super();
        this.mRecordView=mRecordView;
        mHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Calls the control listener's ready-record action with false, on the main thread.
     */
    @JavascriptInterface
    public void shortVideoDelay() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRecordView.mControlView.mListener.onReadyRecordClick(false);

            }
        });
    }

    @JavascriptInterface
    public void shortVideoSwitchCameraDirct(final int mType) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRecordView.mControlView.mListener.onCameraSwitch();
            }
        });
    }

    @JavascriptInterface
    public void shortVideoBeautySkin(final int level) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The level is forwarded unchanged to the recorder.
                mRecordView.recorder.setBeautyLevel(level);
            }
        });
    }

    @JavascriptInterface
    public void shortVideoBeautyWhite(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraParam cameraParam = new CameraParam();
                // Converts a percentage to a ratio, e.g. 50 becomes 0.5, and applies it as
                // exposure compensation through a fresh CameraParam.
                cameraParam.setExposureCompensationRatio(percent / 100f);
                mRecordView.recorder.setCameraParam(cameraParam);
            }
        });
    }

    //录制时长
    @JavascriptInterface
    public void shortVideoTimeLength(final int seconds) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The page gives seconds while the view takes milliseconds: 15 becomes 15000.
                mRecordView.setupDoMaxRecordTime(seconds * 1000);
            }
        });
    }

    @JavascriptInterface
    public void shortVideoStart() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRecordView.mControlView.mListener.onStartRecordClick();
            }
        });
    }

    @JavascriptInterface
    public void shortVideoStop() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRecordView.mControlView.mListener.onStopRecordClick();
            }
        });
    }


    @JavascriptInterface
    public void shortVideoFinish() {
        // The stop is posted first, so it runs before the delayed steps on the same main queue.
        shortVideoStop();

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // After 500 ms the listener's next step runs, and only then is the deletion scheduled
        // another 500 ms later. So deleteAllPart runs about 1000 ms after the call and after
        // onNextClick has returned.
        mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecordView.mControlView.mListener.onNextClick();
                                        mainHandler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mRecordView.deleteAllPart();
                                                                    }
                                                                },
                                                500);
                                    }
                                },
                500);

    }

    @JavascriptInterface
    public void shortVideoExist() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Delegates to the listener's back action on the main thread.
                mRecordView.mControlView.mListener.onBackClick();
            }
        });
    }

}
