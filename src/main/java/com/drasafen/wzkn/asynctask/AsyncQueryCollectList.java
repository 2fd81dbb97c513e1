/*
 * Loads the attention list for the session in params[0] from "account.attention.list" off the UI
 * thread; callBack.onPreExecute runs first, then the reply object goes to onSuccess unwrapped.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 
 * 查询 我的关注列表
 */
public class AsyncQueryCollectList extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack; 
	Context ctx;

	public AsyncQueryCollectList(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx; 
	}
	
	@Override
	protected void onPreExecute() {
		
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		// Needs one string, the session; no other keys are sent.
		String[] bodyParas = new String[] {
				"session", params[0]
		};

		return BeanInfo.getJsonObject("account.attention.list", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {		

		callBack.onSuccess(result);
	}
}
