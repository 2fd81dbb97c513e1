/*
 * Shows the user center: the user's name, an avatar, and entries that open account info, the
 * patient list, settings, reports, collected items and evaluations. The avatar comes first from
 * the cached file at Constant.ComValue.PATH, then from the login icon URL, then from a
 * placeholder. A download through listener writes that file, so later visits read it. onResume
 * redraws the avatar from the file alone, which picks up changes made on other screens.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.LoginInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.reports.ReportsList;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

public class UserCenter extends BaseActivity implements View.OnClickListener {
	private TextView tvSetting; // 设置
	private TextView tvPatientList; // 患者列表
	private TextView tvEnvalution; // 评价
	private TextView tvName;
	private ImageView ivDrPhoto;

	// 更新UI
	@Override
	protected void onResume() {
		super.onResume();
		// Passing null limits the refresh to the cached file; with no file it sets the placeholder
		// background, which sits behind any image the loader sets later.
		initPhoto(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		initView();
	}

	private void initView() {
		tvSetting = (TextView) findViewById(R.id.tv_setting);
		tvPatientList = (TextView) findViewById(R.id.tv_patient_list);
		tvEnvalution = (TextView) findViewById(R.id.tv_envaluation);
		ivDrPhoto = (ImageView) findViewById(R.id.iv_dr_photo);
		tvName = (TextView) findViewById(R.id.tv_name);
		ivDrPhoto.setOnClickListener(this);
		tvPatientList.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		findViewById(R.id.tv_collect).setOnClickListener(this);
		findViewById(R.id.tv_previous).setOnClickListener(this);
		findViewById(R.id.tv_report).setOnClickListener(this);
		tvEnvalution.setOnClickListener(this);
		tvName.setText(UserCenterInfo.getUserName());
		initPhoto(LoginInfo.getUserIconUrl());
	}

	/**
	 * Picks the first source that works: the decoded cache file, then url, then the placeholder
	 * background. A file that exists but does not decode counts as absent.
	 */
	private void initPhoto(String url) {
		File file = new File(Constant.ComValue.PATH);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap != null) {
			// The diameter is the shorter side, e.g. a 300x200 file gives 200.
			int width;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				width = bitmap.getHeight();
			} else {
				width = bitmap.getWidth();
			}
			ivDrPhoto.setImageBitmap(AppUtil.createCircleImage(bitmap, width));
		} else if (AppUtil.isValid(url)) {
			ImageLoader.getInstance().displayImage(url, ivDrPhoto, AppUtil.getDisplayImageOptions(), listener);
		} else {
			ivDrPhoto.setBackgroundResource(R.drawable.ic_sign_logo);
		}
	}

	// 跳转
	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		// Each handled case only sets the target class; the single animStartActivity after the
		// switch opens it.
		switch (v.getId()) {
		case R.id.iv_dr_photo: // 个人信息
			mIntent.setClass(UserCenter.this, UserInfo.class);
			break;
		case R.id.tv_patient_list: // 患者列表
			mIntent.setClass(UserCenter.this, PatientList.class);
			mIntent.putExtra("intent", "user"); // 标志
			break;
		case R.id.tv_setting:
			mIntent.setClass(UserCenter.this, Setting.class);
			break;
		case R.id.tv_report:
			mIntent.setClass(UserCenter.this, ReportsList.class);
			break;
		case R.id.tv_collect:
			mIntent.setClass(UserCenter.this, CollectedInfo.class);
			break;
		case R.id.tv_envaluation:
			mIntent.setClass(UserCenter.this, Envaluation.class);
			break;
		// Any other clicked view, here tv_previous, closes this screen with the reverse slide and
		// returns before the start call.
		default:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
			return;
		}
		animStartActivity(mIntent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after the default back handling so the screen leaves with the
		// reverse slide.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Saves each downloaded avatar as a JPEG at quality 100 in PATH, replacing any older
			// file, so the next initPhoto reads it instead of the URL.
			File outputDir = new File(Constant.ComValue.DIR);
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			try {
				File outputImage = new File(Constant.ComValue.PATH);
				if (outputImage.exists()) {
					outputImage.delete();
				}
				outputImage.createNewFile();
				FileOutputStream out = new FileOutputStream(outputImage);
				loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				// Write errors are printed and dropped; the image already shown is unaffected.
				e.printStackTrace();
			}
		}
	};

}
