/*
 * Queries a patient's evaluation list through BeanInfo's "evaluation.patient.list.query", using
 * the session in params[0]. The callback's onPreExecute runs first on the UI thread. The reply
 * reaches onSuccess unwrapped, unlike the loaders that nest results under "data".
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 满意度列表
 */
public class AsyncEvaluationList extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncEvaluationList(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		String[] cmds = { "session", params[0] };
		return BeanInfo.getJsonObject("evaluation.patient.list.query", cmds);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
