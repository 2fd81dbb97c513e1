/*
 * Shows the user's visits still awaiting evaluation from a List of JSONObject, or a noinfo view
 * when the list fails AppUtil.isValid. The constructor passes a JSONArray copy to keepList, and a
 * rebuilt fragment gets its list back through AppUtil.JsonArrayToList. Each row shows the doctor
 * name, the department, a yyyy-MM-dd date from sche_time and the doctor photo. Tapping a row opens
 * NotEnvaluationDetail for result with request code 1, passing the row's JSON as a string.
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
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.ListBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FgNoEnvaluation extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private List<JSONObject> mNoEvlData;
	private ListView lvInfo;
	private NotEvlAdapter mAdapter;
	private View mNoInfo;

	public FgNoEnvaluation() {
	}

	/**
	 * Data arrives only through this constructor, which keeps it in the arguments too. A fragment
	 * rebuilt through the no-arg constructor takes it from there.
	 */
	@SuppressLint("ValidFragment")
	public FgNoEnvaluation(List<JSONObject> noEvlData) {
		// The caller's list is kept as is, while keepList receives a separate JSONArray built from
		// it.
		this.mNoEvlData = noEvlData;
		keepList(new JSONArray(noEvlData));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.myenvaluation_pager,
				null);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		lvInfo = (ListView) view.findViewById(R.id.lv_elv);
		mAdapter = new NotEvlAdapter();
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(FgNoEnvaluation.this);
		mNoInfo = view.findViewById(R.id.noinfo);
	}

	private void initData() {
		// Null only after the no-arg constructor, so the stored array is turned back into a list
		// here.
		if (mNoEvlData == null) {
			mNoEvlData = AppUtil.JsonArrayToList(keptList());
		}
		// Binds only when AppUtil.isValid returns true. Otherwise the list is hidden and noinfo
		// shown.
		if (AppUtil.isValid(mNoEvlData)) {
			mAdapter.bindData(mNoEvlData);
		} else {
			mNoInfo.setVisibility(View.VISIBLE);
			lvInfo.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		TextView tvDrName;
		TextView tvDrDept;
		TextView tvDrTime;
		ImageView ivPhoto;
	}

	private class NotEvlAdapter extends ListBaseAdapter<JSONObject> {
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.envaluationnotitem, null);
				holder = new ViewHolder();
				holder.tvDrName = (TextView) convertView
						.findViewById(R.id.tv_dr_name);
				holder.tvDrDept = (TextView) convertView
						.findViewById(R.id.tv_dr_dept);
				holder.tvDrTime = (TextView) convertView
						.findViewById(R.id.tv_dr_time);
				holder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.iv_dr_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Unlike the doctor and hospital adapters, the row object is used without an
			// AppUtil.isValid check.
			JSONObject doct = data.get(position);
			holder.tvDrName.setText(doct.optString("dr_name"));
			holder.tvDrDept.setText(doct.optString("dp_name"));
			// Set on the shared DateHelper right before formatting, because the pattern is not
			// held per row.
			DateHelper.setPattern("yyyy-MM-dd");
			// sche_time is in seconds; multiplying by 1000 gives milliseconds, so 86400 becomes
			// 86400000. A missing value gives 0.
			String date = DateHelper.getStringDatetime(doct
					.optLong("sche_time") * 1000);
			holder.tvDrTime.setText(date);
			// Every row loads a photo, even when dr_photo is missing, in which case optString
			// gives an empty string.
			ImageLoader.getInstance().displayImage(doct.optString("dr_photo"),
					holder.ivPhoto, AppUtil.getDisplayImageOptions());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),
				NotEnvaluationDetail.class);
		// Sent under the same "envaluation" key that the evaluated list uses for its detail
		// screen.
		intent.putExtra("envaluation", json.toString());
		animStartActivityForResult(intent, 1);
	}
}
