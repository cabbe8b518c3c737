/*
 * Callback for a wheel whose selected value moves from oldValue to newValue.
 */
package com.pelrimex.view.wheelview;

public interface MyOnWheelChangedListener {
	
	void onChanged(MyWheelView wheel, int oldValue, int newValue);

}
