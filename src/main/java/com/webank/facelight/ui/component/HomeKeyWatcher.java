/*
 * Registers a receiver for the close-system-dialogs broadcast. It reads the broadcast's "reason"
 * extra: "homekey" maps to onHomePressed and "recentapps" to onHomeLongPressed. The listener can
 * be swapped at any time. start and stop register and unregister the receiver on the given
 * context, so they must be called in pairs.
 */
package com.webank.facelight.ui.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Hears the Home key (and the recent-apps key) through the system's close-dialogs broadcast.
 */
public class HomeKeyWatcher {

    public interface Listener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts with no reason, or arriving while no listener is set, are dropped; any
            // other reason is ignored.
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 the receiver's export flag is passed explicitly; older versions use the
        // two-argument form, which has no flag parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so call
     * stop only after start, and only once.
     */
    public void stop() {
        context.unregisterReceiver(receiver);
    }
}
