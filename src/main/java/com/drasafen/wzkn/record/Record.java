/*
 * Shows the user's records in a pull-to-refresh list. onCreate and each pull call getData, which
 * runs AsyncRecordLoader; dataCallBack then sorts the returned "data" array by "tm" and binds it
 * to RecordAdapter, or shows the empty panel. mCurrentStatus tells the callback whether a progress
 * dialog or the pull indicator is open. Tapping a row opens RecordDetail with the row's "reg_id"
 * under request code 4, and a result code 4 from it reloads the list. The back key and the left
 * header button both go to MainActivity and finish this screen.
 */
package com.drasafen.wzkn.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncRecordLoader;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout llNoInfo;

	/** listview对象
	 */
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvReg;
	/** 适配器
	 */
	private RecordAdapter mRecordAdapter;
	/** 加载状态 0：初次加载listview，1：下拉listview
	 * 
	 */
	private int mCurrentStatus = 0;

	private DataCallBack dataCallBack = new DataCallBack() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			String code = HttpHelper.getReturnCode();
			if (code.equals("0")) {
				JSONArray array = jsonObject.optJSONArray("data");
				if (AppUtil.isValid(array)) {
					// Rows are put in ascending order of their "tm" value before binding.
					array = AppUtil.sortJArrayAsc(array, "tm");
					// An earlier empty load may have hidden the list.
					lvReg.setVisibility(View.VISIBLE);
					llNoInfo.setVisibility(View.GONE);
					mRecordAdapter.bindData(array);
					mRecordAdapter.notifyDataSetChanged();
				}
				else {
					setNoInfo();
				}
			}
			else if(code.equals("700")) {
				// Code "700" opens the logout dialog and leaves the list as it was.
				startLogoutDialog(Record.this);
			}
			else {
				// Any other code shows the empty panel, the same as an empty result.
				setNoInfo();
			}
			// A pull sets mCurrentStatus to 1 and nothing resets it. From then on, every load,
			// including one after RecordDetail, closes the pull indicator instead of the dialog,
			// which matches onPreExecute skipping the dialog.
			if (mPullRefreshListView != null && 1 == mCurrentStatus) {
				mPullRefreshListView.onRefreshComplete();
			}
			else {
				stopProgressDialog();
			}
		}

		@Override
		public void onPreExecute() {
			if (mCurrentStatus == 0) {
				startProgressDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		tvTitle.setText(R.string.title_query_records);
		ibLeft.setOnClickListener(this);
		initView();

		getData();
	}

	/**
	 * 
	 * <p>Title: initView</p>
	 * <p>Description: 初始化控件</p>
	 */
	private void initView() {
		llNoInfo = (LinearLayout) findViewById(R.id.noinfo);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_view);
		// Refresh is triggered only by pulling from the top of the list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Must be set before getData so that onPreExecute skips the dialog for this load.
				mCurrentStatus = 1;
				getData();
			}
		});
		lvReg = mPullRefreshListView.getRefreshableView();
		mRecordAdapter = new RecordAdapter();
		lvReg.setAdapter(mRecordAdapter);
		lvReg.setOnItemClickListener(this);
	}

	/**
	 * 获取就诊记录
	 */
	private void getData() {
		// Each call starts a new task instance.
		new AsyncRecordLoader(this, dataCallBack).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_yes logs in again and returns to Record; any other view, such as ibLeft registered
		// in onCreate, takes the default branch back to the main screen.
		case R.id.btn_yes:
			reLogin(Record.this, Record.class);
			break;

		default:
			backToMain();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);

		Intent intent = new Intent(Record.this, RecordDetail.class);
		intent.putExtra("reg_id", json.optString("reg_id"));
		intent.putExtra("intent", "record");
		// Request code 4 is the code onActivityResult checks to decide on a reload.
		animStartActivityForResult(intent, 4);
	}

	/**
	 * 
	 * <p>Title: setNoInfo</p>
	 * <p>Description: 设置无数据</p>
	 */
	private void setNoInfo() {
		lvReg.setVisibility(View.GONE);
		llNoInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this activity; backToMain still starts MainActivity with
		// the slide animation.
		backToMain();
	}

	/**
	 * 
	 * <p>Title: backToMain</p>
	 * <p>Description: 返回主页</p>
	 */
	private void backToMain() {
		Intent intent = new Intent(Record.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		finish();
	}

	/**
	 * 记录数据适配器
	 * <p>Title: RecordAdapter</p>
	 */
	private class RecordAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.record_item, null);
				holder = new ViewHolder();

				holder.tvHsp = (TextView) convertView.findViewById(R.id.tv_reg_hsp);
				holder.tvPatient = (TextView) convertView.findViewById(R.id.tv_reg_name);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_reg_dept);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_reg_time);
				holder.tvDoctor = (TextView) convertView.findViewById(R.id.tv_reg_doctor);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_reg_status);

				((TextView) convertView.findViewById(R.id.tv_title2)).setText("时    间:");

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject json = data.getJSONObject(position);
				holder.tvHsp.setText(json.optString("hsp_name"));
				holder.tvDept.setText(json.optString("dp_name"));
				holder.tvPatient.setText(json.optString("pt_name"));
				holder.tvDoctor.setText(json.optString("dr_name"));
				DateHelper.setPattern("yyyy/MM/dd HH:mm:ss");
				// "sche_time_from" is multiplied by 1000 before formatting, so a value of 1
				// becomes 1000. optLong gives 0 when the key is missing.
				holder.tvTime.setText(DateHelper.getStringDatetime(json.optLong("sche_time_from") * 1000));
				String code = json.optString("status");
				// The status code is mapped to both the label and its color through Constant.
				holder.tvStatus.setText(Constant.getStatus(code));
				holder.tvStatus.setTextColor(Constant.getStatusColor(code));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tvDoctor, tvPatient, tvDept, tvTime, tvStatus, tvHsp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("requestCode: " + requestCode + " resultCode: " + resultCode);
		// Reloads only when the detail screen (request 4) returns result 4; any other result
		// leaves the list unchanged.
		if (4 == requestCode && 4 == resultCode) {
			getData();
		}
	}
}
