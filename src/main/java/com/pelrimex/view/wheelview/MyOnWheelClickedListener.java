/*
 * Callback receiving the index of the wheel item that was clicked.
 */
package com.pelrimex.view.wheelview;

public abstract interface MyOnWheelClickedListener {
	
	void onItemClicked(MyWheelView wheel, int itemIndex);

}
