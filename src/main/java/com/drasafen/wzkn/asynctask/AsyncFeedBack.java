/*
 * Posts user feedback through "account.feedback", with session, feedback text and contact way
 * taken from params[0], params[1] and params[2]. The callback's onPreExecute is called before
 * sending, and onSuccess gets the unchanged reply. Only a callback is needed; no Context is kept.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

public class AsyncFeedBack extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;

	public AsyncFeedBack(DataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		String[] cmds = { "session", params[0], "feedback", params[1], "contactway", params[2] };
		return BeanInfo.getJsonObject("account.feedback", cmds);
	}

	@Override
	protected void onPostExecute(JSONObject result) {

		callBack.onSuccess(result);
	}

}
