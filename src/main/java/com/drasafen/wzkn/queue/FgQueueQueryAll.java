/*
 * Shows every department's waiting queue as a pull-to-refresh expandable list, with doctors
 * grouped under each department and loaded one page at a time. onCreateView wires the views and
 * requests page 1. The request's callback stores the page and record totals and the "li" group
 * array. It then sorts each group's "dr_ls" doctors by "dr_order" descending and installs a fresh
 * adapter that reads mGroupArray directly. Pull gestures move mCurrentPageCount and set
 * mCurrentStatus to 2, so the callback ends the pull animation instead of closing the progress
 * dialog. Tapping the search bar opens SearchQueue with the total record count.
 */
package com.drasafen.wzkn.queue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragment;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncQueueQueryAll;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：查询所有候诊信息fragment
 */
public class FgQueueQueryAll extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>,View.OnClickListener{


	private PullToRefreshExpandableListView mPullRefreshExpand;
	private ExpandableListView mExpandListView;
	private ExpandPayListAdapter mExpandAdapter;
	private View llSearch;
	private View mNoInfo;
	/**
	 * 1-based page index sent as the second request value; only the pull gestures change it.
	 */
	private int mCurrentPageCount = 1;
	/**
	 * Page total from the last successful response, compared in isCanPullup; being static, it is
	 * shared by every instance of this fragment.
	 */
	private static int mTotalPageCount;
	/**
	 * Record total from the last successful response, handed to SearchQueue in onClick.
	 */
	private static int mAllCount;
	private int mPageNumber = 10;
	/**
	 * Nothing shown here sets this back to 1, so after the first pull no later load opens the
	 * progress dialog.
	 */
	private int mCurrentStatus = 1; // 1默认状态 2表示下拉/上拉刷新
	/**
	 * Department groups, each carrying a "dr_ls" doctor array; null until the first successful
	 * load, and read by the adapter on every call.
	 */
	private JSONArray mGroupArray;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fgqueue_query_all, null);
		// findView runs before the request so the views and adapter exist when the callbacks touch
		// them.
		findView(view);
		getQueueInfo();
		return view;
	}

	private void findView(View view)
	{
		mNoInfo = view.findViewById(R.id.noinfo);
		llSearch = view.findViewById(R.id.ll_search);
		llSearch.setOnClickListener(this);
		mPullRefreshExpand = (PullToRefreshExpandableListView) view
				.findViewById(R.id.lv_queue_all);
		mPullRefreshExpand.setOnRefreshListener(this);
		mExpandListView = mPullRefreshExpand.getRefreshableView();
		mExpandAdapter = new ExpandPayListAdapter();
		mExpandListView.setAdapter(mExpandAdapter);
	}

	// 查询所有候诊信息
	private void getQueueInfo() {
		// Positional values passed as they are to AsyncQueueQueryAll: an empty first value, then
		// page index, page size and the session from UserCenterInfo.
		String[] params = { "", String.valueOf(mCurrentPageCount),
				String.valueOf(mPageNumber), UserCenterInfo.getSession() };
		new AsyncQueueQueryAll(dataCallBack).execute(params);
	}

	DataCallBack dataCallBack = new DataCallBack() {
		
		@Override
		public void onSuccess(JSONObject jsonObject) {
			// Success needs both the HttpHelper return code "0" and a valid object; the returned
			// message is read but not used.
			String code = HttpHelper.getReturnCode();
			HttpHelper.getReturnMessage();
			if (code.equals("0")&&AppUtil.isValid(jsonObject)) {
				mTotalPageCount = jsonObject.optInt("all_page_count");
				mAllCount=jsonObject.optInt("all_count");
				mGroupArray = jsonObject.optJSONArray("li");
				if (AppUtil.isValid(mGroupArray)) {
					llSearch.setVisibility(View.VISIBLE);
					mPullRefreshExpand.setVisibility(View.VISIBLE);
					mExpandListView.setVisibility(View.VISIBLE);
					mNoInfo.setVisibility(View.GONE);
					// sortGroupArray edits the groups in place and returns the same array.
					mGroupArray = sortGroupArray(mGroupArray);
					// A new adapter is attached rather than only notifying the old one;
					// getGroupView expands each group again as it is drawn.
					mExpandAdapter = new ExpandPayListAdapter();
					mExpandListView.setAdapter(mExpandAdapter);
					mExpandAdapter.notifyDataSetChanged();
					mExpandListView.setSelection(0);
				} else {
					setNoInfoView();
				}
			} else {
				setNoInfoView();
			}
			// Status 2 means a pull started this load, so the pull widget's animation is ended;
			// otherwise the dialog opened in onPreExecute is closed.
			if (2 == mCurrentStatus) {
				mPullRefreshExpand.onRefreshComplete();
			} else {
				stopProgressDialog();
			}
		}

		@Override
		public void onPreExecute() {
			if (1 == mCurrentStatus) {
				startProgressDialog();
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Pulling down steps back one page but never below 1, and the loaded page replaces the
		// list. For example, page 3 reloads page 2, and page 1 reloads page 1.
		if (mCurrentPageCount > 1) {
			mCurrentPageCount--;
		}
		mCurrentStatus = 2;
		getQueueInfo();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Loads the next page only while one exists; otherwise the animation is ended at once. For
		// example, on page 2 of 2 no request is sent.
		if (isCanPullup()) {
			mCurrentPageCount++;
			mCurrentStatus = 2;
			getQueueInfo();
		} else {
			mPullRefreshExpand.onRefreshComplete();
		}
	}

	/**
	 * 是否还有下一页。
	 */
	private Boolean isCanPullup() {
		// mTotalPageCount is 0 before any success, so this returns false until then.
		return mCurrentPageCount < mTotalPageCount ? true : false;
	}

	
	
	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent(getActivity(),SearchQueue.class);
		intent.putExtra("all_count", mAllCount);
		animStartActivity(intent);
	}
	
	
	/**
	 * Only the inner list and the search bar are hidden; a later success turns them and the pull
	 * wrapper visible again.
	 */
	private void setNoInfoView(){
		llSearch.setVisibility(View.GONE);
		mExpandListView.setVisibility(View.GONE);
		mNoInfo.setVisibility(View.VISIBLE);
	}
	
	// 重新排序
	private JSONArray sortGroupArray(JSONArray jArray) {
		// Each group's doctor list is replaced by a copy that AppUtil sorts by "dr_order"
		// descending. A JSONException from put is caught per group, so the remaining groups are
		// still sorted.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject jGroup = jArray.optJSONObject(i);
				JSONArray jDoctors = jGroup.optJSONArray("dr_ls");
				jDoctors = AppUtil.sortJArrayDesc(jDoctors, "dr_order");
				jGroup.put("dr_ls", jDoctors);
				jArray.put(i, jGroup);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jArray;
	}

	/**
	 * Holds no data of its own and reads the fragment's mGroupArray on every call.
	 */
	private class ExpandPayListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Reports zero groups when mGroupArray is null or invalid, which keeps the list empty
			// before the first load.
			return AppUtil.isValid(mGroupArray)?mGroupArray.length():0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return AppUtil
					.isValid(mGroupArray)?mGroupArray.optJSONObject(groupPosition).optJSONArray("dr_ls").length():0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupArray.optJSONObject(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupArray.optJSONObject(groupPosition)
					.optJSONArray("dr_ls").optJSONObject(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every id is 0 and hasStableIds is false, so the list does not rely on ids to track
			// rows.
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
			ViewHolder holder = null;
			// Rows are recycled through the ViewHolder stored as the view's tag; the group layout
			// fills only its three fields.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.famous_doctor_detaill,
						null);
				holder = new ViewHolder();
				holder.tvdpName = (TextView)convertView.findViewById(R.id.tv_group_dept_name);
				holder.tvAddr = (TextView)convertView.findViewById(R.id.tv_group_count);
				holder.vLine = convertView.findViewById(R.id.v_top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject jGroup = mGroupArray.optJSONObject(groupPosition);
			if (AppUtil.isValid(jGroup)) {
				// The top divider is hidden on the first group only.
				if (groupPosition == 0) {
					holder.vLine.setVisibility(View.GONE);
				} else {
					holder.vLine.setVisibility(View.VISIBLE);
				}
				holder.tvdpName.setText(jGroup.optString("dp_name"));
				String dpAddr = jGroup.optString("dp_addr");
				// An empty address clears the text so a recycled row does not keep another group's
				// address.
				if(AppUtil.isValid(dpAddr)){
					holder.tvAddr.setText(dpAddr);
				}else{
					holder.tvAddr.setText("");
				}
				
				// Every group is expanded as it is drawn, so groups stay open even if the user
				// collapses one.
				ExpandableListView mExpandableListView = (ExpandableListView) parent;
				mExpandableListView.expandGroup(groupPosition);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.queue_query_item_all, null);
				holder = new ViewHolder();
				holder.tvDrName = (TextView) convertView
						.findViewById(R.id.tv_dr_name);
				holder.tvRoom = (TextView) convertView
						.findViewById(R.id.tv_room);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_queue_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject doctor = mGroupArray.optJSONObject(groupPosition)
					.optJSONArray("dr_ls").optJSONObject(childPosition);
			if (AppUtil.isValid(doctor)) {
				String drname = doctor.optString("dr_name");
				// A doctor named anything other than "普通" gets the level appended. For example,
				// name "X" with level "L" shows "X(L)".
				if (!"普通".equals(drname)) {
					drname = drname +"("+ doctor.optString("dr_level")+")";
				}
				holder.tvDrName.setText(drname);
				holder.tvRoom.setText(doctor.optString("queue_addr"));
				// The queue number is shown with "号" appended; optInt gives 0 when "queue_on" is
				// missing.
				holder.tvNumber.setText(doctor.optInt("queue_on") + "号");
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * One holder class serves both row layouts; group rows set tvdpName, tvAddr and vLine, and
	 * child rows set tvDrName, tvRoom and tvNumber.
	 */
	static class ViewHolder {
		ImageView ivPhoto;
		TextView tvDrName;
		TextView tvRoom;
		TextView tvNumber; // 排队号
		TextView tvdpName; //医院名称
		TextView tvAddr;
		View vLine;
	}

	
	
	
}
