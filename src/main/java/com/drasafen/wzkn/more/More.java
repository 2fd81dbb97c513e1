/*
 * Shows a list of extra hospital functions taken from HospitalInfo.getMoreView, reordered by
 * "func_order", and opens the screen that a tapped row names. onCreate sets the layout, then
 * initView wires the list and its adapter before initData binds the rows. A click reads the row's
 * JSON. A disabled row gives a toast. Otherwise choiceFunction maps "func_code" to a target
 * screen, and rows whose code has no screen do nothing.
 */
package com.drasafen.wzkn.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.queue.Queue;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 *
 */
public class More extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView lvMoreView;
	private MoreAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tvTitle.setText(R.string.title_more);
		setContentView(R.layout.more);

		// initView must run first because initData calls adapter.bindData, and adapter is only
		// created in initView; with the order swapped that call would hit a null adapter.
		initView();
		initData();
	}

	private void initView() {
		lvMoreView = (ListView) findViewById(R.id.lv_more);
		adapter = new MoreAdapter();
		lvMoreView.setAdapter(adapter);
		lvMoreView.setOnItemClickListener(this);
	}
	
	private void initData() {
		JSONArray jsonArray = HospitalInfo.getMoreView();
		if (AppUtil.isValid(jsonArray)) {
			jsonArray = AppUtil.sortJArrayDesc(jsonArray, "func_order");
			adapter.bindData(jsonArray);
		} else {
			// When the array is rejected, INVISIBLE hides the list but keeps its space in the
			// layout, and the "noinfo" placeholder is shown instead.
			lvMoreView.setVisibility(View.INVISIBLE);
			findViewById(R.id.noinfo).setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 列表点击触发
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast relies on the adapter's items being the JSONObject rows bound in initData.
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		Intent mIntent;
		String code;
		if (AppUtil.isValid(json)) {
			//function status
			if ("0".equals(json.optString("func_enable"))) {
				AppUtil.toastMessage("该功能暂未开通");
				return ;
			}
			mIntent = new Intent();
			code = json.optString("func_code");
			mIntent = choiceFunction(code, mIntent);
			// 未知功能没有目标界面
			if (mIntent.getComponent() != null) {
				animStartActivity(mIntent);
			}
		}
		
	}
	
	/**
	 * Fills in and returns the same intent it receives; only the two known codes set a target
	 * class, and onItemClick starts no intent without one.
	 */
	private Intent choiceFunction(String code, Intent intent) {
		if ("FUNC_MORE_QUEUE".equals(code)) {
			intent.setClass(this, Queue.class);
		} else if ("FUNC_MORE_REG_PROCESS".equals(code)) {
			intent.setClass(this, RegProcess.class);
		}
		return intent;
	}

	private class MoreAdapter extends ArrayBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row view is inflated only when no recycled view is passed in; the child views
				// are looked up again on every call.
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.more_item, null);
			}
			TextView tvItem = (TextView) convertView
					.findViewById(R.id.tv_text);
			ImageView ivImage = (ImageView) convertView
					.findViewById(R.id.iv_more);
			try {
				JSONObject json = data.getJSONObject(position);
				tvItem.setText(json.optString("func_name"));
				ImageLoader.getInstance().displayImage(json.optString("func_icon"), ivImage, AppUtil.getImageOptions(R.drawable.more_queue));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
