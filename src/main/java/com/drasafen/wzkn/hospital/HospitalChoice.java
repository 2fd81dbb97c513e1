/*
 * Lists the hospitals returned by AsyncHospitalData and lets the user pick one. initData fetches
 * the list, stores it in mHospitalArray and binds the same array to HospitalAdapter, so positions
 * in onItemClick index the rows the adapter drew. Picking a hospital makes it the default through
 * HospitalInfo. It then either opens MainActivity on first use, or clears the department and
 * doctor caches and returns the alias and id to the caller with result code 3. HospitalAdapter
 * reuses rows through ViewHolder tags.
 */
package com.drasafen.wzkn.hospital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncHospitalData;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.ScheduleInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院选择界面
 * 
 * */

public class HospitalChoice extends BaseActivity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Null until the first successful load.
	 */
	private JSONArray mHospitalArray;
	private ListView lvHospital;
	private HospitalAdapter mAdapter;
	private String mCurrentHospital;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list);
		tvTitle.setText(R.string.title_hospital_list);			
		// Name of the hospital the caller currently uses, compared with the hsp_alias of the
		// picked row.
		mCurrentHospital = getIntent().getStringExtra("hsp_name");
		initView();
		initData();
	}


	/** 初始化界面 **/
	private void initView() {
		lvHospital = (ListView) findViewById(R.id.lv_hospital);
		mAdapter = new HospitalAdapter();
		lvHospital.setAdapter(mAdapter);
		lvHospital.setOnItemClickListener(this);
	}
	
	private void initData() {		
		new AsyncHospitalData(this,  new DataCallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A non-zero code or an invalid body leaves the list empty, and a JSONException
				// from a missing "li" array is only logged. The progress dialog closes either way.
				if (HttpHelper.getReturnCode().equals("0") && AppUtil.isValid(jsonObject)) {
					try {
						mHospitalArray = jsonObject.getJSONArray("li");
						mAdapter.bindData(mHospitalArray);
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				stopProgressDialog();
			}
			
			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		}).execute();
	}

	private class HospitalAdapter extends ArrayBaseAdapter
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.hospital_list_item, null);
				holder = new ViewHolder();
				holder.ivHospital = (ImageView) convertView.findViewById(R.id.iv_hospital_photo);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvGrade = (TextView) convertView.findViewById(R.id.tv_grade_content);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject json = null;
			try{
				// data is the array bound in initData, and position indexes it directly.
				json = data.getJSONObject(position);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			if(AppUtil.isValid(json)){
				holder.tvName.setText(json.optString("hsp_alias"));
				holder.tvGrade.setText(json.optString("hsp_grade"));
				String url = json.optString("hsp_logo");
				ImageLoader.getInstance().displayImage(url, holder.ivHospital, 
						AppUtil.getImageOptions(R.drawable.ic_hospital_small));
			}
			return convertView;
		}
	}
	

	static class ViewHolder {
		private TextView tvName, tvGrade;
		private ImageView ivHospital;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			JSONObject json = mHospitalArray.getJSONObject(position);
			if (AppUtil.isValid(json)) {
				if(mCurrentHospital.equals(json.optString("hsp_alias")))
					animFinish();
				HospitalInfo.setDefaultHospitalCache(json);
				//首次使用时跳转到主界面；否则返回所选医院
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				// A missing "first" key counts as first use.
				boolean isFirst=sp.getBoolean("first", true);
				if (isFirst) {
					animStartActivity(new Intent(this, MainActivity.class));
					finish();
				}else {
					// Department and doctor caches are cleared whenever a hospital is picked after
					// first use, before the result is returned.
					ScheduleInfo.clearDeptCache();
					DoctorInfo.clearDoctorCache();
					Intent intent = new Intent();
					intent.putExtra("hsp_alias", json.getString("hsp_alias"));
					intent.putExtra("hsp_id", json.getString("hsp_id"));
					// Result code 3 carries hsp_alias and hsp_id. getString throws if either key
					// is missing, which skips the result and only logs the error.
					setResult(3,intent);
					animFinish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
