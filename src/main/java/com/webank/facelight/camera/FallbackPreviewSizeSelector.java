/*
 * Compares each size's area with 640*480 = 307200. For example, 720x480 (345600, off by 38400)
 * beats 640x360 (230400, off by 76800). Ties keep the earlier size, and an empty list gives null.
 */
package com.webank.facelight.camera;

import com.webank.mbank.wecamera.config.Size;
import com.webank.mbank.wecamera.config.selector.Selector;

import java.util.List;

/**
 * The offered preview size whose area is nearest to 640x480.
 */
public class FallbackPreviewSizeSelector implements Selector<Size> {
    @Override
    public Size select(List<Size> options) {
        Size best = null;
        for (Size size : options) {
            if (best == null || Math.abs(size.width * size.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
                best = size;
            }
        }
        return best;
    }
}
