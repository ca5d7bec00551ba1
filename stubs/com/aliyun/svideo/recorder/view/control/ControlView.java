// Stand-in for the Aliyun short-video recorder module's ControlView (vendor demo module, not on Maven Central): the button bar; its listener is what the buttons call.
package com.aliyun.svideo.recorder.view.control;

import android.content.Context;
import android.widget.LinearLayout;

public class ControlView extends LinearLayout {
    public ControlViewListener mListener;

    public ControlView(Context context) {
        super(context);
    }

    public void setControlViewListener(ControlViewListener listener) {
        mListener = listener;
    }
}
