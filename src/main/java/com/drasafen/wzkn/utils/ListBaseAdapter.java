/*
 * Base adapter over a List that a caller sets with bindData; a null list counts as empty, and each
 * row's id is its position.
 */
package com.drasafen.wzkn.utils;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以List为数据的适配器，子类只需实现getView
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
	protected List<T> data;

	public void bindData(List<T> data) {
		// Only the reference is stored; the view is not refreshed here.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
