package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new phone number for a patient. Needs params[0] as pt_id, params[1] as the phone and
 * params[2] as the verify code typed for it.
 */
public class AsyncChangePhone extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;
    Context ctx;

    public AsyncChangePhone(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String[] cmds = {"pt_id", params[0], "phone", params[1], "vc", params[2]};
        return BeanInfo.getJsonObject("patient.phone.update", cmds);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        JSONObject resultJson = new JSONObject();
        try {
            // The "phone" type tag lets a callback shared with other tasks tell this reply apart.
            resultJson.put("type", "phone");
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }

}
