/*
 * Submits an evaluation. The JSONObject given to execute becomes the "p" field of a request whose
 * "o" field is "evaluation.patient.add", sent through HttpHelper.request. The callback always gets
 * a non-null object: the reply, or an empty JSONObject when the request throws or returns null.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;

/**
 * 满意度评价更新
 */
public class AsyncEvaluationUpdate extends AsyncTask<JSONObject, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncEvaluationUpdate(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(JSONObject... params) {

		// This empty object is the fallback, so onSuccess never receives null.
		JSONObject result = new JSONObject();

		JSONObject resultJson = null;
		JSONObject request = new JSONObject();
		try {
			request.put("o", "evaluation.patient.add");
			request.put("p", params[0]);
			resultJson = HttpHelper.request(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (resultJson != null) {
			result = resultJson;
		}

		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
