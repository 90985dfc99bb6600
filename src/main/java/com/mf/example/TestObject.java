package com.mf.example;

import com.cmcc.nqweather.http.RequestBody;

/**
 * 示例请求体
 */
public class TestObject extends RequestBody {
}
