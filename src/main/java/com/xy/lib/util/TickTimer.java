package com.xy.lib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer whose ticks run on the main thread, so listeners may touch views.
 */
public class TickTimer {
    public interface TickListener {
        void onTimerRun(TickTimer t);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    /**
     * First tick after delayMs, then every periodMs until stop(). Starting again replaces the
     * previous schedule.
     */
    public void schedule(final TickListener listener, int delayMs, final int periodMs) {
        stop();
        task = new Runnable() {
            @Override
            public void run() {
                if (task != this) {
                    return;
                }
                listener.onTimerRun(TickTimer.this);
                // A listener may have called stop() during the tick.
                if (task == this) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        handler.postDelayed(task, delayMs);
    }

    public void start(TickListener listener, int delayMs, int periodMs) {
        schedule(listener, delayMs, periodMs);
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
