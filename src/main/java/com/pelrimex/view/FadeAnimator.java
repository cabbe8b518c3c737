/*
 * Plays a looping fade-in and fade-out on one view. show makes the view visible and starts the
 * fade-in; the end of the fade-in starts the fade-out, and the end of the fade-out starts the
 * fade-in again while repeating is true. reset clears that flag, so the loop stops at the end of
 * the current fade-out, which then clears the animation and hides the view with GONE. The same
 * flag also stops show from restarting a cycle that is already running.
 */
package com.pelrimex.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.xy.lib.util.LogUtils;

/**
 * 实现渐变出现 渐变消失的动画(循环)
 */

public class FadeAnimator {

    /**
     * Both animations are built once in the constructor and reused in every cycle; each lasts 500
     * ms, so a full cycle takes 1 second.
     */
    private AlphaAnimation fadeInAnimation, fadeOutAnimation;//出现和消失
    /**
     * Read only while the animations are being built, so the duration is fixed at construction.
     */
    private long duration = 500;
    private boolean repeating = false;
    private final String tag = getClass().getSimpleName();
    private View view;//执行动画的View

    public FadeAnimator(View view){
        this.view = view;
        setupAnimations();
    }

    private void setupAnimations(){

        //渐现
        fadeInAnimation = new AlphaAnimation(0.01f, 1f);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){}
            @Override
            public void onAnimationRepeat(Animation animation){}
            @Override
            public void onAnimationEnd(Animation animation){
                // The fade-in always hands over to the fade-out, whatever the flag says, so a
                // reset during the fade-in still ends with a full fade-out.
                if (view != null) {
                    view.startAnimation(fadeOutAnimation);
                }
            }
        });

        //渐隐
        fadeOutAnimation = new AlphaAnimation(1f, 0.01f);
        fadeOutAnimation.setDuration(duration);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){};
            @Override
            public void onAnimationRepeat(Animation animation){};
            @Override
            public void onAnimationEnd(Animation animation){
                if (repeating){ //是否循环？
                    view.startAnimation(fadeInAnimation);
                }else{
                    LogUtils.error(tag,"动画结束！");
                    view.clearAnimation();
                    // Reached only after reset; the view ends up hidden, not just transparent.
                    view.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 开启动画
     */
    public void show(){
        // While the loop is running, show does nothing, so calling it again does not restart a
        // running animation.
        if (view != null && !repeating){
            view.clearAnimation();
            view.setVisibility(View.VISIBLE);
            view.startAnimation(fadeInAnimation);
            repeating=true;
        }
    }

    /**
     * Does not hide the view at once; the view disappears when the current fade-out ends.
     */
    public void reset(){
        repeating=false;
    }

}
