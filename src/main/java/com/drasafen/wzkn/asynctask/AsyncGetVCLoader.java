/*
 * Requests a verify code off the UI thread: the phone in params[0] and the "do" value in params[1]
 * are sent to "account.verifycode" with the default hospital id, and the reply goes to the
 * callback tagged "get_vc".
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetVCLoader extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;
	
	public AsyncGetVCLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// hsp_id never comes from params; it is read from HospitalInfo.getDefaultHospitalId() on
		// the background thread at each run.
		String[] bodyParas = new String[] {
				"hsp_id", HospitalInfo.getDefaultHospitalId(),
				"user_phone", params[0],
				"do", params[1],
		};
		return BeanInfo.getJsonObject("account.verifycode", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "get_vc");
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(jsonObject);
	}

}
