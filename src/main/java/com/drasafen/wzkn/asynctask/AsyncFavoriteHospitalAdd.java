/*
 * Adds a hospital to the user's favorites on the server through "hospital.attention.add", with
 * hsp_id from params[0] and the session from params[1]. The reply goes to the callback unchanged.
 * Unlike the doctor favorite tasks, no local UserCenterInfo list is touched.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncFavoriteHospitalAdd extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFavoriteHospitalAdd(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}


	@Override
	protected JSONObject doInBackground(String... params) {
		String[] cmds = { "hsp_id", params[0], "session", params[1] };
		return BeanInfo.getJsonObject("hospital.attention.add", cmds);
	}


	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
