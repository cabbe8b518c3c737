/*
 * Makes one view blink by chaining a fade-in into a fade-out and back, each lasting animTime
 * milliseconds. startAnimation shows the view and starts the loop. stopAnimation only clears the
 * isAnimation flag, so the loop ends when the current or next fade-out finishes, and the view is
 * then hidden with GONE. The view given at construction is used by every call and is not
 * null-checked.
 */
package com.pelrimex.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.pelrimex.common.LogUtils;

/**
 * 透明度动画
 *
 */
public class MyAlphaAnimation {

    AlphaAnimation animIn, animOut;
    long animTime = 500;
    View animView = null;
    /**
     * True from startAnimation until stopAnimation; read when each fade-out ends to choose between
     * looping and hiding.
     */
    private boolean isAnimation = false;

    private final String TAG = getClass().getSimpleName();

    public MyAlphaAnimation(View view) {
        this.animView = view;
        init();
    }

    private void init() {
        animIn = new AlphaAnimation(0.01f, 1.0f);
        animIn.setDuration(animTime);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animView != null) {
                    animView.setAnimation(animOut);
                    animOut.start();

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animOut = new AlphaAnimation(1.0f, 0.01f);
        animOut.setDuration(animTime);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isAnimation) {
                    animView.setAnimation(animIn);
                    animIn.start();
                } else {
                    LogUtils.e(TAG, "动画结束！");
                    animView.clearAnimation();
                    animView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void setAnimTime(long time) {
        if (time > 0 && time != animTime) {
            this.animTime = time;
            // Rebuilds both animations. The listeners read the animIn and animOut fields, so a
            // running loop picks up the new pair at its next switch.
            init();
        }

    }

    public void startAnimation() {
        if (!isAnimation) {
            LogUtils.e(TAG, "开始动画！");
            isAnimation = true;
            animView.setVisibility(View.VISIBLE);
            animView.startAnimation(animIn);
        } else {
            // Already running: restart only if the view has lost its animation, so a second call
            // does not reset an active fade.
            if (animView.getAnimation() == null) {
                animView.setVisibility(View.VISIBLE);
                animView.startAnimation(animIn);
            }
        }
    }

    public void stopAnimation() {
        isAnimation = false;
    }

}
