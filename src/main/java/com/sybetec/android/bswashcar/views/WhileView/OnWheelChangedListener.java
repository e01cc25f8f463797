/*
 * Callback that receives the wheel, its old value and its new value.
 */
package com.sybetec.android.bswashcar.views.WhileView;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
