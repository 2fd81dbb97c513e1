/*
 * Shows the details of one appointment, loaded by the registration id from the launching intent,
 * in a pull-to-refresh list that holds a single JSON row. The detail loader and the cancel loader
 * both report to one shared callback, which tells the replies apart by their "type" field. A
 * detail reply rebinds the adapter, and a confirmed cancel hides the bottom button and leaves the
 * screen. The adapter's getView uses the record's status to decide whether the bottom button
 * appears. It uses the appointment day to decide whether queue counts fill the two bottom labels
 * or refreshing is switched off.
 */
package com.drasafen.wzkn.record;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncRecordCancelLoader;
import com.drasafen.wzkn.asynctask.AsyncRecordDetailLoader;
import com.drasafen.wzkn.dialogs.CancelDialog;
import com.drasafen.wzkn.dialogs.ToastDialog;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.ListBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 预约记录详情;
 * */
public class RecordDetail extends BaseActivity implements View.OnClickListener {

	private LinearLayout llNoInfo;
	private ListView lvRecord;
	private RecordAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Registration id from the "reg_id" extra, passed to both the detail and the cancel loader.
	 */
	private String mRegId;
	private CancelDialog mCancelDialog;
	private ToastDialog mToastDialog;
	/**
	 * Value of the "intent" extra: "pushmessage" clears the notification flag at start, and
	 * "record" lets onBackPressed report a result after a cancel.
	 */
	private String activityId;
	private LinearLayout llButton;
	/**
	 * Set to 1 by a pull refresh, and also by getView when the appointment is not today; while it
	 * is 1, onPreExecute skips the progress dialog.
	 */
	private int mCurrentStatus = 0;
	/**
	 * Becomes true only after the server confirms a cancel with code "0"; onBackPressed reads it.
	 */
	private boolean isCanceled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_detail);
		tvTitle.setText(R.string.title_query_records_detail);
		ibLeft.setOnClickListener(this);
		initView();
		initData();
	}

	private void initView() {
		llNoInfo = (LinearLayout) findViewById(R.id.noinfo);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRight = (TextView) findViewById(R.id.tv_right);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_view);
		llButton = (LinearLayout) findViewById(R.id.ll_button);
		// The button starts disabled and has no click listener until showButton runs for a
		// cancellable status.
		llButton.setEnabled(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks this load as pull-triggered, so onSuccess closes the refresh indicator and
				// shows the completion toast.
				mCurrentStatus = 1;
				getData();
			}
		});
		lvRecord = mPullRefreshListView.getRefreshableView();
		mAdapter = new RecordAdapter();
		lvRecord.setAdapter(mAdapter);
	}

	private void initData() {
		activityId = getIntent().getStringExtra("intent");
		if ((AppUtil.isValid(activityId) && activityId.equals("pushmessage" ))) {
			HospitalInfo.setNotification(false);
		}
		mRegId = getIntent().getStringExtra("reg_id");
		getData();
	}

	private void getData() {
		// Each call starts a new task for mRegId; its reply arrives in dataCallBack.
		new AsyncRecordDetailLoader(dataCallBack).execute(mRegId);
	}

	private DataCallBack dataCallBack = new DataCallBack() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			// Code and message come from HttpHelper rather than from jsonObject, so they belong to
			// whatever response HttpHelper last recorded.
			String code = HttpHelper.getReturnCode();
			String msg = HttpHelper.getReturnMessage();
			String type = jsonObject.optString("type");
			if (("app_cancel").equals(type) && code.equals("0")) {
				// Setting this before onBackPressed makes that method return result 4 when the
				// screen was opened from the record list.
				isCanceled = true;
				// 点击已取消按钮后不再显示按钮
				hideButton();
				onBackPressed();
			} else if (("app_cancel").equals(type)) {
				AppUtil.toastMessage(msg);
			}
			if (("detail").equals(type)) {
				if (code.equals("0")) {
					// The single "data" object is wrapped in a one-item list because the adapter
					// binds lists.
					JSONObject json = jsonObject.optJSONObject("data");
					List<JSONObject> list = new ArrayList<JSONObject>();
					list.add(json);
					mAdapter.bindData(list);
					mAdapter.notifyDataSetChanged();
					// Only a pull-triggered load resets the flag and completes the refresh; the
					// first load leaves both alone.
					if (mPullRefreshListView != null && 1 == mCurrentStatus) {
						mCurrentStatus = 0;
						mPullRefreshListView.onRefreshComplete();
						AppUtil.toastMessage("刷新完成!");
					}
				} else {
					// Any code other than "0" swaps the list for the no-info view and hides the
					// button.
					llNoInfo.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					llButton.setVisibility(View.GONE);
					AppUtil.toastMessage(msg);
				}
			}
			// Runs for every reply type, including pull refreshes where no dialog was started.
			stopProgressDialog();
		}

		@Override
		public void onPreExecute() {
			if (1 != mCurrentStatus) {
				startProgressDialog();
			}
		}
	};

	/**
	 * 显示底部按钮并设置为可点击
	 * */
	private void showButton() {
		llButton.setVisibility(View.VISIBLE);
		llButton.setEnabled(true);
		llButton.setOnClickListener(this);
	}

	private void hideButton() {
		llButton.setVisibility(View.GONE);
		llButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确认取消预约;
		case R.id.tv_cancel:
			// tv_cancel is the dialog's confirm button; the dialog closes first, and the cancel
			// reply is handled in dataCallBack under type "app_cancel".
			mCancelDialog.dismiss();
			new AsyncRecordCancelLoader(dataCallBack).execute(mRegId);
			break;
		// 右下角按钮点击事件
		case R.id.ll_button:
			startDialog();
			break;
		// 取消当前操作
		case R.id.tv_alter_cancel:
			mCancelDialog.dismiss();
			break;
		case R.id.ib_title_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 取消预约成功后提示;
	 * */
	private void startToastDialog() {
		if (mToastDialog == null) {
			mToastDialog = ToastDialog.createDialog(this);
		}
		ToastDialog.setContent(R.string.canceled_app);
		mToastDialog.show();

		// The task runs after 1000 ms on the timer's own thread, then cancels the timer so that
		// thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mToastDialog.dismiss();
				onBackPressed();
				timer.cancel();
			}
		}, 1000);
	}

	private void startDialog() {
		if (mCancelDialog == null) {
			mCancelDialog = CancelDialog.createDialog(this);
		}
		// CancelDialog keeps its views in static fields, so they are reconfigured on every show;
		// both buttons route back to onClick here.
		CancelDialog.tvAlterTitle.setVisibility(View.GONE);
		CancelDialog.tvCancel.setText(R.string.comfirm);
		CancelDialog.tvAlterCancel.setOnClickListener(this);
		CancelDialog.tvCancel.setOnClickListener(this);
		mCancelDialog.show();
	}

	private class RecordAdapter extends ListBaseAdapter<JSONObject> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.record_detail_content, null);
				holder.tvRegTitle = (TextView) convertView.findViewById(R.id.tv_reg_title);
				holder.tvHsp = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_dept);
				holder.tvDoctor = (TextView) convertView.findViewById(R.id.tv_doctor);
				holder.tvPatient = (TextView) convertView.findViewById(R.id.tv_patient);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tvIdNumber = (TextView) convertView.findViewById(R.id.tv_id);
				holder.tvRegTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvQueue = (TextView) convertView.findViewById(R.id.tv_queue);
				holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
				TextView tvdept = (TextView) convertView.findViewById(R.id.tv_title2);
				TextView tvdr = (TextView) convertView.findViewById(R.id.tv_title3);
				TextView tvpt = (TextView) convertView.findViewById(R.id.tv_title4);
				TextView tvphone = (TextView) convertView.findViewById(R.id.tv_title5);
				TextView tvTime = (TextView) convertView.findViewById(R.id.tv_title7);
				tvdept.setText("科        室:");
				tvdr.setText("医        生:");
				tvphone.setText("号        码:");
				tvpt.setText("就  诊  人:");
				tvTime.setText("时        间:");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The list holds exactly the one record bound in onSuccess, so position is 0.
			JSONObject json = data.get(position);
			String code = json.optString("status");
			// 这些状态下显示底部按钮
			if (("app_0_1").equals(code) || ("reg_2_0").equals(code)) {
				showButton();
			}
			holder.tvHsp.setText(json.optString("hsp_name"));
			holder.tvDept.setText(json.optString("dp_name"));
			holder.tvDoctor.setText(json.optString("dr_name"));
			holder.tvPatient.setText(json.optString("pt_name"));
			holder.tvRegTitle.setText(Constant.getStatus(code));
			holder.tvPhone.setText(AppUtil.hideNumber(json.optString("pt_phone"), 0, 3, 8));
			holder.tvIdNumber.setText(AppUtil.hideNumber(json.optString("pt_idno"), 0, 5, 14));
			// 预约排队号
			String number = json.optString("reg_snt_num");
			// With an empty queue number, tvQueue keeps its layout text.
			if (AppUtil.isValid(number)) {
				holder.tvQueue.setText(number + "号");
			}
			holder.tvAddress.setText(json.optString("sche_addr"));
			// 从服务器获取的是秒级数据,转换为毫秒
			Long timestamp = json.optLong("sche_time_from") * 1000;
			// The pattern is set on DateHelper before each format, so a pattern set elsewhere
			// cannot leak in.
			DateHelper.setPattern("yyyy/MM/dd HH:mm:ss");
			holder.tvRegTime.setText(DateHelper.getStringDatetime(timestamp));
			// 预约时间在当天期间才有排队叫号;
			if (DateHelper.isSameDay(timestamp)) {
				String mQueueOn = json.optString("queue_on");
				// Remaining = reg_snt_num − queue_on, and optInt gives 0 for missing values; for
				// example, 12 and 5 give "7".
				String mQueueTotal = String.valueOf(json.optInt("reg_snt_num") - json.optInt("queue_on"));
				// 剩余人数小于排队号时显示还剩X人就诊; without a queue number no count is shown
				if (AppUtil.isValid(number) && Integer.valueOf(mQueueTotal) < Integer.valueOf(number)) {
					String queuetotal = String.format(getResources().getString(R.string.reg_queue_number2),mQueueTotal);
					tvRight.setText("");
					tvRight.setTextSize(15);
					// The colour span runs from index 2 to the count's length plus 2, which
					// assumes the count follows two leading characters in the formatted string.
					AppUtil.setColorAndSizeSpan(tvRight, queuetotal, 2, mQueueTotal.length() + 2, getResources().getColor(R.color.blue_0b));
				}
				String queueon = String.format(getResources().getString(R.string.reg_queue_number1), mQueueOn);
				// 先清空文本再设置叫号信息
				tvLeft.setText("");
				tvLeft.setTextSize(15);
				// The span runs from 0 to the length plus 1, covering the called number and the
				// character after it.
				AppUtil.setColorAndSizeSpan(tvLeft, queueon, 0, mQueueOn.length() + 1, getResources().getColor(R.color.blue_0b));
				// 将右下角按钮设置为不可点击,背景设置为灰色;
				llButton.setEnabled(false);
				llButton.setBackgroundResource(R.drawable.shape_rec_corner_gray);
			} else {
				// For any other day, the queue label is hidden and the left label shows the cancel
				// text instead.
				tvRight.setVisibility(View.GONE);
				tvLeft.setTextColor(getResources().getColor(R.color.white));
				tvLeft.setText(R.string.cancel_app);
				mCurrentStatus = 1;
				// 在不是当前就诊时间的时候设置不能刷新
				mPullRefreshListView.setEnabled(false);
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's views in the convertView tag, so a recycled row skips the findViewById
	 * calls.
	 */
	static class ViewHolder {
		TextView tvRegTitle;
		TextView tvHsp;
		TextView tvDept;
		TextView tvDoctor;
		TextView tvPatient;
		TextView tvPhone;
		TextView tvIdNumber;
		TextView tvRegTime;
		TextView tvQueue;
		TextView tvAddress;
		TextView tvLeft;
		TextView tvRight;
	}

	@Override
	public void onBackPressed() {
		// 来自预约记录页面的详情且已取消预约时设置返回结果;
		if ((AppUtil.isValid(activityId) && activityId.equals("record") && isCanceled)) {
			setResult(4);
		}
		animFinish();
	}
}
