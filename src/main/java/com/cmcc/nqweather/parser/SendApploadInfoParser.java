/*
 * Uploads device and channel details for a user to "/app/uploadAppload". These are device type and
 * model, OS version and id, IMEI, brand, carrier, network type, MAC, phone number, ICCID, IMSI,
 * app-store brand and a first-upload flag. setParameter copies its fifteen arguments onto
 * Parameter and returns the request for chaining. parseData returns null, so the response body is
 * not parsed.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * Func: 上传渠道信息接口
 * 
 */
public class SendApploadInfoParser extends BasicParser<ResponseBody> {
	public SendApploadInfoParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	public static final class MyRequestBody extends RequestBody {
		public MyRequestBody() {
			// 设置业务请求头
			this.servReqInfo = new ServReqInfo();
			this.servReqInfo.method = "/app/uploadAppload";
			this.servReqInfo.intVer = "v1.0";
			this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口

		}

		// 设置输入参数
		public MyRequestBody setParameter(String uid, String deviceType,
				String deviceModel, String osVer, String osId, String imei,
				String brand, String carrier, String netType, String mac,
				String phoneNo, String iccid, String imsi, String pkgBrand,String firstLoad) {
			// Arguments are stored in the order given and all are strings, so swapping two
			// adjacent values raises no error.
			this.parameter.uid = uid;
			this.parameter.deviceType = deviceType;
			this.parameter.deviceModel = deviceModel;
			this.parameter.osVer = osVer;
			this.parameter.osId = osId;
			this.parameter.imei = imei;
			this.parameter.brand = brand;
			this.parameter.carrier = carrier;
			this.parameter.netType = netType;
			this.parameter.mac = mac;
			this.parameter.phoneNo = phoneNo;
			this.parameter.iccid = iccid;
			this.parameter.imsi = imsi;
			this.parameter.pkgBrand = pkgBrand;
			this.parameter.firstLoad=firstLoad;
			return this; // API参数输入
		}

		public Parameter parameter = new Parameter();
		public class Parameter {
			public String uid;//用户ID
			public String deviceType; //设备类型
			public String deviceModel;// 手机型号
			public String osVer; // 操作系统版本
			public String osId;//操作系统id
			public String imei;//手机唯一编号
			public String brand;// 手机厂商品牌
			public String carrier;//运营商
			public String netType; //网络类型
			public String mac;//手机mac地址
			public String phoneNo;// 手机号码
			public String iccid;// 获取ICCID
			public String imsi;// 获取IMSI 
			public String pkgBrand; // 应用商店品牌
			/**
			 * firstLoad is a String rather than a boolean, so the caller chooses its text form.
			 */
			public String firstLoad; // 是否是首次上传渠道信息
		}
	}

	@Override
	public ResponseBody parseData(String bodyData) {
		return null;
	}
}
