/*
 * Runs doctor.recommend.search for a search key in the default hospital. The reply is given to the
 * callback unchanged after callBack.onPreExecute.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;

import org.json.JSONObject;

public class AsyncSearchDoctor extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncSearchDoctor(DataCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... searchkey) {
        // Only searchkey[0] is read. The hospital id is sent under the key hspid.
        String[] param = new String[]{"searchkey", searchkey[0],"hspid",HospitalInfo.getDefaultHospitalId()};
        return BeanInfo.getJsonObject("doctor.recommend.search", param);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }
}
