/*
 * Searches for doctors by a query that is typed or picked from saved history, and lists the
 * matches by department. initData loads the history from DoctorInfo into SearchAdapter. Tapping an
 * entry resubmits its name through the SearchView, so every search goes through onQueryTextSubmit
 * and AsyncSearchDoctor. dataCallBack then swaps the history panel for the expandable results,
 * replaces mGroupArray with "searchls" and records the query when the results are valid.
 * ExpandAdapter shows each department with its "drls" doctors kept expanded, a doctor tap opens
 * ScheduleTime, and initSearchView restyles the SearchView's internal views through reflection.
 */
package com.drasafen.wzkn.doctors;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncSearchDoctor;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.register.ScheduleTime;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDocotr extends BaseActivity implements
		SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
		View.OnClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * Panel holding the history list, its header and the clear action; it is hidden once a search
	 * succeeds.
	 */
	private LinearLayout llListView;
	private ListView mListView;
	/**
	 * History entries from DoctorInfo; each is a JSON object whose "name" is shown in the list and
	 * resubmitted when tapped.
	 */
	private JSONArray mHistoryArray;
	/**
	 * Results of the latest search; each submit replaces it rather than merging, and both the
	 * adapter and onChildClick index into it.
	 */
	private JSONArray mGroupArray;
	private SearchAdapter searchAdapter;
	private TextView tvText;
	private TextView tvNoHistory;
	private View mLine;
	private TextView tvClear;
	private ExpandableListView mExpandListView;
	private ExpandAdapter mExpandAdapter;
	/**
	 * Query of the search in flight, kept so the callback can save it to history only after
	 * results arrive.
	 */
	private String mSearchWords;

	DataCallBack dataCallBack = new DataCallBack() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// The return code is read from HttpHelper's static state; on failure the server
			// message is toasted and the history panel stays as it was.
			if (HttpHelper.getReturnCode().equals("0")) {
				// On a "0" return code the history list is hidden and the results list shown even
				// when "searchls" fails the check, in which case the results list is empty.
				llListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				JSONArray array = jsonObject.optJSONArray("searchls");
				mGroupArray = array;
				mExpandAdapter.notifyDataSetChanged();
				// Only a search that returned a valid "searchls" array is saved, so searches with
				// no results never enter history; the history list on screen is not refreshed
				// here.
				if(AppUtil.isValid(array)){
					DoctorInfo.setDrSearchHistory(mSearchWords);
				}
			}else{
				AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
			stopProgressDialog();
		}

		@Override
		public void onPreExecute() {
			startProgressDialog();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_doctor);
		initActionBar();
		initView();
		// Runs after initActionBar has configured the same searchView, and initData comes last
		// because it fills the adapter created in initView.
		initSearchView(searchView);
		initData();
	}

	private void initActionBar() {
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.white));
		llSearch.setVisibility(View.VISIBLE);
		llHospital.setVisibility(View.GONE);
		tvLeft.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibLeft.setVisibility(View.GONE);
		tvRight.setVisibility(View.GONE);
		searchView
				.setBackgroundResource(R.drawable.shape_rec_corner_search);
		searchView.setQueryHint(getResources().getString(R.string.search_doctor));
		// Keeps the query field expanded instead of collapsing to an icon; with the submit button
		// off, searches start from the keyboard action.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
	}

	private void initView() {
		llListView = (LinearLayout) findViewById(R.id.ll_listview);
		mListView = (ListView) findViewById(R.id.popup_window_lv);
		tvText = (TextView) findViewById(R.id.tv_history);
		tvNoHistory = (TextView) findViewById(R.id.tv_nohistory);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		mLine = findViewById(R.id.line);
		mExpandListView = (ExpandableListView) findViewById(R.id.lv_expandable_list);
		searchAdapter = new SearchAdapter();
		mListView.setAdapter(searchAdapter);
		mListView.setOnItemClickListener(this);
		mExpandAdapter = new ExpandAdapter();
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(this);
	}

	private void initData() {
		mHistoryArray = DoctorInfo.getDrSearchHistory();
		// With no saved history, the layout's defaults stay in place and the clear action gets no
		// listener, so onClick can only be reached after history exists.
		if (AppUtil.isValid(mHistoryArray)) {
			tvNoHistory.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			tvClear.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
			tvClear.setOnClickListener(this);
			searchAdapter.bindData(mHistoryArray);
			searchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// tvClear is the only view using this listener, so every click here means clearing
		// history; binding null then empties the list, but tvNoHistory is not shown again.
		DoctorInfo.clearDrSearchHistory();
		tvClear.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
		searchAdapter.bindData(null);
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		final String name = json.optString("name");
		// setQuery with submit true calls onQueryTextSubmit, so a tapped history entry runs the
		// same search as a typed one; the call is posted to the search view's queue rather than
		// run inside the click callback.
		searchView.post(new Runnable() {
			@Override
			public void run() {
				searchView.setQuery(name, true);
			}
		});

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		mSearchWords = query;
		new AsyncSearchDoctor(dataCallBack).execute(query);
		// Returning true marks the query as handled, so SearchView skips its default submit
		// action.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// No search runs while typing; returning false leaves text changes to SearchView's default
		// handling.
		return false;
	}

	private void initSearchView(SearchView search) {
		// Reads private fields of the SearchView class by name. getDeclaredField searches only the
		// exact runtime class, so a missing field throws, and the catch then skips every styling
		// step after the one that failed.
		try {

			Class<?> clz = search.getClass();
			// 更改搜索放大镜的边距
			Field mSearchHintIconField = clz.getDeclaredField("mSearchHintIcon");
			mSearchHintIconField.setAccessible(true);
			ImageView mSearchHintIcon = (ImageView) mSearchHintIconField
					.get(search);

			mSearchHintIcon.setPadding(0, 0, 0, 0);

			// 更改搜索框背景
			Field searchPlateField = clz.getDeclaredField("mSearchPlate");
			searchPlateField.setAccessible(true);
			View searchPlate = (View) searchPlateField.get(search);
			searchPlate.setBackground(getResources().getDrawable(
					R.drawable.shape_rectangle_search_white));
			// 更改提交按钮为不显示
			Field submitAreaField = clz.getDeclaredField("mSubmitArea");
			submitAreaField.setAccessible(true);
			((View) submitAreaField.get(search)).setVisibility(View.GONE);

			Field queryTextViewField = clz.getDeclaredField("mQueryTextView");
			queryTextViewField.setAccessible(true);
			TextView queryTextView = (TextView) queryTextViewField.get(search);
			queryTextView.setTextColor(getResources().getColor(R.color.black_8c));
			// setTextSize with one argument takes scaled pixels, so 18 follows the user's font
			// scale.
			queryTextView.setTextSize(18);
			// 更改关闭按钮图标
			Field closeButtonField = clz.getDeclaredField("mCloseButton");
			closeButtonField.setAccessible(true);
			((ImageView) closeButtonField.get(search)).setImageResource(R.drawable.search_clear);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds history rows from the data array held by ArrayBaseAdapter; bindData swaps that array,
	 * and passing null empties the list.
	 */
	private class SearchAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.search_list_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_history);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// getJSONObject throws when the entry is not an object; the exception is printed
				// and a recycled row keeps its previous text.
				JSONObject json = data.getJSONObject(position);
				if (AppUtil.isValid(json)) {
					holder.tvName.setText(json.optString("name"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Shared by both adapters: history rows use only tvName, group rows the department fields and
	 * child rows the doctor fields, so the rest stay null.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvDeptName;
		TextView tvDeptCount;
		TextView tvDrName;
		TextView tvDrLevel;
		TextView tvDrGood;
		ImageView ivDoctor;
	}

	private class ExpandAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return AppUtil.isValid(mGroupArray) ? mGroupArray.length() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (AppUtil.isValid(mGroupArray)) {
				JSONArray jsonarray = mGroupArray
						.optJSONObject(groupPosition).optJSONArray("drls");
				// Counts the actual "drls" entries, so a group with no doctor array shows no
				// children.
				return AppUtil.isValid(jsonarray) ? jsonarray.length() : 0;
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {

			return mGroupArray.optJSONObject(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return mGroupArray.optJSONObject(groupPosition)
					.optJSONArray("drls").optJSONObject(childPosition);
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchDocotr.this).inflate(
						R.layout.famous_doctor_detaill, null);
				holder = new ViewHolder();
				holder.tvDeptName = (TextView) convertView
						.findViewById(R.id.tv_group_dept_name);
				holder.tvDeptCount = (TextView) convertView
						.findViewById(R.id.tv_group_count);
				// The top divider is made visible and the count hidden only once, when the view is
				// inflated; recycled group views keep that state because binding never changes
				// them.
				convertView.findViewById(R.id.v_top).setVisibility(View.VISIBLE);
				holder.tvDeptCount.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject json = mGroupArray.optJSONObject(groupPosition);
			if (AppUtil.isValid(json)) {
				holder.tvDeptName.setText(json.optString("dpname"));
				ExpandableListView mExpandableListView = (ExpandableListView) parent;
				// Expanding each group as it binds keeps every result department open.
				mExpandableListView.expandGroup(groupPosition);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchDocotr.this).inflate(
						R.layout.famous_doctor_detaill_child, null);
				holder = new ViewHolder();
				holder.ivDoctor = (ImageView) convertView
						.findViewById(R.id.iv_dr_photo);
				holder.tvDrName = (TextView) convertView
						.findViewById(R.id.tv_dr_name);
				holder.tvDrLevel = (TextView) convertView
						.findViewById(R.id.tv_dr_level);
				holder.tvDrGood = (TextView) convertView
						.findViewById(R.id.tv_dr_good);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject json = mGroupArray.optJSONObject(groupPosition)
					.optJSONArray("drls").optJSONObject(childPosition);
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

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The group's "drls" array is read before the validity check; navigation then needs both
		// entries to pass AppUtil.isValid, and "all" replaces a dpid that fails it.
		JSONObject groupJson = mGroupArray.optJSONObject(groupPosition);
		JSONObject childJson = groupJson.optJSONArray("drls").optJSONObject(
				childPosition);
		if (AppUtil.isValid(groupJson) && AppUtil.isValid(childJson)) {
			String dpid = groupJson.optString("dpid");
			String dpname = groupJson.optString("dpname");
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
		// Returns false, reporting the click as not handled, even when ScheduleTime was opened.
		return false;
	}

}
