package com.webank.facelight.camera;

import com.webank.mbank.wecamera.config.selector.Selector;

import java.util.List;

/**
 * The offered frame-rate range that tops out at 30 fps, with the highest floor.
 */
public class FpsRangeSelector implements Selector<int[]> {
    @Override
    public int[] select(List<int[]> options) {
        int[] best = null;
        for (int[] range : options) {
            // Ranges are in thousandths of a frame per second, so 30000 is 30 fps. Returns null if
            // no range tops out at 30.
            if (range[1] == 30000 && (best == null || range[0] > best[0])) {
                best = range;
            }
        }
        return best;
    }
}
