/*
 * Sends the hospital id in params[0] to "hospital.function.data" off the UI thread and hands the
 * reply object to the callback unchanged.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncHospitalFunction extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;
	
	public AsyncHospitalFunction(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	/**
	 * Left empty, so the callback gets no onPreExecute call from this task, only onSuccess.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		String[] bodyParas = new String[] {
				"hsp_id", params[0],
		};
		return BeanInfo.getJsonObject("hospital.function.data", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
