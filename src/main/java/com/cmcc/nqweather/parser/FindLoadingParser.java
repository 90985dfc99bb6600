/*
 * Asks the server for a loading picture matching the app's channel and screen size, then maps the
 * reply's data.data object onto MyResponseBody with Gson. setParameter reads the channel from the
 * application's manifest meta-data and derives a resolution code from the display metrics.
 * parseData returns null when bodyData is empty, either data level is missing or null, or any
 * exception is thrown.
 */
package com.cmcc.nqweather.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class FindLoadingParser extends BasicParser<FindLoadingParser.MyResponseBody> {

	public FindLoadingParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody=null;
		if (!TextUtils.isEmpty(bodyData)) {
				try {
					JSONObject jsonObject = new JSONObject(bodyData);
				   if (jsonObject.has("data") && !jsonObject.isNull("data")) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						if (jsonObject2.has("data") && !jsonObject2.isNull("data")) {
							Gson gson=new Gson();
							// Gson matches JSON keys to field names exactly, so loadimage and
							// configid must arrive in that spelling; missing keys leave null or
							// zero.
							resultBody=gson.fromJson(jsonObject2.getString("data"),new TypeToken<MyResponseBody>() {
							}.getType());
						}
					}
			   }catch (Exception e){
				   e.printStackTrace();
			   }
		}
		return resultBody;
	}
	
	public static final class MyRequestBody extends RequestBody {
		
		public Parameter parameter = new Parameter();
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/app/getLoadPic";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}
		
		public MyRequestBody setParameter(Context mContext) {
			
			try {
				ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				String msg=appInfo.metaData.get("UMENG_CHANNEL").toString();
				parameter.chnlCode=msg; //渠道号
				
				DisplayMetrics dm = new DisplayMetrics();
				dm=mContext.getResources().getDisplayMetrics();
				
				// Height comes first: a 1080x1920 portrait screen gives "1920*1080" and code "3".
				// Any size not listed, such as 1280*720 or a landscape 480*800, gives "2".
				String rs=dm.heightPixels+"*"+dm.widthPixels;  //分辨率
				
				if ("800*480".equals(rs)) {
					parameter.resolution="1";
				}else if ("1920*1080".equals(rs)) {
					parameter.resolution="3";
				}else if ("960*540".equals(rs)) {
					parameter.resolution="4";
				}else{
					parameter.resolution="2";
				}
				parameter.platform="0";// 默认android
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return this;
		}
		public class Parameter {
			public String chnlCode;
			public String resolution;
			public String platform;
		}
	}
	
	public static final class MyResponseBody extends ResponseBody {
		    public String loadimage;
		    public long startTime;
		    public long endTime;
		    public String linkUrl;
			public String configid;
	}
}
