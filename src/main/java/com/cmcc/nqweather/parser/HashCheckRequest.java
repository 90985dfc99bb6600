/*
 * Request body whose method path stays unset until setApi assigns it. The constructor only creates
 * the service info and sets its version, and setParameter attaches the empty Parameter.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

/**
 * 校验接口的请求类
 * @ClassName: HashCheckRequest 
 */
public class HashCheckRequest extends RequestBody {
	
	public Parameter parameter;

	public HashCheckRequest(){
		
		servReqInfo = new ServReqInfo();
		servReqInfo.intVer = "v1.0";
	}
	
	public void setApi(String api){
		servReqInfo.method = api;
	}
	
	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}
	
	
	public class Parameter{
	}

}
