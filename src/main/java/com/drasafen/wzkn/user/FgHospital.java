/*
 * Shows a list of hospitals from a JSONArray, or a noinfo view when the data fails
 * AppUtil.isValid. Setup follows the same order: the view is inflated, an empty adapter and click
 * listener are set, then the data is bound. Without constructor data it uses keptList. Each row
 * shows the alias, the grade and a logo loaded by ImageLoader. Tapping a row opens Hospital for
 * result with request code 2, passing only hsp_id.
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
import com.drasafen.wzkn.hospital.Hospital;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FgHospital extends BaseFragment implements AdapterView.OnItemClickListener{
	private JSONArray mData;
	private ListView lvInfo;
	private HospitalAdapter mAdapter;
	private View mNoInfo;
	
	public FgHospital() {
	}
	/**
	 * Data arrives only through this constructor, which keeps it in the arguments too. A fragment
	 * rebuilt through the no-arg constructor takes it from there.
	 */
	@SuppressLint("ValidFragment")
	public FgHospital(JSONArray datas) {
		// Both the field and keepList get the same array, so a fragment recreated later reads what
		// was stored here.
		mData = datas;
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
		mAdapter = new HospitalAdapter();
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(FgHospital.this);
		mNoInfo = view.findViewById(R.id.noinfo);
	}

	private void initData() {
		// Null only when the no-arg constructor was used.
		if (mData == null) {
			mData = keptList();
		}
		// Binds only when AppUtil.isValid returns true. Otherwise the list is hidden and noinfo
		// shown.
		if(AppUtil.isValid(mData)){
			// Binds the array so getView can read rows by position through this.data.
			mAdapter.bindData(mData);
		}else{
			mNoInfo.setVisibility(View.VISIBLE);
			lvInfo.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		private ImageView ivHospital;
		private TextView tvName;
		private TextView tvGrade;
	}

	class HospitalAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is either freshly built and tagged on the view, or read back from the tag
			// of a recycled view.
			ViewHolder holder=null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.hospital_list_item, null);
				holder = new ViewHolder();
				holder.ivHospital = (ImageView) convertView
						.findViewById(R.id.iv_hospital_photo);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvGrade = (TextView) convertView
						.findViewById(R.id.tv_grade_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Throws JSONException if the entry is not an object. That exception is printed,
				// and the row returns unchanged.
				JSONObject hsp = this.data.getJSONObject(position);
				// Fields are filled only when AppUtil.isValid accepts the object. Otherwise a
				// recycled row keeps its old hospital.
				if(AppUtil.isValid(hsp)){
					holder.tvName.setText(hsp.optString("hsp_alias"));
					holder.tvGrade.setText(hsp.optString("hsp_grade"));
					String url = hsp.optString("hsp_logo");
					// ic_hospital_small is passed into AppUtil.getImageOptions to build the image
					// options for the logo.
					ImageLoader.getInstance().displayImage(url, holder.ivHospital,AppUtil.getImageOptions(R.drawable.ic_hospital_small));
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
		JSONObject hsp=(JSONObject) parent.getItemAtPosition(position);	
		Intent mIntent = new Intent(getActivity(),
				Hospital.class);
		// Only the id is forwarded, unlike the doctor list, which sends the whole object.
		mIntent.putExtra("hsp_id", hsp.optString("hsp_id"));
		animStartActivityForResult(mIntent, 2);
	}
}
