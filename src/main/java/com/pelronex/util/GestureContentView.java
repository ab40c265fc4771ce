/*
 * Builds a 3×3 gesture-lock grid sized to the display width. Each cell is a third of that width,
 * and each node ImageView is inset a quarter cell on every side, so it is half a cell square. The
 * GesturePoint list records each node's bounds and its number 1 to 9 in row order, and onMeasure
 * and onLayout place children straight from those bounds by index. The same list goes to a
 * GestureDrawline, which handles touches and drawing; setParentView must be called to add both
 * views, the line layer first so the grid draws above it.
 */
package com.pelronex.util;

import com.example.pelronex.R;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：屏幕宽度的正方形里3×3个点，连线层GestureDrawline叠在同一父布局里。
 */
public class GestureContentView extends ViewGroup {

	private final int blockWidth;
	private final List<GesturePoint> list = new ArrayList<GesturePoint>();
	private final GestureDrawline gestureDrawline;

	/**
	 * @param isVerify 是否校验密码（true时与passWord比较，回调checkedSuccess/checkedFail；
	 *                 false时回调onGestureCodeInput）
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		// Worked example: a 1080-pixel-wide display gives blockWidth 360 and padding 90, so node 5
		// (i = 4) spans 450 to 630 on both axes.
		blockWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
		int padding = blockWidth / 4;
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.gesture_node_normal);
			addView(image);
			int left = (i % 3) * blockWidth + padding;
			int top = (i / 3) * blockWidth + padding;
			list.add(new GesturePoint(left, top, left + blockWidth - 2 * padding,
					top + blockWidth - 2 * padding, image, i + 1));
		}
		gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			GesturePoint p = list.get(i);
			// Child i and list entry i describe the same node because both were added in the same
			// loop, so each child is sized exactly to its own bounds.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(p.right - p.left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(p.bottom - p.top, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			GesturePoint p = list.get(i);
			getChildAt(i).layout(p.left, p.top, p.right, p.bottom);
		}
	}

	/** 把九宫格和连线层放进parent */
	public void setParentView(ViewGroup parent) {
		// Both views get the same three-cell square, so touch coordinates in the line layer fall
		// in the same frame as the node bounds.
		LayoutParams layoutParams = new LayoutParams(blockWidth * 3, blockWidth * 3);
		setLayoutParams(layoutParams);
		gestureDrawline.setLayoutParams(layoutParams);
		parent.addView(gestureDrawline);
		parent.addView(this);
	}

	/** 延时delayTime毫秒后清除连线（保留时显示为错误状态） */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
