/*
 * Plays a two-round "ready, go" animation on an ImageView. Each round loads a drawable, scales it
 * up from its centre, fades it in and then fades it out, each step lasting 500 ms. Listeners chain
 * the three animations, and id_img records which drawable is showing. The last fade-out uses
 * id_img to choose between starting the img_go round and hiding the view.
 */
package com.pelrimex.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.pelrimex.hizhua.R;

public class AnimationReadGo {
    ImageView view = null;
    GlideLoader imageLoader = null;
    RequestOptions options;
    AlphaAnimation animIn, animOut;
    ScaleAnimation animScale;
    int id_img = 0;

    public AnimationReadGo(GlideLoader imageLoader, ImageView view) {
        this.view = view;
        this.imageLoader = imageLoader;
        options = new RequestOptions();
        options.fitCenter();
        initReadyGo();
    }

    public void start() {
        start(R.drawable.img_ready);
    }

    /**
     * Loads the drawable with fitCenter, shows the view and starts the chain. Any drawable other
     * than img_go is followed by an img_go round, giving 2 × 1500 ms = 3 s in all; passing img_go
     * plays a single round.
     */
    public void start(int id_img) {
        this.id_img = id_img;
        imageLoader.load(id_img, view, options);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animScale);
    }

    private void initReadyGo() {
        // Grows from 10% to full size on both axes, pivoting on the view's centre.
        animScale = new ScaleAnimation(.1f, 1f, .1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setDuration(500);
        animScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(animIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animIn = new AlphaAnimation(0.01f, 1f);
        animIn.setDuration(500);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(animOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animOut = new AlphaAnimation(1f, 0.01f);
        animOut.setDuration(500);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the first round, this starts the img_go round; after the img_go round, it
                // hides the view.
                if(id_img != R.drawable.img_go) {
                    start(R.drawable.img_go);
                }else{
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
