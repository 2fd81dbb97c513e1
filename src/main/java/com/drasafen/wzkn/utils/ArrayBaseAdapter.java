/*
 * Supplies count, item and id for list views from a bound JSONArray; subclasses build the rows.
 */
package com.drasafen.wzkn.utils;

import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 以JSONArray为数据的适配器，子类只需实现getView
 */
public abstract class ArrayBaseAdapter extends BaseAdapter {
	protected JSONArray data;

	/**
	 * Only stores the array; notifyDataSetChanged is needed for a list already on screen to
	 * redraw.
	 */
	public void bindData(JSONArray data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Zero when nothing is bound, so the list never asks getItem for a row of a null array.
		return data == null ? 0 : data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
