/*
 * Requests city card images for a region and pixel size and turns the reply's data.downLoadLink
 * object into link strings ordered by numeric key. parseData copies every key/value pair into a
 * HashMap and passes it to sortMapByKey, whose TreeMap orders the keys as integers; the first link
 * also becomes downLoadLink.
 */
package com.cmcc.nqweather.parser;

import android.text.TextUtils;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CityCardParse extends BasicParser<CityCardParse.MyResponseBody> {

	public CityCardParse(JSONObject jsonObj) {
		super(jsonObj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public MyResponseBody parseData(String bodyData) {
		MyResponseBody resultBody=null;
		// Empty bodyData, or a missing or null data or downLoadLink, returns null. Once
		// downLoadLink is an object the body is created, so any later exception returns it with
		// link and downLoadLink still null.
		if (!TextUtils.isEmpty(bodyData)) {
			LogUtil.d("CityCardParse", "[城市名片]result->"+bodyData);
			try {
				JSONObject jsonObject = new JSONObject(bodyData);
				if (jsonObject.has("data") && !jsonObject.isNull("data")) {
					JSONObject data=jsonObject.optJSONObject("data");
					if (data.has("downLoadLink") && !data.isNull("downLoadLink")) {
						JSONObject downLoadLink = data.getJSONObject("downLoadLink");
						resultBody=new MyResponseBody();
						if (StringUtil.isNotEmpty(downLoadLink.toString())) {
							int cnt = 0;
							Iterator<String> it = downLoadLink.keys();
							Map<String,String> map = new HashMap<String,String>();
							while (it.hasNext()) {
								String key = it.next();
								String value = downLoadLink.get(key).toString();
								map.put(key, value);
								cnt++;
							}
							// An empty downLoadLink object ({}) ends here, returning the body with
							// both fields null.
							if (map==null||map.isEmpty()) {
								return resultBody;
							}
							Map<String,String> sortMap = sortMapByKey(map);
							resultBody.link=sortMap.values().toArray(new String[sortMap.size()]);
							resultBody.downLoadLink = resultBody.link[0];
							return resultBody;
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return resultBody;
	}

	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();
		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/component/multipartCityImage";
			servReqInfo.intVer = "v1.0";
			servReqInfo.testFlag = "false";
		}

		public MyRequestBody setParameter(String regionName, int px) {
			parameter.regionName = regionName;
			parameter.px = px;
			return this;
		}
		public class Parameter {
			public String regionName;
			public int px;
		}
	}

	public static final class MyResponseBody extends ResponseBody {
		public String downLoadLink;
		public String[] link;
	}

	public class MapKeyComparator implements Comparator<String>{

		@Override
		public int compare(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	}
	/**
	 * Keys compare as integers, so "10", "2", "1" come out as 1, 2, 10 rather than string order. A
	 * non-integer key throws NumberFormatException, and keys equal as numbers, such as "1" and
	 * "01", collapse into one entry.
	 */
	public static Map<String, String> sortMapByKey(Map<String, String> map){
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<String, String> sortMap = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String obj1, String obj2) {
				return Integer.valueOf(obj1).compareTo(Integer.valueOf(obj2));
			}
		});

		sortMap.putAll(map);

		return sortMap;
	}
}
