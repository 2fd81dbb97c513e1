/*
 * Lists the current user's reports grouped by patient, split into a lab tab and an exam tab.
 * initData fetches every patient's reports and sorts each one into survey (rp_type "lis", any
 * case) or exam (anything else), keyed by the same patient key. updateView builds the patient
 * title bar and shows the first patient's lab reports. After that, oldTv holds the selected
 * patient and mCurrentIndex the tab; onClick reads both to pick the list. Tapping a row opens
 * ReportSurvey or ReportExam with the report's id, name and time.
 */
package com.drasafen.wzkn.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncReportListLoader;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.ListBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportsList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int SURVEY = 1;// 化验检查标志位
	private static final int EXAM = 2;// 诊断检查标志位
	/**
	 * Keys are patient names. Lookups in survey and exam use the trimmed text of a patient title
	 * view, so these keys must match that text exactly.
	 */
	private Map<String, List<JSONObject>> patients;// 全部当前用户后台维护的多个病人
	// 化验检查的检查报告列表和诊断检查的检查报告列表
	private Map<String, List<JSONObject>> survey = new HashMap<String, List<JSONObject>>();
	private Map<String, List<JSONObject>> exam = new HashMap<String, List<JSONObject>>();

	ListView lvReport;
	/**
	 * The selected patient title; it stays null until updateView finds at least one title.
	 */
	TextView oldTv = null;
	ReportAdapter mReportAdapter;
	// 判断下面的Layout是否显示指定病人的报告
	// 如果为空，显示noinfo；否则显示listview
	private LinearLayout llNoInfo;
	private View mLine;
	/**
	 * Starts as SURVEY, so tapping the left tab before any data arrives does nothing.
	 */
	private int mCurrentIndex = SURVEY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports_list);
		llTabs.setVisibility(View.VISIBLE);
		tvTabLeft.setText(R.string.survey_report);
		tvTabRight.setText(R.string.exam_report);
		tvTabRight.setOnClickListener(this);
		tvTabLeft.setOnClickListener(this);
		initView();
		initData();
	}

	private void initView() {
		lvReport = (ListView) findViewById(R.id.lv_reports);
		mLine = findViewById(R.id.line1);
		llNoInfo = (LinearLayout) findViewById(R.id.noinfo);
		lvReport.setOnItemClickListener(this);
		mReportAdapter = new ReportAdapter();
		lvReport.setAdapter(mReportAdapter);
	}

	private void initData() {
		new AsyncReportListLoader(this, new DataCallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				String code = HttpHelper.getReturnCode();
				// Return code "0" means data arrived and "700" opens the logout dialog; every
				// other code shows the empty state.
				if (code.equals("0")) {
					patients = (Map<String, List<JSONObject>>) jsonObject
							.opt("data");
					// A missing or invalid "data" map shows the empty state instead of building
					// tabs.
					if (!AppUtil.isValid(patients)) {
						noInfoStatus();
					} else {
						// Both maps are rebuilt from scratch on each successful load, so no
						// earlier results are mixed in.
						survey = new HashMap<String, List<JSONObject>>();
						exam = new HashMap<String, List<JSONObject>>();
						for (String key : patients.keySet()) {
							List<JSONObject> lis = new ArrayList<JSONObject>();
							List<JSONObject> his = new ArrayList<JSONObject>();
							List<JSONObject> alls = patients.get(key);
							for (int i = 0; i < alls.size(); i++) {
								JSONObject json = alls.get(i);
								// Lower-casing lets "LIS" or "Lis" count as lab; a missing rp_type
								// gives "" and lands in exam. onItemClick uses the same test, so a
								// row's tab always matches the screen it opens.
								String type = json.optString("rp_type")
										.toLowerCase();
								if ("lis".equals(type)) {
									lis.add(json);
								} else {
									his.add(json);
								}
							}
							survey.put(key, lis);
							exam.put(key, his);
						}
						updateView();
					}
				} else if (code.equals("700")) {
					startLogoutDialog(ReportsList.this);
				} else {
					noInfoStatus();
				}
				stopProgressDialog();
			}

			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		}).execute(  );
	}

	protected void updateView() {
		// 获取到后台维护的所有病人，显示第一个病人的Title
		LinearLayout llPatient = (LinearLayout) findViewById(R.id.ll_patients_list);
		List<TextView> textViews = AppUtil.SetPatientsTitle(llPatient, patients,
				this);
		// With no patient titles, nothing is selected and no list is bound.
		if (textViews.size() > 0) {
			textViews.get(0).setSelected(true);
			oldTv = textViews.get(0);
			// 符合Key-Values,显示当前的第一个病人所对应的数据
			SetTabStatus(SURVEY);
			List<JSONObject> data = survey.get(textViews.get(0).getText()
					.toString().trim());
			SetTabStatus(SURVEY);
			setViewByData(data);
		}
	}

	// Title选择变换
	private void switchOption(TextView currentTv, TextView oldTv) {
		oldTv.setSelected(false);
		currentTv.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		List<JSONObject> data = null;
		String mCurrentName = null;
		// If no patient is selected, mCurrentName stays null; HashMap.get(null) then returns null
		// and setViewByData shows the empty state.
		if (oldTv != null) {
			mCurrentName = oldTv.getText().toString().trim();
		}

		switch (v.getId()) {
		case R.id.btn_yes:
			reLogin(this, ReportsList.class);
			break;
		case R.id.tv_tab_right:
			// Tapping the tab that is already active is ignored, so the list is not rebuilt.
			if (EXAM != mCurrentIndex) {
				SetTabStatus(EXAM);
				data = exam.get(mCurrentName);
				setViewByData(data);
			}
			break;
		case R.id.tv_tab_left:
			if (SURVEY != mCurrentIndex) {
				SetTabStatus(SURVEY);
				data = survey.get(mCurrentName);
				setViewByData(data);
			}
			break;
		// Any other clicked id is treated as a patient title TextView. It takes the selection, and
		// the list for the active tab is loaded under its name.
		default:
			TextView tvCurrent = (TextView) v;// 强制类型转换
			switchOption(tvCurrent, oldTv);
			oldTv = tvCurrent;// 保存当前点击的状态
			// 检查当前属于哪一个模块
			if (SURVEY == mCurrentIndex) {
				data = survey.get(tvCurrent.getText().toString().trim());
			} else if (EXAM == mCurrentIndex) {
				data = exam.get(tvCurrent.getText().toString().trim());
			}
			setViewByData(data);
			break;
		}
	}

	private void setViewByData(List<JSONObject> data) {
		// An invalid list, such as null for an unknown patient, switches to the no-info layout and
		// hides the divider and the ListView.
		if (AppUtil.isValid(data)) {
			llNoInfo.setVisibility(View.GONE);
			mLine.setVisibility(View.VISIBLE);
			lvReport.setVisibility(View.VISIBLE);
			List<JSONObject> list = AppUtil.sortJListAsc(data, "ts");// 按时间排序
			mReportAdapter.bindData(list);
			mReportAdapter.notifyDataSetChanged();
		} else {
			llNoInfo.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.GONE);
			lvReport.setVisibility(View.GONE);
		}
	}

	private void noInfoStatus() {
		lvReport.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
		llNoInfo.setVisibility(View.VISIBLE);
	}

	static class ViewHolder {
		private TextView tvReportName;
		private TextView tvNew;
		private TextView tvDatetime;
	}

	private class ReportAdapter extends ListBaseAdapter<JSONObject> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(ReportsList.this,
						R.layout.report_item, null);
				holder = new ViewHolder();
				holder.tvReportName = (TextView) convertView
						.findViewById(R.id.tv_report_name);
				holder.tvNew = (TextView) convertView.findViewById(R.id.tv_new);
				holder.tvDatetime = (TextView) convertView
						.findViewById(R.id.tv_datetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject jsonObject = data.get(position);
			// The "new" marker is cleared on each bind so a recycled row does not keep old text.
			holder.tvNew.setText("");
			holder.tvReportName.setText(jsonObject.optString("rp_name"));
			// The pattern is set for each row because DateHelper's pattern is shared and
			// ReportSurvey changes it to other formats.
			DateHelper.setPattern("yyyy-MM-dd");
			holder.tvDatetime.setText(DateHelper.getStringDatetime(jsonObject
					.optLong("ts") * 1000));
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Class c = null;
		// getItemAtPosition returns the JSONObject bound to the adapter, which is the sorted list
		// from setViewByData.
		JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
		// 查看报告详情
		String tempType = jsonObject.optString("rp_type").toLowerCase();
		if ("lis".equals(tempType) ){
			c = ReportSurvey.class;
		} else {
			c = ReportExam.class;
		}
		Intent mIntent = new Intent(this, c);
		// 发送数据
		mIntent.putExtra("rp_id", jsonObject.optString("rp_id"));
		mIntent.putExtra("rp_name", jsonObject.optString("rp_name"));
		mIntent.putExtra("ts", jsonObject.optLong("ts"));
		this.animStartActivity(mIntent);
	}

	// 设置当前化验/诊断检查按键的背景样式
	private void SetTabStatus(int index) {
		// Clearing first means each call leaves exactly one tab selected. An index other than
		// SURVEY or EXAM still updates mCurrentIndex but leaves both tabs unselected.
		clearSelection();
		mCurrentIndex = index;
		switch (index) {
		case SURVEY:
			llLayout.setSelected(false);
			tvTabRight.setSelected(false);
			tvTabLeft.setSelected(true);
			break;
		case EXAM:
			// llLayout is selected only on the exam tab, so the tab strip background follows the
			// active tab.
			llLayout.setSelected(true);
			tvTabRight.setSelected(true);
			tvTabLeft.setSelected(false);
			break;
		}

	}

	// 将按键都置为非选中状态，即无背景
	private void clearSelection() {
		tvTabRight.setSelected(false);
		tvTabLeft.setSelected(false);
		llLayout.setSelected(false);
	}

}
