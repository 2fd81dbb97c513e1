/*
 * Queries for a newer app version on a background thread, sending params[0] as the current version
 * in a "system.version.query" request.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncVersionUpdate extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncVersionUpdate(DataCallBack callBack)
    {
        this.callBack=callBack;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        // Only the version varies; type and client_type are always sent as "1". The callback gets
        // no onPreExecute, only onSuccess with the response.
        String[] strParams = {
                "version", params[0],
                "type", "1",
                "client_type", "1"
        };
        return BeanInfo.getJsonObject("system.version.query", strParams);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }

}
