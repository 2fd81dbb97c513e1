/*
 * Shows the signed-in user's own queue entries in a pull-to-refresh list, one page at a time. Each
 * load goes through AsyncQueueQueryMy. The callback sorts the "li" rows by "dr_order" descending,
 * binds them to the adapter and records the page total. mCurrentStatus ties the gestures to the
 * callback. A 0 means there was no next page and the response is ignored, a 2 ends the pull
 * animation, and a 1 closes the progress dialog. Return code "700" opens a logout dialog that
 * leads back to Queue.
 */
package com.drasafen.wzkn.queue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragment;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncQueueQueryMy;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.BaseUtils;
import com.drasafen.wzkn.utils.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：查询我的候诊信息fragment
 */
public class FgQueueQueryMy extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mPullRefreshListView;
	private QueueQueryMyAdapter mQueryMyAdapter;
	private View mNoinfo;
	private int mCurrentPageCount = 1;
	private int mTotalPageCount;
	private int mPageNumber = 10;
	/**
	 * A status of 0 is set back to 1 in the callback; onPreExecute opens the dialog only for 1.
	 */
	private int mCurrentStatus = 1; // 1默认状态 2表示下拉刷新 0表示上拉刷新没有更多数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fgqueue_query_my, null);
		findView(view);
		initData();
		setListener();
		// The views, adapter and listener are set up before the first request so its callbacks
		// find them.
		getQueueInfo(mCurrentPageCount, mPageNumber);
		return view;
	}

	private void findView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables pulling in either direction, which triggers the two refresh callbacks
		// below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mNoinfo = view.findViewById(R.id.noinfo);
	}

	private void setListener() {
		mPullRefreshListView.setOnRefreshListener(this);
	}

	private void initData() {
		mQueryMyAdapter = new QueueQueryMyAdapter(getActivity());
		mPullRefreshListView.setAdapter(mQueryMyAdapter);
	}

	// 根据分页查询我的候诊信息
	private void getQueueInfo(int currentPageNum, int pageNumber) {
		// Only the page index and the page size are sent.
		String[] params = { String.valueOf(currentPageNum),
				String.valueOf(pageNumber) };
		new AsyncQueueQueryMy(dataCallBack).execute(params);
	}

	DataCallBack dataCallBack = new DataCallBack() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// When no further page existed, a request was still made; its response is dropped and
			// only the pull animation is ended.
			if (mCurrentStatus == 0) {
				mCurrentStatus = 1;
				mPullRefreshListView.onRefreshComplete();
			} else {
				String code = HttpHelper.getReturnCode();
				HttpHelper.getReturnMessage();
				if (code.equals("0")) {
					JSONArray queueArray = jsonObject.optJSONArray("li");
					if (AppUtil.isValid(queueArray)) {
						queueArray = AppUtil.sortJArrayDesc(queueArray,
								"dr_order");
						mQueryMyAdapter.bindData(queueArray);
						mQueryMyAdapter.notifyDataSetChanged();
						// The total is updated only when the page had rows; a missing or
						// non-numeric "all_page_count" makes Integer.valueOf throw
						// NumberFormatException.
						mTotalPageCount = Integer.valueOf(jsonObject
								.optString("all_page_count"));
					} else {
						setNoInfoView();
					}
				} else if (code.equals("700")) {
					// The logout dialog is given Queue.class; the status check below still runs
					// afterwards.
					BaseUtils.startLogoutDialog(getActivity(), Queue.class);
				} else {
					setNoInfoView();
				}
				if (2 == mCurrentStatus) {
					mPullRefreshListView.onRefreshComplete();
				} else {
					stopProgressDialog();
				}
			}
		}

		@Override
		public void onPreExecute() {
			if (1 == mCurrentStatus) {
				startProgressDialog();
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Steps back one page, never below 1, and reloads it.
		if (mCurrentPageCount > 1) {
			mCurrentPageCount--;
		}
		mCurrentStatus = 2;
		getQueueInfo(mCurrentPageCount, mPageNumber);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no next page the current page is requested again under status 0, and the callback
		// ignores that response.
		if (isCanPullup()) {
			mCurrentPageCount++;
			mCurrentStatus = 2;
		} else {
			mCurrentStatus = 0;
		}
		getQueueInfo(mCurrentPageCount, mPageNumber);
	}

	/**
	 * 是否还有下一页。
	 */
	private Boolean isCanPullup() {
		// False until a successful load sets mTotalPageCount above the current page.
		return mCurrentPageCount < mTotalPageCount ? true : false;
	}

	private void setNoInfoView(){
		// The whole pull list is hidden, so no further pulls are possible here.
		this.mPullRefreshListView.setVisibility(View.GONE);
		this.mNoinfo.setVisibility(View.VISIBLE);
	}
	/**
	 * Rows come from the inherited data array; position indexes it directly.
	 */
	class QueueQueryMyAdapter extends ArrayBaseAdapter {

		Context context;

		public QueueQueryMyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(this.context,
						R.layout.queue_query_item_my, null);
				holder = new ViewHolder();
				holder.tvPtName = (TextView) convertView
						.findViewById(R.id.tv_pt_name);
				holder.tvQueueOn = (TextView) convertView
						.findViewById(R.id.tv_queue_on);
				holder.tvDrName = (TextView) convertView
						.findViewById(R.id.tv_dr_name);
				holder.tvDrType = (TextView) convertView
						.findViewById(R.id.tv_dr_type);
				holder.tvDpName = (TextView) convertView
						.findViewById(R.id.tv_reg_dep);
				holder.tvQueueMsg = (TextView) convertView
						.findViewById(R.id.tv_queue_msg);
				holder.tvDpAddress = (TextView) convertView
						.findViewById(R.id.tv_dp_addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = data.optJSONObject(position);
			String ptName = item.optString("pt_name");
			String drType = item.optString("dr_type");
			String dpName = item.optString("dp_name"); // 挂哪个科室
			String drName = item.optString("dr_name");
			String queueMsg = item.optString("queue_msg");
			String dpAddress = item.optString("dp_addr");
			holder.tvPtName.setText(ptName);
			// Shows 0 before "号" when "queue_on" is missing.
			holder.tvQueueOn.setText(item.optInt("queue_on") + "号");
			holder.tvDpName.setText(dpName);
			holder.tvQueueMsg.setText(queueMsg);
			// An empty address clears the text so a recycled row does not keep an older address.
			if(AppUtil.isValid(dpAddress)){
				holder.tvDpAddress.setText(dpAddress);
			}else{
				holder.tvDpAddress.setText("");
			}
			// Only type "专家" shows the doctor's name, in parentheses. Other types use INVISIBLE
			// rather than GONE, so the name's space stays in the layout.
			if ("专家".equals(drType)) {
				holder.tvDrType.setText("专家预约");
				holder.tvDrName.setVisibility(View.VISIBLE);
				holder.tvDrName.setText("("+drName+")");
			} else {
				holder.tvDrType.setText("普通预约");
				holder.tvDrName.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvPtName;
			TextView tvQueueOn;
			TextView tvDrName;
			TextView tvDrType; // 专家预约还是普通预约
			TextView tvDpName; // 挂哪个科室的号
			TextView tvQueueMsg;
			TextView tvDpAddress;
		}
	}

}
