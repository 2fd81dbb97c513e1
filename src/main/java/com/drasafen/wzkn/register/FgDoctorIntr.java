/*
 * Fragment that shows a doctor's introduction and expertise. Both are read from its arguments
 * bundle under "dr_intro" and "dr_expertise".
 */
package com.drasafen.wzkn.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragment;
import com.drasafen.wzkn.R;

public class FgDoctorIntr extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.schedule_dr_intr, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Arguments must be set before the view is created, or bundle is null and getString
		// throws. A missing key leaves its text empty.
		Bundle bundle = getArguments();
		TextView tvGood = (TextView) view.findViewById(R.id.tv_dr_good_at);
		TextView tvIntr = (TextView) view.findViewById(R.id.tv_dr_intro_info);
		tvIntr.setText(bundle.getString("dr_intro"));
		tvGood.setText(bundle.getString("dr_expertise"));
	}
}
