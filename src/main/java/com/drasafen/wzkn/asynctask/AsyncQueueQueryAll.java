/*
 * Runs the schedule.queue.all request for the default hospital off the UI thread and passes the
 * server's JSONObject to the callback unchanged.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;

import org.json.JSONObject;

public class AsyncQueueQueryAll extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncQueueQueryAll(DataCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        // Four ordered arguments are required: keyword, pagecount, number and session. Each goes
        // straight into the request body.
        String[] body = new String[]{"hsp_id", HospitalInfo.getDefaultHospitalId(), "keyword", params[0], "pagecount",
                params[1], "number", params[2], "session", params[3]};
        return BeanInfo.getJsonObject("schedule.queue.all", body);
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }

}
