/*
 * Lists the user's notification categories fetched by AsyncNotifyList, opens a tapped row in
 * Notification_detail, and deletes a row on the server through a swipe menu. onCreate clears the
 * HospitalInfo notification flag and wires the views once, while onResume fetches the list again
 * each time the screen returns. Replies arrive through DataCallBack: return code "0" binds the
 * sorted array, "700" starts the logout dialog, and any other code shows the empty view and a
 * toast. The fetch callback replaces the shared mNotifyData, and the delete callback removes
 * entries from it by position.
 */
package com.drasafen.wzkn.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncNotifyList;
import com.drasafen.wzkn.asynctask.AsyncNotifyListDelete;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知
 *
 */
public class Notification extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private SwipeMenuListView lvInfo;
	private View mNoInfo;
	private JSONArray mNotifyData;
	private NotifyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		tvTitle.setText(R.string.title_notify);
		// The flag is cleared as soon as the screen opens, before any list data has loaded.
		HospitalInfo.setNotification(false);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate means each return to this screen requests the list
		// again, for example after coming back from Notification_detail.
		initData();
	}

	private void initView() {
		lvInfo = (SwipeMenuListView) findViewById(R.id.lv_notify);
		mAdapter = new NotifyAdapter();
		lvInfo.setAdapter(mAdapter);

		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(R.color.red);
				// set item title
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// set item width
				deleteItem.setWidth(AppUtil.dip2px(90));
				deleteItem.setOrientation(LinearLayout.HORIZONTAL);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lvInfo.setMenuCreator(creator);
		lvInfo.setOnItemClickListener(this);
		lvInfo.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Stays 0 if the row cannot be read or isValid rejects it, and the delete
				// request is still sent with 0.
				int code = 0;
				// The position is copied into a final local so the asynchronous delete callback
				// can use it after this method has returned.
				final int pos = position;
				try {
					JSONObject json = mNotifyData.getJSONObject(position);
					if (AppUtil.isValid(json)) {
						code = json.optInt("nt_code");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//delete
				Object[] params = {UserCenterInfo.getSession(), code};
				new AsyncNotifyListDelete(Notification.this, new DataCallBack() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						if (HttpHelper.getReturnCode().equals("0")) {
							// The row is removed locally only after the server answers "0". A
							// failed delete leaves the list unchanged and shows the server's
							// message instead. JSONArray.remove(int) requires Android API 19 or
							// later.
							mNotifyData.remove(pos);
							mAdapter.bindData(mNotifyData);
							mAdapter.notifyDataSetChanged();
						} else {
							AppUtil.toastMessage(HttpHelper.getReturnMessage());
						}
					}
					
					@Override
					public void onPreExecute() {
					}
				}).execute(params);
				// In SwipeMenuListView, returning false makes the open menu close after the click.
				return false;
			}
		});
		
		mNoInfo = findViewById(R.id.noinfo);
	}

	private void initData() {
		String[] params = { UserCenterInfo.getSession() };
		new AsyncNotifyList(this, datacallBack).execute(params);

	}

	private DataCallBack datacallBack = new DataCallBack() {

		@Override
		public void onPreExecute() {
			// The dialog opened here is closed at the end of onSuccess, and that call runs after
			// every branch, the "700" branch included.
			startProgressDialog();
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			String code = HttpHelper.getReturnCode();
			
			if (code.equals("0")) {
				// optJSONArray returns null when "data" is absent or is not an array, and isValid
				// then decides between the list and the empty view.
				mNotifyData = jsonObject.optJSONArray("data");
				
				if (AppUtil.isValid(mNotifyData)) {
					// Sorting happens before binding, so the positions seen by onItemClick and by
					// the delete handler index the sorted array.
					mNotifyData = AppUtil.sortJArrayAsc(mNotifyData, "createtime");
					mAdapter.bindData(mNotifyData);
					mAdapter.notifyDataSetChanged();
					// 上次加载可能显示了空白页
					mNoInfo.setVisibility(View.GONE);
					lvInfo.setVisibility(View.VISIBLE);
				} else {
					noinfoView();
				}
			} else if (code.equals("700")) {
				// Return code "700" leads to the logout dialog instead of the empty view or a
				// toast.
				startLogoutDialog(Notification.this);
			} else {
				noinfoView();
				AppUtil.toastMessage(HttpHelper.getReturnMessage());
			}
			
			stopProgressDialog();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's nt_code and nt_name become extras that Notification_detail reads as its
		// category code and its title.
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, Notification_detail.class);
		intent.putExtra("nt_code", json.optInt("nt_code"));
		intent.putExtra("nt_name", json.optString("nt_name"));
		animStartActivity(intent);
	}

	/**
	 * GONE removes the list from the layout entirely; the success branch of datacallBack reverses
	 * both visibilities.
	 */
	private void noinfoView() {
		mNoInfo.setVisibility(View.VISIBLE);
		lvInfo.setVisibility(View.GONE);
	}

	private class NotifyAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are looked up only once per inflated row and then kept in the view's tag
			// for reuse.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.notification_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_notify_title);
				viewHolder.tvInfo = (TextView) convertView
						.findViewById(R.id.tv_notify_info);
				viewHolder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.iv_notify_icon);
				viewHolder.ivNewMsg = (ImageView) convertView
						.findViewById(R.id.iv_new_msg);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject notify = data.getJSONObject(position);
				if (AppUtil.isValid(notify)) {
					viewHolder.tvTitle.setText(notify.optString("nt_name"));
					viewHolder.tvInfo.setText(notify.optString("nt_msg"));
					//new message num
					int mMsgNum = notify.optInt("nt_num");
					// A missing "nt_num" gives 0 from optInt, which hides the marker; any positive
					// count shows it, but the count itself is not displayed.
					if (mMsgNum > 0) {
						viewHolder.ivNewMsg.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ivNewMsg.setVisibility(View.GONE);
					}
					int type = notify.optInt("nt_code");
					ImageLoader.getInstance().displayImage(getPics(type), viewHolder.ivPhoto, AppUtil.getImageOptions(R.drawable.ic_hospital_small));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
		
		private String getPics(int type) {
			String r;
			switch (type) {
			case 4:
				r = "drawable://" + R.drawable.ic_hospital_small;
				break;
			case 6:
				r = "drawable://" + R.drawable.notify_report;
				break;
			case 8:
				r = "drawable://" + R.drawable.notify_reg;
				break;
			case 10:
				r = "drawable://" + R.drawable.ic_hospital_small;
				break;
			default:
				r = "drawable://" + R.drawable.ic_hospital_small;
				break;
			}
			return r;
		}

	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvInfo;
		ImageView ivPhoto;
		ImageView ivNewMsg;
	}

	@Override
	public void onClick(View v) {
		reLogin(this, Notification.class);
	}
}
