// Stand-in for the TRTC calling UI's BaseCallActivity (call host over the native TRTC SDK, not run here): lists the members of an outgoing call and reports its status until hung up.
package com.tencent.liteav.trtccalling.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class BaseCallActivity extends Activity {
    public interface CallStatusListener {
        void onStatus(int status);
    }

    public static final int STATUS_ENDED = 0;
    public static final int STATUS_CALLING = 1;

    /** The members' display names; none means there is nobody to call. */
    protected abstract List<String> calleeNames();

    protected abstract CallStatusListener statusListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = calleeNames();
        if (names == null || names.isEmpty()) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (String n : names) {
            TextView t = new TextView(this);
            t.setText(n);
            root.addView(t);
        }
        Button hangUp = new Button(this);
        hangUp.setText(android.R.string.cancel);
        hangUp.setOnClickListener(v -> finish());
        root.addView(hangUp);
        setContentView(root);
        report(STATUS_CALLING);
    }

    private void report(int status) {
        CallStatusListener l = statusListener();
        if (l != null) {
            l.onStatus(status);
        }
    }

    @Override
    protected void onDestroy() {
        report(STATUS_ENDED);
        super.onDestroy();
    }
}
