/*
 * Collects reports for all of the user's patients in a single record.report.list call and sorts
 * them into one list per patient name. The resulting map is delivered under "data" after
 * callBack.onPreExecute has fired. Every patient in the cached list gets a key first, even one
 * with no reports.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告列表
 */
public class AsyncReportListLoader extends AsyncTask<String, R.integer, Map<String, List<JSONObject>>> {

    DataCallBack callBack;
    Context ctx;

    public AsyncReportListLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    /**
     * Groups the user's reports in the range DateHelper.getStartToEnd(300) gives by patient name;
     * returns null when the patient list fails AppUtil.isValid.
     */
    @Override
    protected Map<String, List<JSONObject>> doInBackground(String... params) {
        Map<String, List<JSONObject>> result = null;
        JSONArray ptArray = UserCenterInfo.getPtList();
        if (!AppUtil.isValid(ptArray)) {
            return result;
        }
        // Seeding from the patient list makes patients without reports still appear with an empty
        // list. Two patients with the same pt_name share one key.
        result = new HashMap<String, List<JSONObject>>();
        for (int i = 0; i < ptArray.length(); i++) {
            JSONObject temp = ptArray.optJSONObject(i);
            result.put(temp.optString("pt_name"), new ArrayList<JSONObject>());
        }
        // The range comes back as two longs. day[0] is sent as begin_time and day[1] as end_time.
        long[] day = DateHelper.getStartToEnd(300);

        // pt_id "all" asks for every patient's reports in one call. The array is Object[] because
        // the range bounds are longs, not strings.
        Object[] body = new Object[]{"hsp_id", HospitalInfo.getDefaultHospitalId(), "session", UserCenterInfo.getSession(),
                "pt_id", "all", "begin_time", day[0], "end_time", day[1]};
        JSONArray urgentReports = BeanInfo.getJsonArray("record.report.list", body);

        for (int j = 0; j < urgentReports.length(); j++) {
            JSONObject temp = urgentReports.optJSONObject(j);
            // Each report is expected to carry a pt object. The pt_name inside it picks the list
            // the report joins.
            String name = temp.optJSONObject("pt").optString("pt_name");
            List<JSONObject> list = result.get(name);
            // When no usable list is stored under this name, a new one is created and stored. For
            // example, a report for a patient missing from the cached list starts its own key.
            if (!AppUtil.isValid(list)) {
                list = new ArrayList<JSONObject>();
                result.put(name, list);
            }
            list.add(temp);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, List<JSONObject>> result) {
        JSONObject resultJson = new JSONObject();
        try {
            // If doInBackground returned null, put stores nothing, and the callback gets an object
            // without "data".
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
