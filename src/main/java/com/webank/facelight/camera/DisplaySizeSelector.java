/*
 * From the camera's offered sizes, picks the largest by area that fits the display in either
 * orientation. Returns null when none fits.
 */
package com.webank.facelight.camera;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.webank.mbank.wecamera.config.Size;
import com.webank.mbank.wecamera.config.selector.Selector;

import java.util.List;

/**
 * The largest offered size that fits the display, on either side.
 */
public class DisplaySizeSelector implements Selector<Size> {
    private final int longSide;
    private final int shortSide;

    public DisplaySizeSelector(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        longSide = Math.max(dm.widthPixels, dm.heightPixels);
        shortSide = Math.min(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public Size select(List<Size> options) {
        Size best = null;
        for (Size size : options) {
            // Sides are compared long to long and short to short. On a 1080x2340 display,
            // 1920x1080 fits and 2560x1440 does not. Ties keep the earlier size.
            boolean fits = Math.max(size.width, size.height) <= longSide && Math.min(size.width, size.height) <= shortSide;
            if (fits && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
