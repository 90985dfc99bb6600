/*
 * Fetches the current rural-affairs notice and copies its title, link, and start and end times
 * into a caller-supplied CurrentWeatherHelper.RuralInfo. setOnQueryDone must be called before the
 * response arrives, because the callback writes into that object and then hands the same object to
 * the listener.
 */
package com.cmcc.nqweather.util;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.parser.RuralParser;

import org.json.JSONObject;

/**
 * 联网获取数据，填充农事信息
 * 
 *
 */
public class RuralQueryUtil {
	private OnQueryDone onQueryDone;
	/**
	 * Supplied by the caller and filled in place, not created here.
	 */
	private CurrentWeatherHelper.RuralInfo ruralInfo;
	
	public void QueryRuralInfo(Context context){
		RuralParser.MyRequestBody reqBody = new RuralParser.MyRequestBody();
		AQueryUtil aq = new AQueryUtil(context);
		HttpRequest request = new HttpRequest();
		request.excuteJson(AppConstants.SERVER_URL, reqBody, aq, new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject jsonObj, AjaxStatus status) {
			   if (jsonObj != null) {
				   RuralParser paser = new RuralParser(jsonObj);
				   // Only respCode "2000" reaches the listener; a null response or any other code
				   // produces no callback at all. With a null body the listener still fires and
				   // the fields stay unchanged.
				   if("2000".equals(paser.getResponse().mHeader.respCode)){
					   if(paser.getResponse().mBody != null){
						   ruralInfo.ruralTitle = paser.getResponse().mBody.TITLE;
						   ruralInfo.ruralUrl = paser.getResponse().mBody.URL;
						   ruralInfo.ruralStart = paser.getResponse().mBody.STARTTIME;
						   ruralInfo.ruralEnd = paser.getResponse().mBody.ENDTIME;
					   }
					   if(onQueryDone != null){
						   onQueryDone.queryDone(ruralInfo);
					   }
				   }
				}
			 }
		});
	}
	
	public void setOnQueryDone(OnQueryDone onQueryDone, CurrentWeatherHelper.RuralInfo ruralInfo) {
		this.onQueryDone = onQueryDone;
		this.ruralInfo = ruralInfo;
	}

	public CurrentWeatherHelper.RuralInfo getRuralInfo() {
		return ruralInfo;
	}

	public interface OnQueryDone{
		void queryDone(CurrentWeatherHelper.RuralInfo ruralInfo);
	}
}
