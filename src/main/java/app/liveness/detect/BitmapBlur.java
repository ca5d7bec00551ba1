/*
 * Produces a blurred copy of a bitmap by scaling it down and running RenderScript's intrinsic blur
 * over the smaller image.
 */
package app.liveness.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    public static Bitmap blur(Context cxt, Bitmap bmpOut){
        int width = bmpOut.getWidth();
        int height = bmpOut.getHeight();

        // The work happens at 40% size: a 1000x500 input gives a 400x200 result, and the output
        // keeps that smaller size. A side of 1 pixel rounds to 0, which createScaledBitmap rejects
        // with IllegalArgumentException.
        float scaleFactor = 0.4f;
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 10 is within range.
        float radius = 10f;

        int scaleWidth = Math.round(width * scaleFactor);
        int scaleHeight = Math.round(height * scaleFactor);
        Bitmap bitmap = Bitmap.createScaledBitmap(bmpOut, scaleWidth, scaleHeight, false);
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
        final RenderScript renderScript = RenderScript.create(cxt);
        // U8_4 means 4 bytes per pixel, so the input bitmap needs a matching 4-channel config such
        // as ARGB_8888.
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        final Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        final Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        blur.setRadius(radius);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // The allocations, the script and the RenderScript context are destroyed on every call,
        // after copyTo has filled outputBitmap.
        tmpIn.destroy();
        tmpOut.destroy();
        blur.destroy();
        renderScript.destroy();

        return outputBitmap;
    }
}
