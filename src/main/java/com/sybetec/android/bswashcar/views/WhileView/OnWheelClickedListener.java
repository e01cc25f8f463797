/*
 * Callback that receives the wheel and the index of its clicked item.
 */
package com.sybetec.android.bswashcar.views.WhileView;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
