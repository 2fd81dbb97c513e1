/*
 * Sends the evaluation_id in params[0] through BeanInfo's "evaluation.patient.add" and returns the
 * reply unchanged to the callback. The class is @Deprecated. AsyncEvaluationUpdate issues the same
 * "evaluation.patient.add" operation with a full JSONObject payload.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 满意度详细信息发送
 */
@Deprecated
public class AsyncEvlSendDetail extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncEvlSendDetail(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {

		String[] cmds = { "evaluation_id", params[0] };
		return BeanInfo.getJsonObject("evaluation.patient.add", cmds);

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}
}
