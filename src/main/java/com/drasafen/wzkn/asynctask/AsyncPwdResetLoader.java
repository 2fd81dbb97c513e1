/*
 * Resets a forgotten password off the UI thread: four strings are sent to "account.findpassword"
 * through BeanInfo.getJsonObject, and the reply object reaches the callback unwrapped.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 找回密码的异步类;
 */
public class AsyncPwdResetLoader extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;
	
	public AsyncPwdResetLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	/**
	 * Empty, so the callback is not told when the request starts, only when it ends.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		// Order is phone, id number, password, typed verify code. All four are required.
		String[] bodyParas = new String[] {
				"user_phone", params[0],
				"pt_idno", params[1],
				"password", params[2],
				"vc", params[3],
		};
		return BeanInfo.getJsonObject("account.findpassword", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Any reply, null included, is passed through without checks.
		callBack.onSuccess(result);
	}

}
