/*
 * Shows one examination report. initData reads rp_id, a title and a seconds timestamp from the
 * launching intent, then AsyncExamDetailLoader fetches the details with the stored session. The
 * callback shows a progress dialog while loading and fills the patient and report fields through
 * update. It swaps the scroll view for a no-info view when the server code is not "0" or the
 * patient block is missing.
 */
package com.drasafen.wzkn.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncExamDetailLoader;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

public class ReportExam extends BaseActivity {
	private TextView tvTitleDept;
	private TextView tvSurvryTime;
	private TextView tvName;
	private TextView tvAge;
	private TextView tvGender;
	private TextView tvRpId;
	private TextView tvRpDocotr;
	private TextView tvRpTime;
	private TextView tvView;
	private TextView tvResult;
	private ScrollView mScroll;
	private View mNoInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_examination);
		tvTitle.setText(R.string.title_take_reports);
		
		initView();
		initData();
	}
	
	private void initView() {
		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mNoInfo = findViewById(R.id.noinfo);
		tvTitleDept = (TextView) findViewById(R.id.tv_title_dept);
		tvSurvryTime = (TextView) findViewById(R.id.tv_survey_time);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvRpId = (TextView) findViewById(R.id.tv_rp_id);
		tvRpDocotr = (TextView) findViewById(R.id.tv_rp_docotr);
		tvRpTime = (TextView) findViewById(R.id.tv_rp_time);
		tvView = (TextView) findViewById(R.id.tv_view);
		tvResult = (TextView) findViewById(R.id.tv_exam_result);
	}

	private void initData() {
		Intent intent = getIntent();
		String activityId = intent.getStringExtra("intent");
		
		// When opened from a push message, the notification flag is cleared.
		if (AppUtil.isValid(activityId) && activityId.equals("pushmessage")) {
			HospitalInfo.setNotification(false);
		}
		String rpId = intent.getStringExtra("rp_id");
		// A missing ts defaults to 0, which is then formatted as the start of the epoch.
		Long ts = getIntent().getLongExtra("ts", 0);
		String rpName = intent.getStringExtra("rp_name");
		tvTitleDept.setText(rpName);
		// DateHelper holds the pattern as shared state, so it is set right before formatting; ts
		// is in seconds and is scaled to milliseconds, so 1000 becomes 1000000.
		DateHelper.setPattern("yyyy-MM-dd HH:mm");
		tvSurvryTime.setText(DateHelper.getStringDatetime(ts*1000));
		
		// The loader receives the session first and the report ID second.
		String[] params = new String[] {
				UserCenterInfo.getSession(), rpId
		};
		AsyncExamDetailLoader loader = new AsyncExamDetailLoader(this, new DataCallBack() {
			
			@Override
			public void onSuccess(JSONObject json) {
				// A non-zero code switches to the no-info view. A "0" code with empty JSON
				// leaves the page as it is. The progress dialog is stopped in both cases.
				if (HttpHelper.getReturnCode().equals("0")) {
					if (AppUtil.isValid(json)) {
						update(json);
					}
					
				} else {
					setNoInfoView();
				}
				stopProgressDialog();
			}
			
			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		});
		loader.execute(params);
	}
	
	/**
	 * Expects patient fields under "pt"; without them it shows no info. rp_time is in seconds, like
	 * ts.
	 */
	private void update(JSONObject json) {
		if (AppUtil.isValid(json.optJSONObject("pt"))) {
			JSONObject pt = json.optJSONObject("pt");
			tvName.setText(pt.optString("pt_name"));
			tvAge.setText(pt.optString("pt_age")+"岁");
			tvGender.setText(pt.optString("pt_sex"));
			
			long rpTime = json.optLong("rp_time");
			DateHelper.setPattern("yyyy-MM-dd HH:mm");
			// The pattern is set again because DateHelper's shared pattern may have changed since
			// initData.
			tvRpTime.setText(DateHelper.getStringDatetime(rpTime*1000));
			tvRpDocotr.setText(json.optString("ad_name"));
			tvResult.setText(json.optString("rp_result"));
			tvView.setText(json.optString("rp_view"));
			tvRpId.setText(json.optString("rp_id"));
		} else {
			setNoInfoView();
		}
	}
	/**
	 * Hides the whole report and shows the placeholder; nothing in this activity switches it back.
	 */
	private void setNoInfoView() {
		mScroll.setVisibility(View.GONE);
		mNoInfo.setVisibility(View.VISIBLE);
	}
}
