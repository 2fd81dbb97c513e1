/*
 * Loads the new-notification list for a session off the UI thread: callBack.onPreExecute runs
 * first, the session in params[0] goes to "notification.list" through BeanInfo.getJsonArray, and
 * the array reaches the callback under "data".
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 新通知列表
 */
public class AsyncNotifyList extends AsyncTask<String, R.integer, JSONArray> {
	
	DataCallBack callBack;
	Context ctx;
	
	public AsyncNotifyList(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONArray doInBackground(String... params) {
		String session = params[0];

		String[] bodyParas = new String[] {
			"session", session
		};
		return BeanInfo.getJsonArray("notification.list", bodyParas);
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
		// Wrapping gives {"data":[...]}; a null array leaves {} because put with a null value
		// removes the key.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(jsonObject);
	}

}
