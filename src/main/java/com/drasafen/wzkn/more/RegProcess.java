/*
 * Static screen showing the appointment-registration process layout, opened from More for
 * "FUNC_MORE_REG_PROCESS".
 */
package com.drasafen.wzkn.more;

import android.os.Bundle;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.R;

/*
 * 预约挂号流程
 */
public class RegProcess extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appreg_process);
		tvTitle.setText(R.string.title_reg_process);
	}
}
