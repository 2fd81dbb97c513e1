/*
 * Shows the entries of one notification category, whose "nt_code" and "nt_name" extras come from
 * Notification. initData starts the report-list task for code 6 or the registration-list task for
 * code 8, and both tasks share dataCallBack. Any other code sends no request, so no progress
 * dialog is shown and the list stays empty. The adapter and onItemClick both branch on the same
 * stored code, so each row is laid out and opened according to its category.
 */
package com.drasafen.wzkn.notification;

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
import com.drasafen.wzkn.asynctask.AsyncNotifyRegList;
import com.drasafen.wzkn.asynctask.AsyncNotifyReportList;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.record.RecordDetail;
import com.drasafen.wzkn.reports.ReportExam;
import com.drasafen.wzkn.reports.ReportSurvey;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知详情activity
 * 
 */
public class Notification_detail extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView lvInfo;
	private NotifyDetailAdapter mAdapter;
	/**
	 * Set in initData from the "nt_code" extra, defaulting to 0 when the extra is absent; both the
	 * adapter and onItemClick read it afterwards.
	 */
	private int code;
	private View mNoInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_detail);
		// initView has to come first because the reply callback started from initData uses
		// mAdapter, lvInfo and mNoInfo.
		initView();
		initData();
	}
	
	private void initView() {
		lvInfo = (ListView) findViewById(R.id.lv_notify_detail);
		mAdapter = new NotifyDetailAdapter();
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(this);
		
		mNoInfo = findViewById(R.id.noinfo);
	}
	
	private void initData() {
		Intent intent = getIntent();
		tvTitle.setText(intent.getStringExtra("nt_name"));
		code = intent.getIntExtra("nt_code", 0);
		
		switch (code) {
		case 6:
			new AsyncNotifyReportList(this, dataCallBack).execute(new String[]{UserCenterInfo.getSession()});
			break;
		case 8:
			new AsyncNotifyRegList(this, dataCallBack).execute(new String[]{UserCenterInfo.getSession()});
			break;
		// Codes other than 6 and 8 start no task, so onSuccess never runs and the noinfo view is
		// not shown either.
		default:
			break;
		}
	}
	
	private DataCallBack dataCallBack = new DataCallBack() {
		
		@Override
		public void onSuccess(JSONObject jsonObject) {
			// On a return code other than "0", only a toast is shown and the list and the
			// placeholder are left as they were.
			if (HttpHelper.getReturnCode().equals("0")) {
				JSONArray array = jsonObject.optJSONArray("data");
				
				if (AppUtil.isValid(array)) {
					array = AppUtil.sortJArrayAsc(array, "createtime");
					mAdapter.bindData(array);
					mAdapter.notifyDataSetChanged();
				} else {
					mNoInfo.setVisibility(View.VISIBLE);
					lvInfo.setVisibility(View.GONE);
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
	};
	
	private class NotifyDetailAdapter extends ArrayBaseAdapter{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.notification_detail_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvHsp = (TextView) convertView.findViewById(R.id.tv_hospital);
				viewHolder.tvPatient = (TextView) convertView.findViewById(R.id.tv_pt_name);
				viewHolder.tvDoctor = (TextView) convertView.findViewById(R.id.tv_doctor);
				viewHolder.tvHspTime = (TextView) convertView.findViewById(R.id.tv_hsp_time);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tvNext = (TextView) convertView.findViewById(R.id.tv_next_text);

				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Stays null when the row cannot be read, leaving the decision to isValid.
			JSONObject json = null;
			try {
				json = data.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (AppUtil.isValid(json)) {
				// Report rows hide the doctor and patient lines and relabel the fourth title. They
				// then put "pt_name" into tvHspTime, so for reports that field shows the patient
				// rather than a time.
				if (6 == code) {
					convertView.findViewById(R.id.tv_title2).setVisibility(View.GONE);
					viewHolder.tvDoctor.setVisibility(View.GONE);
					
					convertView.findViewById(R.id.tv_title3).setVisibility(View.GONE);
					viewHolder.tvPatient.setVisibility(View.GONE);
					
					((TextView)convertView.findViewById(R.id.tv_title4)).setText("就  诊  人:");
					
					// DateHelper holds a single shared pattern, so every branch sets it
					// immediately before formatting; otherwise a row would be formatted with
					// whatever pattern the previous row left behind.
					DateHelper.setPattern("HH:mm");
					// createtime is multiplied by 1000 as a long, treating it as seconds; for
					// example 1500 becomes 1500000 before formatting.
					Long time = (json.optLong("createtime") * 1000l);
					viewHolder.tvTime.setText(DateHelper.getStringDatetime(time));
					
					viewHolder.tvTitle.setText(json.optString("rp_name"));
					viewHolder.tvNext.setText(R.string.notify_report);
					viewHolder.tvHsp.setText(json.optString("hsp_name"));
					viewHolder.tvHspTime.setText(json.optString("pt_name"));
					
				} else if (8 == code) {
					
					((TextView)convertView.findViewById(R.id.tv_title3)).setText("就  诊  人:");

					Long time = (json.optLong("createtime") * 1000l);
					String mTime;
					// An entry from today shows only "HH:mm", and an older entry shows the full
					// "yyyy-MM-dd HH:mm" date and time.
					if (DateHelper.isSameDay(time)) {
						DateHelper.setPattern("HH:mm");
						mTime = DateHelper.getStringDatetime(time);
					} else {
						DateHelper.setPattern("yyyy-MM-dd HH:mm");
						mTime = DateHelper.getStringDatetime(time);
					}
					viewHolder.tvTime.setText(mTime);
					
					viewHolder.tvTitle.setText(json.optString("reg_msg"));
					viewHolder.tvHsp.setText(json.optString("hsp_name"));
					viewHolder.tvPatient.setText(json.optString("pt_name"));
					viewHolder.tvDoctor.setText(json.optString("dr_name"));
					// The pattern is changed again after createtime has been formatted, so
					// "reg_time" shows only a date such as 2020/01/31 while tvTime keeps its time.
					DateHelper.setPattern("yyyy/MM/dd");
					Long reg = (json.optLong("reg_time") * 1000l);
					viewHolder.tvHspTime.setText(DateHelper.getStringDatetime(reg));
				}
				
			}
			return convertView;
		}
	}
	
	static class ViewHolder {
		TextView tvTime, tvTitle, tvHsp, tvPatient, tvDoctor, tvHspTime;
		TextView tvNext;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent();
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		if (6 == code) {
			String type = json.optString("rp_type");
			mIntent.setClass(this, 
					"lis".equals(type) ? ReportSurvey.class : ReportExam.class);
			mIntent.putExtra("rp_id", json.optString("rp_id"));
		} else if (8 == code) {
			mIntent.setClass(this, RecordDetail.class);
			mIntent.putExtra("reg_id", json.optString("reg_id"));
			mIntent.putExtra("intent", "noitfication");
		}
		animStartActivity(mIntent);
	}
}
