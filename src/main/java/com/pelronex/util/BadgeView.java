/*
 * A badge that starts hidden and, when constructed, wraps the target tab's view in a FrameLayout,
 * sitting in that frame's top-right corner. The caller sets its text; show() and hide() only
 * toggle visibility.
 */
package com.pelronex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 未读数角标：红色圆角背景的TextView，贴在TabWidget第index个标签的右上角。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, TabWidget target, int index) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp scaled by density; at density 2 the 5 dp padding is 10 px and the corner
		// radius is 16 px.
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CCFF0000"));
		background.setCornerRadius(8 * density);
		setBackground(background);
		setVisibility(View.GONE);

		// 把标签View换成一个FrameLayout，里面放原标签和角标（没有标签View时角标不挂上去，
		// 如Robolectric的TabHost不生成标签View）
		View tab = target.getChildTabViewAt(index);
		if (tab == null) {
			return;
		}
		ViewGroup.LayoutParams lp = tab.getLayoutParams();
		// The frame takes over the tab's old index and layout params, so tab order and sizing stay
		// as they were.
		int position = target.indexOfChild(tab);
		target.removeView(tab);
		FrameLayout container = new FrameLayout(context);
		target.addView(container, position, lp);
		container.addView(tab);
		FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		badgeLp.setMargins(0, (int) (5 * density), (int) (5 * density), 0);
		container.addView(this, badgeLp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
