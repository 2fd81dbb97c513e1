/*
 * Base activity that, in onCreate, swaps the default action bar for the diy_actionbar layout and
 * binds its widgets into protected fields. Subclasses use those fields after calling
 * super.onCreate. Screen changes go through paired helpers that call overridePendingTransition
 * straight after startActivity or finish, with one pair of animations for going forward and the
 * mirrored pair for going back. The progress and logout dialogs are kept in fields, created on
 * demand and cleared by their stop methods. reLogin closes the logout dialog, clears the stored
 * user info and opens SignIn.
 */
package com.drasafen.wzkn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.drasafen.wzkn.dialogs.CustomAlterDialog;
import com.drasafen.wzkn.dialogs.CustomProgressDialog;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;
import com.drasafen.wzkn.utils.AppUtil;

import java.util.List;
import java.util.TimerTask;

public class BaseActivity extends Activity {

	public static final String DEFAULTPATIENT = "patient";

	public static final int REFRESH_INIT = 0;
	public static final int REFRESH_FINISH = 1;

	/** 自定义标题栏 **/
	protected ImageButton ibLeft;
	protected ImageButton ibRight;
	protected TextView tvTitle;
	protected TextView tvLeft;
	protected TextView tvRight;
	protected ImageView ivChoice;
	/** 选择医院标题栏 **/
	protected LinearLayout llHospital;
	/** 搜索医院标题栏 **/
	protected LinearLayout llSearch;
	protected SearchView searchView;
	/** 选项卡标题栏 **/
	protected RelativeLayout llTabs;
	protected LinearLayout llLayout;
	protected TextView tvTabLeft;
	protected TextView tvTabRight;
	protected TimerTask timer;

	/** 进度栏 **/
	public CustomProgressDialog progressDialog;

	/** 退出登录提示窗 **/
	private CustomAlterDialog mAlterDialog;

	/**
	 * setActionBarLayout runs here, before a subclass calls setContentView, so the title fields
	 * are ready as soon as super.onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		// With no action bar in the theme every title field stays null, so subclasses that touch
		// them need a theme that has one.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			// Inflated without a parent, so the root's XML layout params are dropped; the
			// MATCH_PARENT params below make the bar fill its width and height.
			View barView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.diy_actionbar, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(barView, layout);

			ibLeft = (ImageButton) barView.findViewById(R.id.ib_title_left);
			ibLeft.setImageResource(R.drawable.back);
			// Default back behaviour; a subclass can set its own listener on ibLeft after
			// super.onCreate to replace it.
			ibLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					animFinish();
				}
			});
			llHospital = (LinearLayout) barView.findViewById(R.id.ll_hospital_choice);
			tvLeft = (TextView) barView.findViewById(R.id.tv_title_left);
			ivChoice = (ImageView) barView.findViewById(R.id.iv_choice);

			ibRight = (ImageButton) barView.findViewById(R.id.ib_title_right);
			tvTitle = (TextView) barView.findViewById(R.id.tv_title);
			tvRight = (TextView) barView.findViewById(R.id.tv_title_right);

			// 搜索模式下开启
			llSearch = (LinearLayout) barView.findViewById(R.id.ll_search);
			searchView = (SearchView) barView.findViewById(R.id.search_view);

			llTabs = (RelativeLayout) barView.findViewById(R.id.action_tab);
			llLayout = (LinearLayout) barView.findViewById(R.id.ll_choice_tab);
			tvTabLeft = (TextView) barView.findViewById(R.id.tv_tab_left);
			tvTabRight = (TextView) barView.findViewById(R.id.tv_tab_right);

		}
	}

	/**
	 * 带动画的启动页
	 * 
	 * @param intent
	 */
	public void animStartActivity(Intent intent) {
		startActivity(intent);
		// overridePendingTransition only takes effect when called right after startActivity or
		// finish, so the two calls stay in this order.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void animStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 带动画的结束页
	 */
	public void animFinish() {
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	/**
	 * 点击指定控件时带动画结束页
	 * 
	 * @param viewId
	 */
	public void setFinish(int viewId) {
		// Call after setContentView: findViewById returns null until the content view holds a view
		// with this id.
		View view = findViewById(viewId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});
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
	 * 进度条
	 */
	public void startProgressDialog() {
		// Created lazily and reused across repeated starts; since stopProgressDialog nulls the
		// field, the next start after a stop builds a new dialog.
		if (progressDialog == null) {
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

		// Order: close the logout dialog, clear the user info, start SignIn with clz in the
		// "class" extra, then finish the given activity; the transition is applied to this
		// activity.
		stopLogoutDialog();
		UserCenterInfo.clearUserInfo();
		Intent intent = new Intent(activity, SignIn.class);
		intent.putExtra("class", clz);
		animStartActivity(intent);
		activity.finish();
	}

	/**
	 * 清除用户信息并跳转登录页
	 * 
	 * @param activity
	 */
	public void reLogin(Activity activity) {

		// Same steps as the two-argument version, but passes no "class" extra and leaves the given
		// activity running.
		stopLogoutDialog();
		UserCenterInfo.clearUserInfo();
		Intent intent = new Intent(activity, SignIn.class);
		animStartActivity(intent);
	}

	/**
	 * 延迟Activity执行时间
	 * 
	 * @param time
	 */
	public void delayTime(int time) {
		try {
			// Blocks the calling thread for time milliseconds; an interruption ends the wait early
			// and is only logged.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实现一个对当前部分 Activity通用的密码是否显示的功能
	 * 
	 * @param array
	 * @return
	 */
	public CompoundButton.OnCheckedChangeListener checkChangeListener(final List<EditText> array) {
		// The listener keeps a reference to the list, not a copy, so fields added to it later are
		// toggled too.
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Fields are toggled only when AppUtil.isValid(array) returns true. Hidden
				// fields are skipped; checked shows plain text and unchecked masks it.
				if (AppUtil.isValid(array)) {
					for (EditText edit : array) {
						if (edit.getVisibility() == View.VISIBLE) {
							// HideReturnsTransformationMethod shows the characters as typed,
							// undoing the masking set by PasswordTransformationMethod.
							if (isChecked) {
								// 显示为普通文
								edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							} else {
								// 显示为密码
								edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
							}
						}
					}
				}

			}
		};
	}

	/**
	 * 显示退出登录提示窗，确认按钮由 ctx 处理
	 * 
	 * @param ctx
	 */
	@SuppressWarnings("deprecation")
	public void startLogoutDialog(Context ctx) {
		// A new dialog is built on every call and replaces the field; ctx must implement
		// View.OnClickListener, since it is cast and set as the confirm button's listener.
		mAlterDialog = CustomAlterDialog.createDialog(this);
		mAlterDialog.setAlterContent(R.string.alter_logout_content);
		mAlterDialog.btnYes.setOnClickListener((View.OnClickListener) ctx);
		// Only the confirm button stays: the cancel button and its divider line are hidden.
		mAlterDialog.btnNo.setVisibility(View.GONE);
		mAlterDialog.vLine.setVisibility(View.GONE);
		mAlterDialog.show();
	}

	@SuppressWarnings("deprecation")
	public void stopLogoutDialog() {
		// Does nothing when no dialog is open; nulling the field lets reLogin call it
		// unconditionally.
		if (mAlterDialog != null) {
			mAlterDialog.dismiss();
			mAlterDialog = null;
		}
	}
}
