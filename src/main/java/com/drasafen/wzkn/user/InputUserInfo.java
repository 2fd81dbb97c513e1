/*
 * Second step of sign-up and password recovery: it collects name, gender and ID number, or only
 * the ID number in findpassword mode. initData reads the mode, phone, password and verification
 * code from the Intent extras before initView hides the fields that findpassword does not need.
 * The TextWatcher enables submit once the ID reaches its full length. Sign-up sends everything
 * through AsyncRegistar; a successful reply loads the returned head image, whose listener writes
 * it to a file, then every activity in ActivityCollector is closed. findpassword forwards the
 * phone, ID and code to Passwords.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.ClearEditText;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncRegistar;
import com.drasafen.wzkn.utils.ActivityCollector;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class InputUserInfo extends BaseActivity implements View.OnClickListener {

	private ClearEditText etName;
	private TextView tvGender;
	private ClearEditText etId;
	private Button btnSubmit;
	private String mUserPhone;
	private String mPwd;
	private String mVc;
	private String activityid;
	private TextView tvTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_user_info);
		initData();
		initView();
	}

	public void initView() {
		etName = (ClearEditText) findViewById(R.id.et_name);
		etId = (ClearEditText) findViewById(R.id.et_id);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		btnSubmit.setOnClickListener(this);
		// Submit starts unclickable; only the TextWatcher makes it clickable again.
		btnSubmit.setClickable(false);
		etName.addTextChangedListener(textWatcher);
		etId.addTextChangedListener(textWatcher);
		// In findpassword mode the name, gender and separator views are hidden and the button
		// reads "next"; the gender toggle is wired only in the other modes.
		if (activityid.equals("findpassword")) {
			etName.setVisibility(View.GONE);
			tvGender.setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
			btnSubmit.setText(R.string.next);
		} else {
			tvGender.setOnClickListener(this);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs only while the ID field has focus; in signup an invalid name shows a tip and
			// moves focus back to the name field instead of enabling submit.
			if (etId.isFocused()) {
				if (activityid.equals("signup")) {
					String name = etName.getText().toString();

					if (!AppUtil.isCorrectName(name)) {
						tvTip.setText(R.string.wrong_name);
						etName.requestFocus(0);
					} else if (Constant.ComValue.ID_NUMBER == etId.getText().length()) {
						btnSubmit.setBackground(getResources().getDrawable(
								R.drawable.btn_select_submit));
						btnSubmit.setClickable(true);
					}
				} else if (activityid.equals("findpassword")) {
					if (Constant.ComValue.ID_NUMBER == etId.getText().length()) {
						btnSubmit.setBackground(getResources().getDrawable(
								R.drawable.btn_select_submit));
						btnSubmit.setClickable(true);
					}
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

	private void initData() {
		activityid = getIntent().getStringExtra("intent");
		if (activityid.equals("signup")) {
			tvTitle.setText(R.string.title_new_user);
		} else if (activityid.equals("findpassword")) {
			// Only findpassword registers here, so finishAll after a sign-up does not reach this
			// activity.
			ActivityCollector.addActivity(this);
			tvTitle.setText(R.string.title_find_pwd);
		}
		mUserPhone = getIntent().getStringExtra("user_phone");
		// The password extra is used only in the registration parameters.
		mPwd = getIntent().getStringExtra("password");
		mVc = getIntent().getStringExtra("vc");
	}

	DataCallBack dataCallBack = new DataCallBack() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			if (HttpHelper.getReturnCode().equals("0")) {
				// The ImageView is never shown; it only gives ImageLoader a target so that
				// listener can save the loaded image.
				ImageView image = new ImageView(InputUserInfo.this);
				ImageLoader.getInstance().displayImage(jsonObject.optString("headpath"), image,AppUtil.getDisplayImageOptions(),listener );
				delayTime(500);
				AppUtil.toastMessage(R.string.regist_success);
				ActivityCollector.finishAll();
				animFinish();
			} else
				AppUtil.toastMessage(HttpHelper.getReturnMessage());
			// Runs in both branches, closing the dialog opened in onPreExecute.
			stopProgressDialog();
		}

		@Override
		public void onPreExecute() {
			startProgressDialog();
		}

	};

	private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			File outputDir = new File(Constant.ComValue.DIR);
			if (!outputDir.exists()) {
				// mkdir creates only the last level of Constant.ComValue.DIR.
				outputDir.mkdir();
			};
			try {
				File outputImage = new File(Constant.ComValue.PATH);
				// Any earlier file is deleted and recreated so the new image replaces it.
				if (outputImage.exists()) {
					outputImage.delete();
				}
				outputImage.createNewFile();
				FileOutputStream out = new FileOutputStream(outputImage);
				try {
					loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					// Closing in finally releases the stream even if compress or flush throws; the
					// outer catch only prints the error.
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gender:
			String mGender = tvGender.getText().toString();
			// Swaps between the two gender values; any other text is left as it is.
			if ("女".equals(mGender))
				tvGender.setText("男");
			else if ("男".equals(mGender))
				tvGender.setText("女");
			break;

		default:
			String id = etId.getText().toString();
			// The full ID check runs here, beyond the length check in the watcher.
			if (!AppUtil.checkIdCard(id)) {
				AppUtil.toastMessage(R.string.wrong_idnumber);
				break;
			}
			if (activityid.equals("signup")) {
				String name = etName.getText().toString();
				String gender = tvGender.getText().toString();
				AsyncRegistar asy_regist = new AsyncRegistar(this,dataCallBack);
				// 启动实例化后的对象
				asy_regist.execute(new String[] { mUserPhone, name, mPwd,
						gender, id, mVc });
			} else if (activityid.equals("findpassword")) {
				Intent intent = new Intent(this, Passwords.class);
				intent.putExtra("user_phone", mUserPhone);
				intent.putExtra("id_number", id);
				intent.putExtra("intent", activityid);
				intent.putExtra("vc", mVc);
				animStartActivity(intent);
			}
		}
	}
}
