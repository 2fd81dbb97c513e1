/*
 * Shows the details of one lab report. The report id, name and time come in as Intent extras
 * "rp_id", "rp_name" and "ts", which ReportsList.onItemClick puts there, and fill the header
 * first. AsyncSurveyDetailLoader then fetches the detail with the session and report id. On
 * success, updateView fills the patient fields and binds the "cl" array to SurveyAdapter, which
 * colours each result row by its direction arrow. Otherwise setNoInfoView hides the list.
 */
package com.drasafen.wzkn.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncSurveyDetailLoader;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

public class ReportSurvey extends BaseActivity {

	private TextView tvGender;
	private TextView tvName;
	private TextView tvAge;
	private TextView tvTime;
	private TextView tvRpId;
	private TextView tvRpDocotr;
	private TextView tvTitleDept;
	private TextView tvSurvryTime;
	ListView lvSurvey;
	SurveyAdapter mSurveyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_survey);
		tvTitle.setText(R.string.title_take_reports);
		initView();
		initData();
	}

	private void initView() {
		lvSurvey = (ListView) findViewById(R.id.lv_survey);
		// Header and footer are inflated with no parent and added before setAdapter, which older
		// ListView versions require for header views.
		View headerView = View.inflate(this, R.layout.lv_header_survey, null);
		View footerView = View.inflate(this, R.layout.lv_footer_survey, null);
		lvSurvey.addHeaderView(headerView);
		lvSurvey.addFooterView(footerView);
		mSurveyAdapter = new SurveyAdapter();
		lvSurvey.setAdapter(mSurveyAdapter);
		tvTitleDept = (TextView) findViewById(R.id.tv_title_dept);
		tvSurvryTime = (TextView) findViewById(R.id.tv_survey_time);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvRpId = (TextView) findViewById(R.id.tv_rp_id);
		tvRpDocotr = (TextView) findViewById(R.id.tv_rp_docotr);
		tvTime = (TextView) findViewById(R.id.tv_rp_time);
		findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
	}

	private void initData() {
		Intent intent = getIntent();
		String activityId=intent.getStringExtra("intent");
		// An "intent" extra of "pushmessage" means the screen was opened from a notification, so
		// the notification flag in HospitalInfo is cleared; any other value or a missing extra
		// leaves it alone.
		if(AppUtil.isValid(activityId)){
			if(activityId.equals("pushmessage")){
				HospitalInfo.setNotification(false);
			}
		}
		// 接收传递过来的数据
		String rpId = intent.getStringExtra("rp_id");
		String rpName = intent.getStringExtra("rp_name");
		// A missing "ts" extra defaults to 0, which still gets formatted rather than left blank.
		Long ts = getIntent().getLongExtra("ts", 0);
		
		tvTitleDept.setText(rpName);
		// DateHelper holds one shared pattern, so it is set just before each format call;
		// updateView and ReportsList set different patterns.
		DateHelper.setPattern("yyyy-MM-dd HH:mm");
		// The value is multiplied by 1000 before formatting, e.g. ts 1500000000 is passed as
		// 1500000000000.
		tvSurvryTime.setText(DateHelper.getStringDatetime(ts * 1000));

		// 开启异步线层，联网获取服务器数据
		String[] params = { UserCenterInfo.getSession(), rpId };
		new AsyncSurveyDetailLoader(new DataCallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Success is judged by HttpHelper's last return code; only "0" with the patient
				// object fills the screen.
				String code = HttpHelper.getReturnCode();
				if (code.equals("0") && AppUtil.isValid(jsonObject.optJSONObject("pt"))) {
					updateView(jsonObject);
				} else {
					setNoInfoView();
				}
				// The dialog is closed on both the filled and the empty branch, pairing with
				// startProgressDialog in onPreExecute.
				stopProgressDialog();
			}

			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		}).execute(params);
	}

	private void updateView(JSONObject jsonObject) {
		JSONObject json = jsonObject.optJSONObject("pt");
		tvName.setText(json.optString("pt_name"));
		tvGender.setText(json.optString("pt_sex"));
		tvAge.setText(json.optString("pt_age") + "岁");// 单位

		// rp_time is read from the top-level object, not from "pt"; if it is missing, optLong
		// gives 0.
		long time = jsonObject.optLong("rp_time") * 1000;
		DateHelper.setPattern("yyyy/MM/dd");
		tvTime.setText(DateHelper.getStringDatetime(time));

		tvRpDocotr.setText(jsonObject.optString("ad_name"));
		tvRpId.setText(jsonObject.optString("rp_id"));
		// notifyDataSetChanged makes the ListView call getView again for the new "cl" rows.
		mSurveyAdapter.bindData(jsonObject.optJSONArray("cl"));
		mSurveyAdapter.notifyDataSetChanged();
	}

	private void setNoInfoView() {
		// Hiding the ListView also hides its header and footer, so the patient fields disappear
		// with the rows.
		lvSurvey.setVisibility(View.GONE);
		findViewById(R.id.noinfo).setVisibility(View.VISIBLE);

	}

	/**
	 * Caches a row's four text views plus the three colours, resolved once when the row is first
	 * inflated, so recycled rows skip findViewById and resource lookups.
	 */
	static class ViewHolder {
		TextView tvProject;
		TextView tvResult;
		TextView tvRefInterval;
		TextView tvUnit;
		int red;
		int black;
		int blue;
	}

	private class SurveyAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(ReportSurvey.this,
						R.layout.report_survey_item, null);
				holder = new ViewHolder();
				holder.tvProject = (TextView) convertView
						.findViewById(R.id.tv_project_name);
				holder.tvResult = (TextView) convertView
						.findViewById(R.id.tv_result);
				holder.tvRefInterval = (TextView) convertView
						.findViewById(R.id.tv_ref_interval);
				holder.tvUnit = (TextView) convertView
						.findViewById(R.id.tv_ref_unit);
				holder.red = getResources().getColor(R.color.red_ff);
				holder.black = getResources().getColor(R.color.black_6060);
				holder.blue = getResources().getColor(R.color.blue_00);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// data is the array bound through bindData, read by position; each element is expected
			// to be a JSON object.
			JSONObject lab = data.optJSONObject(position);
			String tag = lab.optString("lab_target");

			holder.tvProject.setText(lab.optString("lab_name"));
			holder.tvResult.setText(lab.optString("lab_value") + " " + tag);
			holder.tvRefInterval.setText(lab.optString("lab_rvalue"));
			holder.tvUnit.setText(lab.optString("lab_unit"));

			// "↑" paints the whole row red, "↓" blue, and any other tag, including an empty one,
			// black. All four views are set on every call, so a recycled row never keeps the
			// previous row's colour.
			if ("↑".equals(tag)) {
				holder.tvProject.setTextColor(holder.red);
				holder.tvResult.setTextColor(holder.red);
				holder.tvRefInterval.setTextColor(holder.red);
				holder.tvUnit.setTextColor(holder.red);
			} else if ("↓".equals(tag)) {
				holder.tvProject.setTextColor(holder.blue);
				holder.tvResult.setTextColor(holder.blue);
				holder.tvRefInterval.setTextColor(holder.blue);
				holder.tvUnit.setTextColor(holder.blue);
			} else {
				holder.tvProject.setTextColor(holder.black);
				holder.tvResult.setTextColor(holder.black);
				holder.tvRefInterval.setTextColor(holder.black);
				holder.tvUnit.setTextColor(holder.black);
			}

			return convertView;
		}

	}
}
