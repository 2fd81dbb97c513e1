/*
 * Shows a list of doctors held in a JSONArray, or a noinfo view when the data fails
 * AppUtil.isValid. onCreateView inflates the layout, initView creates an empty adapter and the
 * click listener, and initData then binds the data. If the fragment was built without data,
 * initData takes the list from keptList. Tapping a row opens ScheduleTime for result with request
 * code 1, passing the whole doctor JSON plus its department id and name.
 */
package com.drasafen.wzkn.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragment;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.register.ScheduleTime;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FgDoctor extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView lvInfo;
	private JSONArray mDatas;
	private View mNoInfo;
	private DoctorAdapter mAdapter;

	/**
	 * Leaves mDatas null, which makes initData fall back to keptList.
	 */
	public FgDoctor() {
	}
	/**
	 * Data arrives only through this constructor, which keeps it in the arguments too. A fragment
	 * rebuilt through the no-arg constructor takes it from there.
	 */
	@SuppressLint("ValidFragment")
	public FgDoctor(JSONArray datas) {
		mDatas=datas;
		keepList(datas);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.collected_info, null);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		lvInfo=(ListView) view.findViewById(R.id.lv_collect);
		// The adapter starts empty; rows appear only after initData calls bindData.
		mAdapter = new DoctorAdapter();
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(FgDoctor.this);
		mNoInfo = view.findViewById(R.id.noinfo);
	}

	private void initData() {
		if (mDatas == null) {
			mDatas = keptList();
		}
		// Binds the list only when AppUtil.isValid returns true. Otherwise the list is hidden
		// and the noinfo view shown.
		if(AppUtil.isValid(mDatas)){
			mAdapter.bindData(mDatas);
		}else{
			mNoInfo.setVisibility(View.VISIBLE);
			lvInfo.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvTitle;
		TextView tvDept;
		TextView tvHsp;
		ImageView ivPhoto;
	}

	private class DoctorAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row builds its holder and stores it as the view tag; a recycled row reads the
			// holder back from that tag instead of calling findViewById again.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.collected_doctor_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_dr_name);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_dr_title);
				viewHolder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_dr_dept);
				viewHolder.tvHsp = (TextView) convertView
						.findViewById(R.id.tv_dr_hsp);
				viewHolder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.iv_dr_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// getJSONObject throws when the entry at this position is not an object. The exception
			// is only printed, and the row is returned without new text.
			try {
				JSONObject doct = this.data.getJSONObject(position);
				// When the object fails isValid, nothing is set, and a recycled row keeps the
				// previous doctor's text and photo.
				if (AppUtil.isValid(doct)) {
					viewHolder.tvName.setText(doct.optString("dr_name"));
					viewHolder.tvDept.setText(doct.optString("dp_name"));
					viewHolder.tvHsp.setText(doct.optString("hsp_name"));
					viewHolder.tvTitle.setText(doct.optString("dr_title"));
					// Loads the photo URL with the options from AppUtil.getDisplayImageOptions.
					ImageLoader.getInstance().displayImage(
							doct.optString("dr_photo"), viewHolder.ivPhoto,AppUtil.getDisplayImageOptions());
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects the adapter's item at this position to be that row's JSONObject.
		JSONObject doct=(JSONObject) parent.getItemAtPosition(position);
		Intent mIntent = new Intent(getActivity(),
				ScheduleTime.class);
		// The whole doctor object goes as a string, while dp_id and dp_name are also sent as
		// separate extras. The tab is fixed at 0 and the collect flag at true.
		mIntent.putExtra("dr_info",doct.toString());
		mIntent.putExtra("dp_id", doct.optString("dp_id"));
		mIntent.putExtra("dp_name", doct.optString("dp_name"));
		mIntent.putExtra("tab", 0);
		mIntent.putExtra("collect", true);
		animStartActivityForResult(mIntent, 1);
	}
}
