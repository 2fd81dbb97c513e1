/*
 * Runs the sign-in screen: it prefills the stored phone number and avatar, checks the typed phone
 * and password, and sends them through AsyncSignInLoader, whose result arrives in dataCallBack.
 * The launching intent's "intent" extra, held in activityId, decides how a successful sign-in and
 * the back key leave the screen. Its optional "class" extra names a screen to open after success.
 * A single textWatcher on both fields moves focus and enables the sign-in button. The avatar file
 * at Constant.ComValue.PATH is shared state: it is read when the screen opens and rewritten by
 * listener after each download.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.ClearEditText;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncSignInLoader;
import com.drasafen.wzkn.httpprotocol.LoginInfo;
import com.drasafen.wzkn.utils.ActivityCollector;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignIn extends BaseActivity implements View.OnClickListener {
	private TextView tvSignUp;
	private TextView tvLostPwd;
	private ImageView ivPhoto;
	private Button btnSignIn;
	/**
	 * Starts as "none", but initData replaces it with the "intent" extra, which is null when the
	 * launcher set none; both readers check for null.
	 */
	private String activityId = "none";
	/**
	 * Optional screen opened after a successful sign-in; null when the "class" extra is absent.
	 */
	private Class<?> mClass;
	CheckBox cbShowPwd;
	ClearEditText etPhone;
	ClearEditText etPwd;
	String phone;
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		// initData runs first and initView before initLogin, which writes into the views;
		// setListener comes last so the phone number that initLogin prefills does not fire
		// textWatcher.
		initData();
		initView();
		initLogin();
		setListener();
	}

	private void initView() {
		tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
		tvLostPwd = (TextView) findViewById(R.id.tv_lost_pwd);
		ivPhoto = (ImageView) findViewById(R.id.iv_sign_logo);
		tvSignUp.setOnClickListener(this);
		tvLostPwd.setOnClickListener(this);
		etPhone = (ClearEditText) findViewById(R.id.user_et_phone);
		etPwd = (ClearEditText) findViewById(R.id.user_et_pwd);
		btnSignIn = (Button) findViewById(R.id.btn_sign_in);
		btnSignIn.setOnClickListener(this);
		// The button starts unclickable; textWatcher makes it clickable once the password holds
		// more than one character.
		btnSignIn.setClickable(false);
		cbShowPwd = (CheckBox) findViewById(R.id.cb_show_password_sign_in);
	}

	private void initLogin() {
		phone = LoginInfo.getUserPhone();
		String url = LoginInfo.getUserIconUrl();
		if (AppUtil.isValid(phone)) {
			etPhone.setText(phone);
			etPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_sel, 0, 0, 0);
			// With a stored phone number only the password is left to type, so focus moves there.
			etPwd.requestFocus(0);
		}
		// A cached avatar file at Constant.ComValue.PATH that decodes takes priority over the stored
		// icon URL. The listener below writes that file after a download.
		File file = new File(Constant.ComValue.PATH);
		Bitmap bitmap = file.exists() ? android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap != null) {
			// The circle's diameter is the shorter side, e.g. a 200x150 bitmap gives 150.
			int width;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				width = bitmap.getHeight();
			} else {
				width = bitmap.getWidth();
			}
			ivPhoto.setImageBitmap(AppUtil.createCircleImage(bitmap, width));
		} else if (AppUtil.isValid(url)) {
			// Passing listener saves the downloaded picture to PATH, so the next open uses the
			// file instead of the URL.
			ImageLoader.getInstance().displayImage(url, ivPhoto, AppUtil.getDisplayImageOptions(), listener);
		}
	}

	private void setListener() {
		// Only the password field is put in the list handed to the show-password checkbox
		// listener.
		List<EditText> array = new ArrayList<EditText>();
		array.add(etPwd);
		cbShowPwd.setOnCheckedChangeListener(checkChangeListener(array));

		etPhone.addTextChangedListener(textWatcher);
		etPwd.addTextChangedListener(textWatcher);
	}

	/**
	 * Shared by both fields, so it uses focus, not the changed text, to tell which field is being
	 * edited.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (etPwd.isFocused()) {
				etPwd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password_sel, 0, 0, 0);
				// Length must be above 1, so the button turns on at the second password character.
				if (etPwd.getText().length() > 1) {
					btnSignIn.setBackgroundResource(R.drawable.btn_select_submit);
					btnSignIn.setClickable(true);
				}
			}
			if (etPhone.isFocused()) {
				etPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_sel, 0, 0, 0);
				// Once the phone reaches Constant.ComValue.PHONE_NUMBER characters, focus jumps to
				// the password field.
				if (Constant.ComValue.PHONE_NUMBER == etPhone.getText().length()) {
					etPwd.requestFocus(0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void initData() {
		// 获取启动intent的标志
		activityId = getIntent().getStringExtra("intent");
		// getSerializableExtra returns null when the extra is missing, which leaves mClass null
		// and skips the follow-up screen.
		mClass = (Class<?>) getIntent().getSerializableExtra("class");
	}

	@Override
	public void onClick(View v) {
		// Built before the switch because both the sign-up and the lost-password branches open
		// GetVerfiy, told apart by the "intent" extra.
		Intent mIntent = new Intent(SignIn.this, GetVerfiy.class);
		switch (v.getId()) {
		case R.id.btn_sign_in:
			phone = etPhone.getText().toString();
			pwd = etPwd.getText().toString();
			// The password is checked before the phone, so only the first failing rule is shown
			// and nothing is sent.
			if (!AppUtil.isCorrectPwd(pwd)) {
				AppUtil.toastMessage(R.string.wrong_pwd);
				break;
			}
			if (!AppUtil.isMobile(phone)) {
				AppUtil.toastMessage(R.string.wrong_phone);
				break;
			}
			// Runs in the background; the outcome comes back through dataCallBack.
			AsyncSignInLoader syncsign = new AsyncSignInLoader(SignIn.this, dataCallBack);
			syncsign.execute(phone, pwd);
			break;
		case R.id.tv_sign_up:
			// Only the sign-up path registers this activity with ActivityCollector.
			ActivityCollector.addActivity(this);
			mIntent.putExtra("intent", "signup");
			animStartActivity(mIntent);
			break;
		case R.id.tv_lost_pwd:
			mIntent.putExtra("intent", "findpassword");
			animStartActivity(mIntent);
			break;
		default:
			break;
		}
	}

	private DataCallBack dataCallBack = new DataCallBack() {

		@Override
		public void onPreExecute() {
			startProgressDialog();
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// The outcome is read from HttpHelper's return code, not from jsonObject; "0" means
			// success, and any other code shows the server message.
			if (HttpHelper.getReturnCode().equals("0")) {
				// An off-screen ImageView serves as the load target, so listener saves the new
				// avatar to PATH without showing it here.
				ImageView image = new ImageView(SignIn.this);
				ImageLoader.getInstance().displayImage(jsonObject.optString("headpath"), image,
						AppUtil.getDisplayImageOptions(), listener);
				delayTime(500);
				// The follow-up screen, if any, is started before this one finishes.
				if (mClass != null) {
					animStartActivity(new Intent(SignIn.this, mClass));
				}
				// RESULT_FIRST_USER is set only when the screen was opened with "user".
				if (activityId != null && activityId.equals("user")) {
					setResult(RESULT_FIRST_USER);
					animFinish();
				} else {
					animFinish();
				}
			} else {
				AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
			// Reached in both branches, so the dialog from onPreExecute closes on success and on
			// failure.
			stopProgressDialog();
		}
	};

	private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// mkdir creates only the last directory of Constant.ComValue.DIR, so its parent must
			// already exist.
			File outputDir = new File(Constant.ComValue.DIR);
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			try {
				File outputImage = new File(Constant.ComValue.PATH);
				// Any previous avatar is removed so the new JPEG at quality 100 fully replaces it.
				if (outputImage.exists()) {
					outputImage.delete();
				}
				outputImage.createNewFile();
				FileOutputStream out = new FileOutputStream(outputImage);
				try {
					loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void backToMain() {
		startActivity(new Intent(SignIn.this, MainActivity.class));
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onBackPressed() {
		if (activityId != null) {
			// A screen opened with "user" closes with a plain finish and the reverse slide,
			// "logout" returns to MainActivity, and anything else, null included, uses animFinish.
			if (activityId.equals("user")) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
			} else if (activityId.equals("logout")) {
				backToMain();
			} else {
				animFinish();
			}
		} else {
			animFinish();
		}
		// Because onSuccess compares activityId with "user", a sign-in that finishes after this
		// point no longer sets RESULT_FIRST_USER.
		activityId = null; // 销毁标志
	}

}
