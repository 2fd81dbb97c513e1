/*
 * Shows guide images in a ViewPager that is built in code and added to ll_content, with three dot
 * views marking the current page. LeadAdapter supplies one full-size ImageView for each entry in
 * PAGES. The opening call and every onPageSelected both go through setPoint, which lights one dot.
 */
package com.drasafen.wzkn.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.utils.ListBasePagerAdapter;

/**
 * 欢迎页面: the guide pages, opened from Setting. Swiping moves between the pages, and the dot of
 * the page shown is lit.
 */
public class Welcome extends BaseActivity {

	/** One page for each dot in ll_point. **/
	private static final int[] PAGES = { R.drawable.lead_0, R.drawable.leadpage, R.drawable.title_0 };

	/**
	 * Dot i is lit for page i; the array has three entries, one for each entry in PAGES.
	 */
	private ImageView[] ivPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead_first);
		tvTitle.setText(R.string.title_welcome);
		ivPoints = new ImageView[] { (ImageView) findViewById(R.id.iv_point_0),
				(ImageView) findViewById(R.id.iv_point_1), (ImageView) findViewById(R.id.iv_point_2) };

		ViewPager viewPager = new ViewPager(this);
		LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
		llContent.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(new LeadAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPoint(position);
			}
		});
		// onPageSelected is not called for the first page.
		setPoint(0);
	}

	/**
	 * Selects only the dot at position and deselects the rest; a position outside 0 to 2 leaves
	 * every dot unlit.
	 */
	private void setPoint(int position) {
		for (int i = 0; i < ivPoints.length; i++) {
			ivPoints[i].setSelected(i == position);
		}
	}

	private class LeadAdapter extends ListBasePagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = new ImageView(Welcome.this);
			// FIT_XY stretches each image to fill the page, whatever its aspect ratio.
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setImageResource(PAGES[position]);
			// The view is added to the container and returned as the page's key, as PagerAdapter
			// expects.
			container.addView(v);
			return v;
		}
	}

}
