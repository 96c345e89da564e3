/*
 * An expandable list with pull-to-refresh and load-more. Each constructor builds an XListViewPull,
 * which adds the header right away. The footer is added on the first setAdapter, and touches plus
 * the refresh and load-more controls are passed to that helper.
 */
package com.ixberix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 下拉刷新、上拉加载更多的分组列表
 */
public class XExpandableListView extends ExpandableListView {

	private XListViewPull mPull;

	public XExpandableListView(Context context) {
		super(context);
		mPull = new XListViewPull(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XListViewPull(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPull = new XListViewPull(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer must be added before super.setAdapter. addFooterOnce keeps repeated
		// setAdapter calls from adding it twice.
		mPull.addFooterOnce();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The pull helper sees every event first, then the list scrolls as usual. The helper's
		// work never changes the return value.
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

	/** 与XListView的监听相同 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
