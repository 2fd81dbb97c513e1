/*
 * Wraps the app's JSON-over-HTTP calls on the Apache HttpClient bundled with Android. request
 * wraps the caller's operation and parameters in an envelope and posts it to the configured URL.
 * The call passes through jsonByPost, stringByPost and doPost, and the reply is split into a
 * result code, a message and a data object. No layer throws: each one returns null or an empty
 * string on failure. The code and message go into static fields, which callers read afterwards
 * through getReturnCode and getReturnMessage; both getters clear their field. That state is shared
 * by every request, so whichever request last wrote a field decides what the getters see.
 */
package com.drasafen.wzkn.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpHelper {
	/**
	 * Timeouts in milliseconds: CONNECT_TIMEOUT for opening the socket, REQUEST_TIMEOUT for
	 * waiting on data, and TIMEOUT for getting a connection from the manager. All three apply only
	 * in doPost.
	 */
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final int REQUEST_TIMEOUT = 8 * 1000;
	private static final int TIMEOUT = 3 * 1000;
	private static final String CHERSET = "utf-8";
	private static final String TIMEOUT_MESSAGE = "连接超时，请重新尝试";
	private static final String ERROR_MESSAGE = "网络出错，请重新尝试";
	/**
	 * Message of the latest request: either the server's "m" value or the timeout or network text
	 * set by doPost. The getter empties it, so the default text here shows only before the first
	 * read.
	 */
	private static String returnMessage = "请求出错，请重新尝试";
	/**
	 * Latest server "c" value. It is left unchanged when a request fails before a reply is parsed,
	 * so an earlier code can still be read.
	 */
	private static String returnCode = "";

	/**
	 * Returns the reply's "d" object, or null when the post fails, the body isn't JSON, or the
	 * reply has no "r" object. On success it also stores "r.c" and "r.m" for the getters.
	 */
	public static JSONObject request(JSONObject param) {

		JSONObject requestHeader = setRequestHeader(param);
		JSONObject responseJson = HttpHelper.jsonByPost(Constant.ComValue.url, requestHeader.toString());
		Log.i("Async", requestHeader.toString());
		JSONObject data = null;
		if (AppUtil.isValid(responseJson)) {
			String response = responseJson.toString();
			int len = 3000;
			// The reply is logged in 3000-character slices. For 7000 characters the loop runs
			// 7000/3000 + 1 = 3 times, giving 0-3000, 3000-6000 and 6000-7000, with the last end
			// clamped to the length.
			if (response.length() > len) {
				// 分段输出过长的响应
				for (int i = 0; i < response.length() / len + 1; i++) {
					int start = i * len;
					int end = len * (i + 1);
					if (end > response.length()) {
						end = response.length();
					}

					String res = response.substring(start, end);
					Log.i("Async", "resposeJson " + res);
				}
			} else {
				Log.i("Async", "resposeJson " + response);
			}
			try {
				// If "r" is absent, optJSONObject returns null and this line throws. The catch
				// turns that into a null result and leaves the stored code and message as they
				// were.
				String rcode = responseJson.optJSONObject("r").optString("c");
				String rmessage = responseJson.optJSONObject("r").optString("m");
				data = responseJson.optJSONObject("d");
				returnCode = rcode;
				returnMessage = rmessage;
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}

	/**
	 * Builds {"a":{"id":..,"cs":..},"o":..,"p":..,"v":..}, taking "o" and "p" from the caller and
	 * the other values from Constant.ComValue. It returns null for an invalid params object or on
	 * a JSONException.
	 */
	private static JSONObject setRequestHeader(JSONObject params) {

		JSONObject requestHeader = null;
		if (AppUtil.isValid(params)) {
			try {
				requestHeader = new JSONObject();
				requestHeader.put("a", new JSONObject().put("id", Constant.ComValue.APP_ID)
						.put("cs", Constant.ComValue.CS));
				requestHeader.put("o", params.optString("o"));
				requestHeader.put("p", params.optJSONObject("p"));
				requestHeader.put("v", Constant.ComValue.VERSION);
			} catch (JSONException e) {
				requestHeader = null;
				e.printStackTrace();
			}
		}
		return requestHeader;
	}

	public static JSONObject jsonByPost(String url, String params) {
		return jsonByPost(url, params, CHERSET);
	}

	/**
	 * A null or empty body yields null rather than an empty object, and so does a body that isn't
	 * valid JSON.
	 */
	public static JSONObject jsonByPost(String url, String params, String charset) {
		JSONObject resultJson = null;
		String result = stringByPost(url, params, charset);
		if (result != null && !result.isEmpty()) {
			try {
				resultJson = new JSONObject(result);
			} catch (JSONException e) {
				resultJson = null;
				e.printStackTrace();
			}
		}
		return resultJson;
	}

	public static String stringByPost(String url, String params) {
		return stringByPost(url, params, CHERSET);
	}

	/**
	 * Returns "" rather than null when doPost fails, and jsonByPost treats that like an empty
	 * reply.
	 */
	public static String stringByPost(String url, String params, String charset) {
		String result = "";
		InputStream is = doPost(url, params, charset);
		if (is != null) {
			result = StreamHelper.streamToString(is, charset);
		}
		return result;
	}

	public static String stringByGet(String url) {
		return stringByGet(url, CHERSET);
	}

	public static String stringByGet(String url, String charset) {
		String result = "";
		InputStream is = doGet(url);
		if (is != null) {
			result = StreamHelper.streamToString(is, charset);
		}
		return result;
	}

	public static InputStream doPost(String url, String params) {

		return doPost(url, params, CHERSET);
	}

	/**
	 * Returns the response body stream whatever the HTTP status, or null on any exception. A
	 * connect timeout sets returnMessage to the timeout text; any other failure sets it to the
	 * network text. The stream belongs to the caller, and StreamHelper.streamToString closes it.
	 */
	public static InputStream doPost(String url, String params, String charset) {
		InputStream is = null;
		Log.i("Async", "http dopost, p=" + params);
		try {
			// 配置连接管理器
			HttpParams httpParameters = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			// 构建请求对象
			HttpPost request = new HttpPost(url);
			// 设置请求参数(json格式)
			HttpEntity requestEntity = new StringEntity(params, charset);
			request.setEntity(requestEntity);
			HttpResponse response = httpClient.execute(request);
			is = response.getEntity().getContent();
		} catch (Exception exception) {

			// 连接超时后的异常处理

			if (exception instanceof ConnectTimeoutException) {

				returnMessage = TIMEOUT_MESSAGE;

			} else {

				returnMessage = ERROR_MESSAGE;

			}
		}
		return is;
	}

	/**
	 * Unlike doPost, this uses the client's default settings with no explicit timeouts, and it
	 * returns the body only for status 200. A null or empty URL, any other status and I/O errors
	 * all yield null without touching returnMessage.
	 */
	public static InputStream doGet(String url) {
		InputStream is = null;
		if (url != null && !url.isEmpty()) {
			// 构建连接对象
			HttpClient httpClient = new DefaultHttpClient();
			// 构建请求对象
			HttpGet request = new HttpGet(url);
			HttpResponse response;
			try {
				response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					is = response.getEntity().getContent();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	/**
	 * Reads the stored code without clearing it, unlike getReturnCode.
	 */
	public static String getCode() {
		return returnCode;
	}

	/**
	 * Read once: returns the last code and resets it to "", so a second call returns "" until
	 * another reply is parsed.
	 */
	public static String getReturnCode() {
		String r = returnCode;
		returnCode = "";
		return r;
	}

	/**
	 * Same read-and-clear as getReturnCode; a later request or a failure in doPost fills the
	 * message again.
	 */
	public static String getReturnMessage() {
		String r = returnMessage;
		returnMessage = "";
		return r;
	}
}
