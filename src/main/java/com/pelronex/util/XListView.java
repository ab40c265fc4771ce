/*
 * Adds a pull-down header and a pull-up footer to ListView, both driven from onTouchEvent. Move
 * events change the header's visible height or the footer's bottom margin by the raw-Y change
 * divided by OFFSET_RADIO. The event that ends the gesture decides whether to start a refresh or a
 * load, and then settles both views. mPullRefreshing and mPullLoading keep a release from starting
 * a second request until the caller's stopRefresh or stopLoadMore clears them.
 */
package com.pelronex.util;

import com.example.pelronex.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的ListView。下拉超过头部高度松开调用onRefresh，开启上拉加载时
 * 上拉超过PULL_LOAD_MORE_DELTA松开（或点底栏）调用onLoadMore；调用方完成后调用
 * stopRefresh()/stopLoadMore()。条目点击的position不含头部，与adapter的位置一致。
 */
public class XListView extends ListView {

	/**
	 * Footer bottom margin, in pixels, that a pull must exceed for a release to start a load.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger travel is divided by this, so a 90-pixel drag moves the header 50 pixels.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * -1 means no baseline; onTouchEvent then takes the current raw Y as the starting point.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Stops a second footer being added when setAdapter is called again.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XListViewHeader(context);
		// The header's declared content height, read once here, is the threshold a pull must
		// exceed for a release to refresh.
		mHeaderViewHeight = mHeaderView.getContentHeight();
		// The header takes list position 0, shifting every data row down by one, which the wrapped
		// click listener undoes.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底栏放在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Worked example: with one header and one footer, tapping the first data row gives
				// position 1 and index 0. Taps on the header (index -1) or on the footer (index
				// equal to the data count) are dropped.
				int index = position - getHeaderViewsCount();
				if (index >= 0 && index < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
					listener.onItemClick(parent, view, index, id);
				}
			}
		});
	}

	/**
	 * Disabling hides the footer content and removes its click handler, and the release check
	 * below then never starts a load; enabling also clears mPullLoading.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// The header collapses to zero at once, with no animation.
			mHeaderView.setVisiableHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		// The time text is appended as given after the last-update label.
		mHeaderView.mTimeTextView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// setVisiableHeight clamps negative results to zero, so pushing up past closed keeps the
		// header hidden.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			// During a refresh the header keeps its refreshing look whatever the height.
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Holds the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		// Worked example: a margin of 40 plus 15 gives 55, over 50, so the hint switches to ready;
		// setBottomMargin ignores negative results.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void startLoadMore() {
		// Set before the listener runs, so a release during the load cannot start another one.
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event of any kind seeds the baseline, so the delta is never measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw Y is in screen coordinates, so the delta does not change as the list scrolls
			// under the finger.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top the header grows on a downward drag, and once open it also shrinks on an
			// upward one; the footer is considered only when that does not apply.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// The sign is flipped so an upward drag, a negative deltaY, enlarges the footer
				// margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture and clear the baseline.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				mHeaderView.setVisiableHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			// The footer margin goes back to zero whenever the last row is visible, whether or not
			// a load began.
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && !mPullLoading
						&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mFooterView.setBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
