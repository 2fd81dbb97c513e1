/*
 * Lists the user's doctor visits, split into pages for visits not yet evaluated and visits already
 * evaluated, with two header tabs kept in step by SetTabStatus. initData fetches the visits with
 * the session and sorts them into two lists. It then rebuilds both fragments through FragAdapter,
 * first removing the old ones. A session-expiry reply routes the logout dialog's confirm button to
 * onClick, which logs in again. A RESULT_FIRST_USER result from a child page switches to the
 * evaluated tab and fetches again.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragmentActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncEvaluationList;
import com.drasafen.wzkn.dialogs.CustomAlterDialog;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.BaseFragmentPagerAdapter;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的评价
 */
public class Envaluation extends BaseFragmentActivity implements
		View.OnClickListener {

	// 未评价和已评价的控件
	private TextView tvNoElv;
	private TextView tvElv;

	private List<Fragment> listFrag;
	private FgEnvaluation fgEnvaluation;
	private FgNoEnvaluation fgNoEnvaluation;
	
	private final static int NOELV = 0;
	private final static int ELV = 1;

	private int mCurrentIndex;
	
	private ViewPager viewPager;
	private FragAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myenvaluation);
		tvTitle.setText(R.string.title_my_envaluation);

		initView();
		initData();

		SetTabStatus(NOELV);
	}

	private void initView() {
		tvNoElv = (TextView) findViewById(R.id.tv_bar_left);
		tvElv = (TextView) findViewById(R.id.tv_bar_right);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		tvNoElv.setText(R.string.title_notenvaluation);
		tvElv.setText(R.string.title_envaluation);

		tvElv.setOnClickListener(this);
		tvNoElv.setOnClickListener(this);
		
		mAdapter = new FragAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int layoutIndx) {
				SetTabStatus(layoutIndx);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	private void initData() {
		new AsyncEvaluationList(this, new DataCallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String code = HttpHelper.getReturnCode();
				// Both lists start empty, so on any non-zero code the fragments are still rebuilt,
				// just with no rows.
				List<JSONObject> mElv   = new ArrayList<JSONObject>();
				List<JSONObject> mNoElv = new ArrayList<JSONObject>();
				if(code.equals("0")){
					JSONArray array	= jsonObject.optJSONArray("doctor_ls");
					int type;
					JSONObject json = null;
					for (int i = 0; array != null && i < array.length(); i++) {
						try {
							json = (JSONObject) array.get(i);
							type = json.optInt("eval_do");
							// An eval_do of 1 goes to the evaluated list and 0 to the pending
							// list; any other value is dropped.
							if(type == 1){
								mElv.add(json);
							}else if (type == 0){
								mNoElv.add(json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed element ends the loop, so only the elements read before
							// it are kept.
							break;
						}
					}
					
					// Pending visits are ordered by scheduled time and evaluated ones by
					// evaluation time, both ascending; the returned lists replace the unsorted
					// ones.
					mNoElv = AppUtil.sortJListAsc(mNoElv, "sche_time");
					mElv   = AppUtil.sortJListAsc(mElv, 	"eval_time");
					
				}else if(code.equals("700")){
					startLogoutDialog();
					// CustomAlterDialog.btnYes is reached as a static field; its click comes to
					// this activity's onClick, where the btn_yes case calls reLogin.
					CustomAlterDialog.btnYes.setOnClickListener(Envaluation.this);
				}else {
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
				}
				listFrag = new ArrayList<Fragment>();
				fgNoEnvaluation = new FgNoEnvaluation(mNoElv);
				fgEnvaluation = new FgEnvaluation(mElv);
				listFrag.add(fgNoEnvaluation);
				listFrag.add(fgEnvaluation);

			    // 先移除旧的fragment，再绑定新数据
			    mAdapter.setFragments();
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
			case R.id.btn_yes:
				reLogin(this, Envaluation.class);
				break;
			case R.id.tv_bar_left:
				if (NOELV != mCurrentIndex) {
					SetTabStatus(NOELV);
				}
				break;
			case R.id.tv_bar_right:
				if (ELV != mCurrentIndex) {
					SetTabStatus(ELV);
				}
				break;
		}
	}

	private void SetTabStatus(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();

		viewPager.setCurrentItem(index);
		mCurrentIndex = index;
		switch (index) {
		case NOELV:
			tvNoElv.setSelected(true);
			tvElv.setSelected(false);
			break;
		case ELV:
			tvElv.setSelected(true);
			tvNoElv.setSelected(false);
			break;
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		tvElv.setSelected(false);
		tvNoElv.setSelected(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("requestCode: " + requestCode + "  resultCode: " + resultCode);
		// Only RESULT_FIRST_USER triggers the tab switch and the refetch; any other result leaves
		// the page as it is.
		if ( RESULT_FIRST_USER == resultCode) {
			SetTabStatus(ELV);
			initData();
		}
	}

	/**
	 * getItemPosition returns POSITION_NONE so every page is recreated on notifyDataSetChanged,
	 * and setFragments drops the previous fragments from the fragment manager before new ones are
	 * bound.
	 */
	public class FragAdapter extends BaseFragmentPagerAdapter{

		public FragAdapter(FragmentManager fm) {
			super(fm);
		}

        @Override
        public int getItemPosition(Object object) {
           return POSITION_NONE;
        }

        public void setFragments(){
			// fragments is the list inherited from BaseFragmentPagerAdapter; removal is skipped
			// when AppUtil.isValid rejects it. executePendingTransactions makes the removal finish
			// before bindData runs.
			if(AppUtil.isValid(fragments)){
	            FragmentManager fm = getSupportFragmentManager();
	            FragmentTransaction ft = fm.beginTransaction();
	            for(Fragment f:fragments){
	                ft.remove(f);
	            }
	            ft.commit();
	            fm.executePendingTransactions();
			}
        }
    }
}
