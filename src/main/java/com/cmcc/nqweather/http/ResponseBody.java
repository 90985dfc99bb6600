package com.cmcc.nqweather.http;

/**
 * 响应体基类，各解析类的结果都继承它
 */
public class ResponseBody {
}
