/*
 * Shows the details of one schedule slot and books it for a patient. onCreate reads the slot from
 * the intent extras into fields, then fills the views from those fields. The patient is held as a
 * JSON object in `patient`. It starts as the default patient and is replaced by whatever
 * PatientList returns through onActivityResult. Sign-in sends the slot and patient to
 * AsyncRegAddLoader. The return code then decides whether Record opens, a logout dialog appears,
 * or the server message is shown.
 */
package com.drasafen.wzkn.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncRegAddLoader;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.record.Record;
import com.drasafen.wzkn.user.PatientList;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

public class AppReg extends BaseActivity implements View.OnClickListener {
	String dpId;
	String dpName;
	String drId;
	String drName;
	String scheId;
	String scheFees;
	long scheTimeFrom;
	long scheTimeTo;
	String scheAddr;
	JSONObject patient = null;
	TextView tvDept;
	TextView tvDoctor;
	TextView tvDatetime;
	TextView tvAddr;
	TextView tvPatient;
	TextView tvFee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_reg);
		tvTitle.setText(R.string.title_app_reg);
		// initDate must run before initView, because initView formats scheTimeFrom and scheTimeTo
		// and shows the names read there.
		initDate();
		initView();
	}

	private void initDate() {
		// The launcher must supply extras, or getExtras returns null and the next line throws. A
		// missing key leaves its String field null and its long field 0.
		Bundle bundle = getIntent().getExtras();
		dpName = bundle.getString("dp_name");
		dpId = bundle.getString("dp_id");
		drId = bundle.getString("dr_id");
		scheId = bundle.getString("sche_id");
		drName = bundle.getString("dr_name");
		scheFees = bundle.getString("sche_fees");
		// Slot times arrive in seconds. Every use multiplies them by 1000 to get milliseconds, so
		// 3600 becomes 3600000.
		scheTimeFrom = bundle.getLong("sche_time_from");
		scheTimeTo = bundle.getLong("sche_time_to");
		scheAddr = bundle.getString("sche_addr");
	}

	private void initView() {
		// Each field is bound to the view id written here, so tvPatient is the tv_cancel_register
		// view, and clicking it opens the patient picker.
		tvDept = (TextView) findViewById(R.id.tv_dept_doctor);
		tvDoctor = (TextView) findViewById(R.id.tv_reg_datetime);
		tvDatetime = (TextView) findViewById(R.id.tv_reg_num);
		tvAddr = (TextView) findViewById(R.id.tv_sche_addr);
		tvPatient = (TextView) findViewById(R.id.tv_cancel_register);
		tvPatient.setOnClickListener(this);
		findViewById(R.id.btn_sign_in).setOnClickListener(this);
		// 预约时间
		String date = DateHelper.getRegisterDate(scheTimeFrom * 1000l, scheTimeTo * 1000l);
		tvDept.setText(dpName);// 科室名称
		tvDoctor.setText(drName);// 医生名字
		tvDatetime.setText(date);// 预约日期及时间
		tvAddr.setText(scheAddr);
		// A default patient is preselected only when AppUtil.isValid returns true. Otherwise
		// patient stays null and sign-in asks the user to pick one.
		JSONObject json = UserCenterInfo.getDefaultPatientInfo();
		if (AppUtil.isValid(json)) {
			patient = json;
			tvPatient.setText(json.optString("pt_name"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_in: {
			if (patient == null) {
				AppUtil.toastMessage(R.string.pick_patient);
				return;
			}
			String ptId = patient.optString("pt_id");
			String session = UserCenterInfo.getSession();
			// Gives "reg" when the slot start falls on the same day as now, as
			// DateHelper.isSameDay judges it, and "app" otherwise.
			String regType = DateHelper.isSameDay(scheTimeFrom * 1000l) ? "reg" : "app";
			// The loader reads these values by position: hospital id, schedule id, patient id,
			// type, then session. Keep this order if fields are added.
			final String[] params = { HospitalInfo.getDefaultHospitalId(), scheId, ptId, regType, session };
			new AsyncRegAddLoader(this, new DataCallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// The outcome comes from HttpHelper's stored return code, not from jsonObject.
					// The progress dialog is stopped after whichever branch runs.
					String resultCode = HttpHelper.getReturnCode();
					if (resultCode.equals("0")) {
						Intent intent = new Intent(AppReg.this, Record.class);
						animStartActivity(intent);
					} else if (resultCode.equals("700")) {
						startLogoutDialog(AppReg.this);
					} else {
						AppUtil.toastMessage(HttpHelper.getReturnMessage());
					}
					stopProgressDialog();
				}

				@Override
				public void onPreExecute() {
					startProgressDialog();
				}
			}).execute(params);

			break;
		}
		case R.id.tv_cancel_register: {
			Intent mIntent = new Intent(this, PatientList.class);
			mIntent.putExtra("intent", "registration");
			// Request code 0 is not checked in onActivityResult, so any RESULT_OK result that
			// carries "pt_js" replaces the patient.
			animStartActivityForResult(mIntent, 0);
			break;
		}
		case R.id.btn_yes:{
			reLogin(this);
			break;
		}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// This expects data to carry a "pt_js" string. If parsing fails, patient becomes null,
			// so the next sign-in asks for a patient again.
			String jsonString = data.getExtras().getString("pt_js");
			try {
				patient = new JSONObject(jsonString);
				tvPatient.setText(patient.optString("pt_name"));
			} catch (Exception e) {
				AppUtil.toastMessage(R.string.wrong_patientinfo);
				patient = null;
			}

		}
	}
}
