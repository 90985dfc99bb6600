/*
 * Registers a user at "/user/registertwo" with a name, password, contact target and type, an
 * entered invitation code and a token, and reads back the user's own invitation code. parseData
 * returns a ResultDataObject only when data.pleaseCode is present and non-null. A missing data or
 * pleaseCode, or malformed JSON, gives null.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Func: 用户注册接口
 * 
 *
 */
public class RegistParser extends BasicParser<RegistParser.ResultDataObject>
{
	public RegistParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	public static final class MyRequestBody extends RequestBody
	{
		public MyRequestBody() {
			// 设置业务请求头
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/user/registertwo";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口
			
		}
		
		// 设置输入参数
		public MyRequestBody setParameter(String userId,String username,String userpass,String receivObject,String receiveType, String inputPleaseCode, String token) {
			this.parameter.userId = userId;
			this.parameter.userName = username;
			this.parameter.password = userpass;
			this.parameter.receivObject = receivObject;
			this.parameter.receiveType = receiveType;
			this.parameter.inputPleaseCode = inputPleaseCode;
			this.parameter.token = token;
			return this; // API参数输入
		}
		public Parameter parameter = new Parameter();
		
		public class Parameter {
			public String userId;
			public String userName;
			public String password;
			public String receivObject;
			public String receiveType;
			public String inputPleaseCode;
			public String token;
		}	
	}
	
	
	public static final class ResultDataObject extends ResponseBody
	{
	
		
		/**
		 * Filled from data.pleaseCode by parseData.
		 */
		public String pleaseCode = null;
	}

	@Override
	public ResultDataObject parseData(String bodyData) {
		ResultDataObject result = null;
		try {
			JSONObject obj = new JSONObject(bodyData);
	         if (obj.has("data") && !obj.isNull("data")) {
	             JSONObject  json = obj.getJSONObject("data");  
	         
	             // 获取邀请码  
	             if (json.has("pleaseCode") && !json.isNull("pleaseCode")) {  
	            	    // The object is created only inside this check, so a response with data
	            	    // but no pleaseCode still yields null.
	            	    result = new ResultDataObject(); 
		                result.pleaseCode = json.getString("pleaseCode");
	             }
	         }
	         } catch (JSONException e) {
			// Only JSONException is caught here; the method then returns null or the partly built
			// result.
			e.printStackTrace();
		}
		return result;
	}
	
}
