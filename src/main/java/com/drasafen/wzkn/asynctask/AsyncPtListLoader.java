/*
 * Reads the patient list from UserCenterInfo.getPtList on a background thread, with no request
 * body built here, and hands it to the callback under "data" after callBack.onPreExecute has run.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPtListLoader extends AsyncTask<String, R.integer, JSONArray> {

	DataCallBack callBack;
	Context ctx;

	public AsyncPtListLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	/**
	 * params are ignored, so execute can be called with no arguments.
	 */
	@Override
	protected JSONArray doInBackground(String... params) {

		return UserCenterInfo.getPtList();
	}

	@Override
	protected void onPostExecute(JSONArray result) {		
		// A null list leaves this wrapper empty.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		callBack.onSuccess(jsonObject);
	}

}
