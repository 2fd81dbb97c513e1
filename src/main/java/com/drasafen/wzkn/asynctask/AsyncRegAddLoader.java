/*
 * Submits a new registration through record.registration.add and delivers the reply as {type:
 * "get_vc", data: reply}. Nothing is signalled to the callback before the request starts.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRegAddLoader extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;
    Context ctx;

    public AsyncRegAddLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Exactly five ordered arguments are needed: hospital id, sche_id, pt_id, reg_category and
        // session. A missing one throws ArrayIndexOutOfBoundsException on the worker thread.
        String[] body = new String[]{"hsp_id", params[0], "sche_id", params[1], "pt_id", params[2], "reg_category", params[3], "session", params[4]};
        return BeanInfo.getJsonObject("record.registration.add", body);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        JSONObject resultJson = new JSONObject();
        try {
            // The type is get_vc rather than the request name, so the receiver has to match on
            // that exact string.
            resultJson.put("type", "get_vc");
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
