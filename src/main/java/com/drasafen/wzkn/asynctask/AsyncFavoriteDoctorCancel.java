/*
 * Removes a favorite doctor from UserCenterInfo's local list, then asks the server to cancel it
 * with "doctor.attention.cancal". The reply goes to the callback unchanged.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.json.JSONObject;

public class AsyncFavoriteDoctorCancel extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFavoriteDoctorCancel(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		String[] cmds = { "hsp_id", params[0], "dr_id", params[1], "session", params[2] };
		// Only the doctor id is needed for the local delete, while the request also carries hsp_id
		// and session. The local change happens first, whatever the server reply turns out to be.
		UserCenterInfo.deleteFavoriteDoctor(params[1]);
		return BeanInfo.getJsonObject("doctor.attention.cancal", cmds);
	}


	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
