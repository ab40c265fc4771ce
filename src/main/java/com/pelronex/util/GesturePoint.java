/*
 * Holds one grid node: its bounds for hit testing, its centre for line drawing, its number, and
 * the ImageView whose background shows its state.
 */
package com.pelronex.util;

import com.example.pelronex.R;

import android.widget.ImageView;

/**
 * 手势九宫格中的一个点：位置、编号（1-9）和显示它的ImageView。
 */
public class GesturePoint {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_PRESSED = 1;
	public static final int STATE_WRONG = 2;

	final int left, top, right, bottom;
	final int centerX, centerY;
	final int num;
	private final ImageView image;

	public GesturePoint(int left, int top, int right, int bottom, ImageView image, int num) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Integer halves; for bounds 450 to 630 the centre is 540.
		this.centerX = (left + right) / 2;
		this.centerY = (top + bottom) / 2;
		this.image = image;
		this.num = num;
	}

	boolean contains(float x, float y) {
		// Left and top edges count as inside, right and bottom edges do not.
		return x >= left && x < right && y >= top && y < bottom;
	}

	/**
	 * Any value other than pressed or wrong, STATE_NORMAL included, shows the normal image.
	 */
	void setState(int state) {
		if (state == STATE_PRESSED) {
			image.setBackgroundResource(R.drawable.gesture_node_pressed);
		} else if (state == STATE_WRONG) {
			image.setBackgroundResource(R.drawable.gesture_node_wrong);
		} else {
			image.setBackgroundResource(R.drawable.gesture_node_normal);
		}
	}
}
