/*
 * Lets screens that do not extend BaseActivity show a progress dialog, log out and move between
 * pages with animation. The progress dialog lives in a static field from start to stop. The logout
 * dialog's confirm button leads to reLogin, which clears the user and opens SignIn.
 */
package com.drasafen.wzkn.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drasafen.wzkn.R;
import com.drasafen.wzkn.dialogs.CustomAlterDialog;
import com.drasafen.wzkn.dialogs.CustomProgressDialog;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;

/**
 * BaseActivity中进度条、退出登录和动画方法的静态版本，供不是BaseActivity的页面使用
 */
public class BaseUtils {
	private static CustomProgressDialog progressDialog;
	private static CustomAlterDialog mAlterDialog;

	/**
	 * 进度条
	 */
	public static void startProgressDialog(Activity activity) {
		// An existing dialog is shown again instead of making a second one. stopProgressDialog
		// clears the field, so the next start builds a new dialog for the activity passed then.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(activity);
		}
		progressDialog.show();
	}

	/**
	 * 进度条停止
	 */
	public static void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 显示退出登录提示窗，确认后清除用户信息并跳转登录页，登录后回到clz
	 */
	@SuppressWarnings("deprecation")
	public static void startLogoutDialog(final Activity activity, final Class<?> clz) {
		mAlterDialog = CustomAlterDialog.createDialog(activity);
		mAlterDialog.setAlterContent(R.string.alter_logout_content);
		// btnYes, btnNo and vLine are static fields of CustomAlterDialog and are read here, after
		// createDialog.
		CustomAlterDialog.btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLogin(activity, clz);
			}
		});
		// Hiding the No button and its divider leaves confirmation as the only button.
		CustomAlterDialog.btnNo.setVisibility(View.GONE);
		CustomAlterDialog.vLine.setVisibility(View.GONE);
		mAlterDialog.show();
	}

	private static void reLogin(Activity activity, Class<?> clz) {
		// The dialog is dismissed before leaving, so it does not stay attached to the finishing
		// activity.
		if (mAlterDialog != null) {
			mAlterDialog.dismiss();
			mAlterDialog = null;
		}
		UserCenterInfo.clearUserInfo();
		Intent intent = new Intent(activity, SignIn.class);
		// The Class goes into the intent as a Serializable extra under "class".
		intent.putExtra("class", clz);
		animStartActivity(activity, intent);
		// Finishing this screen takes it off the back stack, so Back from SignIn does not return
		// to it.
		activity.finish();
	}

	/**
	 * 带动画的启动页
	 */
	public static void animStartActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// overridePendingTransition must follow startActivity or finish directly, or it does not
		// apply to that transition.
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 带动画的结束页
	 */
	public static void animFinish(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
}
