/*
 * Queries all evaluations for the doctor whose dr_id is params[0] through
 * "evaluation.patient.doctor.all.query". The callback's onPreExecute runs before the request. On
 * completion the reply is nested under "data", next to a "type" tag.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满意度医生评价查询
 */
public class AsyncEvlQueryDoctor extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncEvlQueryDoctor(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		String[] cmds = { "dr_id", params[0] };
		return BeanInfo.getJsonObject("evaluation.patient.doctor.all.query", cmds);
	}

	@Override
	protected void onPostExecute(JSONObject result) {

		JSONObject resultJson = new JSONObject();
		try {
			// Callers that branch on "type" must compare against this exact literal.
			resultJson.put("type", "envaluation");
			resultJson.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(resultJson);
	}

}
