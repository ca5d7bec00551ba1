// Stand-in for the WeCamera library's preview view (a device's camera surface): a plain view.
package com.webank.mbank.wecamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WeCameraView extends View {
    public WeCameraView(Context context) {
        super(context);
    }

    public WeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
