/*
 * Counts down to a deadline on a Handler, calling onTick at roughly countDownInterval spacing and
 * onFinish once time runs out. start records the deadline and sends the first message, and each
 * handled message schedules the next until the deadline passes. cancel sets a flag and drops
 * queued messages. start, cancel and the handler all lock the timer, so cancel cannot interleave
 * with a tick. The no-argument Handler binds to the constructing thread's Looper, so the timer
 * must be created on a thread that has one.
 */
package app.liveness.detect;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    public final long millisInFuture;
    public final long countDownInterval;
    public long stopTimeInFuture;
    public boolean cancelled = false;
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    public final synchronized CountDownTimer start() {
        cancelled = false;
        // A non-positive duration calls onFinish immediately, inside start, with no onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();

    private static final int MSG = 1;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                // A message already being handled when cancel ran sees this flag and stops.
                // removeMessages in cancel only clears messages still queued.
                if (cancelled) {
                    return;
                }

                // elapsedRealtime keeps counting through deep sleep and ignores wall-clock
                // changes, so the deadline is not skewed by them.
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    // No further message is sent after onFinish, which ends the loop.
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Subtracting the time onTick took keeps ticks on schedule, and if onTick
                    // overran, whole intervals are added until the delay is non-negative. For
                    // example, with interval 1000 and an onTick taking 2300, the delay goes -1300,
                    // then -300, then 700.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    while(delay < 0) delay += countDownInterval;
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
