/*
 * Shows the statement page by setting the inherited tvTitle and loading Constant.Url.STATEMENT_URL
 * into a WebView with JavaScript turned on.
 */
package com.drasafen.wzkn.user;

import android.os.Bundle;
import android.webkit.WebView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.utils.Constant;

public class StateMent extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);
		tvTitle.setText(R.string.title_statement);
		WebView web = (WebView) findViewById(R.id.statement);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(Constant.Url.STATEMENT_URL);
	}
}
