/*
 * Reads each range as a [min, max] pair and keeps the one with the largest max. Ties keep the
 * earlier range, and an empty list gives null.
 */
package com.webank.facelight.camera;

import com.webank.mbank.wecamera.config.selector.Selector;

import java.util.List;

/**
 * The offered frame-rate range with the highest top.
 */
public class FallbackFpsRangeSelector implements Selector<int[]> {
    @Override
    public int[] select(List<int[]> options) {
        int[] best = null;
        for (int[] range : options) {
            if (best == null || range[1] > best[1]) {
                best = range;
            }
        }
        return best;
    }
}
