/*
 * PagerAdapter base in which each page object is its own View: keys match by identity, and a
 * destroyed page is removed from the container.
 */
package com.drasafen.wzkn.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面即View的PagerAdapter，子类实现getCount和instantiateItem
 */
public abstract class ListBasePagerAdapter extends PagerAdapter {

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
