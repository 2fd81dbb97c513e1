/*
 * Collects a feedback message and a contact entry, then sends both with the session through
 * AsyncFeedBack. Submit stays disabled until the contact field, while focused, holds more than one
 * character. On click the contact must pass AppUtil.checkEmail or AppUtil.isMobile before anything
 * is sent. The reply is judged by the return code read from HttpHelper, and the progress dialog
 * opened in onPreExecute is closed in onSuccess.
 */
package com.drasafen.wzkn.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncFeedBack;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.BaseUtils;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

/**
 * 用户反馈.
 *
 */
public class Feedback extends BaseActivity {
	private EditText etContent;
	private EditText etLink;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userfeedback);
		tvTitle.setText(R.string.title_feedback);
		initView();
	}

	private void initView() {
		etContent = (EditText) findViewById(R.id.et_inputcontent);
		etLink = (EditText) findViewById(R.id.et_link);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// Starts disabled, so the only path to a submit is through the contact field's watcher.
		btnSubmit.setEnabled(false);
		// 输入联系方式后才可以提交
		etLink.addTextChangedListener(new TextWatcher() {
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Needs at least two characters: "1" leaves the button as it is, "13" enables it.
				// Input typed while another field has focus does not count.
				if (etLink.isFocused() && etLink.getText().length() > 1) {
					btnSubmit.setBackground(getResources().getDrawable(
							R.drawable.btn_select_submit));
					btnSubmit.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		/* 发表评论 */
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message text is not checked, so an empty message is sent as an empty string.
				String content = etContent.getText().toString();
				String linkway = etLink.getText().toString();
				if (AppUtil.checkEmail(linkway)
						|| AppUtil.isMobile(linkway)) {
					// The session, the message and the contact go to execute in this order.
					String[] params = new String[] {
							UserCenterInfo.getSession(), content, linkway };
					new AsyncFeedBack(new DataCallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							// The result is read from HttpHelper rather than from the jsonObject
							// passed in.
							String code = HttpHelper.getReturnCode();
							if (code.equals("0")) {
								AppUtil.toastMessage(R.string.send_success);
								animFinish();
							} else if (code.equals("705")) {
								reLogin(Feedback.this);
							} else {
								AppUtil.toastMessage(HttpHelper
										.getReturnMessage());
							}
							// Runs after every branch, including after animFinish and reLogin have
							// been called.
							BaseUtils.stopProgressDialog();
						}

						@Override
						public void onPreExecute() {
							BaseUtils.startProgressDialog(Feedback.this);
						}
					}).execute(params);
				}else{
					AppUtil.toastMessage(R.string.error_linkway);
				}
			}
		});
	}

}
