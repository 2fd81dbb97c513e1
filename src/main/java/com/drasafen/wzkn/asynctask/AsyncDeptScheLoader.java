/*
 * Fetches the department schedule list from ScheduleInfo.getScheDeptList in the background and
 * returns it to a DataCallBack under "data" in a new JSONObject. The callback's onPreExecute is
 * called on the UI thread before the fetch, and onSuccess after it. Execute arguments are not
 * read.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.ScheduleInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDeptScheLoader extends AsyncTask<String, R.integer, List<JSONObject>> {

    DataCallBack callBack;
    Context ctx;

    public AsyncDeptScheLoader( Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected List<JSONObject> doInBackground(String... params) {
        return ScheduleInfo.getScheDeptList();
    }

    @Override
    protected void onPostExecute(List<JSONObject> result) {
        // If put throws, the trace is printed and the callback still receives the object, only
        // without the list.
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
