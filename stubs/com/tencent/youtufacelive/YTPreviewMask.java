// Stand-in for the YouTu reflection SDK's preview mask (a screen light source): on start it reports
// its frame, then flashes plain colours over the preview and steps through states 0, 1 and 2, one a
// second, on the main thread.
package com.tencent.youtufacelive;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YTPreviewMask extends View {
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface b_2 {
        void a(int top, int width, int height);
    }

    public YTPreviewMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // reset: stops a running sequence
    public void g() {
        handler.removeCallbacksAndMessages(null);
        setBackgroundColor(Color.TRANSPARENT);
    }

    // start
    public void h(final IYTMaskStateListener listener, b_2 frame) {
        g();
        frame.a(getTop(), getWidth(), getHeight());
        for (int state = 0; state < 3; state++) {
            final int s = state;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackgroundColor(COLOURS[s] & 0x60ffffff);
                    listener.onStateChanged(s);
                }
            }, state * 1000L);
        }
    }
}
