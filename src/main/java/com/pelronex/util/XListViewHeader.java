/*
 * Provides XListView's pull-down header, an inflated layout whose container height is the visible
 * height. That height starts at zero, so the header is hidden until a drag opens it. setState
 * switches between arrow and progress bar and picks the hint for normal, ready or refreshing.
 * mTimeTextView has package access because XListView writes the last-update text into it directly.
 */
package com.pelronex.util;

import com.example.pelronex.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * XListView的下拉头：箭头、提示文字、上次更新时间和加载进度。
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private View mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	TextView mTimeTextView;

	public XListViewHeader(Context context) {
		super(context);
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContainer = view;
		// findViewById searches this view's children, which now include the inflated layout, so
		// the ids resolve inside it.
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		setVisiableHeight(0);
	}

	/** 内容区高度（下拉到这个高度松开即刷新） */
	public int getContentHeight() {
		// Returns the declared layout height, not a measured size, so the layout must give the
		// content a fixed height; a match or wrap value would come back as a negative constant.
		return findViewById(R.id.xlistview_header_content).getLayoutParams().height;
	}

	public void setState(int state) {
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// Any state other than ready or refreshing shows the normal hint.
		if (state == STATE_READY) {
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void setVisiableHeight(int height) {
		// Clamping means an upward drag past closed leaves the header at zero rather than failing.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the height last set rather than the measured one, so it changes at once, before
		// the next layout pass.
		return mContainer.getLayoutParams().height;
	}
}
