package com.xy.lib.timer;

/**
 * Count-down on the creating thread's looper: onTick every countDownInterval ms, then onFinish.
 * start() and cancel() come from android.os.CountDownTimer.
 */
public abstract class BaseCountDownTimer extends android.os.CountDownTimer {
    public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
