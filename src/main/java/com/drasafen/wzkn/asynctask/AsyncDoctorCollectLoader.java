/*
 * Builds full records for the user's favorite doctors. The favorites from UserCenterInfo carry
 * dr_id values, which are looked up in a map of all doctors keyed by dr_id. Matches are collected
 * in the order of the favorites array and handed to the callback under "data" in a new JSONObject.
 * The class is marked @Deprecated.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AsyncDoctorCollectLoader extends AsyncTask<String, R.integer, List<JSONObject>> {

    DataCallBack callBack;
    Context ctx;

    public AsyncDoctorCollectLoader(Context ctx, DataCallBack callBack) {
        this.callBack = callBack;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<JSONObject> doInBackground(String... params) {
        JSONArray array = UserCenterInfo.getFavoriteDoctor();

        // The map is rebuilt from the whole doctor list on every run, so each favorite below is
        // matched with one get instead of a scan.
        Map<String, JSONObject> doctMap = AppUtil.jsonArrayToMap(DoctorInfo.getAllDoctorInfo(), "dr_id");
        JSONObject json;
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < array.length(); i++) {
				// Example: favorites with dr_id A and B, where only A is in the map, give A's full
				// record, then null for B.
				json = doctMap.get(array.getJSONObject(i).optString("dr_id"));
				// Only entries for which AppUtil.isValid returns true are added.
				if (AppUtil.isValid(json)) {
				    list.add(json);
                }
            }
        } catch (JSONException e) {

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
