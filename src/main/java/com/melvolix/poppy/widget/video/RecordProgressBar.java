/*
 * Keeps the recorded milliseconds in progress and draws them as a filled bar with a white mark at
 * the minimum. setProgressState(START) starts a tick every 20 ms, but only when progress is
 * enabled and still below the maximum. Each tick adds the real time since the previous tick,
 * capped at MAX_PROGRESS, and redraws. Crossing the minimum calls onShowNextButton, and reaching
 * the maximum sets STOP and calls onRecordComplete. Every state change, and every detach, removes
 * the pending tick first, so at most one tick is queued.
 */
package com.melvolix.poppy.widget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.melvolix.poppy.R;

/**
 * Progress of a segmented video recording, in milliseconds. While the state is START the bar
 * grows with the time that passes; it marks the minimum length, and reaching the maximum ends
 * the recording through the listener.
 */
public class RecordProgressBar extends View {

    public enum ProgressState {
        START, STOP
    }

    /** Told when the minimum length is passed or not yet reached, and when the maximum is hit. */
    public interface OnRecordListener {
        void onRecordComplete();

        void onHideNextButton();

        void onShowNextButton();
    }

    /** Longest recording, matching the recorder's 6 s. */
    private static final int MAX_PROGRESS = 6000;
    /** Shortest recording that may be kept. */
    private static final int MIN_SIGN_PROGRESS = 3000;
    /**
     * Only the spacing of ticks. Progress uses the measured time, so late ticks do not slow the
     * bar.
     */
    private static final int TICK_MS = 20;

    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint markPaint = new Paint();
    private int progress;
    private boolean progressEnabled;
    private ProgressState state = ProgressState.STOP;
    /**
     * Uptime of the previous tick. It is reset on each START, so time spent stopped is not
     * counted.
     */
    private long lastTick;
    private OnRecordListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the state is no longer START.
            if (state != ProgressState.START) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            int before = progress;
            // Example: progress 2990 with 25 ms since the last tick gives 3015. That crosses the
            // mark, so onShowNextButton fires below.
            progress = Math.min(MAX_PROGRESS, progress + (int) (now - lastTick));
            lastTick = now;
            invalidate();
            // Fires only on the tick that crosses 3000, not on later ones.
            if (before < MIN_SIGN_PROGRESS && progress >= MIN_SIGN_PROGRESS && listener != null) {
                listener.onShowNextButton();
            }
            if (progress >= MAX_PROGRESS) {
                state = ProgressState.STOP;
                if (listener != null) {
                    listener.onRecordComplete();
                }
            } else {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public RecordProgressBar(Context context) {
        super(context);
        init();
    }

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundPaint.setColor(getResources().getColor(R.color.color_progress_bar_bg));
        progressPaint.setColor(getResources().getColor(R.color.main));
        markPaint.setColor(Color.WHITE);
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
        if (!enabled) {
            setProgressState(ProgressState.STOP);
        }
    }

    public void setProgressState(ProgressState state) {
        // Clears any queued tick, so a repeated START does not run two loops at once.
        removeCallbacks(tick);
        if (state == ProgressState.START && progressEnabled && progress < MAX_PROGRESS) {
            this.state = ProgressState.START;
            // While below the minimum, the next button is hidden again on each start.
            if (progress < MIN_SIGN_PROGRESS && listener != null) {
                listener.onHideNextButton();
            }
            lastTick = SystemClock.uptimeMillis();
            postDelayed(tick, TICK_MS);
        } else {
            this.state = ProgressState.STOP;
        }
    }

    public void setProgress(int progress) {
        // Clamped to 0..6000, so 7000 becomes 6000. No listener is called and the state does not
        // change.
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMinSignProgress() {
        return MIN_SIGN_PROGRESS;
    }

    public void setOnProgressFinishListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick loop so nothing is posted after detach. The state field keeps its value.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, backgroundPaint);
        // The fill width is w * progress / 6000; at w 600 and progress 1500 it is 150 px.
        canvas.drawRect(0, 0, (float) w * progress / MAX_PROGRESS, h, progressPaint);
        float mark = (float) w * MIN_SIGN_PROGRESS / MAX_PROGRESS;
        // The mark sits at half the width, since 3000/6000 is 0.5. It is a quarter of the height
        // wide, and never less than 2 px.
        canvas.drawRect(mark, 0, mark + Math.max(2, h / 4), h, markPaint);
    }
}
