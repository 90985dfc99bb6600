package com.cmcc.nqweather.model;

import java.util.ArrayList;

/**
 * 后台返回数据的结构体 组装为 data, dataList 等类型
 */
public class ResponseObject {

	// 返回结果码
	public String resultCode;
	// 返回结果描述
	public String errorMsg;
	// 结果为集合体
	public ArrayList<ResponseData> dataList;
	// 返回数据总个数
	public int totalSize;
	// 结果为对象体(String)
	public String data;

}
