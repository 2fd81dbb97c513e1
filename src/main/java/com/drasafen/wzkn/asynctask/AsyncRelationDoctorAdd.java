/*
 * Sends a patient-doctor link to rongcloud.imaccount.relations.add in the background. Once the
 * request finishes, neither the reply nor the stored callback is used.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncRelationDoctorAdd extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;
    Context ctx;

    public AsyncRelationDoctorAdd(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // params[0] is sent as pt_id and params[1] as dr_id. No session or hospital id is
        // included.
        String[] body = new String[]{"pt_id", params[0], "dr_id", params[1]};
        return BeanInfo.getJsonObject("rongcloud.imaccount.relations.add", body);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
    }
}
