/*
 * Supplies the navigation page of the hospital detail pager. onCreateView inflates the
 * hospital_navigation layout with no parent and returns it without further setup, and
 * Hospital.initViewPager attaches no arguments to this fragment.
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

public class FgNavigation extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.hospital_navigation, null);
	}

	private void initView(View view){
		TextView tvIntro = (TextView) view.findViewById(R.id.tv_hsp_intr_info);
		String intro = getArguments().getString("hsp_intro");
		if(AppUtil.isValid(intro)){
			tvIntro.setText(intro);
		}else{
			tvIntro.setVisibility(View.GONE);
			view.findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
		}
	}
	
}
