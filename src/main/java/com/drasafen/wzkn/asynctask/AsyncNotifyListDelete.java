/*
 * Deletes one notification off the UI thread: params are a session string and an Integer code sent
 * to "notification.delete", and the reply object reaches the callback unwrapped after
 * callBack.onPreExecute has run.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 功能: 删除某条新通知<br>
 */
public class AsyncNotifyListDelete extends AsyncTask<Object, R.integer, JSONObject> {
	
	DataCallBack callBack;
	Context ctx;
	
	public AsyncNotifyListDelete(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		// Params are typed Object, so a caller passing anything but a String and then an Integer
		// gets a ClassCastException here.
		String session = (String)params[0];
		Integer msgIdCode = (Integer)params[1];
		
		Object[] bodyParas = new Object[] {
				"session", session,
				"code", msgIdCode
		};
		return BeanInfo.getJsonObject("notification.delete", bodyParas);
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
