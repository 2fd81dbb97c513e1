/*
 * Sends a session and patient id to "account.patient.often.add" off the UI thread; a valid
 * "patient" array in the reply is stored through UserCenterInfo.putPtList on that thread, and the
 * full reply then reaches the callback unwrapped.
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

public class AsyncPtOftenAdd extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncPtOftenAdd(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		
		// params[0] is the session and params[1] the patient id; fewer than two strings throws
		// before the request is sent.
		String[] bodyParas = new String[] {
				"session", params[0],
				"pt_id", params[1],			
		};							
		JSONObject json = BeanInfo.getJsonObject("account.patient.often.add", bodyParas);	
		// As in the add task, the "patient" array goes to UserCenterInfo.putPtList only when
		// AppUtil.isValid accepts it. A missing key gives null.
		JSONArray patient = json.optJSONArray("patient");
		if (AppUtil.isValid(patient)) {
			UserCenterInfo.putPtList(patient);
		}		
		return json;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {		
		callBack.onSuccess(result);
	}
}
