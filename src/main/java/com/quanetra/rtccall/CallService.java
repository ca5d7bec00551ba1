package com.quanetra.rtccall;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the user is logged in to calls, so incoming calls can reach the app.
 */
public class CallService extends Service {

    public static void start(Activity activity) {
        // Started, not bound; repeated starts keep a single running instance.
        activity.startService(new Intent(activity, CallService.class));
    }

    public static void stop(Activity activity) {
        activity.stopService(new Intent(activity, CallService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service lives only from start to stop.
        return null;
    }
}
