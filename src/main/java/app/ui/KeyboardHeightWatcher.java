/*
 * Watches global layout on the decor view and compares its height with the bottom of the visible
 * window frame. When the gap crosses a quarter of the view height, it reports shown or hidden once
 * per change.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard shows or hides, from the visible height of the content view.
 */
public class KeyboardHeightWatcher {

    public interface KeyboardListener {
        void onKeyboardHidden(int keyboardHeight);

        void onKeyboardShown(int keyboardHeight);
    }

    public static void attach(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout with the keyboard closed reports nothing.
            boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // The part of the root covered below the visible frame. With a root of 2000 px and
                // a visible bottom of 1200 px this is 800.
                int height = root.getHeight() - visible.bottom;
                // The cutoff is a quarter of the root height: 800 > 2000 / 4 = 500, so the
                // keyboard counts as shown. Smaller gaps such as a navigation bar stay below it.
                boolean nowShown = height > root.getHeight() / 4;
                // Callbacks fire only on a change of state, not on every layout pass. The hidden
                // callback receives the small remaining gap, often 0.
                if (nowShown != shown) {
                    shown = nowShown;
                    if (shown) {
                        listener.onKeyboardShown(height);
                    } else {
                        listener.onKeyboardHidden(height);
                    }
                }
            }
        });
    }
}
