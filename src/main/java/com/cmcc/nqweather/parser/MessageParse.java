/*
 * Requests a page of system messages by page number and page size and deserializes each entry of
 * messageList into SysMessageObject with Gson. Any parsing failure makes parseData return null, so
 * a caller never receives a partly filled list.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.SysMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParse extends BasicParser<MessageParse.ResultObject> {

	public MessageParse(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public ResultObject parseData(String bodyData) {
		ResultObject result = null;
		try {
			JSONObject obj = new JSONObject(bodyData);
			if (obj.has("data") && !obj.isNull("data")) {
				JSONObject o = obj.getJSONObject("data");
				// A data object without messageList still yields a non-null result whose
				// messageList is null, which differs from the empty list an empty array produces.
				result = new ResultObject();
				if (o.has("messageList")) {
					result.messageList = new ArrayList<SysMessageObject>();
					JSONArray ja = o.getJSONArray("messageList");
					// A new Gson is made for each element, and messages keep the array order.
					for (int i = 0; i < ja.length(); i++) {
						Gson gson = new Gson();
						SysMessageObject object = gson.fromJson(
								ja.getString(i), new TypeToken<SysMessageObject>() {
								}.getType());
						result.messageList.add(object);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public static final class ResultObject extends ResponseBody {
		public List<SysMessageObject> messageList;
	}

	public static final class MyRequestBody extends RequestBody {

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String currentPage;
			public String pageSize;
		}

		public MyRequestBody() {
			super();
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/app//detail";
			servReqInfo.intVer = "v1.0";
		}

		/**
		 * Replaces the default method path, so the same parameter shape can be sent to a different
		 * endpoint.
		 */
		public void setApi(String api) {
			servReqInfo.method = api;
		}

		public MyRequestBody setParameter(String currentPage, String pageSize) {
			parameter.currentPage = currentPage;
			parameter.pageSize = pageSize;
			return this;
		}

	}

}
