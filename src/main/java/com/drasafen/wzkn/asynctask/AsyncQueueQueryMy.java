/*
 * Requests the current user's queue entries through schedule.queue.my in the background, using the
 * cached session and default hospital, and forwards the reply to the callback as it is.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.json.JSONObject;

public class AsyncQueueQueryMy extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncQueueQueryMy(DataCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... pages) {

        // pages[0] is sent as pagecount and pages[1] as number. The session is read when the task
        // runs, not when it is built.
        String[] body = new String[]{"session", UserCenterInfo.getSession(), "hsp_id", HospitalInfo.getDefaultHospitalId(),
                "pagecount",pages[0],"number",pages[1]};
        return BeanInfo.getJsonObject("schedule.queue.my", body);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }
}
