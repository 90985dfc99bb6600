/*
 * Sends requests whose payload is one JSON document: a RequestObject pairing the shared header
 * from RequestHeader with a caller-supplied RequestBody. Each method serializes that object with
 * Gson and stores its UTF-8 bytes under the "json" parameter, in plain or encrypted form. It then
 * hands the map to AQueryUtil.ajax with the expected result type and callback. The two multipart
 * variants first add existing files as extra parameters. RequestHeader.init must run beforehand,
 * or the header is null and Gson leaves it out of the payload.
 */
package com.cmcc.nqweather.http;

import com.androidquery.callback.AjaxCallback;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest {

	/**
	 * Static, so setDefaultSEC switches encryption for every instance and every later request at
	 * once.
	 */
	private static boolean mIsSEC = false;

	/**
	 * 是否默认采用加密
	 */
	public static void setDefaultSEC(boolean sec) {
		mIsSEC = sec;
	}

	/**
	 * 采用POST请求Json返回
	 * 
	 * @param 请求url
	 * @param 请求RequestBody对象
	 * @param AQuery
	 * @param callback
	 */
	public void excuteJson(String url, RequestBody body, AQueryUtil aq_query,
			AjaxCallback<JSONObject> callback) {
		// 头部
		RequestObject object = new RequestObject();
		object.mobileReqHeader = RequestHeader.getRequestHead();
		object.mobileReqBody = body;

		Gson gson = new Gson();
		String json = gson.toJson(object);

		LogUtil.d("HttpRequest请求URL", url);
		LogUtil.d("HttpRequest请求内容 ", json);

		Map<String, Object> params = new HashMap<String, Object>();
		try {
			if (mIsSEC) {
				// The encrypted form is the literal prefix "sec-" followed by the TripleDESUtil
				// output, then encoded as UTF-8. If encoding throws, the exception is printed and
				// the request is still sent with no "json" parameter.
				params.put("json", ("sec-" + TripleDESUtil.encode(json))
						.getBytes("UTF-8"));
			} else {
				params.put("json", json.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		aq_query.ajax(url, params, JSONObject.class, callback);
	}

	/**
	 * 采用POST请求Json返回
	 * 
	 * @param 请求url
	 * @param 请求RequestBody对象
	 * @param AQuery
	 * @param callback
	 */
	public void excuteJsonArray(String url, RequestBody body,
			AQueryUtil aq_query, AjaxCallback<JSONArray> callback) {
		// 头部
		RequestObject object = new RequestObject();
		object.mobileReqHeader = RequestHeader.getRequestHead();
		object.mobileReqBody = body;

		Gson gson = new Gson();
		String json = gson.toJson(object);

		LogUtil.d("HttpRequest", "请求内容: " + json);

		Map<String, Object> params = new HashMap<String, Object>();
		try {
			if (mIsSEC) {
				params.put("json", ("sec-" + TripleDESUtil.encode(json))
						.getBytes("UTF-8"));
			} else {
				params.put("json", json.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same payload as excuteJson, but the response is parsed as a JSONArray.
		aq_query.ajax(url, params, JSONArray.class, callback);
	}

	/**
	 * 采用POST请求Json返回
	 * 
	 * @param 请求url
	 * @param 请求RequestBody对象
	 * @param fileParams
	 *            文件
	 * @param AQuery
	 * @param callback
	 */
	public void excuteMutiply(String url, RequestBody body,
			Map<String, String> fileParams, AQueryUtil aq_query,
			AjaxCallback<JSONObject> callback) {

		Map<String, Object> params = new HashMap<String, Object>();
		if (fileParams != null) {
			// Each value is a file path; paths with no existing file are skipped without notice. A
			// key named "json" here is replaced by the payload, since that is put afterwards.
			for (String key : fileParams.keySet()) {
				File file = new File(fileParams.get(key));
				if (file.exists()) {
					params.put(key, file);
				}
			}
		}

		// 头部
		RequestObject object = new RequestObject();
		object.mobileReqHeader = RequestHeader.getRequestHead();
		object.mobileReqBody = body;

		Gson gson = new Gson();
		String json = gson.toJson(object);
		LogUtil.e("HttpRequest", "请求内容: " + json);
		try {
			if (mIsSEC) {
				params.put("json", ("sec-" + TripleDESUtil.encode(json))
						.getBytes("UTF-8"));
			} else {
				params.put("json", json.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		aq_query.ajax(url, params, JSONObject.class, callback);
	}

	/**
	 * 采用POST请求Json返回
	 * 
	 * @param 请求url
	 * @param 请求RequestBody对象
	 * @param fileParams
	 *            文件
	 * @param AQuery
	 * @param callback
	 */
	public void excuteMutiplyFile(String url, RequestBody body,
			Map<String, File> fileParams, AQueryUtil aq_query,
			AjaxCallback<JSONObject> callback) {

		Map<String, Object> params = new HashMap<String, Object>();
		if (fileParams != null) {
			for (String key : fileParams.keySet()) {
				File file = fileParams.get(key);
				// Files that do not exist are left out of the parameters.
				if (file.exists()) {
					params.put(key, file);
				}
			}
		}

		// 头部
		RequestObject object = new RequestObject();
		object.mobileReqHeader = RequestHeader.getRequestHead();
		object.mobileReqBody = body;

		Gson gson = new Gson();
		String json = gson.toJson(object);

		LogUtil.d("HttpRequest请求URL", url);
		LogUtil.d("HttpRequest请求内容 ", json);

		try {
			if (mIsSEC) {
				params.put("json", ("sec-" + TripleDESUtil.encode(json))
						.getBytes("UTF-8"));
			} else {
				params.put("json", json.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		aq_query.ajax(url, params, JSONObject.class, callback);
	}

}
