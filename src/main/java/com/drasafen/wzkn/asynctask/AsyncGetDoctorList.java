/*
 * Sends a session and hospital id to the relations query method through BeanInfo.getJsonObject off
 * the UI thread, and passes the reply to the callback as is, with no wrapper.
 */
package com.drasafen.wzkn.asynctask;

import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONObject;

/**
 * 功能：获取某个医院的会话列表
 */
public class AsyncGetDoctorList extends AsyncTask<String, Integer, JSONObject> {

	DataCallBack callBack;

	public AsyncGetDoctorList(DataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Expects params in the order session, hospital id; fewer than two strings throws before any
	 * request is built.
	 */
	@Override
	protected JSONObject doInBackground(String... params) {
		String session = params[0];
		String hspId = params[1];

		String[] bodyParas = new String[] {
			"session", session,
			"hsp_id", hspId
		};
		return BeanInfo.getJsonObject("rongcloud.imaccount.relations.patient.query", bodyParas);
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
