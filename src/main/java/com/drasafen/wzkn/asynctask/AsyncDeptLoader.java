/*
 * Loads all departments from ScheduleInfo.getAllDept as a map keyed by string and delivers it to a
 * DataCallBack under "data" in a new JSONObject. Unlike the loaders with an empty onPreExecute,
 * this one forwards the start signal to the callback before the background work begins.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.ScheduleInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDeptLoader extends AsyncTask<String, R.integer, Map<String, JSONObject>> {

    DataCallBack callBack;
    Context ctx;

    public AsyncDeptLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the callback sees onPreExecute first and
        // onSuccess after the load.
        callBack.onPreExecute();
    }

    @Override
    protected Map<String, JSONObject> doInBackground(String... params) {
        return ScheduleInfo.getAllDept();
    }

    @Override
    protected void onPostExecute(Map<String, JSONObject> result) {

        JSONObject resultJson = new JSONObject();
        try {
            // If put throws, the trace is printed and the callback still gets the object, just
            // with no "data" entry.
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
