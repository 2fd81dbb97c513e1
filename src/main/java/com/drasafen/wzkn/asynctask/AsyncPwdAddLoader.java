/*
 * Sets a password for an account off the UI thread: the phone in params[0] goes out as "user_id"
 * with the password in params[1] to "account.addpwd", a valid reply is stored as the login cache,
 * and the callback gets the reply under "data".
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AsyncPwdAddLoader extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;
	
	public AsyncPwdAddLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	/**
	 * Empty, so the callback gets no onPreExecute call.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		String phone = params[0];
		String password = params[1];
		
		String[] bodyParas = new String[] {
				"user_id", phone,
				"password", password,
		};
		JSONObject json = BeanInfo.getJsonObject("account.addpwd", bodyParas);
		
		// The login cache is set from the reply on the background thread, when AppUtil.isValid
		// accepts it, before onSuccess runs.
		if (AppUtil.isValid(json)) {
			UserCenterInfo.setAfterLoginCache(json);
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		
		// The callback receives {"data":reply}, not the bare reply the cache was set from; a null
		// reply gives {}.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		callBack.onSuccess(jsonObject);
	}
}
