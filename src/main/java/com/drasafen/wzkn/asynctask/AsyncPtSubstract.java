/*
 * Sends session, patient id and type (params[0] to params[2]) to "account.patient.subtract" off
 * the UI thread and passes the reply object unchanged to the callback.
 */
package com.drasafen.wzkn.asynctask;

import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * Has no onPreExecute override, so the callback gets only onSuccess.
 */
public class AsyncPtSubstract extends AsyncTask<String, Integer, JSONObject> {
	private DataCallBack callBack;

	public AsyncPtSubstract(DataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		String[] bodyParams = new String[]{
				"session", params[0],
				"pt_id", params[1],
				"type", params[2],
		};

		return BeanInfo.getJsonObject("account.patient.subtract", bodyParams);
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);			
	}		
}
