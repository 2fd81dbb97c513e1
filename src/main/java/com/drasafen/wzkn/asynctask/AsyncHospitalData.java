/*
 * Loads the hospital data list off the UI thread and gives the reply object, unwrapped, to the
 * callback; callBack.onPreExecute runs first on the UI thread.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 获取base中的绑定医院列表的异步类;
 */
public class AsyncHospitalData extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;

	public AsyncHospitalData(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		// No params are read; every run sends the same fixed "areacode" of "1".
		String[] bodyParas = new String[] { 
				"areacode", "1"
				};

		return BeanInfo.getJsonObject("base.client.hospital.data", bodyParas);
	}

	@Override
	protected void onPostExecute(JSONObject result) {

		callBack.onSuccess(result);
	}

}
