/*
 * A ListView with pull-to-refresh and load-more. Each constructor builds an XListViewPull, which
 * adds the header immediately and the footer on the first setAdapter. Touches and the refresh and
 * load-more controls are forwarded to that helper.
 */
package com.ixberix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class XListView extends ListView {

	private XListViewPull mPull;

	public XListView(Context context) {
		super(context);
		mPull = new XListViewPull(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XListViewPull(this);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPull = new XListViewPull(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must exist before super.setAdapter. A repeated call does not add it again.
		mPull.addFooterOnce();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper reads each event before normal list handling, and the list's own return value
		// is kept.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener l) {
		mPull.setListener(l);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.setRefreshTime(time);
	}

	/**
	 * Called by the helper: onRefresh after a release past the header threshold, onLoadMore after
	 * a pull at the end or a footer tap.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
