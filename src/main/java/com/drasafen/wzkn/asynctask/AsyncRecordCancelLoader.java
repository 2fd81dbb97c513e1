/*
 * Cancels a registration by reg_id through record.registration.cancel and wraps the reply as
 * {type: "app_cancel", data: reply}, so a callback shared by several tasks can tell this result
 * apart. Before the request, callBack.onPreExecute runs on the UI thread.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRecordCancelLoader extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncRecordCancelLoader(DataCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... id) {
        // Only id[0] is read. The hospital id and session come from shared state.
        String[] body = new String[]{"hsp_id", HospitalInfo.getDefaultHospitalId(), "reg_id", id[0], "session", UserCenterInfo.getSession()};
        return BeanInfo.getJsonObject("record.registration.cancel", body);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // If the reply is null, put stores nothing under data, so the callback receives only the
        // type.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "app_cancel");
            json.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(json);
    }
}
