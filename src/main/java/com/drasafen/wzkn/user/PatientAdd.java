/*
 * Provides the first step of adding a patient: the user enters an ID number and phone, requests a
 * verification code, then submits all three for checking. Both actions first validate the ID and
 * the phone. The code request runs AsyncGetVCLoader, while submit also requires the accept
 * checkbox and a code before running AsyncPtVerifyLoader. One dataCallBack serves both loaders and
 * tells the replies apart by their "type". Verified data is handed to PatientCheckAdd, and when
 * that screen returns RESULT_OK this screen passes RESULT_OK up and finishes.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.ClearEditText;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncGetVCLoader;
import com.drasafen.wzkn.asynctask.AsyncPtVerifyLoader;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

/**
 * 添加就诊人1
 * 
 * @deprecated
 */
@Deprecated
public class PatientAdd extends BaseActivity implements View.OnClickListener
{
	private ClearEditText etIc, etPhone, etVc;
	private TextView tvGetVc, tvTip;
	private Button btnSubmit;
	/**
	 * isClicked is set when a code is requested. The watcher enables submit only after that and
	 * once a code is being typed, then clears the flag so the enabling runs once.
	 */
	private boolean isClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tvTitle.setText(R.string.title_patient_add);
		setContentView(R.layout.patient_add);
		initData();
		initView();

	}

	private void initData()
	{

	}

	private void initView()
	{
		etIc = (ClearEditText) findViewById(R.id.et_ic);
		etPhone = (ClearEditText) findViewById(R.id.et_phone);
		etVc = (ClearEditText) findViewById(R.id.et_vc);
		tvTip = (TextView) findViewById(R.id.tv_tip_info);
		tvGetVc = (TextView) findViewById(R.id.tv_get_vc);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		tvGetVc.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setClickable(false);

		etPhone.addTextChangedListener(textWatcher);
		etIc.addTextChangedListener(textWatcher);
		etVc.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v)
	{
		// Validation runs before the switch, so both requesting a code and submitting need a valid
		// ID number and mobile number.
		String ic = etIc.getText().toString().trim();
		String phone = etPhone.getText().toString();
		if (!AppUtil.checkIdCard(ic))
		{
			AppUtil.toastMessage(R.string.wrong_idnumber);
			return;
		}
		else if (!AppUtil.isMobile(phone))
		{
			AppUtil.toastMessage(R.string.wrong_phone);
			return;
		}

		switch (v.getId())
		{
		case R.id.tv_get_vc:
			isClicked = true;
			String tip = String.format(this.getResources().getString(R.string.tip_info), phone);
			tvTip.setText(tip);
			AsyncGetVCLoader vcLoader = new AsyncGetVCLoader(this, dataCallBack);
			vcLoader.execute(phone, "addpatient");
			// The link is disabled to stop repeated requests; the callback makes it clickable
			// again if the request fails.
			tvGetVc.setClickable(false);
			break;
		case R.id.btn_submit:
			etIc.requestFocus(0);
			boolean isAccept = ((CheckBox) findViewById(R.id.cb_accept)).isChecked();
			if (!isAccept)
			{
				AppUtil.toastMessage(R.string.readme);
				return;
			}

			String vc = etVc.getText().toString();
			if (!AppUtil.isValid(vc))
			{
				AppUtil.toastMessage(R.string.null_verifycode);
				return;
			}
			else
			{
				// The positions are phone, an empty value, the ID number, the literal "id", the
				// code, and the session, and the loader reads them in that order.
				String[] param = new String[6];
				param[0] = phone;
				param[1] = "";
				param[2] = ic;
				param[3] = "id";
				param[4] = vc;
				param[5] = UserCenterInfo.getSession();

				AsyncPtVerifyLoader verifyLoader = new AsyncPtVerifyLoader(this, dataCallBack);
				verifyLoader.execute(param);
			}
			break;
		default:
			break;
		}

	}

	DataCallBack dataCallBack = new DataCallBack()
	{

		@Override
		public void onSuccess(JSONObject jsonObject)
		{
			String type = jsonObject.optString("type");
			String code =  HttpHelper.getReturnCode();
			// The shared callback receives both loaders' replies and branches on the "type" field.
			if ("get_vc".equals(type))
			{
				if( code.equals("0"))
				{
					// On success the timer is started on tvGetVc, and the link stays unclickable
					// from here.
					AppUtil.timerStart(tvGetVc);
				}

				else
				{
					tvGetVc.setClickable(true);
					AppUtil.toastMessage(R.string.error_verifycode);

				}

			}
			else if ("pt_verify".equals(type))
			{
				// Code "820" opens PatientCheckAdd with is_add false and the typed ID and phone.
				// Code "0" passes the returned data object as a JSON string with is_add true. Both
				// use request code 0.
				if ("820".equals(code))
				{
					Intent intent = new Intent(PatientAdd.this, PatientCheckAdd.class);
					intent.putExtra("is_add", false);
					intent.putExtra("pt_idno", etIc.getText().toString().trim());
					intent.putExtra("pt_phone", etPhone.getText().toString());
					animStartActivityForResult(intent, 0);
				}
				else if (code.equals("0"))
				{
					Intent intent = new Intent(PatientAdd.this, PatientCheckAdd.class);
					String json = jsonObject.optJSONObject("data").toString();
					intent.putExtra("json_string", json);
					intent.putExtra("is_add", true);
					animStartActivityForResult(intent, 0);
				}
				else
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
		}

		@Override
		public void onPreExecute()
		{

		}
	};

	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Focus moves ahead automatically: a full-length ID moves it to the phone field, and a
			// full-length phone moves it to the code field, using the lengths in
			// Constant.ComValue.
			if (etIc.isFocused())
				if (Constant.ComValue.ID_NUMBER == etIc.getText().length())
					etPhone.requestFocus(0);
			if (etPhone.isFocused())
				if (Constant.ComValue.PHONE_NUMBER == etPhone.getText().length())
					etVc.requestFocus(0);

			if (etVc.isFocused() && isClicked)
				if (etVc.getText().length() > 1)
				{
					isClicked = false;
					btnSubmit.setBackground(getResources().getDrawable(R.drawable.btn_select_submit));
					btnSubmit.setClickable(true);
				}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is forwarded; any other result leaves this screen open for another
		// attempt.
		if (resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
