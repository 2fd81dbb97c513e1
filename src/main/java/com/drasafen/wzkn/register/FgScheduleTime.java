/*
 * Lets the user pick a doctor's schedule slot and start an appointment. AsyncScheDoctLoader
 * returns a list of dates plus a "time" object that maps each date string to that day's slots. The
 * dates fill the left list, and a click on the first date is simulated so its slots show at once.
 * The fragment handles clicks from both lists and tells them apart by the clicked row's view id. A
 * slot that has not ended and still has places opens AppReg for a logged-in user, or SignIn
 * otherwise.
 */
package com.drasafen.wzkn.register;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragment;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncScheDoctLoader;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.BaseUtils;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.ListBaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 预约挂号时间
 */
public class FgScheduleTime extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView lvDate;
	private ListView lvTime;
	private TimeAdapter mTimeAdapter;
	private DateAdapter mDateAdapter;
	/**
	 * Maps a date string to that day's slot list. The request callback assigns it before the first
	 * date click, and the date branch of onItemClick reads it.
	 */
	private JSONObject time;
	private String dpId;
	private String dpName;
	private String drId;
	private String drName;
	private View mNoInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.schedule_date, null);
		initView(view);
		initData();
		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initView(View view) {
		mDateAdapter = new DateAdapter();
		mTimeAdapter = new TimeAdapter();
		lvDate = (ListView) view.findViewById(R.id.lv_schedule_date);
		lvTime = (ListView) view.findViewById(R.id.lv_shcedule_time);
		mNoInfo = view.findViewById(R.id.noinfo);
		// Single choice mode keeps one date marked as selected.
		lvDate.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvDate.setAdapter(mDateAdapter);
		lvTime.setAdapter(mTimeAdapter);

		// Both lists share this listener; onItemClick picks its branch from the clicked row's id.
		lvDate.setOnItemClickListener(this);
		lvTime.setOnItemClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// All four keys are read here; dp_id and dr_id go to the loader in that order, and the
		// names are passed on to AppReg.
		Bundle bundle = getArguments();
		dpId = bundle.getString("dp_id");
		dpName = bundle.getString("dp_name");
		drId = bundle.getString("dr_id");
		drName = bundle.getString("dr_name");
		new AsyncScheDoctLoader(getActivity(), new DataCallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (AppUtil.isValid(jsonObject)) {
					// The cast requires the loader to store a java List under "date", not a
					// JSONArray.
					List<JSONObject> dateList = (ArrayList<JSONObject>) jsonObject.opt("date");
					time = jsonObject.optJSONObject("time");
					if (AppUtil.isValid(dateList)) {
						lvDate.setVisibility(View.VISIBLE);
						lvTime.setVisibility(View.VISIBLE);
						mNoInfo.setVisibility(View.GONE);
						mDateAdapter.bindData(dateList);
						mDateAdapter.notifyDataSetChanged();
						// Builds row 0 and passes it to performItemClick, so onItemClick takes the
						// date branch and fills the time list for the first date.
						lvDate.performItemClick(lvDate.getAdapter().getView(0, null, null), 0, lvDate.getItemIdAtPosition(0));
						lvDate.setSelection(0);
					} else {
						setNoInfoView();
					}
				} else {
					setNoInfoView();
				}
				// Closes the dialog on both the data path and the empty path.
				BaseUtils.stopProgressDialog();
			}
			
			@Override
			public void onPreExecute() {
				BaseUtils.startProgressDialog(getActivity());
			}
		}).execute(dpId, drId);
	}
	
	/**
	 * 封装查询不到数据的方法
	 */
	private void setNoInfoView() {
		lvDate.setVisibility(View.GONE);
		lvTime.setVisibility(View.GONE);
		mNoInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
		// The branch depends on the root ids of the two row layouts: ll_time for slot rows and
		// ll_date for date rows.
		switch (view.getId()) {

		case R.id.ll_time:
			Long scheTimeTo = jsonObject.optLong("sche_time_to");
			Long scheTimeFrom = jsonObject.optLong("sche_time_from");
			// Times are in seconds and converted to milliseconds here. A slot passes only until its
			// end time, as the list shows it.
			if (new Date().getTime() <= (scheTimeTo * 1000)) {
				// A slot with no places left is ignored, as is one that has already ended.
				if (jsonObject.optInt("source_remain") > 0) {
					if (UserCenterInfo.isLogin()) {
						Intent mIntent = new Intent(getActivity(), AppReg.class);
						mIntent.putExtra("dp_name", dpName);
						mIntent.putExtra("dp_id", dpId);
						mIntent.putExtra("dr_name", drName);
						mIntent.putExtra("dr_id", drId);
						mIntent.putExtra("sche_fees", jsonObject.optString("sche_fees"));
						mIntent.putExtra("sche_addr", jsonObject.optString("sche_addr"));
						mIntent.putExtra("sche_time_to", scheTimeTo);
						mIntent.putExtra("sche_time_from", scheTimeFrom);
						mIntent.putExtra("sche_id", jsonObject.optString("sche_id"));
						animStartActivity(mIntent);
					} else {
						// A user who is not logged in is sent to SignIn with request code 0, and
						// "scheduletime" in the "intent" extra marks where the request came from.
						Intent intent = new Intent(getActivity(), SignIn.class);
						intent.putExtra("intent", "scheduletime");
						animStartActivityForResult(intent, 0);
					}
				}
			}
			break;

		case R.id.ll_date:
			String date = jsonObject.optString("date");
			// Looks up the day's slots by the date string exactly as it appears in the date row.
			List<JSONObject> list = (ArrayList<JSONObject>) time.opt(date);
			mTimeAdapter.bindData(list);
			mTimeAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Both adapters use this one holder type, and each fills only its own fields. The blue and
	 * gray colors are resolved once per inflated row.
	 */
	static class ViewHolder {
		TextView tvTime;
		TextView tvFees;
		TextView tvStatus;
		TextView tvDate;
		TextView tvWeek;
		GradientDrawable gd;
		int blue;
		int gray;
	}

	private class DateAdapter extends ListBaseAdapter<JSONObject> {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.schedule_week_item, null);
				holder = new ViewHolder();
				holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_schedule_date);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_schedule_year);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvWeek.setText(data.get(position).optString("week"));
			holder.tvDate.setText(data.get(position).optString("date"));
			return convertView;
		}
	}

	private class TimeAdapter extends ListBaseAdapter<JSONObject> {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.schedule_time_item, null);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_appiontment_time);
				holder.tvFees = (TextView) convertView.findViewById(R.id.tv_schedule_money);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_appiontment_full);
				holder.gd = (GradientDrawable) holder.tvStatus.getBackground();
				holder.blue = getResources().getColor(R.color.blue_00bc);
				holder.gray = getResources().getColor(R.color.gray_ab);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = data.get(position);
			// The pattern is set on each call because DateHelper holds it as shared state; the
			// slot times are in seconds and are scaled to milliseconds.
			DateHelper.setPattern("HH:mm");
			Long mFrom = jsonObject.optLong("sche_time_from");
			Long mTo = jsonObject.optLong("sche_time_to");
			String timeFrom = DateHelper.getStringDatetime(mFrom * 1000L);
			String timeTo = DateHelper.getStringDatetime(mTo * 1000L);

			int remain = jsonObject.optInt("source_remain");
			// Compares the slot's start time with today, so the label can tell a same-day slot
			// from a later one.
			boolean isSameDay = DateHelper.isSameDay(mFrom * 1000L);
			// Equal start and end times mark a numbered appointment. Its start time is followed by
			// padding that shrinks as the number grows: "5" gets three spaces, "12" two and "123"
			// one, which keeps the numbers lined up.
			if (mFrom.equals(mTo)) {
				String number = jsonObject.optString("sche_number");
				if (number.length() == 1) {
					number = timeFrom + "" + "   (" + number + "号)";
				} else if (number.length() == 2) {
					number = timeFrom + "" + "  (" + number + "号)";
				} else {
					number = timeFrom + "" + " (" + number + "号)";
				}
				holder.tvTime.setText(number);

				// A numbered slot shows as bookable only while now is before its time and places
				// remain; otherwise it is gray with app_cant.
				if (new Date().getTime() < mTo * 1000L && remain > 0) {
					holder.gd.setColor(holder.blue);
					holder.tvTime.setTextColor(holder.blue);
					holder.tvStatus.setText(R.string.app_can);
				} else {
					holder.gd.setColor(holder.gray);
					holder.tvTime.setTextColor(holder.gray);
					holder.tvStatus.setText(R.string.app_cant);
				}
			} else {
				holder.tvTime.setText(timeFrom + "-" + timeTo);

				// The checks run in order. An ended slot reads app_stop whatever its places. A
				// slot with places reads app_list_reg today and app_available on later days.
				// Anything else reads app_full.
				if (mTo * 1000 < new Date().getTime()) {
					holder.gd.setColor(holder.gray);
					holder.tvTime.setTextColor(holder.gray);
					holder.tvStatus.setText(R.string.app_stop);
				} else if (remain > 0 && isSameDay) {
					holder.gd.setColor(holder.blue);
					holder.tvTime.setTextColor(holder.blue);
					holder.tvStatus.setText(R.string.app_list_reg);
				} else if (remain > 0 && !isSameDay) {
					holder.gd.setColor(holder.blue);
					holder.tvTime.setTextColor(holder.blue);
					holder.tvStatus.setText(R.string.app_available);
				} else {
					holder.gd.setColor(holder.gray);
					holder.tvTime.setTextColor(holder.gray);
					holder.tvStatus.setText(R.string.app_full);
				}
			}
			
			return convertView;
		}
	}
}
