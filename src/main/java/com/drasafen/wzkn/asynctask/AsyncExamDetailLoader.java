/*
 * Loads an examination report through "record.report.examination", with the session in params[0]
 * and the report id in params[1]. The callback's onPreExecute runs first on the UI thread.
 * onSuccess then gets the reply as returned, without a "data" wrapper.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncExamDetailLoader extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncExamDetailLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// Both params are required; passing only one throws ArrayIndexOutOfBoundsException.
		String[] cmds = { "session", params[0], "rp_id", params[1] };
		return BeanInfo.getJsonObject("record.report.examination", cmds);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
