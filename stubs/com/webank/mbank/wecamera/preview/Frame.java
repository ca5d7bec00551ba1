// Stand-in for the WeCamera library's preview frame: NV21 bytes and their size.
package com.webank.mbank.wecamera.preview;

import com.webank.mbank.wecamera.config.Size;

public class Frame {
    private final byte[] data;
    private final Size size;

    public Frame(byte[] data, Size size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public Size getSize() {
        return size;
    }
}
