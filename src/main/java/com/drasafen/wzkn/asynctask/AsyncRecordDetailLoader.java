/*
 * Loads one registration's detail by reg_id through record.registration.detail. The reply is
 * delivered as {type: "detail", data: reply}, and callBack.onPreExecute fires before the request.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRecordDetailLoader extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncRecordDetailLoader(DataCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... id) {
        // Only reg_id is sent. Unlike the cancel request, there is no session or hospital id.
        String[] body = new String[]{"reg_id", id[0]};
        return BeanInfo.getJsonObject("record.registration.detail", body);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        JSONObject resultJson = new JSONObject();
        try {
            // The fixed type string is how a callback that handles several tasks can recognise
            // this reply.
            resultJson.put("type", "detail");
            resultJson.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
