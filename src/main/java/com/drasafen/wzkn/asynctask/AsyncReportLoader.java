/*
 * Deprecated task that makes no request. doInBackground returns null, so onPostExecute hands the
 * callback an object with no "data" key.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AsyncReportLoader extends AsyncTask<String, R.integer, List<JSONObject>> {

    DataCallBack callBack;
    Context ctx;

    public AsyncReportLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<JSONObject> doInBackground(String... reportid) {
        // The report id arguments are ignored.
        return null;
    }


    @Override
    protected void onPostExecute(List<JSONObject> result) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
