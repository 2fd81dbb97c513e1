/*
 * Handles the ID-number step of password recovery, between the launching screen and Passwords. It
 * reads the phone number and an "intent" value from the launching intent. The submit button
 * becomes clickable once the field, while focused, holds exactly Constant.ComValue.ID_NUMBER
 * characters. A click then runs AppUtil.checkIdCard and, if that passes, starts Passwords with the
 * ID number, the phone, the "intent" value and the "vc" extra.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.ClearEditText;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;

/**
 * 找回密码确认身份证号
 */
public class FindPwdId extends BaseActivity implements View.OnClickListener {
	private ClearEditText etInputId;
	private Button btnSubmit;
	private String mUserPhone;
	private String activityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_id);
		initView();
		initData();
	}

	public void initView() {
		etInputId = (ClearEditText) findViewById(R.id.et_input_id);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// textWatcher is a field initializer, so it already exists when onCreate calls initView.
		etInputId.addTextChangedListener(textWatcher);
		btnSubmit.setOnClickListener(this);
		// Clicks are ignored until the watcher sets clickable to true.
		btnSubmit.setClickable(false);
	}

	private void initData() {
		// These extras and the verify code pass unchanged to Passwords. The "intent" extra is
		// forwarded under the same key.
		mUserPhone = getIntent().getStringExtra("user_phone");
		activityid = getIntent().getStringExtra("intent");
	}

	@Override
	public void onClick(View v) {
		String id = etInputId.getText().toString();
		// Checked again on click, because the watcher only tests the length and not the content.
		if (!AppUtil.checkIdCard(id)) {
			AppUtil.toastMessage(R.string.wrong_idnumber);
		} else {
			Intent intent = new Intent(this, Passwords.class);
			intent.putExtra("intent", activityid);
			intent.putExtra("user_phone", mUserPhone);
			intent.putExtra("id_number", id);
			// Read from the launching intent at click time rather than stored in initData.
			intent.putExtra("vc", getIntent().getStringExtra("vc"));
			animStartActivity(intent);
		}
	}

	// 完成填写身份证号才能启用提交按钮
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Matches only an exact length; for example, if ID_NUMBER is 18, then 17 or 19
			// characters leave the button as it was.
			if (etInputId.isFocused()
					&& Constant.ComValue.ID_NUMBER == etInputId.getText()
							.length()) {
				btnSubmit.setBackgroundResource(R.drawable.btn_select_submit);
				btnSubmit.setClickable(true);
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

}
