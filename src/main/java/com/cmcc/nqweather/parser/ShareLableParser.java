/*
 * Turns a decrypted JSON reply into a ShareLableResponse holding a list of ShareLableItem entries,
 * and builds the matching request body. parseData reads the top-level "data" array and builds one
 * item per element, copying each known field only when it is present and not null. An element that
 * is not a JSON object is logged and skipped. Bad JSON or a missing "data" array makes parseData
 * return null rather than a partial response.
 */
package com.cmcc.nqweather.parser;

import android.util.Log;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.ShareLableItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareLableParser extends BasicParser<ResponseBody> {

	public ShareLableParser(JSONObject resultJSON) {
		super(resultJSON);
	}

	@Override
	public ShareLableResponse parseData(String decryptData) {
		ShareLableResponse mShareLableResponse = new ShareLableResponse();
		try {
			JSONObject data = new JSONObject(decryptData);// 这时外层包含data的一个json对象
			ArrayList<ShareLableItem> list = new ArrayList<ShareLableItem>();
			JSONArray array = data.getJSONArray("data");

			int length = array.length();
			for (int i = 0; i < length; i++) {
				ShareLableItem mShareLableItem = new ShareLableItem();
				JSONObject o;
				try {
					o = array.getJSONObject(i);
				} catch (Exception e) {
					Log.e("ShareLableResponse parseData", e.toString());
					continue;
				}
				if (o == null) {
					continue;
				}
				if (!o.isNull("id"))
					mShareLableItem.id = o.getInt("id");
				if (!o.isNull("name"))
					mShareLableItem.name = o.getString("name");
				if (!o.isNull("starttime"))
					mShareLableItem.starttime = o.getString("starttime");
				if (!o.isNull("endtime"))
					mShareLableItem.endtime = o.getString("endtime");
				if (!o.isNull("status"))
					mShareLableItem.status = o.getString("status");
				if (!o.isNull("createtime"))
					mShareLableItem.createtime = o.getString("createtime");
				
				list.add(mShareLableItem);
			}
			mShareLableResponse.shareLableItem = list;
		} catch (Exception e) {
			Log.e("ShareLableParser:parseData()", e.toString());
			mShareLableResponse = null;
		}
		return mShareLableResponse;
	}

	public final static class ShareLableResponse extends ResponseBody {
		public ArrayList<ShareLableItem> shareLableItem ;
		
	}

	public final static class ShareLableRequset extends RequestBody {
		/**
		 * The constructor sets only the interface version and no method path, so setAPI supplies
		 * the path.
		 */
		public ShareLableRequset() {
			servReqInfo = new ServReqInfo();
			servReqInfo.intVer = "v1.0";
		}
		
		public void setAPI(String api) {
			servReqInfo.method = api;
		}
		
	}
}
