/*
 * The FragmentActivity counterpart of BaseActivity: onCreate installs the same diy_actionbar title
 * bar and binds its widgets, minus the search views, into protected fields for subclasses.
 * Navigation helpers pair startActivity or finish with overridePendingTransition, with forward and
 * back animations mirrored. The logout dialog is built once with its own confirm handler, which
 * calls reLogin with this activity and its runtime class. reLogin dismisses the dialog but keeps
 * it, so later startLogoutDialog calls reuse it.
 */
package com.drasafen.wzkn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasafen.wzkn.dialogs.CustomAlterDialog;
import com.drasafen.wzkn.dialogs.CustomProgressDialog;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;

import java.util.TimerTask;

public class BaseFragmentActivity extends FragmentActivity {

	/** 自定义标题栏 **/
	protected ImageButton ibLeft;
	protected ImageButton ibRight;
	protected TextView tvTitle;
	protected TextView tvLeft;
	protected TextView tvRight;
	protected ImageView ivChoice;
	protected LinearLayout llHospital;
	protected RelativeLayout llTabs;
	protected LinearLayout llLayout;
	protected TextView tvTabLeft;
	protected TextView tvTabRight;
	protected TimerTask timer;

	/** 进度栏 **/
	public CustomProgressDialog progressDialog;

	/** 退出登录提示窗 **/
	private CustomAlterDialog mAlterDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the title bar before subclasses set their content, so title fields are usable
		// right after super.onCreate.
		super.onCreate(savedInstanceState);

		/** 自定义标题栏 **/
		setActionBarLayout();
	}

	/**
	 * 自定义标题栏
	 */
	@SuppressLint("NewApi")
	public void setActionBarLayout() {
		ActionBar actionBar = getActionBar();
		// Without an action bar in the theme the title fields stay null.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			View barView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.diy_actionbar, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(barView, layout);

			ibLeft = (ImageButton) barView.findViewById(R.id.ib_title_left);
			ibLeft.setImageResource(R.drawable.back);
			// The back button finishes with the same animation as animFinish, written out inline.
			ibLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击事件
					finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				}
			});
			llHospital = (LinearLayout) barView.findViewById(R.id.ll_hospital_choice);
			tvLeft = (TextView) barView.findViewById(R.id.tv_title_left);
			ivChoice = (ImageView) barView.findViewById(R.id.iv_choice);

			ibRight = (ImageButton) barView.findViewById(R.id.ib_title_right);
			tvTitle = (TextView) barView.findViewById(R.id.tv_title);
			tvRight = (TextView) barView.findViewById(R.id.tv_title_right);

			llTabs = (RelativeLayout) barView.findViewById(R.id.action_tab);
			llLayout = (LinearLayout) barView.findViewById(R.id.ll_choice_tab);
			tvTabLeft = (TextView) barView.findViewById(R.id.tv_tab_left);
			tvTabRight = (TextView) barView.findViewById(R.id.tv_tab_right);
		}
	}

	/**
	 * 重写：按钮返回动画效果
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	/**
	 * 带动画的结束页
	 */
	public void animFinish() {
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	/**
	 * 带动画的启动页
	 * 
	 * @param intent
	 */
	public void animStartActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 进度条
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			// Lazily created; stop nulls the field, so a start after a stop makes a new dialog.
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * 进度条停止
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 清除用户信息并跳转登录页，结束当前页
	 * 
	 * @param activity
	 * @param clz
	 */
	public void reLogin(Activity activity, Class<?> clz) {

		// The dialog is dismissed but the field is kept, so startLogoutDialog can show the same
		// instance again.
		if (mAlterDialog != null) {
			mAlterDialog.dismiss();
		}

		UserCenterInfo.clearUserInfo();
		Intent intent = new Intent(activity, SignIn.class);
		intent.putExtra("class", clz);
		animStartActivity(intent);
		// The transition is set on this activity, while finish is called on the one passed in.
		activity.finish();
	}

	/**
	 * 清除用户信息并跳转登录页
	 * 
	 * @param activity
	 */
	public void reLogin(Activity activity) {

		if (mAlterDialog != null) {
			mAlterDialog.dismiss();
		}

		UserCenterInfo.clearUserInfo();
		Intent intent = new Intent(activity, SignIn.class);
		// Leaves the passed activity open and adds no "class" extra.
		animStartActivity(intent);
	}

	/**
	 * The dialog is created once and then reused. Its confirm button clears the login and opens the
	 * sign-in page, which comes back to this screen.
	 */
	public void startLogoutDialog() {
		// The confirm listener is attached only when the dialog is first built; the content and
		// hidden controls are set again on each show.
		if (mAlterDialog == null) {
			mAlterDialog = CustomAlterDialog.createDialog(this);
			mAlterDialog.btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getClass gives the runtime subclass, so SignIn receives the concrete screen
					// in the "class" extra.
					reLogin(BaseFragmentActivity.this, BaseFragmentActivity.this.getClass());
				}
			});
		}
		mAlterDialog.setAlterContent(R.string.alter_logout_content);
		mAlterDialog.btnNo.setVisibility(View.GONE);
		mAlterDialog.vLine.setVisibility(View.GONE);
		mAlterDialog.show();
	}
}
