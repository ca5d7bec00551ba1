package com.webank.facelight.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar at the top of every face fragment; the face screens hide it.
 */
public class TitleBar extends LinearLayout {
    /**
     * Only the inflation constructor exists, so this view is built from layouts.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
