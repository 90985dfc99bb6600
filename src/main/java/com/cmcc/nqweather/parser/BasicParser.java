/*
 * Base of the response parsers: each constructor parses the common envelope, then hands the
 * mobileRespBody string to the subclass's parseData. The header's respDesc, respCode and
 * lastVerInfo go into mResponse.mHeader. A lastVerInfo also has its version code saved in shared
 * preferences and may be broadcast. Because parseData runs inside this superclass constructor,
 * subclass field initializers have not yet run when it is called.
 */
package com.cmcc.nqweather.parser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cmcc.nqweather.BaseApplication;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.BasicResponse;
import com.cmcc.nqweather.model.LastVerInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicParser<T extends ResponseBody> {
	public BasicResponse<T> mResponse;

	public BasicParser(String jsonStr) {
		parseBase(jsonStr,true);
	}
	
	public BasicParser(JSONObject jsonObj) {
		parseBase2(jsonObj, true);
	}
	
	public BasicParser(String jsonStr, boolean broadcastVerInfo) {
		parseBase(jsonStr, broadcastVerInfo);
	}
	
	public BasicParser(JSONObject jsonObj,boolean broadcastVerInfo) {
		parseBase2(jsonObj, broadcastVerInfo);
	}

	/**
	 * A null string leaves an empty BasicResponse. Malformed JSON is printed and also leaves the
	 * response created here, since parseBase2 is never reached.
	 */
	private void parseBase(String jsonStr,boolean broadcastVerInfo) {
		try {
			mResponse = new BasicResponse<T>();
			if (jsonStr != null) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				parseBase2(jsonObj,broadcastVerInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Without mobileRespHeader nothing is read, not even mobileRespBody, so mResponse stays empty
	 * and mBody stays null.
	 */
	private void parseBase2(JSONObject jsonObj,boolean broadcastVerInfo) {
		try {
			mResponse = new BasicResponse<T>();
			if (jsonObj != null && jsonObj.has("mobileRespHeader")) {
				JSONObject jsonObjHeader = jsonObj.getJSONObject("mobileRespHeader");
				
				if (jsonObjHeader.has("respDesc")) {
					mResponse.mHeader.respDesc = jsonObjHeader.getString("respDesc");
				}
				
				if (jsonObjHeader.has("respCode")) {
					mResponse.mHeader.respCode = jsonObjHeader.getString("respCode");
				}
				
				if (jsonObjHeader.has("lastVerInfo")) {
					Gson gson= new Gson();
					// Gson decodes the header's lastVerInfo text. Its verCode is stored as
					// releaseVersionNum in the nqweather preferences, and commit writes it
					// synchronously. A failure while saving is printed and does not stop the
					// broadcast.
					mResponse.mHeader.lastVerInfo = gson.fromJson(jsonObjHeader.getString("lastVerInfo"), new TypeToken<LastVerInfo>(){}.getType());
					if(mResponse.mHeader.lastVerInfo != null){
						try {
							//保存 release 版本号
							SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("nqweather", Context.MODE_PRIVATE);
							sp.edit().putInt("releaseVersionNum", mResponse.mHeader.lastVerInfo.verCode).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The one-argument constructors pass true, so only callers that pass false
						// skip the 'action new version' broadcast that carries lastVerInfo as an
						// extra.
						if(broadcastVerInfo){
							Intent updateIntent= new Intent("action new version");
							updateIntent.putExtra("lastVerInfo",mResponse.mHeader.lastVerInfo);
							BaseApplication.getInstance().sendBroadcast(updateIntent);
						}
					}
				}
				
				// A JSONException while reading the header jumps to the catch and skips this step,
				// leaving mBody null.
				if (jsonObj.has("mobileRespBody")) {
					/* 调用各个子类的解析函数 */
					mResponse.mBody = parseData(jsonObj.getString("mobileRespBody"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whatever a subclass returns, null included, becomes mResponse.mBody.
	 */
	abstract public T parseData(String jsonStr);

	public BasicResponse<T> getResponse() {
		return mResponse;
	}

}
