/*
 * Shows the traffic text from the fragment's arguments, or swaps the scroll view for a no-info
 * view when the text is missing. initView runs inside onCreateView, so the arguments must already
 * be set when the pager creates the view.
 */
package com.drasafen.wzkn.hospital;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragment;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.utils.AppUtil;

/**
 * Second pager page (index TRAFFIC in Hospital): the hospital's traffic text passed in by Hospital,
 * or a no-info view when there is none.
 */
public class FgTraffic extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.hospital_traffic, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		TextView tvTraffic = (TextView) view.findViewById(R.id.tv_hsp_intr_info);
		// Hospital stores the text under "businfo" before adding this page.
		String traffic = getArguments().getString("businfo");
		if (AppUtil.isValid(traffic)) {
			tvTraffic.setText(traffic);
		} else {
			// Both null and empty text land here: the scroll view is hidden and noinfo is shown in
			// its place.
			view.findViewById(R.id.scrollview).setVisibility(View.GONE);
			view.findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
		}
	}

}
