/*
 * Fetches a page of recommended doctors for the default hospital through "doctor.recommend.query".
 * It calls the callback's onPreExecute first, then hands the reply unchanged to onSuccess.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;

import org.json.JSONObject;

public class AsyncFamousDoctorLoader extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFamousDoctorLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

    @Override
    protected JSONObject doInBackground(String... params) {
		// params[0] goes out as pagecount and params[1] as number. The hospital comes from
		// HospitalInfo.getDefaultHospitalId, not from the caller.
		String[] cmds = { "pagecount", params[0], "number", params[1], "hspid", HospitalInfo.getDefaultHospitalId()};
		return BeanInfo.getJsonObject("doctor.recommend.query", cmds);
    }

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
