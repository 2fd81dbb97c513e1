/*
 * Lists the doctors of the department named in the intent extras. onCreate creates the adapter and
 * reads the extras, then binds the views, then starts AsyncDoctorLoader with the department id.
 * Its callback writes a count heading, sorts the doctors descending by dr_snt_order, and binds
 * them, or shows a no-info view when nothing usable arrives. Tapping a doctor opens ScheduleTime
 * with the doctor's JSON and department details.
 */
package com.drasafen.wzkn.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncDoctorLoader;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ListBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoctorList extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lvDoctor;
	private TextView tvDrCount;
	private DoctorAdapter mDoctorAdapter;
	private List<JSONObject> doctList;
	private String dpId;
	private String mDpName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_doctor);
		initData();
		initView();
		// The order matters: initData creates mDoctorAdapter, initView attaches it, and only then
		// does the load start.
		getDoctorInfo();
	}

	protected void getDoctorInfo() {
		AsyncDoctorLoader task = new AsyncDoctorLoader(this, new DataCallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (AppUtil.isValid(jsonObject)) {
					// The loader must put an ArrayList<JSONObject> under "data", or this cast
					// throws.
					doctList = (ArrayList<JSONObject>) jsonObject.opt("data");
					if (AppUtil.isValid(doctList)) {
						// 设置标题“共有几个医生”
						if (AppUtil.isValid(tvDrCount.getText().toString())) {
							tvDrCount.setText("");
						}
						String count = doctList.size() + "";
						String text = "共有" + count + "个医生";
						int color = getResources().getColor(R.color.orange_f7);
						// "共有" is two characters, so the count starts at index 2. With 15 doctors
						// the text is "共有15个医生" and the span 2 to 4 colors "15".
						AppUtil.setColorAndSizeSpan(tvDrCount, text, 2, count.length() + 2, color);
						doctList = AppUtil.sortJListDesc(doctList, "dr_snt_order");
						mDoctorAdapter.bindData(doctList);
						mDoctorAdapter.notifyDataSetChanged();
					} else {
						setNoInfoView();
					}
				} else {
					setNoInfoView();
				}
				stopProgressDialog();
			}

			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		});
		// dpId is passed as read from the extras and may be null if "dp_id" was absent.
		task.execute(dpId);
	}
	
	private void setNoInfoView(){
		lvDoctor.setVisibility(View.GONE);
		findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
	}

	private void initData() {
		mDoctorAdapter = new DoctorAdapter();
		// The caller must supply extras, or getExtras returns null and this throws.
		dpId = getIntent().getExtras().getString("dp_id");
		mDpName = getIntent().getExtras().getString("dp_name");
	}

	private void initView() {
		tvDrCount = (TextView) findViewById(R.id.tv_doctor_title);
		lvDoctor = (ListView) findViewById(R.id.lv_register_dr);
		lvDoctor.setAdapter(mDoctorAdapter);
		lvDoctor.setOnItemClickListener(this);
		// The screen title becomes the department name only when that name passes isValid.
		if (AppUtil.isValid(mDpName)) {
			tvTitle.setText(mDpName);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选择医生,展示排班数据
		JSONObject doct = (JSONObject) parent.getItemAtPosition(position);
		Intent mIntent = new Intent(this, ScheduleTime.class);
		// When dpId fails the isValid check, "all" is sent instead, and the field keeps "all"
		// for later taps.
		if (!AppUtil.isValid(dpId)) {
			dpId = "all";
		}
		// The doctor travels as a JSON string, so ScheduleTime must parse it back into an object.
		mIntent.putExtra("dr_info", doct.toString());
		mIntent.putExtra("dp_id", dpId);
		mIntent.putExtra("dp_name", doct.optString("dp_name"));
		// 从科室进入 tab为1
		mIntent.putExtra("tab", 1);
		// collect is false on this path. tab 1 above marks entry through the department list.
		mIntent.putExtra("collect", false);
		animStartActivity(mIntent);
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvDept;
		TextView tvGood;
		ImageView ivPhoto;
	}

	private class DoctorAdapter extends ListBaseAdapter<JSONObject> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.register_doctor_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_dr_name);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_dr_dept);
				holder.tvGood = (TextView) convertView.findViewById(R.id.tv_dr_good);
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_dr_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject doct = data.get(position);
			// When doct fails isValid, the row is returned without its fields being set.
			if (AppUtil.isValid(doct)) {
				// 设置德医生 擅长
				holder.tvGood.setText(getResources().getString(R.string.good_at) + " " + doct.optString("dr_expertise"));
				// 设置医生 职称
				String name = doct.optString("dr_name");
				// The title is appended in parentheses only if it is non-empty, so name "A" with
				// title "B" becomes "A (B)".
				if (doct.optString("dr_title").length() > 0) {
					name = name + " " + "(" + doct.optString("dr_title") + ")";
				}
				holder.tvName.setText(name);
				// 设置所在科室
				holder.tvDept.setText(getResources().getString(R.string.dept) + " " + doct.optString("dp_name"));
				// 设置 医生 头像
				ImageLoader.getInstance().displayImage(doct.optString("dr_photo"), holder.ivPhoto,
						AppUtil.getDisplayImageOptions());
			}
			return convertView;
		}

	}

}
