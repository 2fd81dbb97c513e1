/*
 * Displays a hospital introduction passed in through the fragment arguments under "hsp_intro".
 * onCreateView inflates the layout, and initView either fills the text view or, when
 * AppUtil.isValid rejects the text, swaps the scroll area for the no-info view.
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

public class FgIntroduction extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.hospital_introduction, null);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		TextView tvIntro = (TextView) view.findViewById(R.id.tv_hsp_intr_info);
		// The bundle comes from the creating activity, so setArguments must have been called
		// before this fragment is shown.
		String intro = getArguments().getString("hsp_intro");
		if(AppUtil.isValid(intro)){
			tvIntro.setText(intro);
		}else{
			// When AppUtil.isValid rejects the text, the whole scroll area is hidden rather
			// than only the text view.
			view.findViewById(R.id.scrollview).setVisibility(View.GONE);
			view.findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
		}
	}
	
}
