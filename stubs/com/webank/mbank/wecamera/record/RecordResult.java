// Stand-in for the WeCamera library's recording outcome.
package com.webank.mbank.wecamera.record;

public class RecordResult {
    private final boolean success;

    public RecordResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
