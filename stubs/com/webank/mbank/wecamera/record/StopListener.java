// Stand-in for the WeCamera library's recording end callback.
package com.webank.mbank.wecamera.record;

public interface StopListener {
    void onStop(RecordResult result);
}
