/*
 * Shows the user's submitted evaluations from a List of JSONObject, or a noinfo view when that
 * list fails AppUtil.isValid. The constructor wraps the list in a JSONArray for keepList, and a
 * rebuilt fragment turns keptList back into a list through AppUtil.JsonArrayToList. Each row shows
 * the doctor, the department, the comment, a yyyy-MM-dd date, a satisfaction label and a reply
 * badge. Tapping a row opens EnvaluationDetail with that row's JSON as a string.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FgEnvaluation extends BaseFragment implements AdapterView.OnItemClickListener{
	private List<JSONObject> mEvlData;
	private ListView lvInfo;
	private ElvAdapter mAdapter;
	private View mNoInfo;
	
	public FgEnvaluation() {
	}
	/**
	 * Data arrives only through this constructor, which keeps it in the arguments too. A fragment
	 * rebuilt through the no-arg constructor takes it from there.
	 */
	@SuppressLint("ValidFragment")
	public FgEnvaluation(List<JSONObject> evlData) {
		mEvlData=evlData;
		// A JSONArray is built here because keepList takes an array, while this fragment holds a
		// list.
		keepList(new JSONArray(evlData));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.myenvaluation_pager, null);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		lvInfo=(ListView) view.findViewById(R.id.lv_elv);
		mAdapter = new ElvAdapter();
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(FgEnvaluation.this);
		mNoInfo = view.findViewById(R.id.noinfo);
	}

	private void initData() {
		// Null only after the no-arg constructor, so the list is rebuilt from what keepList
		// stored.
		if (mEvlData == null) {
			mEvlData = AppUtil.JsonArrayToList(keptList());
		}
		// Binds only when AppUtil.isValid returns true. Otherwise the list is hidden and noinfo
		// shown.
		if(AppUtil.isValid(mEvlData)){
			mAdapter.bindData(mEvlData);
		}else{
			mNoInfo.setVisibility(View.VISIBLE);
			lvInfo.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvDept;
		TextView tvReason;
		TextView tvTime;
		TextView tvElv;
		TextView tvBack;
		ImageView ivPhoto;
	}

	private class ElvAdapter extends ListBaseAdapter<JSONObject> {
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.envaluationitem, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_dr_name);
				holder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_dept);
				holder.tvElv = (TextView) convertView
						.findViewById(R.id.tv_elv);
				holder.tvReason = (TextView) convertView
						.findViewById(R.id.tv_reason);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_elv_time);
				holder.tvBack = (TextView) convertView
						.findViewById(R.id.tv_back);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row comes straight from the bound list by position.
			JSONObject json = this.data.get(position);
			holder.tvName.setText(getResources().getString(R.string.doctor) + "  "
					+ json.optString("dr_name"));
			holder.tvDept.setText(getResources().getString(R.string.dept)+ "  "
					+ json.optString("dp_name"));
			holder.tvReason.setText(json.optString("eval_comment"));
			// The pattern is set on DateHelper itself, so it must be set again before each format
			// call in case other code changed it.
			DateHelper.setPattern("yyyy-MM-dd");
			// eval_time is in seconds and is multiplied to milliseconds; 1700000000 becomes
			// 1700000000000. A missing field gives 0, which formats as the epoch date.
			String date = DateHelper.getStringDatetime(json.optLong("eval_time") * 1000);
			holder.tvTime.setText(getResources().getString(R.string.evaluation_time)+ "  "+date);
			// Only codes 4, 5 and 6 set a label and colour. Any other code leaves a recycled row
			// showing its earlier label.
			int code = json.optInt("eval_satisfied_code");
			if (4 == code) {
				holder.tvElv.setText("不满意");
				holder.tvElv.setTextColor(getResources().getColor(R.color.orange_f2));
			} else if (5 == code) {
				holder.tvElv.setText("一般");
				holder.tvElv.setTextColor(getResources().getColor(R.color.blue_0b));
			} else if (6 == code) {
				holder.tvElv.setText("满意");
				holder.tvElv.setTextColor(getResources().getColor(R.color.green_0b));
			}
			// optInt returns 0 when the field is missing, so such a row takes the 0 branch. Values
			// other than 0 and 1 leave the badge unchanged.
			int flag = json.optInt("eval_response_flag");
			if (1 == flag) {
				holder.tvBack.setText("已回复");
				holder.tvBack.setBackgroundResource(R.drawable.shape_rec_corner_blue);
			} else if (0 == flag) {
				holder.tvBack.setText("未回复");
				holder.tvBack.setBackgroundResource(R.drawable.shape_rec_corner_gray);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),EnvaluationDetail.class);
		intent.putExtra("envaluation", json.toString());
		// Not started for result, unlike the other list fragments.
		animStartActivity(intent);
	}
}
