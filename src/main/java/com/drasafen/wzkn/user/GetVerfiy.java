/*
 * Collects a phone number and an SMS verification code, plus an ID number when the "intent" extra
 * is "user", then moves to the next step chosen by that extra. initData reads the extras and sets
 * the title, and initView then wires the fields to one shared TextWatcher and to onClick. onClick
 * checks the phone number (and the ID number) first, then either requests a code through
 * AsyncGetVCLoader or ends the step by opening Passwords or InputUserInfo, or by running
 * AsyncPtVerifyLoader or AsyncChangePhone. Every network reply comes back to the single
 * dataCallBack, which branches on the reply's "type" field and on the return code held by
 * HttpHelper.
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
import com.drasafen.wzkn.asynctask.AsyncChangePhone;
import com.drasafen.wzkn.asynctask.AsyncGetVCLoader;
import com.drasafen.wzkn.asynctask.AsyncPtVerifyLoader;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.ActivityCollector;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.LogUtil;

import org.json.JSONObject;

public class GetVerfiy extends BaseActivity implements View.OnClickListener {
	private TextView tvTipInfo;
	private Button btnSubmit;
	private TextView tvGetVc;
	private CheckBox cb;

	private ClearEditText etVerifyCode;
	private ClearEditText etPhone;
	private ClearEditText etIc;
	private String phone;
	private String mVC;
	private String mPtid;

	/**
	 * The "none" default is replaced in initData by the "intent" extra, so the starting Intent
	 * must carry that extra for the equals checks to run.
	 */
	private String activityid = "none";

	private String idno;

	/**
	 * Set when a code is requested and cleared once the submit button is enabled, so the watcher
	 * enables the button at most once per request.
	 */
	private boolean isClicked; // 判断是否已经点击验证码按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		initData();
		initView();
	}

	private void initData() {
		activityid = getIntent().getStringExtra("intent");
		mPtid= getIntent().getStringExtra("pt_id");
		// Only the signup and findpassword screens register with ActivityCollector, so
		// ActivityCollector.finishAll can close them later, as InputUserInfo does after
		// registration; the "user" screen closes through onActivityResult instead.
		if (activityid.equals("signup")) {
			ActivityCollector.addActivity(this);
			tvTitle.setText(R.string.title_new_user);
		} else if (activityid.equals("findpassword")) {
			ActivityCollector.addActivity(this);
			tvTitle.setText(R.string.title_find_pwd);
		}else if (activityid.equals("user")) {
			tvTitle.setText(R.string.title_patient_add);

		}
	}

	private void initView() {
		tvTipInfo = (TextView) findViewById(R.id.tv_tip_info);
		tvGetVc = (TextView) findViewById(R.id.tv_get_vc);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		cb = (CheckBox) findViewById(R.id.cb_accept);

		etVerifyCode = (ClearEditText) findViewById(R.id.et_vc);
		etPhone = (ClearEditText) findViewById(R.id.et_phone);

		btnSubmit.setOnClickListener(this);
		// Submit starts unclickable; only the TextWatcher makes it clickable again.
		btnSubmit.setClickable(false);
		tvGetVc.setOnClickListener(this);

		etVerifyCode.addTextChangedListener(textWatcher);
		etPhone.addTextChangedListener(textWatcher);
		/**
		 * 隐私声明
		 */
		findViewById(R.id.tv_statement).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(GetVerfiy.this,
								StateMent.class);
						animStartActivity(mIntent);
					}
				});
		/*
		 * 添加病人
		 */
		if (activityid.equals("user")) {

			// etIc is bound only in "user" mode, and every later use of it sits behind the same
			// activityid check.
			etIc = (ClearEditText) findViewById(R.id.et_ic);
			etIc.addTextChangedListener(textWatcher);
			etIc.setVisibility(View.VISIBLE);
			findViewById(R.id.line1).setVisibility(View.VISIBLE);
			btnSubmit.setText(R.string.finish);
		}
	}

	private DataCallBack dataCallBack = new DataCallBack() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// The "type" field tells which of the three loaders this reply answers, because they
			// all share this callback.
			String code = HttpHelper.getReturnCode();
			String type = jsonObject.optString("type");
			if ("get_vc".equals(type)) {
				if (code.equals("0")) {
					tvTipInfo.setText(String.format(
							getResources().getString(R.string.tip_info), phone));
					tvTipInfo.setText("已经向" + phone + "发送短信验证码");
					// On success the code button is made unclickable and handed to
					// AppUtil.timerStart; on failure it is made clickable again so the user can
					// retry.
					tvGetVc.setClickable(false);
					AppUtil.timerStart(tvGetVc);
				} else {
					tvTipInfo.setText("");
					tvGetVc.setClickable(true);
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
				}
			} else if ("pt_verify".equals(type)) {
				// A "820" reply opens PatientCheckAdd with is_add false and the ID and phone that
				// were sent, while "0" passes the reply's data object with is_add true; both use
				// request code 2, which onActivityResult handles.
				if (code.equals("820")) {
					Intent intent = new Intent(GetVerfiy.this,
							PatientCheckAdd.class);
					intent.putExtra("is_add", false);
					intent.putExtra("pt_idno", idno);
					intent.putExtra("pt_phone", phone);
					animStartActivityForResult(intent, 2);
				} else if (code.equals("0")) {
					Intent intent = new Intent(GetVerfiy.this,
							PatientCheckAdd.class);
					String jsonString = jsonObject.optJSONObject("data")
							.toString();
					intent.putExtra("json_string", jsonString);
					intent.putExtra("is_add", true);
					animStartActivityForResult(intent, 2);
				} else
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}else if("phone".equals(type)){
				if (code.equals("0")) {
					AppUtil.toastMessage(R.string.reset_password_success);
					Intent data = new Intent();
					// The phone number in the reply's data becomes the "phone" extra of the result
					// returned to the caller.
					data.putExtra("phone", jsonObject.optJSONObject("data").optString("phone"));
					setResult(RESULT_OK, data);
					finish();
				} else
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
		}

	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// When the phone field reaches Constant.ComValue.PHONE_NUMBER characters, focus jumps
			// to the code field.
			if (etPhone.isFocused()
					&& Constant.ComValue.PHONE_NUMBER == etPhone.getText().length()) {
				etVerifyCode.requestFocus(0);
			}
			// The button is enabled only after a code was requested and at least two characters of
			// it are typed; for example, typing "1" is not enough but "12" is.
			if (etVerifyCode.isFocused() && isClicked
					&& etVerifyCode.getText().length() > 1) {
				isClicked = false;
				btnSubmit.setBackground(getResources().getDrawable(
						R.drawable.btn_select_submit));
				btnSubmit.setClickable(true);
			}
			if (activityid.equals("user")) {
				// In "user" mode, an ID field that reaches Constant.ComValue.ID_NUMBER characters
				// sends focus on to the phone field.
				if (etIc.isFocused()
						&& Constant.ComValue.ID_NUMBER == etIc.getText().length()) {
					etPhone.requestFocus(0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		// These checks run before the switch, so a code request also needs a valid phone number
		// (and a valid ID number in "user" mode).
		phone = etPhone.getText().toString();
		if (!AppUtil.isMobile(phone)) {
			AppUtil.toastMessage(R.string.wrong_phone);
			etPhone.requestFocus(etPhone.length());
			return;
		}
		if (activityid.equals("user")) {
			idno = etIc.getText().toString();
			if (!AppUtil.checkIdCard(idno)) {
				AppUtil.toastMessage(R.string.wrong_idnumber);
				etIc.requestFocus(etIc.length());
				return;
			}
		}
		switch (v.getId()) {
		case R.id.btn_submit:
			// The agreement checkbox must be ticked before anything is sent.
			if (!cb.isChecked()) {
				AppUtil.toastMessage(R.string.readme);
				break;
			}
			mVC = etVerifyCode.getText().toString();
			if (!AppUtil.isValid(mVC)) {
				AppUtil.toastMessage(R.string.null_verifycode);
				break;
			}

			// the typed code goes with the request that ends each flow, and the server checks it
			LogUtil.i("checking verify code for: " + activityid);
			if (activityid.equals("signup")) {
				Intent mIntent = new Intent(this, Passwords.class);
				mIntent.putExtra("user_phone", phone);
				mIntent.putExtra("intent", activityid);
				mIntent.putExtra("vc", mVC);
				animStartActivity(mIntent);
			}
			if (activityid.equals("findpassword")) {
				Intent mIntent = new Intent(this, InputUserInfo.class);
				mIntent.putExtra("user_phone", phone);
				mIntent.putExtra("intent", activityid);
				mIntent.putExtra("vc", mVC);
				animStartActivity(mIntent);
			}
			if (activityid.equals("user")) {
				// The order is phone, empty string, ID number, "id", code, then session, and it is
				// passed to AsyncPtVerifyLoader in exactly this order.
				String[] params = new String[] { phone, "",
						etIc.getText().toString(), "id",
						mVC, UserCenterInfo.getSession() };
				new AsyncPtVerifyLoader(this, dataCallBack).execute(params);
			}
			if(activityid.equals("patientinfo")){
				// The "patientinfo" mode sends the patient id from the "pt_id" extra together with
				// the new phone number and the code.
				String[] params = new String[] { mPtid,phone,mVC };
				AsyncChangePhone asyncChangePhone=new AsyncChangePhone(this,dataCallBack);
				asyncChangePhone.execute(params);
			}
			break;
		case R.id.tv_get_vc:
			isClicked = true;
			// arg2: 验证验证码所用的参数
			String param = "";
			if (activityid.equals("signup"))
				param = "signup";
			else if (activityid.equals("findpassword"))
				param = "forgetpwd";
			else if (activityid.equals("user"))
				param = "addpatient";

			LogUtil.i("activityId: " + activityid + "  params: " + param);

			AsyncGetVCLoader asy = new AsyncGetVCLoader(this, dataCallBack);
			// 启动实例化后的对象
			asy.execute(new String[] { phone, param });
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When PatientCheckAdd returns RESULT_OK for request 2, this screen passes RESULT_OK to
		// its own caller and closes.
		if (2 == requestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
