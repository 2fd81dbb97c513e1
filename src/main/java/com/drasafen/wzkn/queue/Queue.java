/*
 * Hosts two pages in a ViewPager, all queues at index 0 and the user's own at index 1, with two
 * tab labels kept in step with the pager. Tab clicks move the pager. Page changes call
 * SetTabStatus, which records mCurrentIndex and updates the selected state of the tabs and
 * llLayout. llTabs, tvTabLeft, tvTabRight and llLayout come from BaseFragmentActivity.
 */
package com.drasafen.wzkn.queue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drasafen.wzkn.BaseFragmentActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.utils.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 候诊信息主页面
 */
public class Queue extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Pager positions; they must match the order in which initData adds the fragments.
	 */
	private static final int QUEUE_ALL = 0;
	private static final int QUEUE_MY = 1;
	private ViewPager viewPager;
	private BaseFragmentPagerAdapter mAdapter; 
	private int mCurrentIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_queue);
		llTabs.setVisibility(View.VISIBLE);
		initView();
		initData();
		// Marks the first tab at start, since onPageSelected does not fire for the initial page.
		SetTabStatus(QUEUE_ALL);
	}
	
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// onClick maps the left tab to QUEUE_ALL and the right tab to QUEUE_MY, whatever the
		// string resource names say.
		tvTabLeft.setText(R.string.queue_right);
		tvTabRight.setText(R.string.queue_left);
		tvTabRight.setOnClickListener(this);
		tvTabLeft.setOnClickListener(this);
		
		mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) 
			{
				//维持和viewpager联动
				SetTabStatus(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}
		});
	}
	
	
	private void initData() {
		List<Fragment> listFrag = new ArrayList<Fragment>();
		FgQueueQueryAll fgQueueQueryAll = new FgQueueQueryAll(); // 查看所有候诊信息
		FgQueueQueryMy fgQueueQueryMy = new FgQueueQueryMy(); // 查看我自己的候诊信息
		listFrag.add(fgQueueQueryAll);
		listFrag.add(fgQueueQueryMy);
		// The list order fixes each fragment's page index: FgQueueQueryAll at 0 and FgQueueQueryMy
		// at 1.
		mAdapter.bindData(listFrag); // 将2个fragment添加进适配器
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_yes:
			{
				reLogin(this, Queue.class);
			}
				break;
			case R.id.tv_tab_left: 
			{
				// Only the pager is moved here; the tab state then changes through onPageSelected.
				if(mCurrentIndex != QUEUE_ALL){
					viewPager.setCurrentItem(QUEUE_ALL);
				}
			}
				break;
			case R.id.tv_tab_right: 
			{
				if(mCurrentIndex != QUEUE_MY){
					viewPager.setCurrentItem(QUEUE_MY);
				}
			}
				break;
		}
	}


	
	/**
	 * ***************************** TAB项设置选项状态
	 * ******************************
	 */

	private void SetTabStatus(int index) {
		// All three views are cleared first, then the chosen tab is set; llLayout is selected only
		// for QUEUE_MY. Any other index is still stored but leaves nothing selected.
		clearSelection();
		mCurrentIndex = index;
		switch (index) {
		case QUEUE_ALL:
			llLayout.setSelected(false);
			tvTabRight.setSelected(false);
			tvTabLeft.setSelected(true);
			break;
		case QUEUE_MY:
			llLayout.setSelected(true);
			tvTabRight.setSelected(true);
			tvTabLeft.setSelected(false);
			break;
		}
	}

	private void clearSelection() {
		tvTabRight.setSelected(false);
		tvTabLeft.setSelected(false);
		llLayout.setSelected(false);
	}
	
	



}
