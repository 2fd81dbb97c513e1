/*
 * Shows one hospital's details above a three-page pager of introduction, traffic and navigation.
 * onCreate wires the title bar and builds the views, then initData resolves the hospital id, sets
 * the initial star state and starts the asynchronous detail request. Only its success callback
 * fills the header and builds the pager, because the fragments receive the fetched text and
 * coordinates as arguments when they are created. The star button's tag holds the favourite state
 * as 0 or 1, which onClick and dataCallback read or flip. Tab labels and pager pages are kept in
 * step through setTabSelection.
 */
package com.drasafen.wzkn.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragmentActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncFavoriteHospitalAdd;
import com.drasafen.wzkn.asynctask.AsyncFavoriteHospitalCancel;
import com.drasafen.wzkn.asynctask.AsyncHospitalIntroduction;
import com.drasafen.wzkn.dialogs.CancelDialog;
import com.drasafen.wzkn.dialogs.ToastDialog;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.BaseFragmentPagerAdapter;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 医院详情界面
 * 
 * */

public class Hospital extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Tab indexes double as ViewPager page positions and match the order in which initViewPager
	 * adds the fragments, so onPageSelected can pass its position straight to setTabSelection.
	 */
	private static final int INTRODUCTION = 0;
	private static final int TRAFFIC = 1;
	private static final int NAVIGATION = 2;

	private TextView tvName, tvGrade, tvPhone, tvAddress, tvIntro, tvTraffic,
			tvNavigation;
	private ImageView ivPhoto;
	private ViewPager viewPager;
	private FgIntroduction fgIntroduction;
	private FgTraffic fgTraffic;
	private FgNavigation fgNavigation;
	private BaseFragmentPagerAdapter mAdapter;


	private String hspid, mIntroduction, mTraffic;
	private double mLatitude, mLongitude;

	private ToastDialog mToastDialog;
	private CancelDialog mCancelDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital);
		tvTitle.setText(R.string.title_hospital_intr);
		ibRight.setImageResource(R.drawable.star);
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);
		// The tag starts at 0 (not a favourite) before initData may change it, so the Integer
		// casts in onClick and dataCallback always find a value.
		ibRight.setTag(0);
		initView();
		initData();
		// Marks the introduction tab at start-up; the pager has no pages yet, because they are
		// added only once the detail request succeeds.
		setTabSelection(INTRODUCTION);
	}

	/**
	 * 初始化UI
	 * */
	private void initView() {
		tvName = (TextView) findViewById(R.id.tv_hospital_name);
		tvGrade = (TextView) findViewById(R.id.tv_grade_content);
		tvPhone = (TextView) findViewById(R.id.tv_phone_content);
		tvAddress = (TextView) findViewById(R.id.tv_address_content);
		ivPhoto = (ImageView) findViewById(R.id.iv_hospital);

		tvIntro = (TextView) findViewById(R.id.tv_intro);
		tvTraffic = (TextView) findViewById(R.id.tv_traffic);
		tvNavigation = (TextView) findViewById(R.id.tv_navigation);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);

		tvIntro.setOnClickListener(this);
		tvTraffic.setOnClickListener(this);
		tvNavigation.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTabSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initViewPager() {
		List<Fragment> listFrag = new ArrayList<Fragment>();
		fgIntroduction = new FgIntroduction();
		Bundle introBundle = new Bundle();
		introBundle.putString("hsp_intro", mIntroduction);
		fgIntroduction.setArguments(introBundle);
		fgTraffic = new FgTraffic();
		Bundle trafficBundle = new Bundle();
		trafficBundle.putString("businfo", mTraffic);
		trafficBundle.putDouble("lat", mLatitude);
		trafficBundle.putDouble("lng", mLongitude);
		fgTraffic.setArguments(trafficBundle);
		fgNavigation = new FgNavigation();
		listFrag.add(fgIntroduction);
		listFrag.add(fgTraffic);
		listFrag.add(fgNavigation);
		// Replaces the adapter's fragment list and refreshes the pager.
		mAdapter.bindData(listFrag);
		mAdapter.notifyDataSetChanged();
	}

	private void initData() {
		hspid = getIntent().getStringExtra("hsp_id");
		// Without a valid hsp_id extra, the default hospital is shown, and its star is set from
		// whether its id appears in the user's favourite list, mapped by hsp_id. When an id is
		// passed in, the star starts on with tag 1.
		if(!AppUtil.isValid(hspid)){
			hspid = HospitalInfo.getDefaultHospitalId();
			Map<String, JSONObject> list = AppUtil.jsonArrayToMap(UserCenterInfo.getFavoriteHsp(), "hsp_id");
			if(list.containsKey(hspid)){
				ibRight.setImageResource(R.drawable.star_on);
				ibRight.setTag(1);
			}
		}else{
			ibRight.setImageResource(R.drawable.star_on);
			ibRight.setTag(1);
		}
		// The request runs with hspid; onPreExecute shows the progress dialog and onSuccess hides
		// it on every branch.
		new AsyncHospitalIntroduction(new DataCallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// HttpHelper holds the code and message of the last response. Code "0" with a
				// valid data object is the only path that fills the screen; anything else just
				// toasts the server message.
				if (HttpHelper.getReturnCode().equals("0")) {
					JSONObject json = jsonObject.optJSONObject("data");
					if (AppUtil.isValid(json)) {
						tvName.setText(json.optString("name"));
						tvGrade.setText(json.optString("grade"));
						tvPhone.setText(json.optString("telphone"));
						tvAddress.setText(json.optString("address"));
						mIntroduction = json.optString("introduction");
						String url = json.optString("logo");
						mTraffic = json.optString("businfo");
						// Both coordinates come from the nested location object and are handed to
						// the traffic page.
						mLatitude = json.optJSONObject("location")
								.optDouble("lat");
						mLongitude = json.optJSONObject("location").optDouble(
								"lng");
						ImageLoader.getInstance().displayImage(url, ivPhoto,
								AppUtil.getImageOptions(R.drawable.ic_hospital));
						// Runs last so the fragments are built with the introduction, bus info and
						// coordinates just stored in the fields.
						initViewPager();
					} else {
						AppUtil.toastMessage(HttpHelper.getReturnMessage());
					}
				} else {
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
				}
				stopProgressDialog();
			}

			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		}).execute(hspid);
		
	}

	@Override
	public void onClick(View v) {
		// Both favourite requests take the hospital id and the current session, built fresh on
		// every click.
		String params[] = { hspid, UserCenterInfo.getSession() };
		
		switch (v.getId()) {
		case R.id.tv_cancel:
			mCancelDialog.dismiss();
			// The star is cleared before the removal request returns; dataCallback puts it back if
			// the server refuses.
			ibRight.setImageResource(R.drawable.star);
			new AsyncFavoriteHospitalCancel(this, dataCallback).execute(params);
			break;
		case R.id.tv_alter_cancel:
			mCancelDialog.dismiss();
			break;
		// Going back through onBackPressed also sets RESULT_OK for the caller.
		case R.id.ib_title_left:
			onBackPressed();
			break;
		case R.id.ib_title_right:
			// Only logged-in users can toggle. Tag 0 sends the add request straight away, while
			// tag 1 first asks for confirmation through the cancel dialog, whose buttons route
			// back into this method.
			if (UserCenterInfo.isLogin()) {
				int flag = (Integer) ibRight.getTag();
				if (0 == flag) {
					new AsyncFavoriteHospitalAdd(this, dataCallback).execute(params);
				} else if (1 == flag) {
					startAlertDialog();
				}
			} else {
				Intent intent = new Intent(this, SignIn.class);
				intent.putExtra("intent", "scheduletime");
				animStartActivity(intent);
			}
			break;

		case R.id.tv_intro:
			setTabSelection(INTRODUCTION);
			break;

		case R.id.tv_traffic:
			setTabSelection(TRAFFIC);
			break;

		case R.id.tv_navigation:
			setTabSelection(NAVIGATION);
			break;
		}
	}

	private void setTabSelection(int tabIndex) {
		// Clearing first leaves exactly one tab label selected. An index outside 0 to 2 leaves
		// none selected and the page unchanged.
		clearSelection();
		switch (tabIndex) {
		case INTRODUCTION:
			tvIntro.setSelected(true);
			viewPager.setCurrentItem(INTRODUCTION);
			break;
		case TRAFFIC:
			tvTraffic.setSelected(true);
			viewPager.setCurrentItem(TRAFFIC);
			break;
		case NAVIGATION:
			tvNavigation.setSelected(true);
			viewPager.setCurrentItem(NAVIGATION);
			break;
		}
	}

	private void clearSelection() {
		tvIntro.setSelected(false);
		tvTraffic.setSelected(false);
		tvNavigation.setSelected(false);
	}
	
	
	/**
	 * Serves both add and cancel requests and tells them apart by the tag at response time: 0
	 * means an add just returned, 1 a removal. Example: with tag 0 and code "0", it sets tag 1,
	 * shows the star on, records the id locally and flashes the toast dialog.
	 */
	private DataCallBack dataCallback = new DataCallBack() {
		
		@Override
		public void onSuccess(JSONObject jsonObject) {
			if (HttpHelper.getReturnCode().equals("0")) {
				int flag = (Integer) ibRight.getTag();
				if (0 == flag) {
					ibRight.setTag(1);
					ibRight.setImageResource(R.drawable.star_on);
					UserCenterInfo.addFavoriteHsp(hspid);
					startToastDialog();
				} else if (1 == flag) {
					ibRight.setTag(0);
					UserCenterInfo.deleteFavoriteHsp(hspid);
				}
			} else {
				// A failed removal turns the icon back on, as the tag still says saved.
				if (1 == (Integer) ibRight.getTag()) {
					ibRight.setImageResource(R.drawable.star_on);
				}
				AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
		}
		
		@Override
		public void onPreExecute() {
			
		}
	};
	

	private void startAlertDialog() {
		if (mCancelDialog == null)
			mCancelDialog = CancelDialog.createDialog(this);
		// The listeners are set on CancelDialog's static text views on each show, so their clicks
		// reach onClick as tv_cancel or tv_alter_cancel.
		CancelDialog.tvAlterCancel.setOnClickListener(this);
		CancelDialog.tvCancel.setOnClickListener(this);
		mCancelDialog.show();
	}
	
	private void startToastDialog() {
		if(mToastDialog == null)
			mToastDialog = ToastDialog.createDialog(this);
		mToastDialog.show();
		// Each call starts its own timer, which dismisses the dialog after 1000 ms and then
		// cancels itself, ending the timer thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mToastDialog.dismiss();
				timer.cancel();
			}
		}, 1000);
	}

	
	@Override
	public void onBackPressed() {
		// The result is set before finishing, which sends it.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
