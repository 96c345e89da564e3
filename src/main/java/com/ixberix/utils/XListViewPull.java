/*
 * Resizes a header to follow vertical drags and turns a release into onRefresh or onLoadMore on
 * the listener. mRefreshing and mLoading stay set until the owner calls stopRefresh or
 * stopLoadMore, and they block repeat calls in the meantime. Every header change goes through
 * setVisibleHeight, which keeps padding, arrow, progress and hint in step with the height.
 */
package com.ixberix.utils;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.library.R;

/**
 * 下拉刷新、上拉加载的头部和底部：XListView与XExpandableListView共用。
 * 头部高度随下拉变化，超过头部内容高度后松开即刷新；底部在列表到底时上拉或点击即加载更多。
 */
class XListViewPull {

	private final ListView mList;
	private final View mHeader, mArrow, mHeaderProgress, mFooter, mFooterProgress;
	private final TextView mHintTextView, mTimeTextView, mFooterHint;
	private final int mHeaderHeight;
	private XListView.IXListViewListener mListener;
	/**
	 * mFooterReady marks an upward drag at the end of the list, so the next release starts
	 * loading.
	 */
	private boolean mPullLoad, mRefreshing, mLoading, mFooterAdded, mFooterReady;
	/**
	 * -1 means no drag is being tracked.
	 */
	private float mLastY = -1;
	private int mVisibleHeight;

	XListViewPull(ListView list) {
		mList = list;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		mArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// The refresh threshold is 60 dp in pixels, for example 120 px at density 2.0.
		mHeaderHeight = (int) (60 * list.getResources().getDisplayMetrics().density);
		setVisibleHeight(0);
		// The header is added with nothing exposed and can't be selected.
		list.addHeaderView(mHeader, null, false);
		mFooter = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	void setListener(XListView.IXListViewListener listener) {
		mListener = listener;
	}

	void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// GONE hides the footer but keeps it in the list. startLoadMore also checks mPullLoad, so
		// a footer tap does nothing while disabled.
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 在设置适配器之前调用，底部只加一次 */
	void addFooterOnce() {
		if (!mFooterAdded) {
			mList.addFooterView(mFooter, null, false);
			mFooterAdded = true;
		}
	}

	void setRefreshTime(String time) {
		mTimeTextView.setText(time);
	}

	void stopRefresh() {
		mRefreshing = false;
		setVisibleHeight(0);
	}

	void stopLoadMore() {
		mLoading = false;
		mFooterReady = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	void onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no preceding DOWN (mLastY is -1) gives a delta of 0, so it shifts
			// nothing.
			float deltaY = ev.getRawY() - (mLastY == -1 ? ev.getRawY() : mLastY);
			mLastY = ev.getRawY();
			// The header changes only at the top and while not refreshing. Once exposed, upward
			// moves shrink it. Dividing by 1.8 slows it: a 90 px drag exposes 50 px.
			if (!mRefreshing && mList.getFirstVisiblePosition() == 0 && (mVisibleHeight > 0 || deltaY > 0)) {
				setVisibleHeight((int) (mVisibleHeight + deltaY / 1.8f));
			} else if (mPullLoad && !mLoading && deltaY < 0 && mList.getLastVisiblePosition() == mList.getCount() - 1) {
				mFooterReady = true;
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		// Any other action, such as UP or CANCEL, ends the drag.
		default:
			mLastY = -1;
			// With a 120 px threshold, releasing at 130 starts a refresh and snaps the header to
			// 120; releasing at 100 collapses it to 0.
			if (!mRefreshing && mVisibleHeight >= mHeaderHeight) {
				mRefreshing = true;
				setVisibleHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setVisibleHeight(0);
			}
			if (mFooterReady) {
				startLoadMore();
			}
			break;
		}
	}

	private void startLoadMore() {
		// This guards both the release and the footer tap: it does nothing when load-more is off
		// or a load is already running.
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** 头部露出的高度，及其提示：下拉、松开、刷新中 */
	private void setVisibleHeight(int height) {
		// Clamping stops the height going below zero when a drag ends above its start.
		mVisibleHeight = Math.max(0, height);
		// Negative top padding hides the header: height 0 with a 120 px threshold gives -120,
		// fully hidden.
		mHeader.setPadding(0, mVisibleHeight - mHeaderHeight, 0, 0);
		mArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		// The arrow flips when a release would refresh.
		mArrow.setRotation(mVisibleHeight >= mHeaderHeight ? 180 : 0);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHintTextView.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: mVisibleHeight >= mHeaderHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}
}
