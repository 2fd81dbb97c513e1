/*
 * Serves pager pages from a bound Fragment list; the count stays zero until bindData is called.
 */
package com.drasafen.wzkn.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以Fragment列表为页面的适配器
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	protected List<Fragment> fragments;

	public BaseFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * FragmentPagerAdapter reuses fragments it has already added at a position, so binding a new
	 * list does not replace pages already created.
	 */
	public void bindData(List<Fragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
