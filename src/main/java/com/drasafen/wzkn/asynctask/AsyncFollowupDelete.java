/*
 * Deletes followup records off the UI thread: doInBackground sends params[0] as "followupids" to
 * "followup.followup.delete" via BeanInfo.getJsonObject, and onPostExecute passes the reply to the
 * callback inside a wrapper tagged "delete".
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
 * 在线随访，删除对话记录json
 */
public class AsyncFollowupDelete extends
		AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFollowupDelete(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		String[] bodyParas = new String[] {
				"followupids", params[0],
		};
		return BeanInfo.getJsonObject("followup.followup.delete", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The callback gets {"type":"delete","data":reply}; if the reply is null, put removes
		// "data" and only "type" remains.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "delete");
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(jsonObject);
	}

}
