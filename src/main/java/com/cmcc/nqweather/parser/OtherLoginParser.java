/*
 * Sends a third-party login notice with an open id, token, login type, nickname and photo URL to
 * "/user/otherLogin", and reads back the user record. parseData skips empty bodies, then hands the
 * data.user JSON to Gson to build a UserInfo inside MyResponseBody. Null is returned for an empty
 * body or a body without data or user; a failure before the response object is created also gives
 * null.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Func: 三方登录通知接口
 *
 */
public class OtherLoginParser extends BasicParser<OtherLoginParser.MyResponseBody>
{
	public OtherLoginParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	public static final class MyRequestBody extends RequestBody
	{
		public MyRequestBody() {
			// 设置业务请求头
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/user/otherLogin";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口
		}

		// 设置输入参数
		public MyRequestBody setParameter(String openId, String token, String type, String nickname, String photourl) {
			this.parameter.openId = openId;
			this.parameter.token = token;
			this.parameter.type = type;
			this.parameter.nickname = nickname;
			this.parameter.photourl = photourl;
			return this; // API参数输入
		}
		public Parameter parameter = new Parameter();

		public class Parameter {
			public String openId;
			public String token;
			public String type;
			public String nickname;
			public String photourl;
		}	
	}
	
   public static final class MyResponseBody extends ResponseBody
   {
	   public MyResponseBody() {
		   // data starts null and is set only by parseData once a user object is found.
		   this.data = null;
	   }


	   public UserInfo data;  // 结果集
   }
	
	// 继承此类处理业务接口响应的data部分,一般为一个类对象
	// 设置类型,便于调用Gson方法直接实例化object
 	@Override
	public OtherLoginParser.MyResponseBody parseData(String bodyData)  {
		OtherLoginParser.MyResponseBody result = null;
		// TextUtils.isEmpty treats both null and an empty string as empty, so neither reaches the
		// JSON constructor.
		if(!TextUtils.isEmpty(bodyData)){
			 try {
				JSONObject obj = new JSONObject(bodyData);
		        if(obj.has("data") && !obj.isNull("data")){
		        	JSONObject objUser = obj.getJSONObject("data");
		              if(objUser.has("user") && !objUser.isNull("user")){
				             Gson gson = new Gson();  
				             // The response object is created before Gson runs, so if Gson throws,
				             // the catch still returns this object with data left null.
				             result = new OtherLoginParser.MyResponseBody();
				             // The user value is read back as JSON text, and Gson maps it onto
				             // UserInfo fields by name.
				             result.data = (UserInfo)gson.fromJson(objUser.getString("user"), new TypeToken<UserInfo>(){}.getType()) ; 
                    }             
		        }					
			}catch (Exception e) {
             e.printStackTrace();
			}
		}
		return result;
	}


}
