/*
 * Builds a doctor's schedule for the range given by DateHelper.getStartToEnd(30). It fetches slots
 * with schedule.doctor.info, sorts them by sche_time_to descending, then groups neighbouring slots
 * that format to the same date. The result holds "date", an ordered list of {week, date} headers,
 * and "time", a map from each date string to that day's raw slot objects. callBack.onPreExecute
 * fires before the work starts.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncScheDoctLoader extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;
    Context ctx;

    public AsyncScheDoctLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String dpid = params[0];
        String drid = params[1];

        // day[0] is sent as time_from and day[1] as time_to.
        long[] day = DateHelper.getStartToEnd(30);

        // sche_id "all" requests every slot in the range. Object[] is used because the range
        // bounds are longs.
        Object[] body = new Object[]{"hsp_id", HospitalInfo.getDefaultHospitalId(), "dp_id", dpid, "dr_id", drid, "time_from", day[0], "time_to", day[1], "sche_id", "all"};
        JSONArray scheTimeArray = BeanInfo.getJsonArray("schedule.doctor.info", body);

        List<JSONObject> scheDateArray = new ArrayList<JSONObject>();
        JSONObject scheTime = new JSONObject();

        // Returns null, not an empty result, when the array fails AppUtil.isValid.
        if (!AppUtil.isValid(scheTimeArray)) {
            // The callback then receives null rather than a JSONObject with empty date and time.
            return null;
        }
        // Sorting first puts slots of one day next to each other, which the grouping below relies
        // on, since it only compares with the last header.
        scheTimeArray = AppUtil.sortJArrayDesc(scheTimeArray, "sche_time_to");// 排序

        if (scheTimeArray.length() > 0) {
            try {
                // getStringDatetime formats with this pattern, so it decides the text of every
                // date key and header.
                DateHelper.setPattern("yy/MM/dd");
                List<JSONObject> day_array = null;
                for (int i = 0; i < scheTimeArray.length(); i++) {
                    JSONObject temp = scheTimeArray.optJSONObject(i);
                    long time = temp.optLong("sche_time_to") * 1000;// 秒转毫秒
                    String date = DateHelper.getStringDatetime(time);
                    String week = DateHelper.getDayOfWeek(date);
                    JSONObject tempJO = new JSONObject();
                    tempJO.put("week", week);
                    tempJO.put("date", date);
                    JSONObject subDay = new JSONObject();
                    subDay.put("sche_time_to",temp.optString("sche_time_to"));
                    subDay.put("sche_time_from",temp.optString("sche_time_from"));
                    subDay.put("sche_fees",temp.optString("sche_fees"));
                    subDay.put("sche_addr",temp.optString("sche_addr"));
                    subDay.put("sche_id",temp.optString("sche_id"));
                    // A new group starts when there are no headers yet or the last header's date
                    // differs. For example, slots s1, s2, s3 on dates A, A, B give headers [A, B]
                    // and time {A: [s1, s2], B: [s3]}.
                    if ((scheDateArray.size() < 1) || !(scheDateArray.get(scheDateArray.size() - 1).optString("date")).equals(date)) {
                        scheDateArray.add(tempJO);
                        day_array = new ArrayList<JSONObject>();
                        day_array.add(temp);
                        scheTime.put(date, day_array);
                    } else {
                        // The slot joins the current day's list, and that list is put under the
                        // same date key again.
                        day_array.add(temp);
                        scheTime.put(date, day_array);
                    }
                }
            } catch (Exception e) {
                // Any exception stops the grouping. The headers and groups built so far are still
                // returned.
                e.printStackTrace();
            }
        }
        // A valid but empty array skips the loop, and both date and time come out empty.
        JSONObject jo = new JSONObject();
        try {
            jo.put("date", scheDateArray);
            jo.put("time", scheTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }
}
