/*
 * Loads one survey report on a background thread, sending the session from params[0] and the rp_id
 * from params[1] as a "record.report.survey" request. The callback hears onPreExecute before the
 * request and gets the returned JSON, unchecked, through onSuccess on the UI thread.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncSurveyDetailLoader extends AsyncTask<String, R.integer, JSONObject> {

    DataCallBack callBack;

    public AsyncSurveyDetailLoader(DataCallBack callBack)
    {
        this.callBack=callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        String[] strParams = {
                "session", params[0],
                "rp_id", params[1]
        };
        return BeanInfo.getJsonObject("record.report.survey",strParams);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callBack.onSuccess(result);
    }

}
