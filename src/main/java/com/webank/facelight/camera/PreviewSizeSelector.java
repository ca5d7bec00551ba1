package com.webank.facelight.camera;

import com.webank.mbank.wecamera.config.Size;
import com.webank.mbank.wecamera.config.selector.Selector;

import java.util.List;

/**
 * The preview size the detector is tuned for, 640x480, when the camera offers it.
 */
public class PreviewSizeSelector implements Selector<Size> {
    @Override
    public Size select(List<Size> options) {
        // The first exact 640x480 wins. Returns null when the camera does not offer it.
        for (Size size : options) {
            if (size.width == 640 && size.height == 480) {
                return size;
            }
        }
        return null;
    }
}
