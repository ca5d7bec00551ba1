/*
 * Wraps one screen wake lock that is created on first use and reused. Each acquire is bounded by
 * timeoutMs, and release is a no-op once the lock is no longer held.
 */
package app.liveness.detect;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on during verification, for at most the given time.
 */
public class ScreenWakeLock {
    public final long timeoutMs;
    public PowerManager.WakeLock wakeLock;

    public ScreenWakeLock(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void acquireWakeLock(Context context) {
        // Created only once per instance; later calls just acquire the same lock again.
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "face:verify");
        }
        // With a timeout the system lets the lock go after timeoutMs even if releaseWakeLock is
        // never called.
        wakeLock.acquire(timeoutMs);
    }

    public void releaseWakeLock() {
        // The isHeld check avoids the exception release throws for a lock that has already timed
        // out or was never acquired.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
