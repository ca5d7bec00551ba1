// Stand-in for the WeCamera library's recording start callback.
package com.webank.mbank.wecamera.record;

public interface StartListener {
    void onStart(RecordResult result);
}
