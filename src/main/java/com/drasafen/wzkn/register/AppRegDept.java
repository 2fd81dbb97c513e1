/*
 * Two-level department picker. An async load fills the left list with top-level departments,
 * sorted descending by dp_snt_order, and simulates a tap on the first one. Tapping a top-level
 * department builds its child list from ScheduleInfo, caches it in mapDept2 under the parent
 * dp_id, and shows it on the right with a count heading. Tapping a child opens DoctorList. Both
 * lists share one onItemClick, which tells them apart by the row's root view id.
 */
package com.drasafen.wzkn.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncDeptScheLoader;
import com.drasafen.wzkn.httpprotocol.ScheduleInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ListBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRegDept extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView lvDept1;
	private List<JSONObject> lstDept1;
	private Map<String, List<JSONObject>> mapDept2;
	DeptAdapter dept1Adapter;
	DeptAdapter dept2Adapter;
	private String currentLevel1DeptId;
	private String currentLevel2DeptId;
	ListView lvDept2;
	/**
	 * Receives the top-level department list. Its onSuccess uses the adapters and views created in
	 * initView.
	 */
	private dataCallBack callback = new dataCallBack();
	private TextView tvDeptTitle;
	private int nameColor,countColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_dept);
		tvTitle.setText(R.string.title_dept_list);
		// The load starts before initView, so this relies on onSuccess arriving after initView has
		// created dept1Adapter and lvDept1.
		initData();
		initView();
	}

	private void initView() {
		tvDeptTitle = (TextView) findViewById(R.id.tv_dept_title);
		nameColor = getResources().getColor(R.color.gray_80);
		countColor = getResources().getColor(R.color.orange_f7);
		lvDept1 = (ListView) findViewById(R.id.lv_dept_level1);
		lvDept2 = (ListView) findViewById(R.id.lv_dept_level2);
		lvDept1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		dept1Adapter = new DeptAdapter(R.layout.register_dept_lv1, R.id.tv_dept__level1_name);
		dept2Adapter = new DeptAdapter(R.layout.register_dept_lv2, R.id.tv_dept__level2_name);
		lvDept1.setAdapter(dept1Adapter);
		lvDept2.setAdapter(dept2Adapter);
		lvDept1.setOnItemClickListener(this);
		lvDept2.setOnItemClickListener(this);
	}

	private void initData() {
		mapDept2 = new HashMap<String, List<JSONObject>>();
		AsyncDeptScheLoader task = new AsyncDeptScheLoader(this, callback);
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// This switches on the tapped row's root view id. The row layouts register_dept_lv1 and
		// register_dept_lv2 must carry ll_dept_lv1 and ll_dept_lv2 as root ids, or taps fall to
		// default and do nothing.
		switch (v.getId()) {
		// 一级科室列表
		case R.id.ll_dept_lv1:
			JSONObject tempDept1 = (JSONObject) parent.getItemAtPosition(position);
			currentLevel1DeptId = tempDept1.optString("dp_id");
			String dept1Name = tempDept1.optString("dp_name");
			List<JSONObject> lstDept2 = mapDept2.get(currentLevel1DeptId);
			// Built from ScheduleInfo and cached only when the cached entry fails the isValid
			// check.
			if (!AppUtil.isValid(lstDept2)) {
				JSONArray dept2Array = ScheduleInfo.getChildScheDept(currentLevel1DeptId);
				lstDept2 = new ArrayList<JSONObject>();
				for (int i = 0; i < dept2Array.length(); i++) {
					// optJSONObject yields null for entries that are not objects, and those nulls
					// are added to the list as they are.
					JSONObject dept2Json = dept2Array.optJSONObject(i);
					lstDept2.add(dept2Json);
				}
				mapDept2.put(currentLevel1DeptId, lstDept2);
			}
			// The heading is cleared, then given two colored pieces. The first colors the name in
			// "name共有". The second colors the digits in "count个科室"; with 12 children the span is 0
			// to 2, covering "12".
			if (AppUtil.isValid(lstDept2)) {
				String count = lstDept2.size() + "";
				tvDeptTitle.setText("");
				AppUtil.setColorAndSizeSpan(tvDeptTitle, dept1Name+"共有", 0, dept1Name.length(), nameColor);
				AppUtil.setColorAndSizeSpan(tvDeptTitle, count+"个科室", 0, count.length(), countColor);
				// The child list is sorted on every tap before binding, so the order shown is by
				// dp_snt_order, highest first.
				lstDept2 = AppUtil.sortJListDesc(lstDept2, "dp_snt_order");
			}
			// This runs even when the list failed isValid, so the right pane shows that list and
			// the heading keeps its earlier text.
			dept2Adapter.bindData(lstDept2);
			dept2Adapter.notifyDataSetChanged();
			break;
		// 二级科室列表，进入医生列表
		case R.id.ll_dept_lv2:
			JSONObject tempDept2 = (JSONObject) parent.getItemAtPosition(position);
			currentLevel2DeptId = tempDept2.optString("dp_id");
			String dept2Name = tempDept2.optString("dp_name");
			Intent mIntent = new Intent(this, DoctorList.class);
			mIntent.putExtra("dp_id", currentLevel2DeptId);
			mIntent.putExtra("dp_name", dept2Name);
			// tab 1 marks the path through the department list, the same value DoctorList passes
			// on to ScheduleTime.
			mIntent.putExtra("tab", 1);
			animStartActivity(mIntent);
			break;
		default:
			break;
		}

	}
	/**
	 * Used when no top-level departments arrive. It hides the heading and both lists and shows the
	 * noinfo view instead.
	 */
	private void setNoInfoView(){
		tvDeptTitle.setVisibility(View.GONE);
		lvDept1.setVisibility(View.GONE);
		lvDept2.setVisibility(View.GONE);
		findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
	}

	private class dataCallBack extends DataCallBack {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(JSONObject jsonObject) {
			// "data" must hold a List<JSONObject> placed by the loader, not a JSONArray, or this
			// cast throws ClassCastException.
			lstDept1 = (List<JSONObject>) jsonObject.opt("data");
			if (AppUtil.isValid(lstDept1)) {
				lstDept1 = AppUtil.sortJListDesc(lstDept1, "dp_snt_order");
				dept1Adapter.bindData(lstDept1);
				dept1Adapter.notifyDataSetChanged();
				// The row passed here is freshly made by getView(0, null, null), so its id matches
				// ll_dept_lv1. That lets onItemClick fill the right pane for the first department.
				lvDept1.performItemClick(lvDept1.getAdapter().getView(0, null, null), 0, lvDept1.getItemIdAtPosition(0));
			}else{
				setNoInfoView();
			}
			// The dialog started in onPreExecute is stopped whether or not data arrived.
			stopProgressDialog();
		}

		@Override
		public void onPreExecute() {
			startProgressDialog();
		}
	}

	static class ViewHolder {
		TextView textview;
	}

	/**
	 * The layout and text view ids are passed in, so one adapter class serves both levels and
	 * shows only dp_name. ViewHolder caches the text view so recycled rows skip findViewById.
	 */
	private class DeptAdapter extends ListBaseAdapter<JSONObject> {
		private int itemId;
		private int textViewId;

		public DeptAdapter(int id, int tvId) {
			this.itemId = id;
			this.textViewId = tvId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), itemId, null);
				holder.textview = (TextView) convertView.findViewById(textViewId);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String dpName = data.get(position).optString("dp_name");
			holder.textview.setText(dpName);
			return convertView;
		}

	}

}
