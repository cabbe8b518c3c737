/*
 * Callbacks fired when a wheel starts and when it finishes scrolling.
 */
package com.pelrimex.view.wheelview;

public interface MyOnWheelScrollListener {

	void onScrollingStarted(MyWheelView wheel);
	
	void onScrollingFinished(MyWheelView wheel);
	
}
