/*
 * Builds JSON-RPC 2.0 request bodies for the yellow page backend and posts each one through
 * HttpProcess to the single URL held in URL_Post, returning the raw response string. Each public
 * method sets its own RPC method name and a params object that carries fixed from, version and
 * client_id values plus a device id. The constructor fills uuid and a random request id once, so
 * every call on one instance reuses that id, except the log uploads, which take their own. Every
 * call overwrites the shared httpProcess and resultString fields. Some methods cache good
 * responses to files through CacheFileToSD. The two city-aware searches run bd09_To_Gcj02 and read
 * its output from gg_lat and gg_lon right away.
 */
package com.zentezo.yellowpage.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.nqweather.core.AppConstants;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 网络连接的总类
 *
 */
public class HttpUtils {
	private HttpProcess httpProcess;
    private String jsonrpc = "2.0";
    /**
     * Sent as client_id in every request built here.
     */
    private String clientId = "4";
    /**
     * Overwritten in the constructor with a random int, so this initial value is never sent.
     */
    private String id = "1";
	/**
	 * Sent as device_id by most requests, and as endpointId at registration; the log uploads use
	 * their deviceId argument instead.
	 */
	private String uuid;

	private String URL_Post=AppConstants.YELLOWPAGE_URL;
	private String resultString;
	private YellowPageSharePreferences ypSP;
	/**
	 * Used only by the trigonometric correction terms in bd09_To_Gcj02.
	 */
	private static double pi = 3.14159265358979324;  
	/**
	 * Output slots of bd09_To_Gcj02; they hold the last conversion until the next one overwrites
	 * them.
	 */
	private double gg_lat;
	private double gg_lon;
	
	public HttpUtils() {
		super();
		uuid = ApplicationUtils.getUUID(App.getAppContext());
		// nextInt can be negative, so the id may look like "-12345"; the string concatenation
		// keeps the sign.
		id = ""+new Random().nextInt();
	}



	// BD-09 坐标转换为 GCJ-02 坐标
	private void bd09_To_Gcj02(double bd_lat, double bd_lon){
		// Removes fixed offsets, then corrects the radius z and the angle theta with small sine
		// and cosine terms before converting back to x and y.
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi * 3000.0 / 180.0);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi * 3000.0 / 180.0);
		// The result goes into fields rather than a return value, so callers must read gg_lon and
		// gg_lat straight after this call.
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
	}
	
	// 获取主界面数据
	public String getMainResult(String loadType, String cityId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "yellowpage/index");
			JSONObject sobj = new JSONObject();
	        sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("cityId", cityId);
			sobj.put("client_id", clientId);
			sobj.put("device_id", uuid);
			sobj.put("loadType", loadType);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}

		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		// Only bodies longer than 120 characters are cached; a null, empty or 100-character reply
		// is still returned but not written.
		if (resultString != null && resultString.length() > 120) {
			// A loadType of "1" caches to numbers.txt. Any other value, null included, caches to
			// index.txt.
			if ("1".equals(loadType)) {
				CacheFileToSD.getInstance(App.getAppContext()).writeJasonFile(
						"numbers.txt", resultString);
			} else {
				CacheFileToSD.getInstance(App.getAppContext()).writeJasonFile(
						"index.txt", resultString);
			}
		}
		return resultString;
	}

    //混合检索
    public String getHybridSearchResult(String key, String city) {
        ypSP = YellowPageSharePreferences.getInstance(App.getAppContext());

        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("jsonrpc", jsonrpc);
            obj.put("method", "yellowpage/hybrid/query");
            JSONObject sobj = new JSONObject();
            sobj.put("from", "mcontact_hy_htq_sdk");
            sobj.put("version", "1.0.0");
            sobj.put("city", city);
            sobj.put("client_id", clientId);
            sobj.put("device_id", uuid);
            // rowCount is sent as the string "40", not a number.
            sobj.put("rowCount", "40");
            // Coordinates are added only when the requested city equals the located city stored in
            // preferences; for any other city the request carries no latitude or longitude.
            if (city.equals(ypSP.loccityGetfromSPs())) {
                double lon = YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs();
                double lat = YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs();
                // Arguments go in the order latitude, longitude; swapping them would send a wrong
                // position.
                bd09_To_Gcj02(lat, lon);
                // Concatenating with "" turns the double into its decimal text, e.g. 39.9 becomes
                // "39.9".
                sobj.put("latitude", gg_lat + "");
                sobj.put("longitude", gg_lon + "");
            }
            sobj.put("key", key);
            obj.put("params", sobj);
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null without any network call. Several other methods here go on to post
            // after a JSONException.
            return null;
        }
        httpProcess = new HttpProcess();
        resultString = httpProcess.HttpURL(URL_Post, obj.toString());
        return resultString;
    }

	/**
	 * 查询从服务器端来
     */
	public String getSearchResultFromDD(String key, String city) {
		ypSP = YellowPageSharePreferences.getInstance(App.getAppContext());

		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "yellowpage/index/query");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("city", city);
			sobj.put("client_id", clientId);
			sobj.put("device_id", uuid);
			sobj.put("rowCount", "40");
			if (city.equals(ypSP.loccityGetfromSPs())) {
				double lon = YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs();
				double lat = YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs();
				bd09_To_Gcj02(lat, lon);
				sobj.put("latitude", gg_lat + "");
				sobj.put("longitude", gg_lon + "");
			}
			sobj.put("key", key);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}

	// 获取搜索接口的数据
	public String getSearchResult(String key, String cityId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "yellowpage/query");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("cityId", cityId);
			sobj.put("client_id", clientId);
			sobj.put("device_id", uuid);
			// Asks for 2 rows and keys the city by cityId. It sends the stored coordinates as they
			// are, with no BD-09 conversion and whatever the city.
			sobj.put("rowCount", "2");
			sobj.put("latitude", YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs() + "");
			sobj.put("longitude", YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs() + "");
			sobj.put("key", key);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}

	// 通过catalogId 获取服务列表
	public String getSvcListByCatalogId(String catalogId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "yellowpage/list");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("catalogId", catalogId);
			// The caller gives only the catalog. The city id comes from resolving the city name
			// saved in preferences through CityDBManager.
			sobj.put("cityId", CityDBManager.getInstance(App.getAppContext()).getCityId(YellowPageSharePreferences.getInstance(App.getAppContext()).cityGetfromSPs()));
			sobj.put("client_id", clientId);
			sobj.put("device_id", uuid);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}

	// 获取城市列表
	public String getCitys(String provinceId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "yellowpage/base/cityList");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("provinceId", provinceId);
			sobj.put("client_id", clientId);
			sobj.put("device_id", uuid);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}

	// 获取省份列表
	public String getProvinces() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "yellowpage/base/provinceList");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("client_id", clientId);
			sobj.put("device_id", uuid);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		// Caches to province.txt only when the body is non-empty and contains no "error" substring
		// anywhere, so a body with that word inside a name is not cached either.
		if (!TextUtils.isEmpty(resultString) && !resultString.contains("error")) {
			CacheFileToSD.getInstance(App.getAppContext()).writeJasonFile(
					"province.txt", resultString);
		}
		return resultString;
	}

	/**
	 * Fetches one service's details by id; the response is returned without caching.
	 */
	public String getDetialSVC(String serviceId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "yellowpage/service/get");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("serviceId", serviceId);
			sobj.put("client_id", clientId);
			sobj.put("device_id", uuid);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}

	// 发送正常log
	public String uploadLogs(ArrayList<String> logs, String singnature,
			String deviceId, String logid) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "log/sendlog");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("client_id", clientId);
			// Uses the caller's deviceId rather than uuid, and the caller's signature goes under
			// "signature".
			sobj.put("device_id", deviceId);
			sobj.put("type", "yellowpage");
			sobj.put("signature", singnature);
			JSONArray objectArray = new JSONArray();
			// Each log string is parsed as a JSON object. One that fails to parse is printed and
			// skipped, so three entries with one malformed give an array of two.
			for (int i = 0; i < logs.size(); i++) {
				String value = logs.get(i);
				try {
                    JSONObject logObject = new JSONObject(value);
					objectArray.put(logObject);
				} catch (JSONException e) {
                    e.printStackTrace();
				}
			}
			sobj.put("logs", objectArray);
			obj.put("params", sobj);
			// The envelope id is the caller's logid, not the instance id.
			obj.put("id", logid);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}
	
	// 发送bi相关log
		public String uploadBILogs(String logs, String singnature,
				String deviceId, String logid,String mobile_num) {
			JSONObject obj = null;
			try {
				obj = new JSONObject();
				obj.put("jsonrpc", jsonrpc);
				obj.put("method", "log/sendbilog");
				JSONObject sobj = new JSONObject();
				sobj.put("from", "mcontact_hy_htq_sdk");
				sobj.put("version", "1.0.0");
				sobj.put("client_id", clientId);
				sobj.put("device_id", deviceId);
				sobj.put("type", "yellowpage");
				sobj.put("signature", singnature);
				sobj.put("imei", ApplicationUtils.getIMEI(App.getAppContext()));
				sobj.put("imsi", ApplicationUtils.getIMSI(App.getAppContext()));
				// Declares "|" as the field separator of the content string sent below.
				sobj.put("fieldSeperatorChar", "|");
				sobj.put("mobile_num", mobile_num);
				JSONObject logsObj = new JSONObject();
				// The logs travel as one string under log.content and are not parsed here.
				logsObj.put("content", logs);

				sobj.put("log", logsObj);
				obj.put("params", sobj);
				obj.put("id", logid);
			} catch (JSONException e) {
                e.printStackTrace();
			}
			httpProcess = new HttpProcess();
			resultString = httpProcess.HttpURL(URL_Post, obj.toString());
			return resultString;
		}

	// 余额查询
	public String getBalance(String mobile, String sign) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			// Differs from getFlow only in the RPC method name; mobile and sign are passed through
			// as given.
			obj.put("method", "feixin/getBalance");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("client_id", clientId);
			sobj.put("mobile", mobile);
			sobj.put("device_id", uuid);
			sobj.put("sign", sign);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}
	
	// 流量查询
	public String getFlow(String mobile, String sign) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", jsonrpc);
			obj.put("method", "feixin/getFlow");
			JSONObject sobj = new JSONObject();
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("version", "1.0.0");
			sobj.put("client_id", clientId);
			sobj.put("mobile", mobile);
			sobj.put("device_id", uuid);
			sobj.put("sign", sign);
			obj.put("params", sobj);
			obj.put("id", id);
		} catch (JSONException e) {
            e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, obj.toString());
		return resultString;
	}

	/**
	 * 注册设备平台
	 */
	private boolean registerDevice(Context context) {
		boolean success = false;
		JSONObject obj = new JSONObject();
		JSONObject sobj = new JSONObject();
		try {
			// aoi_token and app_id are sent as empty strings.
			sobj.put("aoi_token", "");
			sobj.put("device_id", uuid);
			sobj.put("mac", ApplicationUtils.getLocalMacAddress(context));
			sobj.put("from", "mcontact_hy_htq_sdk");
			sobj.put("brand",ApplicationUtils.getBrand());
			sobj.put("model",ApplicationUtils.getMobileModel());
			sobj.put("version", "1.0.0");
			sobj.put("os_version",ApplicationUtils.getOSVersion());
			sobj.put("imei",ApplicationUtils.getIMEI(context));
			sobj.put("client_id", clientId);
			sobj.put("app_id", "");
			sobj.put("imsi", ApplicationUtils.getIMSI(context));
			obj.put("id", id);
			obj.put("jsonrpc", jsonrpc);
			obj.put("params", sobj);
			obj.put("method", "device/reg");
			// The post runs inside the try, so a response that is not valid JSON lands in the
			// catch and the method returns false.
			httpProcess = new HttpProcess();
			resultString = httpProcess.HttpURL(URL_Post, obj.toString());
			// Succeeds only when the body is non-empty, has no "error" substring and its result
			// field reads "1". optString gives "" when the field is missing and turns a numeric 1
			// into "1".
			if(!TextUtils.isEmpty(resultString)&&!resultString.contains("error")){
				String result = new JSONObject(resultString).optString("result","");
				if("1".equals(result)){
					success = true;
				}
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return success;
	}



	/**
	 * 注册到电子黄页
	 */
	public boolean registerDevice2YP(Context context) {
		boolean success = false;
		JSONObject obj = new JSONObject();
		JSONObject sobj = new JSONObject();
		try {
			// Same device data as registerDevice, but under endpoint field names, with the from
			// value sent as channelId and the brand as producer.
			sobj.put("endpointId", uuid);
			sobj.put("endpointType", "yellowpage");
			sobj.put("mac", ApplicationUtils.getLocalMacAddress(context));
			sobj.put("channelId", "mcontact_hy_htq_sdk");
			sobj.put("producer",ApplicationUtils.getBrand());
			sobj.put("model",ApplicationUtils.getMobileModel());
			sobj.put("version", "1.0.0");
			sobj.put("os_version",ApplicationUtils.getOSVersion());
			sobj.put("imei",ApplicationUtils.getIMEI(context));
			sobj.put("client_id", clientId);
			sobj.put("imsi", ApplicationUtils.getIMSI(context));
			obj.put("id", id);
			obj.put("jsonrpc", jsonrpc);
			obj.put("params", sobj);
			// Uses "device/general/reg"; success is decided by the same result-equals-"1" check as
			// in registerDevice.
			obj.put("method", "device/general/reg");

			httpProcess = new HttpProcess();
			resultString = httpProcess.HttpURL(URL_Post, obj.toString());
			if(!TextUtils.isEmpty(resultString)&&!resultString.contains("error")){
				String result = new JSONObject(resultString).optString("result", "");
				if("1".equals(result)){
					success = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}


}
