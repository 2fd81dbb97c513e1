/*
 * Shows the evaluations of one doctor, whose id comes from the "dr_id" argument. onCreateView
 * binds the views first, then starts AsyncEvlQueryDoctor, whose callback fills those views. When
 * the return code is "0" the callback shows the total count, hands the evaluation array to
 * EnvaluationAdapter and sets three read-only rating bars from the scored items.
 * EnvaluationAdapter then draws each evaluation row from that array.
 */
package com.drasafen.wzkn.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragment;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncEvlQueryDoctor;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ArrayBaseAdapter;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生评价
 */
public class FgEnvaluation extends BaseFragment {

	private TextView tvCommentCount;
	private RatingBar rb1;
	private RatingBar rb2;
	private RatingBar rb3;
	private ListView lvComment;
	private LinearLayout llNoInfo;
	/**
	 * Created in initView and filled later by the request callback in initData, so initView has to
	 * run first.
	 */
	private EnvaluationAdapter mEvlAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.schedule_elv, null);
		// This order matters: the callback started in initData writes into the views and adapter
		// that initView creates.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		rb1 = (RatingBar) view.findViewById(R.id.rb_service1);
		rb2 = (RatingBar) view.findViewById(R.id.rb_service2);
		rb3 = (RatingBar) view.findViewById(R.id.rb_service3);
		tvCommentCount = (TextView) view.findViewById(R.id.tv_eval_count);
		mEvlAdapter = new EnvaluationAdapter();
		lvComment = (ListView) view.findViewById(R.id.lv_eval_comment);
		lvComment.setAdapter(mEvlAdapter);
		llNoInfo = (LinearLayout) view.findViewById(R.id.noinfo);
		// Each bar starts at 0 and keeps that value when the server sends no item for its code;
		// setIsIndicator makes the bars display-only.
		rb1.setRating(0);
		rb2.setRating(0);
		rb3.setRating(0);
		rb1.setIsIndicator(true);
		rb2.setIsIndicator(true);
		rb3.setIsIndicator(true);
	}

	private void initData() {
		// The arguments must carry "dr_id"; it is the only parameter handed to the request.
		String mDrId = getArguments().getString("dr_id");
		new AsyncEvlQueryDoctor(getActivity(), new DataCallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The return code comes from HttpHelper's shared state, not from jsonObject; any
				// code other than "0" shows the server's message as a toast instead.
				String code = HttpHelper.getReturnCode();
				JSONObject result = jsonObject.optJSONObject("data");
				if (code.equals("0")) {
					if (AppUtil.isValid(result)) {
						// optInt gives 0 when "eval_sum" is missing, so the count then reads "0".
						tvCommentCount.setText(result.optInt("eval_sum") + "");
						JSONArray evalArray = result.optJSONArray("eval_ls");
						JSONArray itemArray = result.optJSONArray("item_ls");
						// With no evaluation list the empty-state layout replaces the ListView,
						// but the count and ratings are still filled.
						if (AppUtil.isValid(evalArray)) {
							mEvlAdapter.bindData(evalArray);
							mEvlAdapter.notifyDataSetChanged();
						} else {
							lvComment.setVisibility(View.GONE);
							llNoInfo.setVisibility(View.VISIBLE);
						}
						if (AppUtil.isValid(itemArray)) {
							// Item codes 1, 2 and 3 map to rb1, rb2 and rb3 and other codes are
							// ignored. A repeated code overwrites the earlier value, and optInt
							// drops any fraction, so 4.5 shows as 4.
							for (int i = 0; i < itemArray.length(); i++) {
								JSONObject json = itemArray.optJSONObject(i);
								int itemcode = json.optInt("item_code");
								if (1 == itemcode) {
									rb1.setRating(json.optInt("eval_item_value"));
								} else if (2 == itemcode) {
									rb2.setRating(json.optInt("eval_item_value"));
								} else if (3 == itemcode) {
									rb3.setRating(json.optInt("eval_item_value"));
								}
							}
						}
					}
				} else {
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
				}
				// Runs after both the success and the error branch, closing the dialog opened in
				// onPreExecute.
				stopProgressDialog();
			}

			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		}).execute(mDrId);

	}

	/**
	 * Caches the row's views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {
		private TextView tvName;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvPtComment;
		private LinearLayout llDrResponse;
		private TextView tvResponseTime;
		private TextView tvDrComment;
	}

	/**
	 * Rows come from the inherited JSONArray `data`, which bindData fills in the request callback.
	 */
	private class EnvaluationAdapter extends ArrayBaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.evl_doctor, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvPtComment = (TextView) convertView.findViewById(R.id.tv_pt_comment);
				holder.llDrResponse = (LinearLayout) convertView.findViewById(R.id.ll_response);
				holder.tvResponseTime = (TextView) convertView.findViewById(R.id.tv_response_time);
				holder.tvDrComment = (TextView) convertView.findViewById(R.id.tv_response_comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// If the position can't be read, an empty object stands in for it, so the isValid
			// check below never gets null.
			JSONObject json = new JSONObject();
			try {
				json = data.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (AppUtil.isValid(json)) {
				String name = json.optString("pt_name");
				// An anonymous evaluation keeps only the first character of the name, so "张三"
				// becomes "张***" and an empty name "***".
				if ("Y".equals(json.optString("eval_anonymous"))) {
					name = name.substring(0, Math.min(1, name.length())) + "***";
				}
				holder.tvName.setText(name);
				holder.tvPtComment.setText(json.optString("eval_comment"));
				// The date pattern is shared state on DateHelper, so it is set again before each
				// format; "eval_time" is in seconds and is multiplied by 1000 to get milliseconds.
				DateHelper.setPattern("yyyy-MM-dd");
				String time = DateHelper.getStringDatetime(json.optLong("eval_time") * 1000L);
				holder.tvTime.setText(getResources().getString(R.string.evaluation_time) + " " + time);
				// Only the three known satisfaction types get text and a color; any other value
				// clears the text.
				String content = json.optString("eval_satisfied_type");
				if ("满意".equals(content)) {
					holder.tvContent.setText("满意");
					holder.tvContent.setTextColor(getResources().getColor(R.color.green_0b));
				} else if ("一般".equals(content)) {
					holder.tvContent.setText("一般");
					holder.tvContent.setTextColor(getResources().getColor(R.color.blue_0b));
				} else if ("不满意".equals(content)) {
					holder.tvContent.setText("不满意");
					holder.tvContent.setTextColor(getResources().getColor(R.color.orange_f2));
				} else {
					holder.tvContent.setText("");
				}
				// Visibility is set in both branches because a recycled row may still show an
				// earlier row's response. The response time reuses the pattern set above.
				int flag = json.optInt("eval_response_flag");
				if (1 == flag) {
					holder.llDrResponse.setVisibility(View.VISIBLE);
					String responseTime = DateHelper.getStringDatetime(json.optLong("response_time") * 1000L);
					holder.tvResponseTime.setText(getResources().getString(R.string.response_time) + " " + responseTime);
					holder.tvDrComment.setText(json.optString("response_content"));
				} else {
					holder.llDrResponse.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
}
