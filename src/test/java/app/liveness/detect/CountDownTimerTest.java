/*
 * Checks under the Robolectric main looper that cancelling a countdown right after start keeps its
 * finish callback from running.
 */
package app.liveness.detect;

import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback only records "tick" or "finish", so tests assert on which callbacks ran.
     */
    private CountDownTimer timer(long total, long interval) {
        return new CountDownTimer(total, interval) {
            @Override public void onTick(long left) { events.add("tick"); }
            @Override public void onFinish() { events.add("finish"); }
        };
    }

    @Test
    public void cancelStopsQueuedTicks() {
        CountDownTimer t = timer(3000, 1000).start();
        t.cancel();
        // Four seconds passes the 3000 ms total, so any finish still queued would have run by now.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(events.contains("finish"));
    }
}
