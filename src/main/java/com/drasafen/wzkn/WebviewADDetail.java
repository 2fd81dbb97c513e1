/*
 * Shows the page from the "url" extra in a WebView, with a title chosen by the "intent" extra.
 * When the network is up, loading starts with a progress dialog. The handler hides it when
 * progress reaches 100 or when a 5-second timer thread fires, whichever comes first. Offline, the
 * WebView is swapped for the noinfo view. onDestroy stops the timer and dismisses the dialog.
 */
package com.drasafen.wzkn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.drasafen.wzkn.dialogs.CustomProgressDialog;
import com.drasafen.wzkn.utils.AppUtil;

public class WebviewADDetail extends BaseActivity {

	private WebView webview;
	private String url;
	private String activityId;
	private LinearLayout mNoInfo;
	/**
	 * Hides the inherited progressDialog field, so the base class's start and stopProgressDialog
	 * act on a different dialog.
	 */
	private CustomProgressDialog progressDialog;

	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (100 == newProgress)
				handler.sendEmptyMessage(0);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onCloseWindow(WebView window) {
		}

	};

	/**
	 * Created during activity construction on the main thread, so messages are handled there and
	 * may touch the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressDialog.hide();
					break;
				case 1:
					// 超时后停止计时线程并关闭进度框
					if (thread != null) {
						thread.interrupt();
						thread = null;
					}
					progressDialog.hide();
					break;

				default:
					break;
				}
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Started at most once, from startDialog; an interrupt during the sleep ends it without
	 * sending message 1.
	 */
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(5000);
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_ad);

		// Callers must pass this extra; values other than notice, user and healthpedia keep the
		// layout's default title.
		activityId = this.getIntent().getStringExtra("intent");

		if (activityId.equals("notice")) {
			tvTitle.setText(R.string.title_hsp_notice);
		} else if (activityId.equals("user")) {
			tvTitle.setText(R.string.set_about_us);
		} else if (activityId.equals("healthpedia")) {
			tvTitle.setText(R.string.title_hsp_pedia);
		}

		mNoInfo = (LinearLayout) findViewById(R.id.noinfo);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setDefaultTextEncodingName("GBK");// 设置字符编码
		setting.setUseWideViewPort(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webview.setWebChromeClient(webChromeClient);

		url = this.getIntent().getStringExtra("url");
		if (AppUtil.networkisConnected()) {
			webview.loadUrl(url);
			startDialog();
		} else {
			webview.setVisibility(View.GONE);
			mNoInfo.setVisibility(View.VISIBLE);
		}

	}

	private void startDialog() {

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
		thread.start();
	}

	@Override
	protected void onDestroy() {
		// 结束计时线程并关闭进度框，避免窗口随页面泄漏
		if (thread != null) {
			thread.interrupt();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
