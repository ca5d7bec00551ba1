/*
 * Opens the default camera in onCreate and receives every preview frame through onPreviewFrame,
 * which tries a ZXing decode. The first success returns the text and finishes; a failed decode
 * waits for the next frame. onDestroy detaches the callback and frees the camera.
 */
package com.quanetra.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR code from the back camera's preview frames: the text returns as result_string with
 * result_type 1; a camera that cannot open returns result_type 2.
 */
public class ScanCaptureActivity extends Activity implements Camera.PreviewCallback {
    public Camera camera;
    public final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            // Camera.open returns null when there is no back camera. The NullPointerException that
            // follows is a RuntimeException, so that case also lands here.
            finishWith(2, null);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // PlanarYUVLuminanceSource reads only the Y plane, the first width*height bytes, which
            // is all a QR decode needs. The crop covers the whole frame.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            finishWith(1, text);
        } catch (ReaderException | IllegalArgumentException e) {
            // reset clears the reader's state before the next frame.
            reader.reset();
        }
    }

    public void finishWith(int type, String text) {
        setResult(RESULT_OK, new Intent().putExtra("result_type", type).putExtra("result_string", text));
        finish();
    }

    @Override
    public void onDestroy() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
