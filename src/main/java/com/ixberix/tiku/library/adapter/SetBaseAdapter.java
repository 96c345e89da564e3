/*
 * Base adapter that owns its item list. replaceAll copies the given items into that list, so later
 * changes to the caller's collection do not reach the adapter, treats null as empty, and then
 * notifies the view to redraw. Item ids are the positions.
 */
package com.ixberix.tiku.library.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类：保存数据列表，replaceAll后自动刷新
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void replaceAll(Collection<? extends T> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
}
