/*
 * Fetches the ad list for a region and replaces that region's rows in the ads table, then
 * broadcasts action_load_ads so the home screen reloads. The work happens in the asynchronous
 * callback, so queryAds returns before the database changes.
 */
package com.cmcc.nqweather.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.AdModel;
import com.cmcc.nqweather.parser.AdsParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdsQueryUtil {
	
	protected static final String TAG = "AdsQueryUtil";
	
	public static void queryAds(final Context context, final String regionName) {
		AdsParser.MyRequestBody paramBody = new AdsParser.MyRequestBody();
		// Only one trailing "L" is dropped: "XL" is sent as "X", while "X" stays unchanged. The
		// callback uses the same name as the database key.
		paramBody.setParameter(regionName.endsWith("L") ? regionName.substring(0, regionName.length() - 1) : regionName);
		AQueryUtil aQueryUtil = new AQueryUtil(context);
		HttpRequest request = new HttpRequest();
		request.excuteJson(AppConstants.SERVER_URL, paramBody, aQueryUtil, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Log.e("queryAds", (object != null) ? object.toString() : "null");
				if (object != null) {
					LogUtil.i(TAG,"查询广告 getAds()::callback()--> data=" + object.toString());
					AdsParser pares = new AdsParser(object);
					// Only response code "2000" touches the database. Any other code, or a null
					// response, leaves the stored ads unchanged and sends no broadcast.
					if ("2000".equals(pares.getResponse().mHeader.respCode)) {
						DBCityCardsManager cityCardMgr = new DBCityCardsManager(context);
						// 广告按去掉定位标记L的地区名保存，首页也按这个名字查询
						String adsRegion = regionName.endsWith("L") ? regionName.substring(0, regionName.length() - 1) : regionName;
						// Old rows are deleted before the new list is checked. A "2000" response
						// with no ads therefore clears the region and still broadcasts.
						cityCardMgr.deleteAds4City(adsRegion); // 删除原来的信息
						
						AdsParser.ResultDataObject rdo = pares.getResponse().mBody;
						if (rdo != null && rdo.adModels != null && !rdo.adModels.isEmpty()) {
							ArrayList<AdModel> models = rdo.adModels;
							for (int i = 0; i < models.size(); i++) {
								AdModel model = models.get(i);
								ContentValues values = new ContentValues();
								values.put("regionName", adsRegion);
								values.put("title", model.title);
								values.put("coverUrl", model.image);
								values.put("url", model.url);
								cityCardMgr.insert(values, "ads");
							}
						}
						
						//发通知更新界面UI
						context.sendBroadcast(new Intent("action_load_ads"));
					}
				}
			}
		});
	}

}
