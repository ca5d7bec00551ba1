/*
 * Single-method callback signalled on completion; it carries no result data.
 */
package app.listener;

public interface ResultListener {
    void onComplete();
}
