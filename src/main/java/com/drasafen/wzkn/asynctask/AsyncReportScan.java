/*
 * Looks up a report by its scanned number through record.report.scan. The reply is delivered as
 * {type: "record.report.scan", data: reply}, using the request name itself as the type.
 * callBack.onPreExecute runs before the request.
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

public class AsyncReportScan extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncReportScan(DataCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... rpNum) {//扫描号
        // Only rpNum[0] is sent, as rp_num, together with the default hospital id and the current
        // session.
        String[] body = new String[]{"hsp_id", HospitalInfo.getDefaultHospitalId(), "session", UserCenterInfo.getSession(), "rp_num", rpNum[0]};
        return BeanInfo.getJsonObject("record.report.scan", body);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("type", "record.report.scan");
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }
}
