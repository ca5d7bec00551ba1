/*
 * Builds the splash layout in code: a blue FrameLayout with a skip button at the top end.
 * onCreateView also posts a three-second timer that calls finishClickListener with the root view,
 * and onDestroyView clears every pending message so the timer cannot fire after the view is gone.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The start overlay: a splash with a skip button; it reports its finish after three seconds.
 */
public class AdFragment extends Fragment {
    public View.OnClickListener skipClickListener;
    public View.OnClickListener finishClickListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(Color.rgb(33, 150, 243));
        Button skip = new Button(inflater.getContext());
        skip.setText("跳过");
        // The listener is looked up at click time, so it can be assigned after the view is
        // created; with none set the click does nothing.
        skip.setOnClickListener(v -> {
            if (skipClickListener != null) {
                skipClickListener.onClick(v);
            }
        });
        layout.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        rootView = layout;
        // Skipping does not cancel this timer; it still fires after 3000 ms unless the view is
        // destroyed first. Each onCreateView posts a new one.
        handler.postDelayed(() -> {
            if (finishClickListener != null) {
                finishClickListener.onClick(rootView);
            }
        }, 3000);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Passing null removes all callbacks and messages on this handler, including the pending
        // finish.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
