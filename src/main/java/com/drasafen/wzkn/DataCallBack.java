/*
 * Callback for subclasses: a no-argument start hook and a JSONObject result hook.
 */
package com.drasafen.wzkn;

import org.json.JSONObject;

/**
 * 解析JSON数据回调接口
 * 
 */
public abstract class DataCallBack {
	public abstract void onPreExecute();

	public abstract void onSuccess(JSONObject json);
}
