/*
 * Fetches a hospital's advert list off the UI thread and hands it to a DataCallBack. The copy kept
 * by HospitalInfo is reused when it passes AppUtil.isValid. onPostExecute passes the object to
 * onSuccess unchanged and never calls the callback's onPreExecute.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.utils.AppUtil;

import org.json.JSONObject;

public class AsyncADQuery extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncADQuery(DataCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {

    }


    @Override
    protected JSONObject doInBackground(String... params) {
        // A request is made only when AppUtil.isValid reports false for the cached value, and
        // the reply then replaces the cache.
        JSONObject resultJson = HospitalInfo.getHospitalAD();
        if( !AppUtil.isValid(resultJson) ){
            // The array alternates keys and values. params[0] goes out as hsp_id and params[1] as
            // position. With fewer than two params this throws ArrayIndexOutOfBoundsException on
            // the worker thread.
            String[] cmds = {"hsp_id", params[0], "position", params[1]};
            resultJson = BeanInfo.getJsonObject("hospital.advert.list", cmds);
            HospitalInfo.setHospitalAD(resultJson);
        }
        return resultJson;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }

}
