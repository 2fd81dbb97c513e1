/*
 * Shows the noinfo layout under the inherited title bar with a fixed title.
 */
package com.drasafen.wzkn;

import android.os.Bundle;

public class NoInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noinfo);

		tvTitle.setText("空白");
	}

}
