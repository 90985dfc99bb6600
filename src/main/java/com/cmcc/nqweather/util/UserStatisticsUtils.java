/*
 * Collects device, network and traffic data and reports it to the app server as JSON. sendAppload
 * posts a one-off startup record built from Build, TelephonyManager and Wi-Fi values. sendFlowInfo
 * first writes a traffic snapshot through saveFlowToDb, then reads grouped rows from the flow
 * table, joins them into one semicolon-separated string and uploads it. Each snapshot row stores
 * running totals plus the delta against the previous row returned by getLastFlowData, so rows must
 * be written in order. After a successful flow upload the table is emptied and reseeded with the
 * latest totals, so the next delta starts from there.
 */
package com.cmcc.nqweather.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.FlowDBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.FlowInfo;
import com.cmcc.nqweather.parser.SendApploadInfoParser;
import com.cmcc.nqweather.parser.SendFlowInfoParser;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 用户统计信息的工具类<br>
 */
public class UserStatisticsUtils {
	protected static final String TAG = "UserStatisticsUtils";
	/**
	 * Lazily created shared instance; getInstance is not synchronized and keeps whichever Context
	 * the first call passed, ignoring the argument on later calls.
	 */
	private static UserStatisticsUtils sInstance;
	private Context mContext;
	
	/**
	 * Refreshed at the start of every sendFlowInfo call and appended to each uploaded record when
	 * not empty.
	 */
	private String mLocationInfo;

	public static UserStatisticsUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserStatisticsUtils(context);
		}
		return sInstance;
	}

	public UserStatisticsUtils(Context context) {
		mContext = context;
	}

	/**
	 * 发送应用启动信息
	 * 
	 * @param isFirst
	 *            是否是第一次的标志(是否首次安装启动apk 或覆盖安装，1-是;0-否)
	 */
	public void sendAppload(boolean isFirst) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Never filled in, so the device type field is always sent as an empty string.
		String deviceType = "";// 手机型号

		String brand = android.os.Build.BRAND; // 手机厂商
		String deviceModel = android.os.Build.MODEL;
		String osVer = android.os.Build.VERSION.RELEASE;
		String osId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); // 手机操作系统ID

		String phoneNo = telephonyManager.getLine1Number();// 手机号码
		String imei = telephonyManager.getDeviceId();// IMEI号
		String imsi = telephonyManager.getSubscriberId();// IMSI号
		String iccid = telephonyManager.getSimSerialNumber();// 卡号
		String netType = getNetWorkType();
		String carrier = telephonyManager.getSimOperator();// 运营商id
		String mac = getMacAdress();
		String userId = getUid();
		
		HttpRequest request = new HttpRequest();
		SendApploadInfoParser.MyRequestBody body = new SendApploadInfoParser.MyRequestBody();
		// isFirst is encoded as "1" or "0", matching the flag described in the method doc.
		body.setParameter(userId, deviceType, deviceModel, osVer, osId, imei, brand, 
				carrier, netType, mac, phoneNo, iccid, imsi, "", isFirst ? "1" : "0");
		AQueryUtil mAq = new AQueryUtil(mContext);
		// Runs asynchronously; the outcome is only logged, except that a non-empty server failure
		// description is shown to the user as a Toast.
		request.excuteJson(AppConstants.SERVER_URL, body, mAq, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if(response != null){
					LogUtil.d(TAG, "sendAppload()::callback()-->" + response.toString());
					SendApploadInfoParser paser = new SendApploadInfoParser(response);
					// A respCode of "2000" is the only value treated as success; any other code,
					// or a null response, is logged as a failure.
					if ("2000".equals(paser.getResponse().mHeader.respCode)) {
						LogUtil.d(TAG, "sendAppload()::callback()-->用户启动信息发送成功.");
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(mContext, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
							LogUtil.d(TAG, "sendAppload()::callback()-->用户启动信息发送失败.");
						} else {
							LogUtil.d(TAG, "sendAppload()::callback()-->用户启动信息发送失败.");
						}
					}
				}else {
					LogUtil.d(TAG, "sendAppload()::callback()-->用户启动信息发送失败.");
				}
			}
		});
	}
	
	/**
	 * 获得定位城市信息(",regionId,城市名")
	 */
	public String getLocationInfo() {
		// Returns null when no selected city's regionName contains "L"; if several do, the last
		// matching row wins. Example: regionId "7" and regionName "CityL" give ",7,City", because
		// every "L" is removed from the name.
		String locationInfo = null;
		DBHelper db = new DBHelper(mContext);
		Cursor c = db.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, null, null, null);
		if (c.moveToFirst()) {
			do {
				String city = c.getString(c.getColumnIndex("regionName"));
				String regionId = c.getString(c.getColumnIndex("regionId"));
				if (city.contains("L")) {
					locationInfo = "," + regionId + "," + city.replace("L", "");
				}
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return locationInfo;
	}

	/**
	 * 发送统计流量信息
	 */
	public void sendFlowInfo() {
		// getNetType returns null or empty when there is no usable connection, and in that case
		// nothing is snapshotted or uploaded.
		String netType = UserStatisticsUtils.getInstance(mContext).getNetType();
		if (TextUtils.isEmpty(netType)) {
			LogUtil.e(TAG, "sendFlowInfo()-->没有网络，不上传统计流量信息");
			return;
		}
		
		mLocationInfo = getLocationInfo();
		// 记录总流量到数据库
		getInstance(mContext).saveFlowToDb(netType);

		// The snapshot is saved before this read so that traffic up to this moment is included in
		// the upload.
		FlowDBHelper db = new FlowDBHelper(mContext);
		Cursor cursor = db.findFlowGroupByDateAndType();
		StringBuffer flowData = new StringBuffer();
		if (cursor.moveToFirst()) {
			// Iterates by row count, advancing with moveToNext at the end of each pass.
			for (int j = 0; j < cursor.getCount(); j++) {
				FlowInfo obj = new FlowInfo();
				obj.tempDate = cursor.getString(cursor.getColumnIndex("tempDate"));
				obj.tempType = cursor.getString(cursor.getColumnIndex("tempType"));
				obj.tempTotalFlow = cursor.getLong(cursor.getColumnIndex("tempTotalFlow"));
				obj.tempTotalFlowRx = cursor.getLong(cursor.getColumnIndex("tempTotalFlowRx"));
				obj.tempTotalFlowTx = cursor.getLong(cursor.getColumnIndex("tempTotalFlowTx"));
				
				// Field order is date, type, total, tx, rx, with tx before rx. Example: date d,
				// type wifi, total 300, tx 100, rx 200 and location ",7,City" produce
				// "d,wifi,300,100,200,7,City"; records are joined with ";".
				String flowInfo = obj.tempDate + "," + obj.tempType + "," + obj.tempTotalFlow + "," + obj.tempTotalFlowTx + "," + obj.tempTotalFlowRx;
				if (TextUtils.isEmpty(mLocationInfo)) {
					// The first record is added without a leading separator so the string never
					// starts with ";".
					if (flowData.toString().length() == 0) {
						flowData.append(flowInfo);
					} else {
						flowData.append(";" + flowInfo);
					}
				} else {
					if (flowData.toString().length() == 0) {
						flowData.append(flowInfo + mLocationInfo);
					} else {
						flowData.append(";" + flowInfo + mLocationInfo);
					}
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
		HttpRequest request = new HttpRequest();
		SendFlowInfoParser.MyRequestBody body = new SendFlowInfoParser.MyRequestBody();
		// When the table yields no rows, an empty data string is still sent.
		body.setParameter(getUid(), flowData.toString());
		AQueryUtil mAq = new AQueryUtil(mContext);
		request.excuteJson(AppConstants.SERVER_URL, body, mAq, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if(response != null){
					LogUtil.d(TAG, "sendFlowInfo()::callback()-->json=" + response.toString());
					SendFlowInfoParser paser = new SendFlowInfoParser(response);
					if ("2000".equals(paser.getResponse().mHeader.respCode)) {
						LogUtil.d(TAG, "sendFlowInfo()::callback()-->统计流量信息发送成功  将清除本地数据");
						//上传成功后,清除数据库的数据,将当刻数据的总流量记入数据库
						FlowInfo flowInfo = getLastFlowData();
						FlowDBHelper db = new FlowDBHelper(mContext);
						// Removes every row, including those written after the upload started.
						db.delete("flow", null, null);
						ContentValues cv = new ContentValues();
						cv.put("date", DateUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
						cv.put("type", flowInfo.type);
						cv.put("flowRx", flowInfo.flowRx);
						cv.put("flowTx", flowInfo.flowTx);
						cv.put("totalFlow", flowInfo.totalFlow);
						// The seed row carries zero deltas so it adds nothing to the next upload,
						// while its totals become the baseline for the next snapshot.
						cv.put("tempFlow", 0);
						cv.put("tempFlowRx", 0);
						cv.put("tempFlowTx", 0);
						cv.put("tempType", flowInfo.type);
						db.insert("flow", cv);
						db.close();
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							Toast.makeText(mContext, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					LogUtil.d(TAG, "sendFlowInfo()::callback()-->统计流量信息发送失败");
				}
			}
		});
	}

	/**
	 * 保存当前流量到数据库
	 * 
	 * @param netType 网络类型
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void saveFlowToDb(String netType) {
		// Without package info for this app, nothing is recorded.
		ApplicationInfo weatherApplicationInfo = getApplicationFlow(mContext.getPackageName());
		if(weatherApplicationInfo == null){
			return;
		}
		int weatherAppid = weatherApplicationInfo.uid;
		// TrafficStats counters are cumulative per uid since device boot, not per interval, which
		// is why deltas are derived against the previous row below.
		long weatherRxData = TrafficStats.getUidRxBytes(weatherAppid);// 下载
		long weatherTxData = TrafficStats.getUidTxBytes(weatherAppid);// 上传
		long weatherDataTotal = weatherRxData + weatherTxData;
		LogUtil.d(TAG, "saveFlowToDb()-->weatherDataTotal=" + weatherDataTotal + "; weatherRxData=" + weatherRxData + "; weatherTxData=" + weatherTxData);
		
		// Traffic of the package named com.cmcc.card is added to this app's own traffic when that
		// package is installed; otherwise it contributes zeros.
		ApplicationInfo cardApplicationInfo = getApplicationFlow("com.cmcc.card");
		long cardDataTotal = 0;
		long cardRxData = 0;
		long cardTxData = 0;
		if(cardApplicationInfo != null){
			int cardAppid = cardApplicationInfo.uid;
			cardRxData = TrafficStats.getUidRxBytes(cardAppid);
			cardTxData = TrafficStats.getUidTxBytes(cardAppid);
			cardDataTotal = cardRxData + cardTxData;
			LogUtil.d(TAG, "saveFlowToDb()-->cardDataTotal=" + cardDataTotal + "; cardRxData=" + cardRxData + "; cardTxData=" + cardTxData);
		}
		
		long rxData = weatherRxData + cardRxData;
		long txData = weatherTxData + cardTxData;
		long dataTotal = weatherDataTotal + cardDataTotal;
		
		// The previous row supplies the baseline for this row's deltas.
		FlowInfo mFlowInfo = getLastFlowData();
		FlowDBHelper db = new FlowDBHelper(mContext);
		ContentValues cv = new ContentValues();
		cv.put("date", DateUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("type", netType);
		cv.put("flowRx", rxData);
		cv.put("flowTx", txData);
		cv.put("totalFlow", dataTotal);
		if (mFlowInfo != null) {
			// Deltas are clamped at zero because counters restart at reboot. Example: previous
			// total 5000, current 6200 gives 1200; after a reboot, current 1200 gives 0 instead of
			// -3800.
			cv.put("tempFlow", dataTotal - mFlowInfo.totalFlow > 0 ? dataTotal - mFlowInfo.totalFlow : 0);
			cv.put("tempFlowRx", rxData - mFlowInfo.flowRx > 0 ? rxData - mFlowInfo.flowRx : 0);
			cv.put("tempFlowTx", txData - mFlowInfo.flowTx > 0 ? txData - mFlowInfo.flowTx : 0);
			// The delta is attributed to the network type of the previous row, the interval it was
			// measured over, and falls back to the current netType when that type is empty.
			if (TextUtils.isEmpty(mFlowInfo.type)) {
				cv.put("tempType", netType);
			} else {
				cv.put("tempType", mFlowInfo.type);
			}
		} else {
			// The very first row has no baseline, so tempFlow is 0 and tempFlowRx and tempFlowTx
			// are left unset.
			cv.put("tempFlow", 0);
			cv.put("tempType", netType);
		}
		db.insert("flow", cv);
		db.close();
	}
	
	/**
	 * 开机自启前领取信息 保存总流量到数据库
	 * 
	 * @param netType 网络类型
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void saveFlowToDbWhenBootCompleted(String netType) {
		// Same measurement as saveFlowToDb, but the stored type is taken from the previous row
		// rather than from netType, and nothing is written when that row has no type.
		ApplicationInfo weatherApplicationInfo = getApplicationFlow(mContext.getPackageName());
		if(weatherApplicationInfo == null){
			return;
		}
		int weatherAppid = weatherApplicationInfo.uid;
		long weatherRxData = TrafficStats.getUidRxBytes(weatherAppid);// 下载
		long weatherTxData = TrafficStats.getUidTxBytes(weatherAppid);// 上传
		long weatherDataTotal = weatherRxData + weatherTxData;
		LogUtil.d(TAG, "saveFlowToDbWhenBootCompleted()--> weatherAppid=" + weatherAppid + "; weatherDataTotal=" + weatherDataTotal + "; weatherRxData=" + weatherRxData + "; weatherTxData=" + weatherTxData);
		
		ApplicationInfo cardApplicationInfo = getApplicationFlow("com.cmcc.card");
		long cardDataTotal = 0;
		long cardRxData = 0;
		long cardTxData = 0;
		if(cardApplicationInfo != null){
			int cardAppid = cardApplicationInfo.uid;
			cardRxData = TrafficStats.getUidRxBytes(cardAppid);
			cardTxData = TrafficStats.getUidTxBytes(cardAppid);
			cardDataTotal = cardRxData + cardTxData;
			LogUtil.d(TAG, "saveFlowToDbWhenBootCompleted()-->cardDataTotal=" + cardDataTotal + "; cardRxData=" + cardRxData + "; cardTxData=" + cardTxData);
		}
		
		long rxData = weatherRxData + cardRxData;
		long txData = weatherTxData + cardTxData;
		long dataTotal = weatherDataTotal + cardDataTotal;
		
		FlowInfo mFlowInfo = getLastFlowData();
		// 最后一条记录没有网络类型时，不在此处理数据库
		if(mFlowInfo != null && TextUtils.isEmpty(mFlowInfo.type)){
			return;
		}
		
		FlowDBHelper db = new FlowDBHelper(mContext);
		ContentValues cv = new ContentValues();
		cv.put("date", DateUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("flowRx", rxData);
		cv.put("flowTx", txData);
		cv.put("totalFlow", dataTotal);
		if (mFlowInfo != null) {
			cv.put("tempFlow", dataTotal - mFlowInfo.totalFlow > 0 ? dataTotal - mFlowInfo.totalFlow : 0);
			cv.put("tempFlowRx", rxData - mFlowInfo.flowRx > 0 ? rxData - mFlowInfo.flowRx : 0);
			cv.put("tempFlowTx", txData - mFlowInfo.flowTx > 0 ? txData - mFlowInfo.flowTx : 0);
			cv.put("tempType", mFlowInfo.type);
			// type is also copied from the previous row, so a snapshot taken at boot continues the
			// prior network type.
			cv.put("type", mFlowInfo.type);
		} else {
			cv.put("tempFlow", 0);
			cv.put("tempType", netType);
			cv.put("type", netType);
		}
		db.insert("flow", cv);
		db.close();
	}
	
	//获取数据库中最后一条流量记录
	private FlowInfo getLastFlowData(){
		// Reads every row ordered by _id ascending and keeps only the last one; returns null when
		// the table is empty.
		FlowDBHelper db = new FlowDBHelper(mContext);

		FlowInfo obj = null;
		Cursor cursor = db.query("flow", null, null, null, "_id ASC ");
		if (cursor.getCount() >= 1 && cursor.moveToLast()) {
			obj = new FlowInfo();
			obj.id = cursor.getInt(cursor.getColumnIndex("_id"));
			obj.date = cursor.getString(cursor.getColumnIndex("date"));
			obj.type = cursor.getString(cursor.getColumnIndex("type"));
			obj.flowRx = cursor.getLong(cursor.getColumnIndex("flowRx"));
			obj.flowTx = cursor.getLong(cursor.getColumnIndex("flowTx"));
			obj.totalFlow = cursor.getLong(cursor.getColumnIndex("totalFlow"));
			obj.tempFlow = cursor.getString(cursor.getColumnIndex("tempFlow"));
			obj.tempFlowRx = cursor.getString(cursor.getColumnIndex("tempFlowRx"));
			obj.tempFlowTx = cursor.getString(cursor.getColumnIndex("tempFlowTx"));
		}
		cursor.close();
		db.close();
		return obj;
	}
	
	// 获取手机mac地址
	private String getMacAdress() {
		// Falls back to an empty string when there is no connection info or no MAC address.
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null && info.getMacAddress() != null) {
			return info.getMacAddress();
		}
		return "";
	}
	
	/**
	 * 通过包名获取应用程序的包信息。
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public ApplicationInfo getApplicationFlow(String pakageName) {
		// Any exception, including a package that is not installed, yields null, which callers
		// treat as "no traffic to read".
		ApplicationInfo applicationInfo = null;
		try {
			PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(pakageName, 0);
			applicationInfo = packInfo.applicationInfo;
		} catch (Exception e) {
			applicationInfo = null;
		}
		return applicationInfo;
	}
	
	/**
	 * 获取版本信息
	 */
	public String getVersionName() {
		// Returns an empty string if the package lookup fails.
		String s = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			s = packInfo.versionName;
		} catch (Exception e) {
			s = "";
		}
		return s;
	}
	
	/** 
     * 获取版本号(内部识别号) 
     */  
    public int getVersionCode() {  
        try {  
            PackageManager pm = mContext.getPackageManager();  
            PackageInfo pi;  
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);  
            return pi.versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        // Reached only when this app's own package cannot be found.
        return 0;  
    }  
	
	/**
	 * Returns the manifest meta-data value as a string. An empty string is returned when the key
	 * is absent or any exception occurs, such as when the app has no meta-data bundle.
	 */
	public String getMetaData(String key) {
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}
	
	/**
	 * 获取用户ID
	 */
	public String getUid() {
		// The ID is built once and cached under "userId" in the "nqweather" preferences, so later
		// changes to IMEI, IMSI or MAC do not alter it. Example: MAC "aa:bb:cc:dd:ee:ff"
		// contributes "aabbccddeeff" after the colons are stripped.
		SharedPreferences prefer = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		String userId = prefer.getString("userId", "");
		if (TextUtils.isEmpty(userId)) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();// IMEI号
			String imsi = telephonyManager.getSubscriberId();// IMSI号
			String mac = getMacAdress();
			if (TextUtils.isEmpty(imei)) {
				imei = "000000000000000";
			}
			if (TextUtils.isEmpty(imsi)) {
				imsi = "111111111111111";
			}
			if (TextUtils.isEmpty(mac)) {
				mac = "222222222222";
			}
			userId = imei + imsi + mac.replaceAll(":", "");
			SharedPreferences.Editor editor = prefer.edit();
			editor.putString("userId", userId);
			editor.commit();
		}
		return userId;
	}
	
	/**
	 * 获取用户ID
	 */
	public String getUID() {
		// Uses the same recipe as getUid but recomputes it on each call without reading or writing
		// the cache, so the two can differ once the identifiers change.
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();// IMEI号
		String imsi = telephonyManager.getSubscriberId();// IMSI号
		String mac = getMacAdress();
		if (TextUtils.isEmpty(imei)) {
			imei = "000000000000000";
		}
		if (TextUtils.isEmpty(imsi)) {
			imsi = "111111111111111";
		}
		if (TextUtils.isEmpty(mac)) {
			mac = "222222222222";
		}
		String uId = imei + imsi + mac.replaceAll(":", "");
		return uId;
	}
	
	/**
	 * NetType
	 * wifi 内网统计为wifi
	 * 2G CM ：移动 CU：联通 CT：电信  
	 * 3G CM ：移动 CU：联通 CT：电信  
	 * 4G CM ：移动 CU：联通 CT：电信 
	 */
	public String getNetType() {
		// Returns null without an active connected network or for connection types other than
		// Wi-Fi and mobile. For mobile networks it returns an operator label followed by the
		// generation, e.g. "CM" plus "4g" gives "CM4g"; an operator not in the list gives only the
		// generation, e.g. "3g".
		String netType = null;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 获取手机运营商
				TelephonyManager telmng = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				String operator = telmng.getSimOperator();
				if (operator != null) {
					// Only the operator codes listed here are mapped to the CM, CU and CT labels
					// from the method doc.
					if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
						netType = "CM";
					} else if (operator.equals("46001")) {
						netType = "CU";
					} else if (operator.equals("46003")) {
						netType = "CT";
					} else {
						netType = "";
					}
				}
				netType += getMobileNetwork();
			}
		}
		return netType;
	}
	
	/**
	 * @Title: getNetWorkType
	 * @Description: 获取网络类型
	 * @return
	 * @return: String
	 */
	public String getNetWorkType() {
		// Used by sendAppload, while flow records use getNetType. Returns "wifi", "wap" when a
		// default proxy host is set on a mobile connection, otherwise the mobile generation; it
		// returns an empty string when disconnected or for other connection types.
		String netType = "";

		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();

			if (type.equalsIgnoreCase("WIFI")) {
				netType = "wifi";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				netType = TextUtils.isEmpty(proxyHost) ? (getMobileNetwork()) : "wap";
			}
		} else {
			netType = "";
		}
		return netType;
	}

	/**
	 * @Title: getMobileNetwork
	 * @Description: 获取流量网络类型
	 * @return
	 * @return: String
	 */
	public String getMobileNetwork() {
		// Groups radio technologies into "2g", "3g" or "4g"; any type not listed here is reported
		// as "unknown".
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String netType = "unknown";

		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			netType = "unknown";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GPRS: {
			netType = "2g";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP: {
			netType = "3g";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_LTE: {
			netType = "4g";
			break;
		}
		default:
			netType = "unknown";
		}

		return netType;
	}
}
