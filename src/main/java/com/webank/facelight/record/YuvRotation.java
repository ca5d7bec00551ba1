package com.webank.facelight.record;

/**
 * Turns NV21 frames a quarter clockwise.
 */
public class YuvRotation {
    /**
     * Rotates a width x height NV21 frame by 90 degrees into a height x width one.
     */
    public static byte[] rotate(byte[] data, int width, int height) {
        // Luma followed by interleaved chroma: 1.5 bytes per pixel.
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            // Each source column, read bottom to top, becomes one output row, which is a clockwise
            // turn.
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        int frame = width * height;
        // Chroma is half resolution, so each V,U pair moves as one unit and keeps its order.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[frame + y * width + x];
                out[i++] = data[frame + y * width + x + 1];
            }
        }
        return out;
    }
}
