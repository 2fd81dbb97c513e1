/*
 * Queries a user's followup conversations off the UI thread: params[0] goes out as "user_id" to
 * "followup.followup.query", and the reply reaches the callback wrapped with type "query".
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
 * 在线随访，查询对话记录json
 */
public class AsyncFollowupQuery extends
		AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFollowupQuery(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		// Only user_id varies between calls; dr_id is sent as an empty string every time.
		String[] bodyParas = new String[] {
				"user_id", params[0],
				"dr_id", "",
		};
		return BeanInfo.getJsonObject("followup.followup.query", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Wrapping as {"type":"query","data":reply} lets a callback that gets several tagged
		// replies tell this one apart.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "query");
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(jsonObject);
	}

}
