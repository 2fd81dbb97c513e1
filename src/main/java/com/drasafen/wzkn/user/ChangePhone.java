/*
 * Collects a phone number and an SMS verification code, asks for the code, then submits the change
 * for the id passed in as the "pt_id" extra. Both clickable views go through onClick, which checks
 * the phone number before either request. Both async tasks report to the one shared dataCallBack,
 * which tells their replies apart by the "type" field. The text watcher controls the submit
 * button, which starts unclickable until a code has been typed.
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
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

/**
 * @Description:此类已废弃
 */
@Deprecated
public class ChangePhone extends BaseActivity implements View.OnClickListener {

	private ClearEditText etPhone;
	private Button btnSubmit;
	private CheckBox cb;
	private ClearEditText etVerifyCode;
	private TextView tvTipInfo;
	private TextView tvGetVc;
	
	
	/**
	 * Phone and code are read when the view is clicked, so a request carries the values shown at
	 * that moment.
	 */
	private String mVC;
	private String phone;
	private String mPtid;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		initView();
	}

	public void initView() {
		tvTipInfo = (TextView) findViewById(R.id.tv_tip_info);
		tvGetVc = (TextView) findViewById(R.id.tv_get_vc);
		tvGetVc.setOnClickListener(this);

		etPhone = (ClearEditText) findViewById(R.id.et_phone);
		etVerifyCode = (ClearEditText) findViewById(R.id.et_vc);
		etPhone.addTextChangedListener(textWatcher);
		etVerifyCode.addTextChangedListener(textWatcher);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		// Stays unclickable until the text watcher sees more than one character in the code field;
		// the shown code never makes it unclickable again.
		btnSubmit.setClickable(false);

		cb = (CheckBox) findViewById(R.id.cb_accept);
		
		mPtid = getIntent().getStringExtra("pt_id");
	}

	@Override
	public void onClick(View v) {
		phone = etPhone.getText().toString();
		// The phone check covers both the submit button and the get-code link, so an invalid
		// number blocks either request.
		if (!AppUtil.isMobile(phone)) {
			AppUtil.toastMessage(R.string.wrong_phone);
		} else {
			switch (v.getId()) {
			case R.id.btn_submit:
				boolean isAccept =  cb.isChecked();
				if(!isAccept){
					AppUtil.toastMessage(R.string.readme);
					break;
				}
				
				mVC = etVerifyCode.getText().toString();
				if (!AppUtil.isValid(mVC)) {
					AppUtil.toastMessage(R.string.null_verifycode);
					break;
				}
				
				new AsyncChangePhone(this, dataCallBack).execute(mPtid, phone, mVC);
				
				break;
			case R.id.tv_get_vc:
				tvTipInfo.setText("已经向" + phone + "发送短信验证码");
				AsyncGetVCLoader asy = new AsyncGetVCLoader(this, dataCallBack);
				String[] params = { phone, "resetphone" };
				asy.execute(params);
				// Blocks repeat requests; only the error branch of dataCallBack makes it clickable
				// again, while on success the view is handed to AppUtil.timerStart.
				tvGetVc.setClickable(false);
				break;
			}
		}
	}

	DataCallBack dataCallBack = new DataCallBack() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// The result code comes from HttpHelper, not from jsonObject; "0" means success, and
			// any other code makes the get-code link clickable again and shows the server message.
			String code = HttpHelper.getReturnCode();
			String type = jsonObject.optString("type");
			JSONObject json = jsonObject.optJSONObject("data");
			if (code.equals("0")) {
				if ("get_vc".equals(type)) {
					AppUtil.timerStart(tvGetVc);
				} else if ("phone".equals(type)) {
					AppUtil.toastMessage(R.string.reset_password_success);
					
					Intent data = new Intent();
					data.putExtra("phone", json.optString("phone"));
					setResult(RESULT_CANCELED,data);
					finish();
				}
			} else {
				tvGetVc.setClickable(true);
				AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
			stopProgressDialog();
		}

		@Override
		public void onPreExecute() {
			startProgressDialog();
		}
	};
	
	
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged ( CharSequence s, int start, int count, int after){}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count){
			// 手机号输入满位数后，自动跳到验证码输入框
			if( etPhone.isFocused() 
			&&  Constant.ComValue.PHONE_NUMBER == etPhone.getText().length()){
				etVerifyCode.requestFocus(0);
			}

			// The code field needs focus and at least two characters, e.g. typing "12" enables
			// submit while "1" does not.
			if(etVerifyCode.isFocused()
			&& etVerifyCode.getText().length() > 1){
				btnSubmit.setBackground(getResources().getDrawable(R.drawable.btn_select_submit));
				btnSubmit.setClickable(true);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {}
	};
}
