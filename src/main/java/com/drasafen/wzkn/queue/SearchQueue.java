/*
 * Lets the user search queue information: the screen first lists past search words from
 * DoctorInfo, and submitting a query starts an AsyncQueueQueryAll request. When that request
 * succeeds, the history panel is replaced by an expandable list of groups and their entries.
 * Picking a history row calls setQuery with submit true, so typed and picked searches both run
 * through onQueryTextSubmit. dataCallBack stores the response's "li" array in mGroupArray, which
 * ExpandPayListAdapter reads directly on every callback for groups and each group's "dr_ls"
 * children. onCreate must run initView before initData, because initData binds the history to the
 * adapter that initView creates.
 */
package com.drasafen.wzkn.queue;

import android.annotation.SuppressLint;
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
import com.drasafen.wzkn.asynctask.AsyncQueueQueryAll;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.HttpHelper;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens for query events from the search view, for clicks on history rows, and for
 * clicks on the clear control.
 */
public class SearchQueue extends BaseActivity implements SearchView.OnQueryTextListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Holds the history label, list and clear control; a successful search hides the whole panel.
	 */
	private LinearLayout llListView;
	/** 候选
	 */
	private ListView mListView;
	/** 历史搜索
	 */
	private TextView tvText, tvNoHistory, tvClear;
	/** 分隔线
	 */
	private View mLine;

	/** 所有候选项数量
	 */
	private static int PAGECOUNT;
	/** 历史搜索
	 */
	private JSONArray mHistoryArray;
	/** 搜索适配器
	 */
	private SearchAdapter searchAdapter;
	/** 展开列表适配器
	 */
	private ExpandPayListAdapter mExpandAdapter;

	/** 输入的文字
	 */
	private String mSearchWords;

	/** 展开列表
	 */
	private ExpandableListView mExpandListView;
	/**
	 * Array from the last search that returned code "0", null before any search. Each element is a
	 * group object with a "dr_ls" array of entries.
	 */
	private JSONArray mGroupArray;

	/**
	 * Success path for the queue search. Search words go into history only when the result array
	 * passes AppUtil.isValid.
	 */
	DataCallBack dataCallBack = new DataCallBack() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			if (HttpHelper.getReturnCode().equals("0")) {
				// On code "0" the history list is hidden even if the result array fails the check
				// below, and the results list is then empty.
				llListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				// optJSONArray returns null when "li" is missing or is not an array; getGroupCount
				// then reports zero groups.
				JSONArray array = jsonObject.optJSONArray("li");
				// 填充adapter
				mGroupArray = array;
				mExpandAdapter.notifyDataSetChanged();
				if (AppUtil.isValid(array)) {
					// This saves the words stored by onQueryTextSubmit, but the history list is
					// not rebound here, so the new entry only appears when this screen is next
					// created.
					DoctorInfo.setQueueSearchHistory(mSearchWords);
				}
			}
			else {
				AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
			// Runs on both branches, closing the dialog that onPreExecute opened for this request.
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
		// Runs after initActionBar has configured the same search view, and restyles its inner
		// parts.
		initSearchView(searchView);
		initData();
	}

	/**
	 * 
	 * <p>Title: initActionBar</p>
	 * <p>Description: 初始化ActionBar</p>
	 */
	private void initActionBar() {
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.white));
		llSearch.setVisibility(View.VISIBLE);
		llHospital.setVisibility(View.GONE);
		tvLeft.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibLeft.setVisibility(View.GONE);
		tvRight.setVisibility(View.GONE);
		searchView.setBackgroundResource(R.drawable.shape_rec_corner_search);
		searchView.setQueryHint(getResources().getString(R.string.search_doctor));
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		// The submit area is also hidden by reflection in initSearchView; a search is still
		// submitted through the keyboard action, which reaches onQueryTextSubmit.
		searchView.setSubmitButtonEnabled(false);// 关闭提交按钮
	}

	/**
	 * 
	 * <p>Title: initView</p>
	 * <p>Description: 初始化控件</p>
	 */
	private void initView() {
		llListView = (LinearLayout) findViewById(R.id.ll_listview);

		mListView = (ListView) findViewById(R.id.popup_window_lv);
		tvText = (TextView) findViewById(R.id.tv_history);
		tvNoHistory = (TextView) findViewById(R.id.tv_nohistory);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		mLine = findViewById(R.id.line);
		mExpandListView = (ExpandableListView) findViewById(R.id.lv_expandable_list);
		// 绑定adapters
		searchAdapter = new SearchAdapter();
		mListView.setAdapter(searchAdapter);
		mListView.setOnItemClickListener(this);

		// 展开列表
		mExpandAdapter = new ExpandPayListAdapter();
		mExpandListView.setAdapter(mExpandAdapter);
	}

	/**
	 * 获取候选项数量并绑定历史搜索
	 */
	private void initData() {
		// 获取候选项数量
		PAGECOUNT = getIntent().getIntExtra("all_count", 20);

		// 绑定历史搜索数据
		mHistoryArray = DoctorInfo.getQueueSearchHistory();
		// The clear listener is registered and the history controls are shown only for a valid
		// history; with no history, the controls keep their layout state.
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

	/**
	 * tvClear is the only view given this listener, so every click clears the history. The list
	 * stays visible and tvNoHistory stays hidden; only the clear control and divider go away.
	 */
	@Override
	public void onClick(View v) {
		// 清空搜索历史缓存
		DoctorInfo.clearQueueSearchHistory();

		tvClear.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);

		searchAdapter.bindData(null);
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击候选项后，提交搜索
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		final String name = json.optString("name");

		// Posting moves the query change out of the click callback and onto the view's message
		// queue. setQuery with submit true then calls onQueryTextSubmit with the row's name.
		searchView.post(new Runnable() {
			@Override
			public void run() {
				searchView.setQuery(name, true);
			}
		});
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the search view's default handling; nothing is sent
		// until a submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		mSearchWords = query;

		// Parameters in order are the query, page "1", the page size from PAGECOUNT, and the
		// session. For example, with no "all_count" extra and query "x", this becomes {"x", "1",
		// "20", session}.
		String[] params = new String[] { query, "1", String.valueOf(PAGECOUNT), UserCenterInfo.getSession() };
		new AsyncQueueQueryAll(dataCallBack).execute(params);
		// true tells the search view the submit was handled here.
		return true;
	}

	/**
	 * 
	 * <p>Title: initSearchView</p>
	 * <p>Description: 通过反射获取SearchView内部控件并修改其样式</p>
	 * @param search
	 */
	@SuppressLint("NewApi")
	private void initSearchView(SearchView search) {
		// Each step reads a private SearchView field by name. If a name is absent,
		// getDeclaredField throws and the catch skips every later step, while styles already
		// applied stay in place.
		try {
			Class<?> clz = search.getClass();
			Field mSearchHintIconField = clz.getDeclaredField("mSearchHintIcon");
			mSearchHintIconField.setAccessible(true);
			ImageView mSearchHintIcon = (ImageView) mSearchHintIconField.get(search);// 获取到该控件
			mSearchHintIcon.setPadding(0, 0, 0, 0);

			Field searchPlateField = clz.getDeclaredField("mSearchPlate");
			searchPlateField.setAccessible(true);
			View searchPlate = (View) searchPlateField.get(search);
			searchPlate.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_search_white));

			// 不显示提交按钮
			Field submitAreaField = clz.getDeclaredField("mSubmitArea");
			submitAreaField.setAccessible(true);
			View submitArea = (View) submitAreaField.get(search);
			submitArea.setVisibility(View.GONE);
			
			// 设置输入文字样式
			Field queryTextViewField = clz.getDeclaredField("mQueryTextView");
			queryTextViewField.setAccessible(true);
			TextView queryTextView = (TextView) queryTextViewField.get(search);
			queryTextView.setTextColor(getResources().getColor(R.color.black_8c));
			// The single-argument setTextSize is in scaled pixels (sp).
			queryTextView.setTextSize(18);
			
			// 修改删除按钮图标
			Field closeButtonField = clz.getDeclaredField("mCloseButton");
			closeButtonField.setAccessible(true);
			ImageView closeButton = (ImageView) closeButtonField.get(search);
			closeButton.setImageResource(R.drawable.search_clear);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索数据适配器
	 * <p>Title: SearchAdapter</p>
	 */
	private class SearchAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the holder only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.search_list_item, null);
				holder = new ViewHolder();
				holder.tvHistory = (TextView) convertView.findViewById(R.id.tv_history);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 填充Listview数据
			try {
				// data holds the array passed to bindData. If the element is not an object,
				// getJSONObject throws and the catch leaves the row with whatever text the
				// recycled view had.
				JSONObject json = data.getJSONObject(position);
				if (AppUtil.isValid(json)) {
					holder.tvHistory.setText(json.optString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Shared by both adapters: history rows use tvHistory, group rows use tvdpName, tvAddr and
	 * vLine, and child rows use tvDrName, tvRoom and tvNumber.
	 */
	static class ViewHolder {
		TextView tvHistory;
		
		/** 展开 */
		TextView tvdpName, tvAddr;
		View vLine;
		TextView tvDrName, tvRoom, tvNumber;
		ImageView ivPhoto;
	}

	/**
	 * 展开列表适配器
	 * <p>Title: ExpandPayListAdapter</p>
	 */
	private class ExpandPayListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Returns zero before any successful search, and whenever the stored array fails
			// AppUtil.isValid.
			return AppUtil.isValid(mGroupArray) ? mGroupArray.length() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count is the length of the group's "dr_ls" array.
			return AppUtil.isValid(mGroupArray) ? mGroupArray.optJSONObject(groupPosition).optJSONArray("dr_ls").length() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupArray.optJSONObject(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupArray.optJSONObject(groupPosition).optJSONArray("dr_ls").optJSONObject(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every id is 0 and hasStableIds is false, so the list does not use ids to match rows
			// across updates.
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchQueue.this).inflate(R.layout.famous_doctor_detaill, null);
				holder = new ViewHolder();
				holder.tvdpName = (TextView) convertView.findViewById(R.id.tv_group_dept_name);
				holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_group_count);
				holder.vLine = convertView.findViewById(R.id.v_top);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject json = mGroupArray.optJSONObject(groupPosition);
			if (AppUtil.isValid(json)) {
				// The top divider is hidden only for the first group. The else branch is needed
				// because a view recycled from group 0 arrives with its divider hidden.
				if (groupPosition == 0) {
					holder.vLine.setVisibility(View.GONE);
				}
				else {
					holder.vLine.setVisibility(View.VISIBLE);
				}
				holder.tvdpName.setText(json.optString("dp_name"));
				holder.tvAddr.setText(json.optString("dp_addr"));

				ExpandableListView mExpandableListView = (ExpandableListView) parent;
				// Every group is expanded each time it is drawn, so children always show and a
				// collapsed group reopens on the next draw.
				mExpandableListView.expandGroup(groupPosition);// 展开列表
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchQueue.this).inflate(R.layout.queue_query_item_all, null);

				holder = new ViewHolder();
				holder.tvDrName = (TextView) convertView.findViewById(R.id.tv_dr_name);
				holder.tvRoom = (TextView) convertView.findViewById(R.id.tv_room);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_queue_number);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject json = mGroupArray.optJSONObject(groupPosition).optJSONArray("dr_ls").optJSONObject(childPosition);
			if (AppUtil.isValid(json)) {
				// Shows the name with the level in brackets; for example, name "A" and level "B"
				// give "A(B)".
				holder.tvDrName.setText(json.optString("dr_name") + "(" + json.optString("dr_level") + ")");
				holder.tvRoom.setText(json.optString("queue_addr"));
				holder.tvNumber.setText(json.optString("queue_on"));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected, so taps on them do nothing.
			return false;
		}

	}
}
