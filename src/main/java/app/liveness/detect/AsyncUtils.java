/*
 * Runs Callable tasks one at a time on a background single-thread executor and posts each result
 * to the main thread's Handler. submitAsync is the entry point, and resetExecutor swaps in a fresh
 * executor for later submissions.
 */
package app.liveness.detect;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncUtils {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * shutdownNow tries to interrupt the running task and drops queued ones, so a dropped task
     * never posts its callback.
     */
    public static void resetExecutor(){
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }

    public static <T> void submitAsync(final Callable<T> task, final Callback<T> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    // If the task throws, the stack trace is printed and the callback still runs,
                    // with null, so callers cannot tell a failure from a task that returned null.
                    result = task.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final T finalResult = result;

                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed, and an exception thrown by the callback is
                        // printed instead of propagating on the main thread.
                        if (callback != null) {
                            try {
                                callback.onResult(finalResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
