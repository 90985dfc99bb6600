/*
 * Downloads "city card" images for the user's selected cities when the isCityCardNotification
 * preference is on. On each start it reads the selected_city table and compares the normalised
 * city names with the .jpg files cached under cacheDir/nqweather/citycard/. For each city still
 * missing, it asks the server for a download link, passing the screen pixel count. Each link is
 * fetched on its own thread into that directory. A successful download inserts a city_card row and
 * sends the "action_city_card_notification" broadcast.
 */
package com.cmcc.nqweather.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.RegionObject;
import com.cmcc.nqweather.parser.CityCardParse;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class LoadCityCardService extends Service {

	protected static final String TAG = "LoadCityCardService";
	
	private SharedPreferences mPrefer;
	
	/**
	 * Fallback screen size, replaced by initDisplay with any non-zero metric. The request sends
	 * width*height, so 480x800 gives 384000.
	 */
	int width=480;
	int height=800;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (mPrefer == null) {
			mPrefer = getSharedPreferences("nqweather", MODE_PRIVATE);
		}
		initDisplay();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The preference defaults to true, so downloads run until the user turns the setting off.
		boolean isOpen=mPrefer.getBoolean("isCityCardNotification", true);
		if (isOpen) {
			checkOrDownload();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopSelf();
		super.onDestroy();
	}

	/**
	 * 检查是否有已存储的城市和选择页中城市名片 重复
	 */
	private void checkOrDownload() {
		// This must match the directory downloadFile writes to. Otherwise no cached card would
		// ever be recognised.
		File cardDir=new File(getCacheDir()+"/nqweather/citycard/");
		List<RegionObject> regionObjects=getSelectedCity();
		if (cardDir.exists() && cardDir.isDirectory()) {
			LogUtil.i(TAG, "城市名片目录存在");
			File[] files=cardDir.listFiles();
			
			// With the directory present but empty, every selected city is downloaded, exactly as
			// when the directory is missing.
			if(files==null||files.length<=0){
				eachDown(regionObjects);
				return;
			}
			if (regionObjects!=null) {
			
			List<String> allCitys=new ArrayList<String>();
			List<String> sameCitys=new ArrayList<String>();
			LogUtil.i(TAG, "获取已有重复城市");
			for (int i = 0; i < regionObjects.size(); i++) {
				String s=regionObjects.get(i).name;
				// Each name is normalised the same way downloadFile names its file: every "L" is
				// removed, the part after the first "-" is kept, and "市" is appended if missing.
				// For example, "广东-深圳" becomes "深圳市", which matches the cached "深圳市.jpg".
				if(s.contains("L")){
					s=s.replace("L", "");
				}
				if(s.indexOf("-")==-1){
				}else{
					s=s.substring(s.indexOf("-")+1,s.length());
				}
				if(!s.endsWith("市")){
					s+="市";
				}
				LogUtil.i(TAG, "已选城市："+s);
				allCitys.add(s);
				
				for(int j=0;j<files.length;j++){
					String ss=files[j].getName();
					LogUtil.i(TAG, "本地城市名片=="+ss);
					// A file's name up to its first dot is compared, so "深圳市.jpg" counts as "深圳市".
					// Files without a dot are ignored.
					if(ss.indexOf(".")!=-1){
						ss=ss.substring(0, ss.indexOf("."));
						if(s.equals(ss)){
							sameCitys.add(s);
						}
					}else{}
				}
			}
			LogUtil.i(TAG, "去重城市");
			// remove drops one occurrence per matched name, leaving only cities with no cached
			// card.
			if(sameCitys.size()>0){
				for(String n:sameCitys){
					allCitys.remove(n);
				}
			}
			
			if(allCitys.size()>0){
				int px=width*height;
				for(int i=0;i<allCitys.size();i++){
					String s=allCitys.get(i);
					if(s.contains("L")){
						s=s.replace("L", "");
					}
					// A name without "-" is doubled for the request. For example, "深圳市" is sent as
					// "深圳市-深圳市".
					if(s.indexOf("-")==-1){
						s+="-"+s;
					}else{}
					//下载
					getCityCardData(s,px);
				}
			}else{}
			
		}else{
			}
		}else{
			LogUtil.i(TAG, "名片目录不存在");
			eachDown(regionObjects);
		}

	}
	
	private void initDisplay(){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		if(dm.widthPixels!=0){
			width=dm.widthPixels;
		}
		if(dm.heightPixels!=0){
			height=dm.heightPixels;
		}
	}
	
	/**
	 * Used when nothing is cached yet. Original names are sent with only "L" removed and "-" added
	 * when missing, so "北京" is sent as "北京-北京" and "广东-深圳" is sent unchanged.
	 */
	void eachDown(List<RegionObject> regionObjects){
		// 没有已选城市时无需下载
		if (regionObjects == null) {
			return;
		}
		int px=width*height;
		for (int i = 0; i < regionObjects.size(); i++) {
			String s=regionObjects.get(i).name;
			LogUtil.i(TAG, "已选城市："+s);
			if(s.contains("L")){
				s=s.replace("L", "");
			}
			if(s.indexOf("-")==-1){
				s+="-"+s;
			}else{}
			getCityCardData(s,px);
		}
	}

	// 保存城市卡片信息到数据库
		void saveCityCard(String regionName, String url) {
			LogUtil.i(TAG, "保存城市卡片信息");
			// Region, name and remarks all receive the request name, for example "深圳市-深圳市". The
			// url is the card's download link.
			DBHelper dbHelper=new DBHelper(LoadCityCardService.this);
			ContentValues cv = new ContentValues();
			cv.put("region", regionName);
			cv.put("url", url);
			cv.put("name", regionName);
			cv.put("remarks", regionName);
			dbHelper.insert("city_card", cv);
			dbHelper.close();
		}

		/**
		 * Each card gets its own thread, so several downloads may run at once. Each one writes a
		 * different file unless two names normalise to the same city.
		 */
		void startDownloadThread(final String regionName, final String url) {
			new Thread() {
				public void run() {
					downloadFile(regionName, url);
				}
			}.start();
		}

		List<RegionObject> getSelectedCity() {
			DBHelper db = new DBHelper(LoadCityCardService.this);
			Cursor c = db.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, 
					null, null, null);
			// Stays null when selected_city has no rows. Callers treat null as "no selected
			// cities".
			List<RegionObject> resultList = null;
			if (c.moveToFirst()) {
				resultList = new ArrayList<RegionObject>();
				do {
					RegionObject regionObject = new RegionObject();
					String id = c.getString(c.getColumnIndex("regionId"));
					String regionName = c.getString(c.getColumnIndex("regionName"));
					String showName = c.getString(c.getColumnIndex("showName"));
					regionObject.id = id;
					regionObject.name = regionName;
					regionObject.showName = showName;
					
					// 将定位城市放在最前面
					if (!TextUtils.isEmpty(Globals.sLocateCity) && Globals.sLocateCity.equals(regionName)) {
						// The located city is moved to the front of the list, so its card is
						// requested first.
						resultList.add(0, regionObject);
					} else {
						resultList.add(regionObject);
					}
					
				} while (c.moveToNext());
			}
			c.close();
			db.close();
			
			return resultList;
		}

		void getCityCardData(final String regionName, int px) {
			LogUtil.i(TAG, " 城市卡片地址获取");
			
			String s = regionName;
			// Any name containing "台北市" is sent as plain "台北市". The unchanged regionName is still
			// what the download and the database row use.
			if (s.contains("台北市")) {
				s = "台北市";
			}
			HttpRequest mHttpRequest = new HttpRequest();
			AQueryUtil mAQuery = new AQueryUtil(getApplicationContext());
			CityCardParse.MyRequestBody mBody = new CityCardParse.MyRequestBody();

			mBody.setParameter(s, px);

			mHttpRequest.excuteJson(AppConstants.SERVER_URL, mBody, mAQuery,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							if (object != null) {
								LogUtil.i(TAG, "城市卡片-->" + object.toString());
								CityCardParse paser = new CityCardParse(object);
								// The link is used only with response code "2000" and a body. Any
								// other reply, or a null object, is dropped without a log.
								if ("2000".equals(paser.getResponse().mHeader.respCode) 
										&&paser.getResponse().mBody!= null) {
									
									String link=paser.getResponse().mBody.downLoadLink;
									LogUtil.i(TAG, "城市卡片地址："+link);
									startDownloadThread(regionName, link);
								}
							}
						}
					});
		}

		// 根据下载链接下载名片图片
		public void downloadFile(String regionName, String url) {
			LogUtil.d(TAG, "下载城市名片-->" + regionName + "," + url);
			HttpClient client = null;
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			File mFile = null;
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams
						.setConnectionTimeout(httpParams, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
				client = new DefaultHttpClient(httpParams);
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				// A non-200 status returns early. The finally block still shuts down the client.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return;
				}
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				if (is != null) {
					File fileDir = new File(getCacheDir() + "/nqweather/citycard/");
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					
					// The file name is derived with the same rule checkOrDownload uses, so a
					// finished card is skipped next time. For example, "深圳市-深圳市" and "广东-深圳" both
					// give "深圳市.jpg".
					String s = regionName;
					if (s.indexOf("-") == -1) {
						;
					} else {
						s = s.substring(s.indexOf("-") + 1, s.length());
					}
					if (s.endsWith("市")) {
						;
					} else {
						s += "市";
					}
					String fname = s + ".jpg";
					mFile = new File(fileDir, fname);
					// Any older card for the same city is replaced rather than appended to.
					if (mFile.exists()) {
						mFile.delete();
					}
					mFile.createNewFile();
					fileOutputStream = new FileOutputStream(mFile);

					byte[] buf = new byte[1024];
					int ch = -1;
					// The body is copied in 1024-byte chunks until read returns -1.
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
					// Nulling the stream marks a completed write. The finally block deletes the
					// file only while the stream is still set, which means a partial download is
					// removed.
					fileOutputStream = null;
				}

				LogUtil.i(TAG, "下载完成~~");
				// The row is inserted and the broadcast sent only after the file is fully written
				// and closed.
				saveCityCard(regionName, url);
				sendBroadcast(new Intent("action_city_card_notification"));

			} catch (Exception e) {
			} finally {
				// This is reached with a non-null stream only when an exception interrupted the
				// write, so the partial file is deleted.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException ignored) {
					}
					if (mFile != null) {
						mFile.delete();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
				if (client != null) {
					// Shutting down the connection manager releases the client's connections
					// whether the download succeeded or failed.
					client.getConnectionManager().shutdown();
				}
			}
		}


}
