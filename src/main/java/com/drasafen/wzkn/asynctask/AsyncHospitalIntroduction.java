/*
 * Fetches a hospital introduction off the UI thread: callBack.onPreExecute runs first, params[0]
 * is sent as "hsp_id", and the reply reaches the callback inside an object under "data".
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取医院简介 的异步类;
 */
public class AsyncHospitalIntroduction extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;

	public AsyncHospitalIntroduction(DataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		String[] bodyParas = new String[] {
				"hsp_id", params[0]
				};

		return BeanInfo.getJsonObject("hospital.introduction.data", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// No "type" tag is set here, so the callback sees {"data":reply}, or {} when the reply is
		// null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onSuccess(jsonObject);
	}

}
