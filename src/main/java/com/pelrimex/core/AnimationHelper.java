/*
 * Static helpers for view animations: a rotation about the view's centre that holds its end angle,
 * one shared animation loaded from resources on first use, and an endless fade-in/fade-out blink.
 */
package com.pelrimex.core;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;

import com.xy.lib.R;
import com.pelrimex.app.HzApplication;

public class AnimationHelper {

	public static void rotateView(View view, int duration, float fromDegree,
			float toDegree) {
		// The pivot comes from the view's current size, so a view that has not been laid out yet
		// (width and height 0) rotates about its top-left corner.
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;

		RotateAnimation animation = new RotateAnimation(fromDegree, toDegree,
				centerX, centerY);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
	/**
	 * Cached after the first call, so every caller receives the same Animation instance.
	 */
	static Animation loadAnimation;
	public static Animation getLoadAnimation(){
		if(loadAnimation == null){
			loadAnimation = AnimationUtils.loadAnimation(HzApplication.context,
									R.anim.load_animation);
		}
		return loadAnimation;
	}

	public static void startBlink(final View view, long duration) {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(duration);
		aa.setRepeatCount(android.view.animation.Animation.INFINITE);
		// With INFINITE and REVERSE, alpha runs 0→1 and then 1→0, each taking one duration, until
		// the animation is cleared.
		aa.setRepeatMode(android.view.animation.Animation.REVERSE);
		view.setAnimation(aa);
		aa.start();
	}
}
