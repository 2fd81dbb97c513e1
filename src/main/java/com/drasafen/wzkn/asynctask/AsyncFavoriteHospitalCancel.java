/*
 * Cancels a favorite hospital on the server with "hospital.attention.cancal", sending hsp_id from
 * params[0] and the session from params[1]. The reply reaches the callback unchanged. No local
 * favorite list is updated, unlike in the doctor cancel task.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncFavoriteHospitalCancel extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFavoriteHospitalCancel(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}


	@Override
	protected JSONObject doInBackground(String... params) {
		String[] cmds = { "hsp_id", params[0], "session", params[1] };
		return BeanInfo.getJsonObject("hospital.attention.cancal", cmds);
	}


	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
