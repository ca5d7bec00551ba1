// Stand-in for the WeCamera library's preview frame callback.
package com.webank.mbank.wecamera.preview;

public interface PreviewCallback {
    void onFrame(Frame frame);
}
