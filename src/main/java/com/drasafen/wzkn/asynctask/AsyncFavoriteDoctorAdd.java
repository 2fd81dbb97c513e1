/*
 * Adds a doctor to the favorites in two places: the local list kept by UserCenterInfo, then the
 * server through "doctor.attention.add". The server reply goes to the callback unchanged.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.json.JSONObject;

public class AsyncFavoriteDoctorAdd extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFavoriteDoctorAdd(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		String[] cmds = { "hsp_id", params[0], "dr_id", params[1], "session", params[2] };
		// params must hold hospital id, doctor id and session in that order. The UserCenterInfo
		// copy changes first, whatever the server reply turns out to be.
		UserCenterInfo.addFavoriteDoctor(params[0], params[1]);
		return BeanInfo.getJsonObject("doctor.attention.add", cmds);
	}


	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
