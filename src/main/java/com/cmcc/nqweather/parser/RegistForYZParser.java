/*
 * Builds a "/user/bindAccountTemp" request that binds an object of a given type to a user, using a
 * validation code. Only the request side is used, and parseData extracts nothing from the
 * response.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * Func: 验证激活状态接口
 * 
 */
public class RegistForYZParser extends BasicParser<ResponseBody> {
	public RegistForYZParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			// 设置业务请求头
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/user/bindAccountTemp";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口

		}

		// 设置输入参数
		public MyRequestBody setParameter(String userId, String bindObject,
				String bindType, String validCode) {
			// All four values are stored as given, without checks, and setParameter returns this
			// for chaining.
			this.parameter.userId = userId;
			this.parameter.bindObject = bindObject;
			this.parameter.bindType = bindType;
			this.parameter.validCode = validCode;
			return this; // API参数输入
		}

		public Parameter parameter = new Parameter();

		public class Parameter {
			public String userId; // "String",
			public String bindObject; // "String",
			public String bindType; // "String",
			public String validCode; // "String"
		}
	}

	
	@Override
	public ResponseBody parseData(String bodyData) {
		// Always returns null, so no response data is read for this call.
		return null;
	}
}
