/*
 * Loads one doctor's schedule in the background and delivers it as a list under "data" in a new
 * JSONObject. params[0] is passed straight to DoctorInfo.getDoctorSchedule. The returned JSONArray
 * is copied element by element into an ArrayList before onPostExecute wraps it for the callback.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDoctorLoader extends AsyncTask<String, R.integer, List<JSONObject>> {

    DataCallBack callBack;
    Context ctx;

    public AsyncDoctorLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {

    }


    @Override
    protected List<JSONObject> doInBackground(String... params) {
        // Needs at least one param; with none, params[0] throws ArrayIndexOutOfBoundsException.
        JSONArray array = DoctorInfo.getDoctorSchedule(params[0]);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for(int i=0; i<array.length(); i++){
            // optJSONObject gives null for an element that is not an object, so the list keeps one
            // slot per element, nulls included: an array of 3 gives a list of size 3.
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<JSONObject> result) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(resultJson);
    }

}
