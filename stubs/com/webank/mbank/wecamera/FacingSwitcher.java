// Stand-in for the WeCamera library's facing switcher: hands the preview from one client to the next.
package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.config.option.CameraFacing;

public class FacingSwitcher {

    public interface SwitchCallback {
        void onFinish();
    }

    private CameraFacing facing;
    private CameraClient current;

    public FacingSwitcher(CameraFacing facing, CameraClient current) {
        this.facing = facing;
        this.current = current;
    }

    public CameraFacing nextFacing() {
        facing = facing == CameraFacing.FRONT ? CameraFacing.BACK : CameraFacing.FRONT;
        return facing;
    }

    public void switchCamera(CameraClient next, SwitchCallback callback) {
        current.release();
        current = next;
        next.start();
        callback.onFinish();
    }
}
