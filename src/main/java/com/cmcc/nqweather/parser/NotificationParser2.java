/*
 * Builds the request for the "/push/url" service, keyed by a user id, and turns its response into
 * a list of notification entries. MyRequestBody carries the id in its nested Parameter. parseData
 * reads data.url and maps each array element onto a NotifyUrl. It returns null when the body has
 * no data, when the url array is missing or empty, or when parsing throws.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.NotifyUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Func: 通知栏项接口
 *
 */
public class NotificationParser2 extends BasicParser<NotificationParser2.ResultDataObject>
{
	public NotificationParser2(JSONObject jsonObj) {
		super(jsonObj);
	}

	public static final class MyRequestBody extends RequestBody
	{
		public MyRequestBody() {
			// 设置业务请求头
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/push/url";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口
			
		}
		
		// 设置输入参数
		public MyRequestBody setParameter(String uid) {
			// setParameter returns this, so the request can be built and configured in one chained
			// expression.
			this.parameter.uid = uid;
			return this; // API参数输入
		}
		public Parameter parameter = new Parameter();
		
		public class Parameter {
			public String uid;
		}	
	}

	public static final class ResultDataObject extends ResponseBody
	{
		public ResultDataObject() {

		}
		
		public ArrayList<NotifyUrl> urls = null;
	}

	@Override
	public ResultDataObject parseData(String bodyData) {
		// Stays null unless at least one url entry is found, so callers must check for null rather
		// than for an empty list.
		ResultDataObject result = null;
		try {
			JSONObject obj = new JSONObject(bodyData);
			if (obj.has("data") && !obj.isNull("data")) {
				JSONObject data = obj.optJSONObject("data");
				JSONArray array = data.optJSONArray("url");
				if (array != null && array.length() > 0) {
					ArrayList<NotifyUrl> urlList = new ArrayList<NotifyUrl>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = array.optJSONObject(i);
						NotifyUrl notifyUrl = new NotifyUrl();
						// optString and optInt fall back to default values when a key is absent,
						// so a missing field does not throw.
						notifyUrl.ID = temp.optString("ID");	
						notifyUrl.TITLE = temp.optString("TITLE");
						notifyUrl.CONTENT = temp.optString("CONTENT");
						notifyUrl.ISURL = temp.optInt("ISURL");
						notifyUrl.URL = temp.optString("URL");
						urlList.add(notifyUrl);
					}
					// The result object is created only after the whole array has been mapped, so
					// an exception partway through the loop is caught below and leaves result
					// null.
					result = new ResultDataObject();
					result.urls = urlList;
				}
			}
		} catch (Exception e) {
         e.printStackTrace();
		}
		return result;
	}
	
}
