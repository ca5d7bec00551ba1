package com.webank.facelight.ui.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The upload wave: a translucent level that rises over the head frame while the result is awaited.
 */
public class DynamicWave extends View {

    public interface WaveFinishCallback {
        void onWaveFinished();
    }

    private final Paint paint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private float initHeight;
    private float endHeight;
    private float level;
    private ValueAnimator animator;

    public DynamicWave(Context context) {
        super(context);
        // The translucent colour lets the preview and head frame show through the wave.
        paint.setColor(0x66409eff);
    }

    public void setInitHeight(float initHeight) {
        this.initHeight = initHeight;
    }

    public void setEndHeight(float endHeight) {
        this.endHeight = endHeight;
    }

    /**
     * Raises the level from initHeight to the given share of endHeight over ms milliseconds.
     */
    public void startWave(int ms, float share) {
        // With initHeight 100, endHeight 400 and share 0.5, the level rises to 300 px.
        animateTo(initHeight + endHeight * share, ms);
    }

    /**
     * Fills the rest of the frame over ms milliseconds, then calls back on the main thread.
     */
    public void finishWave(int ms, final WaveFinishCallback callback) {
        animateTo(initHeight + endHeight, ms);
        // The callback is timed by ms, not by the animator, so it still runs if a later animateTo
        // cancels this animation.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onWaveFinished();
            }
        }, ms);
    }

    private void animateTo(final float target, final int ms) {
        // Posted so animators are built and run on the main thread, whatever thread calls.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animator != null) {
                    animator.cancel();
                }
                // Starts from the current level so successive waves chain smoothly. A level of 0
                // means no wave yet, so it starts at initHeight.
                animator = ValueAnimator.ofFloat(level == 0 ? initHeight : level, target).setDuration(ms);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        level = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The level is measured up from the view's bottom edge.
        canvas.drawRect(0, getHeight() - level, getWidth(), getHeight(), paint);
    }
}
