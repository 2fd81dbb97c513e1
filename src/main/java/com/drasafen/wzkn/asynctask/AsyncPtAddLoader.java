/*
 * Adds a patient off the UI thread: name, id number, sex, phone and session, in that order, go to
 * "account.patient.add", and a valid "patient" array in the reply is stored in UserCenterInfo
 * before the reply reaches the callback.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncPtAddLoader extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncPtAddLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	/**
	 * Empty, so only onSuccess reaches the callback.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		String[] bodyParas = new String[] {
				"pt_name", params[0],
				"pt_idno", params[1],
				"pt_sex", params[2],
				"pt_phone", params[3],
				"session", params[4],				
		};
		JSONObject json = BeanInfo.getJsonObject("account.patient.add", bodyParas);
		// optJSONArray gives null when "patient" is missing. UserCenterInfo.putPtList is called
		// only when AppUtil.isValid accepts the array.
		JSONArray patient = json.optJSONArray("patient");
		if (AppUtil.isValid(patient)) {
			UserCenterInfo.putPtList(patient);
		}				
		// The reply is returned unwrapped, so the callback sees the whole object, including any
		// "patient" array.
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject result) {		
		callBack.onSuccess(result);		
	}
}
