/*
 * Asks "/user/sendValidCode" to send a validation code to a receiving target of a given type for a
 * user. The response is not parsed, and parseData always returns null.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * Func: 发送验证码接口
 * 
 *
 */
public class SendCodeParser extends BasicParser<ResponseBody> 
{
	public SendCodeParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	public static final class MyRequestBody extends RequestBody
	{
		public MyRequestBody() {
			// 设置业务请求头
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/user/sendValidCode";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口
			
		}
		
		// 设置输入参数
		public MyRequestBody setParameter(String userid,String receivObject,String receiveType) {
			// Values are stored unchecked, and setParameter returns this so construction and setup
			// chain in one expression.
			this.parameter.userid = userid;
			this.parameter.receivObject = receivObject;
			this.parameter.receiveType = receiveType;
			return this; // API参数输入
		}
		public Parameter parameter = new Parameter();
		
		public class Parameter {
			public String userid;
			public String receivObject;
			public String receiveType;
		}	
	}

	@Override
	public ResponseBody parseData(String bodyData) {
		return null;
	}
	
}
