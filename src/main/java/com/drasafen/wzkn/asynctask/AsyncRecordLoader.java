/*
 * Fetches the logged-in user's registration records through record.reg.query as a JSONArray. The
 * array is delivered wrapped under "data" with no type key, after callBack.onPreExecute has fired
 * on the UI thread.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRecordLoader extends AsyncTask<String, R.integer, JSONArray> {

    DataCallBack callBack;
    Context ctx;

    public AsyncRecordLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONArray doInBackground(String... params) {

        // No arguments are read, so the task may be executed with none. The session and hospital
        // come from shared state.
        String[] body = new String[]{"session", UserCenterInfo.getSession(), "hsp_id", HospitalInfo.getDefaultHospitalId()};
        return BeanInfo.getJsonArray("record.reg.query", body);

    }

    @Override
    protected void onPostExecute(JSONArray result) {
        JSONObject resultJson = new JSONObject();
        try {
            // A null array leaves the data key absent, so the callback then receives an empty
            // object.
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);

    }

}
