/*
 * Looks up one evaluation by the evaluation_id in params[0] with BeanInfo's
 * "evaluation.patient.detail.query" and passes the reply straight to the callback's onSuccess.
 * Nothing is signalled before the request starts, because onPreExecute is empty.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 满意度单个医生评价查询
 */
public class AsyncEvlQueryDetail extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncEvlQueryDetail(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// With no params, params[0] throws ArrayIndexOutOfBoundsException on the worker thread.
		String[] cmds = { "evaluation_id", params[0] };
		return BeanInfo.getJsonObject("evaluation.patient.detail.query", cmds);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
