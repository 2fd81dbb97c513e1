/*
 * Creates a follow-up record through "followup.followup.add" and returns the reply unchanged to
 * the callback. The request combines seven caller values with the default hospital id from
 * HospitalInfo.
 */
package com.drasafen.wzkn.asynctask;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;

import org.json.JSONObject;

public class AsyncFollowupAdd extends AsyncTask<String, R.integer, JSONObject> {

	DataCallBack callBack;
	Context ctx;

	public AsyncFollowupAdd(Context ctx, DataCallBack callBack) {
		this.callBack = callBack;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

	}


	@Override
	protected JSONObject doInBackground(String... params) {
		// params must hold seven values in this order: accountid, pt_id, followup_phone,
		// followup_comment, followup_code, followup_type, followup_address. hsp_id comes from
		// HospitalInfo and is not part of params. Fewer than seven params throws
		// ArrayIndexOutOfBoundsException.
		String[] cmds = { "accountid", params[0],
						  "hsp_id", HospitalInfo.getDefaultHospitalId(),
						  "pt_id", params[1],
						  "followup_phone", params[2],
						  "followup_comment", params[3],
						  "followup_code", params[4],
						  "followup_type", params[5],
						  "followup_address", params[6] };
		return BeanInfo.getJsonObject("followup.followup.add", cmds);
	}


	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onSuccess(result);
	}

}
