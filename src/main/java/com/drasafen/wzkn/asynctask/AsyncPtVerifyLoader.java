/*
 * Verifies a patient off the UI thread: phone, patient type, certificate number, certificate type,
 * verify code and session, params[0] to params[5], go to "account.patient.verify", and the reply
 * reaches the callback wrapped with type "pt_verify".
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPtVerifyLoader extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncPtVerifyLoader(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		String[] bodyParas = new String[] {
				"pt_phone", params[0],
				"pt_type", params[1],  
				"pt_certno", params[2],
				"pt_certtype", params[3],
				"vc", params[4],
				"session", params[5],				
		};
		return BeanInfo.getJsonObject("account.patient.verify", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The callback gets {"type":"pt_verify","data":reply}; a null reply leaves only the "type"
		// key.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "pt_verify");
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(jsonObject);
	}

}
