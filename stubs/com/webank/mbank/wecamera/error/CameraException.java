// Stand-in for the WeCamera library's camera error: 1 open failed, 3 preview failed.
package com.webank.mbank.wecamera.error;

public class CameraException extends Exception {
    private final int type;

    public CameraException(int type, String detail) {
        super(detail);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getDetail() {
        return getMessage();
    }
}
