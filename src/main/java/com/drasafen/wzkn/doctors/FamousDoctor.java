/*
 * Shows doctors grouped by department in a pull-to-refresh expandable list that loads page by
 * page. getData asks AsyncFamousDoctorLoader for one page, and dataCallback merges each page's
 * "dpls" groups into the shared mGroupArray, which ExpandPayListAdapter reads directly for groups
 * and their "drls" doctors. A pull-up fetches the next page while pagerCount is below the server's
 * "all_page_count", and mCurrentStatus tells the callback whether to close the progress dialog or
 * the pull indicator. Tapping a doctor opens ScheduleTime for that doctor and department, and the
 * search button opens SearchDocotr.
 */
package com.drasafen.wzkn.doctors;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncFamousDoctorLoader;
import com.drasafen.wzkn.register.ScheduleTime;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousDoctor extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener,
		PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
	private ExpandableListView mExpandListView;
	private ExpandPayListAdapter expandAdapter;
	private PullToRefreshExpandableListView mPullRefreshListView;
	/**
	 * Page size sent as the second request parameter, so each request asks for 10 records.
	 */
	private static final int NUMBER = 10;
	/**
	 * 1-based index of the last page requested; a pull-up bumps it before the request is sent.
	 */
	private int pagerCount = 1;
	/**
	 * 0 while the first load runs with a progress dialog, 1 once any pull-up has started; it is
	 * never set back to 0, so every later response closes the pull indicator instead of the
	 * dialog.
	 */
	private int mCurrentStatus = 0;
	/**
	 * Stays 0 until the first valid response arrives, so a pull-up before then finds pagerCount
	 * not below it and only shows the no-new-data toast.
	 */
	private int mTotalPageCount;
	private View mNoInfo;
	private TextView tvSearch;
	/**
	 * Holds every department group loaded so far and starts as null; the adapter's counts, its
	 * bindings and the child click handler all index into it.
	 */
	private JSONArray mGroupArray;

	DataCallBack dataCallback = new DataCallBack() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// The return code comes from HttpHelper's static state, not from jsonObject. Any code
			// other than "0", or a response that fails AppUtil.isValid, swaps the whole list for
			// the no-info view, even after earlier pages were shown.
			if (HttpHelper.getReturnCode().equals("0")) {
				if (AppUtil.isValid(jsonObject)) {
					mTotalPageCount = jsonObject.optInt("all_page_count");
					JSONArray array = jsonObject.optJSONArray("dpls");
					// The array returned by AppUtil.addNewRecordArray replaces the reference the
					// adapter reads, so notifyDataSetChanged must follow for the list to redraw
					// with it.
					mGroupArray = AppUtil.addNewRecordArray(mGroupArray, array);
					expandAdapter.notifyDataSetChanged();
				} else {
					setNoInfoView();
				}
			} else {
				setNoInfoView();
			}
			// Closes whichever loading indicator this request opened: the pull-to-refresh spinner
			// for a pull-up, otherwise the dialog started in onPreExecute.
			if(1 == mCurrentStatus){
				mPullRefreshListView.onRefreshComplete();
			}else {
				stopProgressDialog();
			}
		}

		@Override
		public void onPreExecute() {
			// Only the first load shows a dialog, because a pull-up already shows the list's own
			// refresh indicator.
			if (mCurrentStatus == 0) {
				startProgressDialog();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_doctor);
		tvTitle.setText(R.string.title_dr_list);
		// The load starts before initView, but the callback uses expandAdapter and the views found
		// there, so it relies on the response arriving after initView has run.
		getData();
		initView();
	}

	private void getData() {
		String[] params = { String.valueOf(pagerCount),
				String.valueOf(NUMBER) };
		new AsyncFamousDoctorLoader(this, dataCallback).execute(params);
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list);
		mExpandListView = mPullRefreshListView.getRefreshableView();
		expandAdapter = new ExpandPayListAdapter();
		mExpandListView.setAdapter(expandAdapter);
		mExpandListView.setOnChildClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mNoInfo = findViewById(R.id.noinfo);
		tvSearch = (TextView) findViewById(R.id.tv_search_text);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SearchDocotr.class);
		animStartActivity(intent);
	}

	/**
	 * Hides the search entry as well as the list, so once this runs the screen shows only the
	 * no-info view.
	 */
	private void setNoInfoView() {
		tvSearch.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		mNoInfo.setVisibility(View.VISIBLE);

	}

	static class ViewHolder {
		TextView tvName;
		TextView tvDept;
		TextView tvGood;
		ImageView ivPhoto;
	}

	private class ExpandPayListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return AppUtil.isValid(mGroupArray) ? mGroupArray.length() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count comes from the group's "drcount" field, while getChild and
			// getChildView read doctors by position from its "drls" array.
			return AppUtil.isValid(mGroupArray) ? mGroupArray.optJSONObject(
					groupPosition).optInt("drcount") : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupArray.optJSONObject(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return mGroupArray.optJSONObject(groupPosition).optJSONArray("drls")
					.optJSONObject(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FamousDoctor.this).inflate(
						R.layout.famous_doctor_detaill, null);
				holder = new GroupViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			JSONObject json = mGroupArray.optJSONObject(groupPosition);
			if (AppUtil.isValid(json)) {
				// The first group hides its top divider, and all later groups show it to separate
				// them from the group above.
				if (groupPosition == 0) {
					holder.vLine.setVisibility(View.GONE);
				} else {
					holder.vLine.setVisibility(View.VISIBLE);
				}
				holder.tvDeptName.setText(json.optString("dpname"));
				holder.tvDeptCount.setText(String.format(getResources()
						.getString(R.string.search_doctor_count),
						json.optString("drcount")));
				ExpandableListView mExpandableListView = (ExpandableListView) parent;
				// Expanding on every bind keeps all groups open, so each newly loaded page also
				// appears expanded without extra calls.
				mExpandableListView.expandGroup(groupPosition);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FamousDoctor.this).inflate(
						R.layout.famous_doctor_detaill_child, null);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			JSONObject json = mGroupArray
					.optJSONObject(groupPosition).optJSONArray("drls")
					.optJSONObject(childPosition);
			if (AppUtil.isValid(json)) {
				holder.tvDrName.setText(json.optString("drname"));
				holder.tvDrLevel.setText(json.optString("drlevel"));
				holder.tvDrGood.setText(json.optString("drexpertise"));
				ImageLoader.getInstance().displayImage(
						json.optString("drphoto"), holder.ivDoctor,
						AppUtil.getDisplayImageOptions());
			}
			return convertView;

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	static class GroupViewHolder {
		TextView tvDeptName;
		TextView tvDeptCount;
		View vLine;

		public GroupViewHolder(View view) {
			tvDeptName = (TextView) view.findViewById(R.id.tv_group_dept_name);
			tvDeptCount = (TextView) view.findViewById(R.id.tv_group_count);
			vLine = view.findViewById(R.id.v_top);
			view.setTag(this);
		}

	}

	static class ChildViewHolder {
		ImageView ivDoctor;
		TextView tvDrName;
		TextView tvDrLevel;
		TextView tvDrGood;

		public ChildViewHolder(View view) {
			ivDoctor = (ImageView) view.findViewById(R.id.iv_dr_photo);
			tvDrName = (TextView) view.findViewById(R.id.tv_dr_name);
			tvDrLevel = (TextView) view.findViewById(R.id.tv_dr_level);
			tvDrGood = (TextView) view.findViewById(R.id.tv_dr_good);
			view.setTag(this);
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		JSONObject groupJson = mGroupArray.optJSONObject(groupPosition);
		JSONObject childJson = groupJson.optJSONArray("drls").optJSONObject(
				childPosition);
		// Navigation happens only when both the department and the doctor entries pass
		// AppUtil.isValid; the click is consumed either way.
		if (AppUtil.isValid(groupJson) && AppUtil.isValid(childJson)) {
			String dpid = groupJson.optString("dpid");
			String dpname = groupJson.optString("dpname");
			// When the group has no usable dpid, "all" is passed instead, so ScheduleTime receives
			// a department id in every case.
			if (!AppUtil.isValid(dpid)) {
				dpid = "all";
			}
			Intent mIntent = new Intent(this, ScheduleTime.class);
			mIntent.putExtra("dr_id", childJson.optString("drid"));
			mIntent.putExtra("dp_id", dpid);
			mIntent.putExtra("dp_name", dpname);
			mIntent.putExtra("tab", 0);
			mIntent.putExtra("collect", false);
			mIntent.putExtra("type", "search");
			animStartActivity(mIntent);
		}
		return true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		if(isCanPullup()){
			// Example: with pagerCount 1 and mTotalPageCount 3, two pull-ups fetch pages 2 and 3;
			// a third finds 3 not below 3 and only toasts.
			pagerCount++;
			mCurrentStatus = 1;
			getData();
		}else{
			// With no further page, no request will reach the callback, so the indicator has to be
			// closed here.
			AppUtil.toastMessage("无新数据");
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	/**
	 * True only while the last reported page total is above the page already requested.
	 */
	private Boolean isCanPullup(){
		return pagerCount < mTotalPageCount? true: false;
	}

}
