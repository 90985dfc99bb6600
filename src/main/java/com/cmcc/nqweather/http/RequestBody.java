package com.cmcc.nqweather.http;

/**
 * 请求体基类，子类加上自己的 parameter 字段，由 Gson 序列化
 */
public class RequestBody {

	/**
	 * 服务请求信息
	 */
	public ServReqInfo servReqInfo;

	public static class ServReqInfo {
		/** 接口方法 */
		public String method;
		/** 接口版本 */
		public String intVer;
		/** 是否测试 */
		public String testFlag;
	}
}
