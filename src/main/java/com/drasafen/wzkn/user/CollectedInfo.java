/*
 * Shows the user's followed doctors and hospitals as two pages of a ViewPager, with two header
 * tabs that mirror the current page. initData fetches both lists with the session and, in its
 * callback, replaces the fragments held by mAdapter, which initView creates. Tab clicks and page
 * swipes both end in setTabSelection, which keeps mCurrentIndex, the pager and the tab highlight
 * in step. Returning from a page opened with request code 1 or 2 repeats the fetch.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragmentActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncQueryCollectList;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.BaseFragmentPagerAdapter;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: "我的关注"，列表的展示页面
 */
public class CollectedInfo extends BaseFragmentActivity implements View.OnClickListener {

	private FgDoctor fgDoctor;
	private FgHospital fgHospital;

	private int mCurrentIndex;

	private TextView tvDoctor;
	private TextView tvHospital;
	private BaseFragmentPagerAdapter mAdapter;
	private ViewPager viewPager;

	private final static int DOCOTOR = 0;
	private final static int HOSPITAL = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollected);
		tvTitle.setText(R.string.title_my_collection);
		ibLeft.setOnClickListener(this);

		initData();
		initView();

		// 用来初始化第一个fragment的ui样式
		setTabSelection(DOCOTOR);
	}

	/**
	 * 初始化控件与ViewPager
	 */
	private void initView() {
		tvDoctor = (TextView) findViewById(R.id.tv_bar_left);
		tvHospital = (TextView) findViewById(R.id.tv_bar_right);
		viewPager 	= (ViewPager)findViewById(R.id.viewpager);

		tvDoctor.setText(R.string.doctor1);
		tvHospital.setText(R.string.hospital);
		tvDoctor.setOnClickListener(this);
		tvHospital.setOnClickListener(this);

		// Returning POSITION_NONE makes the ViewPager discard and recreate every page on
		// notifyDataSetChanged, so the freshly built fragments replace the cached pages.
		mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int layoutIndx) {
				setTabSelection(layoutIndx);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	private void initData() {
		new AsyncQueryCollectList(this, new DataCallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String code = HttpHelper.getReturnCode();
				// These stay null when the code is not "0" or the body fails AppUtil.isValid; the
				// fragments are still rebuilt, just with null arrays.
				JSONArray arrayDoctors = null;
				JSONArray arrayHospitals = null;
				if (code.equals("0")) {
					if (AppUtil.isValid(jsonObject)) {
						arrayDoctors = jsonObject.optJSONArray("doctors");
						arrayHospitals = jsonObject.optJSONArray("hospitals");
					}
				} else {
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
				}

				// 先移除旧的fragment，再绑定新数据
				if (fgDoctor != null) {
					getSupportFragmentManager().beginTransaction().remove(fgDoctor).remove(fgHospital).commit();
					// Runs the removal at once, so the fragment manager has dropped the old pages
					// before the adapter is rebound below.
					getSupportFragmentManager().executePendingTransactions();
				}
				List<Fragment> listFrag = new ArrayList<Fragment>();
				fgDoctor = new FgDoctor(arrayDoctors);
				fgHospital = new FgHospital(arrayHospitals);

				listFrag.add(fgDoctor);
				listFrag.add(fgHospital);
				mAdapter.bindData(listFrag);
				mAdapter.notifyDataSetChanged();
				stopProgressDialog();
			}

			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		}).execute(UserCenterInfo.getSession());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_left:
			onBackPressed();
			break;
		case R.id.tv_bar_left:
			// Clicking the tab that is already shown does nothing.
			if(mCurrentIndex != DOCOTOR){
				setTabSelection(DOCOTOR);
			}
			break;
		case R.id.tv_bar_right:
			if (HOSPITAL != mCurrentIndex) {
				setTabSelection(HOSPITAL);
			}
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 */
	private void setTabSelection(int index) {

		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		
		// If the page changes, the pager fires onPageSelected, which calls this method again with
		// the same index; that second setCurrentItem leaves the page unchanged, so the repeat call
		// ends there.
		viewPager.setCurrentItem(index);
		mCurrentIndex = index;
		switch (index) {
		case DOCOTOR:
			tvDoctor.setSelected(true);
			break;
		case HOSPITAL:
			tvHospital.setSelected(true);
			break;
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		tvDoctor.setSelected(false);
		tvHospital.setSelected(false);
	}

	// Fragment发起的请求，请求码在低16位：为1或2的页面返回时，重新加载关注列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("requestCode:  "+ requestCode + "  resultCode: " + resultCode);
		// Example: a request code of 0x10002 masks to 2 and triggers the reload; resultCode is not
		// checked.
		if ( (2 == (requestCode & 0xffff) ||
			1 == (requestCode & 0xffff))
			)
		{
			initData();
		}
	}
	
}
