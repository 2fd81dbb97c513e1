/*
 * Measures a grid at the full height of all its rows, so the enclosing scroll view does the
 * scrolling.
 */
package com.drasafen.wzkn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so that it shows every cell inside the home
 * ScrollView instead of scrolling by itself.
 */
public class GridViewForScroll extends GridView {

	public GridViewForScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to
		// fit. AT_MOST with that size lets the grid take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
