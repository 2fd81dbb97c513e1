/*
 * Handles password entry for three flows, chosen by the "intent" extra: signup, findpassword and
 * userinfo. initData reads the extras and sets the title before initView shows or hides the
 * original-password field. A watcher on the confirmation field enables submit once the first
 * password passes isCorrectPwd. onClick checks that the two entries match and meet the length
 * rule. It then either forwards the password to InputUserInfo for signup, or sends a reset or
 * change request whose reply arrives in dataCallBack.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.ClearEditText;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncPwdResetLoader;
import com.drasafen.wzkn.asynctask.AsyncRestPasswordLoader;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.ActivityCollector;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 密码设置类
 * 
 */
public class Passwords extends BaseActivity implements View.OnClickListener
{
	private CheckBox cbShow;
	private Button btnSubmit;
	private ClearEditText etPwd, etPwd1, etOriginPwd;
	private TextView tvTip;

	/**
	 * mUserPhone, mId and mVc are carried over from the previous screen's extras and passed on
	 * unchanged in the requests.
	 */
	private String mUserPhone, mId = null, mVc, activityid = "none";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwords);
		initData();
		initView();
	}

	public void initView()
	{
		etOriginPwd = (ClearEditText) findViewById(R.id.et_input1);
		etPwd = (ClearEditText) findViewById(R.id.et_input2);
		etPwd1 = (ClearEditText) findViewById(R.id.et_input3);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		cbShow = (CheckBox) findViewById(R.id.cb_show_password);
		tvTip = (TextView) findViewById(R.id.tv_tip);

		// Only the confirmation field is watched, so typing in etPwd alone never enables the
		// submit button.
		etPwd1.addTextChangedListener(textWatcher);

		btnSubmit.setOnClickListener(this);
		// Submit starts out not clickable; the textWatcher is the only place that enables it.
		btnSubmit.setClickable(false);

		// 按钮选择显示密码回调
		List<EditText> views = new ArrayList<EditText>();
		views.add(etPwd);
		views.add(etPwd1);
		views.add(etOriginPwd);
		cbShow.setOnCheckedChangeListener(checkChangeListener(views));

		// Only the change-password flow asks for the current password, so only that flow shows its
		// field and the divider.
		if (activityid.equals("userinfo"))
		{
			btnSubmit.setText(R.string.finish);
			etOriginPwd.setVisibility(View.VISIBLE);
			findViewById(R.id.line1).setVisibility(View.VISIBLE);
		}
		else if (activityid.equals("findpassword"))
			btnSubmit.setText(R.string.finish);

	}

	private void initData()
	{
		activityid = this.getIntent().getStringExtra("intent");
		if (activityid.equals("signup"))
		{
			// The signup screen registers with ActivityCollector so that
			// ActivityCollector.finishAll can close it together with the other collected screens.
			ActivityCollector.addActivity(this);
			tvTitle.setText(R.string.title_new_user);
		}
		else if (activityid.equals("findpassword"))
			tvTitle.setText(R.string.title_find_pwd);
		else if (activityid.equals("userinfo"))
			tvTitle.setText(R.string.title_changepwd);

		mUserPhone = this.getIntent().getStringExtra("user_phone");
		mId = getIntent().getStringExtra("id_number");
		mVc = getIntent().getStringExtra("vc");
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// Every view other than btn_yes lands here, so in practice this branch handles the submit
		// button.
		default:
			String pwd = etPwd.getText().toString();
			String pwd1 = etPwd1.getText().toString();
			// The match is checked before the length, so "abc"/"abd" gets the mismatch message and
			// "abc"/"abc" gets the too-short message.
			if (!pwd.equals(pwd1))
			{
				AppUtil.toastMessage(R.string.notsame_pwd);
				return;
			}
			else if (pwd.length() < 6)
			{
				AppUtil.toastMessage(R.string.tooshort_pwd);
				return;
			}

			if (activityid.equals("signup"))
			{
				Intent intent = new Intent(this, InputUserInfo.class);
				intent.putExtra("intent", activityid);
				intent.putExtra("user_phone", mUserPhone);
				intent.putExtra("password", pwd);
				intent.putExtra("vc", mVc);
				animStartActivity(intent);
			}
			else if (activityid.equals("findpassword"))
			{
				// The order is phone, ID number, new password, verification code, and the loader
				// receives them positionally.
				String[] param = new String[4];
				param[0] = mUserPhone;
				param[1] = mId;
				param[2] = pwd;
				param[3] = mVc;
				new AsyncPwdResetLoader(this, dataCallBack).execute(param);

			}
			else if (activityid.equals("userinfo"))
			{
				String originPwd = etOriginPwd.getText().toString();

				// A new password equal to the current one is rejected before any request is sent.
				if (originPwd.equals(pwd))
				{
					AppUtil.toastMessage(R.string.same_origin_pwd);
					return;
				}

				String session = UserCenterInfo.getSession();
				String[] param = new String[3];
				param[0] = session;
				param[1] = originPwd;
				param[2] = pwd;
				AsyncRestPasswordLoader loader = new AsyncRestPasswordLoader(this, dataCallBack);
				loader.execute(param);
			}
			break;

		case R.id.btn_yes:
			reLogin(this);
			break;
		}
	}

	DataCallBack dataCallBack = new DataCallBack()
	{

		@Override
		public void onSuccess(JSONObject jsonObject)
		{
			String code = HttpHelper.getReturnCode();
			// Signup never sends a request from this screen, so only the reset and change flows
			// reach this success branch.
			if (code.equals("0"))
			{
				if (activityid.equals("findpassword"))
				{
					ActivityCollector.finishAll();
					animFinish();
				}
				else if (activityid.equals("userinfo"))
				{
					AppUtil.toastMessage(R.string.reset_password_success);
				
					Passwords.this.finish();
				}
			}
			else if (code.equals("700"))
				startLogoutDialog(Passwords.this);
			else
				AppUtil.toastMessage(HttpHelper.getReturnMessage());

			// The progress dialog started in onPreExecute is dismissed on every outcome.
			stopProgressDialog();

		}

		@Override
		public void onPreExecute()
		{
			startProgressDialog();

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
			// When the first password is valid, the tip is cleared and submit is enabled.
			// Otherwise the passwords are revealed, focus moves back to etPwd and the rule tip is
			// shown. Once enabled, the button is never disabled again here.
			if (etPwd1.isFocused())
				if (AppUtil.isCorrectPwd(etPwd.getText().toString()))
				{
					tvTip.setText("");
					btnSubmit.setBackgroundResource(R.drawable.btn_select_submit);
					btnSubmit.setClickable(true);
				}
				else
				{
					cbShow.setChecked(true);
					etPwd.requestFocus(etPwd.length());
					tvTip.setText(R.string.pwd_tip);
				}

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

}
