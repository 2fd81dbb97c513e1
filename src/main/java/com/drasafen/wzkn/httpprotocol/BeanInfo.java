package com.drasafen.wzkn.httpprotocol;

import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.DES3CBCUtil;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于操作JsonObject和JsonArray的bean
 *
 */
public class BeanInfo {

	/**
	 * 得到一个JsonOject对象
	 *
	 * @param operation 接口名
	 * @param params 成对出现的参数名和参数值
	 * @return 执行失败：返回空的JsonOject，执行成功：返回一个JsonOject对象
	 */
	public static JSONObject getJsonObject(String operation, Object[] params) {
		// Each call sends {"o": name, "p": {pairs}}. params alternates key and value, so {"hsp_id",
		// "1", "dp_id", "all"} gives p = {"hsp_id":"1","dp_id":"all"}.
		JSONObject receive = new JSONObject();
		JSONObject send = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			for (int i = 0; i < params.length; i += 2) {
				// An odd-length array throws here. The catch turns that into a null receive, so
				// the caller ends up with an empty object.
				if (i + 1 >= params.length)
					throw new ArrayIndexOutOfBoundsException("传入的数组元素个数需成对出现");
				param.put((String) params[i], params[i + 1]);
			}
			send.put("o", operation);
			send.put("p", param);
			receive = HttpHelper.request(send);
		} catch (Exception e) {
			e.printStackTrace();
			receive = null;
		}

		// 705：用返回的token更新cs后重新请求
		if (HttpHelper.getCode().equals("705")) {
			try {
				String cs = receive.optString("token");
				Constant.ComValue.CS = DES3CBCUtil.des3EncodeCBC(cs);
				receive = getJsonObject(operation, params);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// Only a response that AppUtil.isValid accepts is returned; otherwise a new empty
		// object.
		if (AppUtil.isValid(receive)) {
			return receive;
		} else {
			return new JSONObject();
		}
	}

	/**
	 * 得到一个JsonArray对象
	 *
	 * @param operation 接口名
	 * @param params 成对出现的参数名和参数值
	 * @return 执行失败：返回空的JsonArray，执行成功：返回结果中的li数组
	 */
	public static JSONArray getJsonArray(String operation, Object[] params) {
		JSONObject receive = new JSONObject();
		JSONArray list = new JSONArray();
		JSONObject send = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			for (int i = 0; i < params.length; i += 2) {
				if (i + 1 >= params.length)
					throw new ArrayIndexOutOfBoundsException("传入的数组元素个数需成对出现");
				param.put((String) params[i], params[i + 1]);
			}
			send.put("o", operation);
			send.put("p", param);
			receive = HttpHelper.request(send);
		} catch (Exception e) {
			e.printStackTrace();
			receive = null;
		}

		// 715：用返回的token更新cs后重新请求
		if (HttpHelper.getCode().equals("715")) {
			try {
				String cs = receive.optString("token");
				Constant.ComValue.CS = DES3CBCUtil.des3EncodeCBC(cs);
				receive = getJsonObject(operation, params);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		if (AppUtil.isValid(receive)) {
			// optJSONArray gives null when li is missing or is not an array; then an empty one.
			list = receive.optJSONArray("li");
			return list != null ? list : new JSONArray();
		} else {
			return new JSONArray();
		}
	}

}
