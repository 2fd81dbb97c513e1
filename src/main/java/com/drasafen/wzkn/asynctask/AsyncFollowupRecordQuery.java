/*
 * Loads the records of one followup off the UI thread: params[0] is sent as "followupid" to
 * "followup.record.query" through BeanInfo.getJsonArray, and the resulting array reaches the
 * callback under the key "data".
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
 * 在线随访，查看所有记录json
 */
public class AsyncFollowupRecordQuery extends
		AsyncTask<String, R.integer, JSONArray> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFollowupRecordQuery(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONArray doInBackground(String... params) {
		
		String[] bodyParas = new String[] {
				"followupid", params[0],
		};
		return BeanInfo.getJsonArray("followup.record.query", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		// The array is wrapped so the callback gets an object; no "type" key is added, and a null
		// array leaves the object empty.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(jsonObject);
	}

}
