/*
 * Fetches the schedule queue list on a background thread and hands a JSON result to a DataCallBack
 * on the UI thread. The fourth argument is a tag that picks the shape of the result. For "reg",
 * the list is keyed by dr_id and put under "data". For "queue", the raw list is sent along with
 * department and doctor lookups. The tag is kept in a field because doInBackground sets it and
 * onPostExecute reads it again; any other tag yields an empty object that is never delivered.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.httpprotocol.ScheduleInfo;
import com.drasafen.wzkn.utils.AppUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncQueueLoader extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;
    Context ctx;
    private String tag;


    public AsyncQueueLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Arguments in order are hospital id, department id, doctor id and the tag. Fewer than
        // four throws ArrayIndexOutOfBoundsException on the worker thread before any request is
        // made.
        String[] body = new String[]{"hsp_id", params[0], "dp_id", params[1], "dr_id", params[2]};
        JSONObject json = new JSONObject();
        tag = params[3];
        try {
            if("reg".equals(tag)) {
                JSONArray jArray = BeanInfo.getJsonArray("schedule.queue.list", body);
                Map<String, JSONObject> info = AppUtil.jsonArrayToMap(jArray, "dr_id");
                json.put("data", info);
            }else  if("queue".equals(tag)){
                Map<String, JSONObject> dept_info = ScheduleInfo.getAllDept();
                // d_info maps each doctor's dr_id to that doctor's record, built from the full
                // doctor list rather than from the queue reply.
                Map<String, JSONObject> d_info = AppUtil.jsonArrayToMap(DoctorInfo.getAllDoctorInfo(), "dr_id"); //关联id的info
                JSONArray data_array = BeanInfo.getJsonArray("schedule.queue.list",body);
                json.put("dept_name",dept_info);
                json.put("doctor_info",d_info);
                json.put("queue_list",data_array);
            }

        } catch (JSONException e) {
            // A JSONException leaves json only partly filled, and that partial object is still
            // returned.
            e.printStackTrace();
        }
        return json;

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Only the "reg" result gets type "queue"; the "queue" result goes on as it is, and any
        // other tag never reaches the callback.
        if("reg".equals(tag)) {
            try {
                result.put("type", "queue");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBack.onSuccess(result);
        }else if("queue".equals(tag)) {
            callBack.onSuccess(result);
        }
    }
}
