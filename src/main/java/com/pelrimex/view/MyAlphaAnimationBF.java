/*
 * Blinks one view at a time by chaining a fade-in and a fade-out with no stop flag. startAnimation
 * moves the loop to the given view and hides the previous one. clearAnimation detaches the loop
 * and hides the view.
 */
package com.pelrimex.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class MyAlphaAnimationBF {
	
	AlphaAnimation animIn,animOut;
	long animTime = 500;
	View animView = null;
	
	public MyAlphaAnimationBF() {
		init();
	}
	
	private void init(){
		animIn = new AlphaAnimation(0.01f, 1.0f);
		animIn.setDuration(animTime);
		animIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(animView != null){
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
				// After a fade-out, loop back to the fade-in on the same view.
				if(animView != null){
					animView.setAnimation(animIn);
					animIn.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}
	
	/**
	 * Rebuilds both animations with the new duration; zero, negative or unchanged values are
	 * ignored.
	 */
	public void setAnimTime(long time){
		if(time > 0 && time !=animTime) {
			this.animTime = time;
			init();
		}
	}
	
	/**
	 * A null view is ignored and leaves any current loop running.
	 */
	public void startAnimation(View view){
		if(view != null){
			if(animView != null){
				animView.clearAnimation();
				animView.setVisibility(View.GONE);
			}
			this.animView = view;
			animView.setAnimation(animIn);
			animView.setVisibility(View.VISIBLE);
			animIn.start();
		}
	}
	
	public void clearAnimation(){
		if(animView != null){
			animView.clearAnimation();
			animView.setVisibility(View.GONE);
		}
	}

}
