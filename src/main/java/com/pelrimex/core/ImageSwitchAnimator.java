/*
 * Plays an image sequence on one ImageView. showImage loads a drawable and starts a chain of
 * scale-in, fade-in and fade-out animations, 500 ms each, linked by listeners. When the fade-out
 * ends, the image switches to img_go and the chain runs again, unless img_go is already showing,
 * in which case the view is hidden. So showReady shows the ready image, then the go image, and
 * then hides the view after about 3 s in total.
 */
package com.pelrimex.core;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.pelrimex.hizhua.R;

public class ImageSwitchAnimator {

    Activity activity;
    ImageView imageView;
    ScaleAnimation scaleInAnimation;
    AlphaAnimation fadeInAnimation;
    AlphaAnimation fadeOutAnimation;

    /**
     * The fade-out listener reads this to decide whether to switch to img_go or to hide the view.
     */
    int currentResId = 0;

    public ImageSwitchAnimator(Activity ctx, ImageView imageView) {
        this.imageView = imageView;
        this.activity = ctx;
        initAnimations();
    }

    public void showReady() {
        showImage(R.drawable.img_ready);
    }

    public void showImage(int resId) {
        currentResId = resId;
        // Uses fitCenter on fresh options in place of ImageLoader's default scale modes.
        ImageLoader.loadResImage(activity, resId, imageView, new RequestOptions().fitCenter());
        imageView.setVisibility(View.VISIBLE);

        imageView.startAnimation(scaleInAnimation);
    }

    private void initAnimations() {
        // scale in, then fade in, then fade out
        scaleInAnimation =
                new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(500);
        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The fade starts at 0.01 instead of 0.
        fadeInAnimation = new AlphaAnimation(0.01f, 1f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOutAnimation = new AlphaAnimation(1f, 0.01f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Trace from showReady: ready runs the full 1.5 s chain, then showImage(img_go)
                // runs another 1.5 s, and this branch then sets GONE.
                if (currentResId != R.drawable.img_go) {
                    showImage(R.drawable.img_go);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
