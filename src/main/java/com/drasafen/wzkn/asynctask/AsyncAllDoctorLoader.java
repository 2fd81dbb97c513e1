/*
 * Loads every doctor record from DoctorInfo on a worker thread and turns the JSONArray into a list
 * with AppUtil.JsonArrayToList. Back on the UI thread, the list is wrapped under "data" in a new
 * JSONObject for the callback. The arguments passed to execute are never read.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.utils.AppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAllDoctorLoader extends AsyncTask<String, R.integer, List<JSONObject>> {

    DataCallBack callBack;
    Context ctx;

    public AsyncAllDoctorLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<JSONObject> doInBackground(String... params) {
        JSONArray array = DoctorInfo.getAllDoctorInfo();
        return AppUtil.JsonArrayToList(array);
    }

    @Override
    protected void onPostExecute(List<JSONObject> result) {
        // Wrapping lets a list travel through the callback's single JSONObject argument. If put
        // throws, the trace is printed and onSuccess still runs, receiving an object without
        // "data".
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
