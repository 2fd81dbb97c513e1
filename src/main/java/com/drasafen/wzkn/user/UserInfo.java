/*
 * Shows account details and lets the user replace the avatar. Details come from UserCenterInfo's
 * after-login cache, with the phone and ID number passed through AppUtil.hideNumber. Changing the
 * avatar is a chain of activity results: the picture dialog starts the camera or gallery, the
 * image is placed at Constant.ComValue.PATH, cropImageUri crops it, and the cropped bitmap is
 * base64-encoded and uploaded with the session through AsyncUploadIcon. The file at PATH is also
 * the avatar cache that initPhoto reads, so each change rewrites it.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncUploadIcon;
import com.drasafen.wzkn.dialogs.PictureAlterDialog;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class UserInfo extends BaseActivity implements View.OnClickListener {
	private LinearLayout llPhoto;
	private LinearLayout llPwd;
	/**
	 * Created once by initDialog and reused for every show and dismiss.
	 */
	private PictureAlterDialog mAlterDialog = null;
	private TextView tvName;
	private TextView tvGender;
	private TextView tvId;
	private TextView tvPhone;
	private ImageView ivDrIcon;
	/**
	 * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
	 */
	public static final int CHOICE_PHOTO = 1;
	public static final int TAKE_PHOTO = 2;
	public static final int CROP_PHOTO = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		tvTitle.setText(R.string.title_account_info);
		initView();
		initData();
	}

	private void initView() {
		llPhoto = (LinearLayout) findViewById(R.id.ll_doctor_info);
		llPwd = (LinearLayout) findViewById(R.id.ll_changepwd);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvGender = (TextView) findViewById(R.id.tv_sex);
		tvId = (TextView) findViewById(R.id.tv_patient_id);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		ivDrIcon = (ImageView) findViewById(R.id.iv_dr_photo);
		llPhoto.setOnClickListener(this);
		llPwd.setOnClickListener(this);
		initDialog();
	}

	private void initData() {
		JSONObject info = UserCenterInfo.getAfterLoginCache();
		// optString yields an empty string for a missing key, so absent fields show blank instead
		// of failing.
		tvPhone.setText(AppUtil.hideNumber(info.optString("user_phone"), 0, 3, 8));
		tvName.setText(info.optString("pt_name"));
		tvGender.setText(info.optString("pt_sex"));
		tvId.setText(AppUtil.hideNumber(info.optString("pt_idno"), 0, 5, 14));
		initPhoto(info.optString("headpath"));
	}

	/**
	 * Uses the cached file, then url, then the placeholder; no loading listener is passed, so a
	 * downloaded avatar is not written to PATH here.
	 */
	private void initPhoto(String url) {
		File file = new File(Constant.ComValue.PATH);
		Bitmap bitmap = file.exists() ? android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap != null) {
			int width;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				width = bitmap.getHeight();
			} else {
				width = bitmap.getWidth();
			}
			ivDrIcon.setImageBitmap(AppUtil.createCircleImage(bitmap, width));
		} else if (AppUtil.isValid(url)) {
			ImageLoader.getInstance().displayImage(url, ivDrIcon, AppUtil.getDisplayImageOptions());
		} else {
			ivDrIcon.setBackgroundResource(R.drawable.ic_dr_photo);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both this screen's rows and the picture dialog's views, whose listeners
		// initDialog points here.
		switch (v.getId()) {
		case R.id.btn_yes:
			reLogin(this);
			break;
		case R.id.ll_pic_dialog:
			// Tapping the dialog's background layout closes it.
			mAlterDialog.dismiss();
			break;
		case R.id.tv_take_pic:
			openCamera();
			break;
		case R.id.tv_take_file:
			openGallery();
			break;
		case R.id.ll_doctor_info:
			mAlterDialog.show();
			break;
		case R.id.ll_changepwd:
			Intent intent = new Intent(UserInfo.this, Passwords.class);
			intent.putExtra("intent", "userinfo");
			animStartActivity(intent);
			break;
		default:
			break;
		}
	}

	private void openCamera() {
		// mkdir creates only the last level of DIR.
		File outputDir = new File(Constant.ComValue.DIR);
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}
		// An empty file replaces the cached avatar, and its URI goes in EXTRA_OUTPUT so the camera
		// writes the full picture there for the TAKE_PHOTO step to crop.
		File outputImage = new File(Constant.ComValue.PATH);
		try {
			if (outputImage.exists()) {
				outputImage.delete();
			}
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CHOICE_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, which leaves the dialog open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOICE_PHOTO:
				Uri originUri = data.getData();
				// The content URI is turned into a file path so that copyFile can copy the
				// picture.
				String originPath = AppUtil.getRealPathFromURI(UserInfo.this, originUri);
				File tempCropFile = new File(Constant.ComValue.PATH);
				// The gallery picture is copied to PATH so the crop works on a file URI. This
				// overwrites the cached avatar before cropping starts; a failed copy crops nothing.
				if (!copyFile(new File(originPath), tempCropFile)) {
					break;
				}
				Uri tempUrl = Uri.fromFile(tempCropFile);
				cropImageUri(tempUrl, CROP_PHOTO);
				break;
			case TAKE_PHOTO:
				// The camera already wrote to PATH, so the crop runs on that file directly.
				File file = new File(Constant.ComValue.PATH);
				cropImageUri(Uri.fromFile(file), CROP_PHOTO);
				break;
			case CROP_PHOTO:
				mAlterDialog.dismiss();
				// The "data" extra holds the cropped bitmap because cropImageUri asks for
				// return-data.
				Bitmap image = data.getParcelableExtra("data");

				String encode = AppUtil.bitmap2base64(image);
				// Upload parameters in order: session, file extension, base64 image.
				String[] params = new String[] { UserCenterInfo.getSession(), ".jpg", encode };
				new AsyncUploadIcon(new DataCallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int width;
						String code = HttpHelper.getReturnCode();
						// "0" shows the crop as a circle, with a diameter of 120 for the requested
						// 120x120 output; "700" opens the logout dialog, and any other code leaves
						// the avatar unchanged.
						if (code.equals("0")) {
							if (image.getWidth() > image.getHeight()) {
								width = image.getHeight();
							} else {
								width = image.getWidth();
							}
							ivDrIcon.setImageBitmap(AppUtil.createCircleImage(image, width));
						} else if (code.equals("700")) {
							startLogoutDialog(UserInfo.this);
						}
					}

					@Override
					public void onPreExecute() {

					}
				}).execute(params);
				break;
			default:
				break;
			}
		}
	}

	private void cropImageUri(Uri uri, int requestCode) {
		// Asks for a square 1:1 crop scaled to 120x120 and returned inline in the "data" extra;
		// EXTRA_OUTPUT is the same URI, so the crop is also written back over the source file,
		// which both callers place at PATH.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 初始化
	 */
	private void initDialog() {
		// The dialog is built only once; its take-photo, file and background views are reached
		// through PictureAlterDialog's static fields and sent to onClick.
		if (mAlterDialog == null) {
			mAlterDialog = PictureAlterDialog.createDialog(UserInfo.this);
		}
		PictureAlterDialog.ivTakePhoto.setOnClickListener(this);
		PictureAlterDialog.ivFilePhoto.setOnClickListener(this);
		PictureAlterDialog.llDialog.setOnClickListener(this);
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or less. Exceptions are printed and the copy then
	 * returns false.
	 */
	public static boolean copyFile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			// Opening dst this way creates or truncates it, so its old content is replaced.
			OutputStream out = new FileOutputStream(dst);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			// Returns true only after both streams close without an exception.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
