/*
 * Shows crowd-sourced weather broadcast statistics for a region as a figure of ratio, weather and
 * person count per entry, and offers a route to the weather-correction screen. onCreate reads the
 * region from the intent and builds the views. With a network it requests the statistics from the
 * server, and the callback caches each returned row in the broadcast_weather table. Without a
 * network, or when the response is null, it reads the cached rows for the same region instead.
 * mTotalBroadcast is filled on either path and handed back to the caller whenever the screen
 * closes, while a 15-minute window read from shared preferences gates the broadcast button.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.parser.NetBroadcastParser;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.MyToast;
import com.cmcc.nqweather.util.WeatherFormartUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.StatisticsFigureView;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  从网络获取天气播报统计数据并显示，可进行天气纠错
 */
public class WeatherFromInternetActivity extends Activity implements View.OnClickListener,
								GestureDetector.OnGestureListener,View.OnTouchListener{

	private static final String TAG = "WeatherFromInternet";
	private CustomDialog mDialog;
	private LinearLayout loadFailedLayout = null;
	private Button broadcastBtn = null;
	private TextView timeTv;
	private TextView lastInfoTv;
	private StatisticsFigureView figureView = null;
	/**
	 * Number of people who broadcast; the server path overwrites it with the server's total, the
	 * cache path adds each row's count to it.
	 */
	private int mTotalBroadcast = 0;
	/**
	 * Region key from the intent, used both as the cache filter and, with every "L" removed, as
	 * the request parameter.
	 */
	private String mRegion = null;
	private GestureDetector detector = null;
	/**
	 * Decides in goToWeatherChoose whether stale home-screen weather still allows opening the
	 * choose screen.
	 */
	private boolean isFromActivity = false;
	/**
	 * The "nqweather" preferences holding "correctWeatherTime" and the last broadcast weather
	 * keyed by the current city.
	 */
	private SharedPreferences mPrefer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRegion = getIntent().getStringExtra("region");
		isFromActivity = getIntent().getBooleanExtra("FromActivity", false);
		LogUtil.e(TAG, "onCreate() mRegion="+mRegion+"; 网络连接:"+isNetworkConnected());
		setContentView(R.layout.weather_from_internet);
		// Must run before either load path, since both write to these views and dismiss the dialog
		// created here.
		initViews();
		// With a network the cache is read only if the callback later receives a null response.
		if(isNetworkConnected()){
			getNetBroadcastInfo();
		}else{
			Toast.makeText(WeatherFromInternetActivity.this,
					R.string.connectionError, Toast.LENGTH_SHORT).show();
			getDataFromDB();
		}
	}

	/**
	 * 初始化布局
	 */
	public void initViews(){
		// This waiting dialog stays up until getDataFromDB or the network callback dismisses it.
		mDialog = new CustomDialog(this);
        mDialog.setMessage("请稍等...");
        mDialog.setCancelable(true);
        mDialog.show();
        loadFailedLayout = (LinearLayout)findViewById(R.id.load_data_failed_layout);
		timeTv = (TextView)findViewById(R.id.statistics_time_tv);
		lastInfoTv = (TextView)findViewById(R.id.last_broadcast_info_tv);
		figureView = (StatisticsFigureView)findViewById(R.id.statistics_figure_view);
		findViewById(R.id.comfirm_btn).setOnClickListener(this);
		broadcastBtn = (Button)findViewById(R.id.broadcast_btn);
		broadcastBtn.setOnClickListener(this);
		findViewById(R.id.spaceholder_view).setOnClickListener(this);
		findViewById(R.id.spaceholder_view).setOnTouchListener(this);
		// The figure and the failure layout get the same height, 0.56 of the screen width; a
		// 1080-pixel width gives (int) 604.8 = 604 pixels.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) figureView.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = (int) (getScreenWidth() * 0.28 * 2);
		figureView.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams failedParams = (RelativeLayout.LayoutParams) loadFailedLayout.getLayoutParams();
		failedParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		failedParams.height = (int) (getScreenWidth() * 0.28 * 2);
		loadFailedLayout.setLayoutParams(failedParams);
		// The detector is fed from onTouchEvent and from the placeholder's onTouch, so onFling can
		// close the screen.
		detector = new GestureDetector(this);
		mPrefer = getSharedPreferences("nqweather",
				Context.MODE_PRIVATE);
		long broadcastTime = mPrefer.getLong("correctWeatherTime", 0);
		mPrefer.getString(Globals.sCurrentCity, "");
		long nowTime = Calendar.getInstance().getTime().getTime();
		String lastTime = DateUtil.formatTime(broadcastTime, "HH:mm");
		// 15分钟内已播报过天气时禁止再次播报
		if(nowTime-broadcastTime < 900000L && broadcastTime != 0){
			lastInfoTv.setVisibility(View.VISIBLE);
			lastInfoTv.setText("你上次在"+ lastTime+ "播报天气，请15分钟后再进行播报。");
			broadcastBtn.setBackgroundResource(R.drawable.bg_gray_frame1);
			broadcastBtn.setTextColor(getResources().getColor(R.color.weather_txt_color));
			broadcastBtn.setEnabled(false);
		}else{
			lastInfoTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the figure from cached rows of mRegion; when none exist the failure layout replaces
	 * the figure.
	 */
	private void getDataFromDB(){
		DBHelper db = new DBHelper(this);
		Cursor cursor = db.query("broadcast_weather",
				DBHelper.BROADCAST_WEATHER_PROJECTION,
				"broadcastRegion=?", new String[] { mRegion }, null);
		int len = cursor.getCount();
		if (len == 0) {
			loadFailedLayout.setVisibility(View.VISIBLE);
			figureView.setVisibility(View.GONE);
			cursor.close();
			db.close();
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
		}else{
			float ratio[] = null;
			String weather[] = null;
			int people[] = null;
			String startTime = null;
			String endTime = null;
			if (cursor.moveToFirst()) {
				ratio = new float[len];
				weather = new String[len];
				people = new int[len];
				String rt = null;
				for (int i=0; i<len; i++) {
					rt = cursor.getString(cursor.getColumnIndex("broadcastRatio"));
					// The stored ratio keeps a trailing character, so the last character is cut
					// before parsing, e.g. "35%" gives 35.0.
					ratio[i] = Float.parseFloat(rt.substring(0, rt.length()-1));
					weather[i] = cursor.getString(cursor.getColumnIndex("broadcastWeather"));
					people[i] = cursor.getInt(cursor.getColumnIndex("broadcastPerson"));
					// Accumulates onto the current total rather than resetting it.
					mTotalBroadcast += people[i];
					// Each iteration overwrites the times, so the label uses the last row's start
					// and end.
					startTime = cursor.getString(cursor.getColumnIndex("broadcastStartTime"));
					endTime = cursor.getString(cursor.getColumnIndex("broadcastTime"));
					
					LogUtil.e(TAG, "从数据库读取--> i="+i+"; rt="+rt+"; ratio="+ratio[i]+"; weather="+weather[i]
							+"; people="+people[i]+"; time="+endTime+"; mRegion="+cursor.getString(cursor.getColumnIndex("broadcastRegion")));
					cursor.moveToNext();
				}
				cursor.close();
				db.close();
				timeTv.setText(getString(R.string.statistics_time)+getStatisticsTime(startTime, endTime));
				figureView.setParams(this, ratio, weather, people);
			}
			// Dismissed even when moveToFirst fails and nothing is drawn.
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
	}
	
	private void getNetBroadcastInfo() {

		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);

		NetBroadcastParser.MyRequestBody body = new NetBroadcastParser.MyRequestBody();
		// replace removes every "L", e.g. "L101L" becomes "101".
		body.setParameter(mRegion.replace("L", ""));
		
		String url = AppConstants.SERVER_URL;
		request.excuteJson(url, body, aQuery, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject obj, AjaxStatus status) {
				// The dialog is dismissed first, whatever the outcome of the request.
				super.callback(url, obj, status);
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				LogUtil.e(TAG, "callback() url="+url+"; msg="+status.getMessage()+"; obj="+obj);
				
				// A null object is treated like a connection error and falls back to the cache.
				if (obj != null) {
					NetBroadcastParser parser = new NetBroadcastParser(obj);
					// Only response code "2000" touches the cache or the views; any other code
					// leaves the previous state on screen.
					if ("2000".equals(parser.getResponse().mHeader.respCode)) {
						DBHelper db = new DBHelper(WeatherFromInternetActivity.this);
						// Old rows for the region are deleted before the body is checked, so a
						// successful but empty response also clears the cache and shows the
						// failure layout.
						db.delete("broadcast_weather",
								"broadcastRegion=?", new String[] { mRegion });
						if(parser.getResponse().mBody == null
								|| parser.getResponse().mBody.getBroadcastList() == null
								|| parser.getResponse().mBody.getBroadcastList().isEmpty()){
							loadFailedLayout.setVisibility(View.VISIBLE);
							figureView.setVisibility(View.GONE);
						}else{
							// Taken from the server's total, not summed from the list.
							mTotalBroadcast = parser.getResponse().mBody.getTotalBroadcast();
							List<Map<String, String>> list = parser.getResponse().mBody.getBroadcastList();
							int len = list.size();
							float ratio[] = new float[len];
							String weather[] = new String[len];
							int people[] = new int[len];
							Map<String, String> map = null;
							ContentValues values = null;
							for (int i = 0; i < len; i++) {
								map = list.get(i);
								// Same last-character cut as the cache path; the raw "count"
								// string is what gets stored, so getDataFromDB can cut it again.
								ratio[i] = Float.parseFloat(map.get("count").substring(
										0, map.get("count").length() - 1));
								weather[i] = map.get("weather");
								people[i] = Integer.valueOf(map.get("person"));
								
								values = new ContentValues();
								values.put("broadcastRatio", map.get("count"));
								values.put("broadcastStartTime", map.get("startTime"));
								values.put("broadcastTime", map.get("createTime"));
								values.put("broadcastWeather", weather[i]);
								values.put("broadcastPerson", people[i]);
								values.put("broadcastRegion", mRegion);
								db.insert("broadcast_weather", values);
							}
							// Unlike the cache path, the label uses the first entry's times.
							timeTv.setText(getString(R.string.statistics_time)+ 
									getStatisticsTime(list.get(0).get("startTime"), list.get(0).get("createTime")));
							figureView.setParams(WeatherFromInternetActivity.this, ratio, weather, people);
						}
						db.close();
					}
				} else {
					Toast.makeText(WeatherFromInternetActivity.this,
							R.string.connectionError, Toast.LENGTH_SHORT).show();
					getDataFromDB();
				}
			}
		});
	}

	/**
	 * Expects "year-month-day hour:minute" strings; only the start date is used for both ends and
	 * only hours and minutes are zero-padded, e.g. start month 3 day 5 at "8:5", end "9:30" gives
	 * "3月5日 08:05-3月5日 09:30".
	 */
	private String getStatisticsTime(String start, String end){
		String startArray[] = start.split(" ");
		String endArray[] = end.split(" ");
		String monthDay[] = startArray[0].split("-");
		String hourMinute[] = startArray[1].split(":");
		String endTime[] = endArray[1].split(":");
		if(hourMinute[0].length() == 1){
			hourMinute[0] = "0"+hourMinute[0];
		}
		if(hourMinute[1].length() == 1){
			hourMinute[1] = "0"+hourMinute[1];
		}
		if(endTime[0].length() == 1){
			endTime[0] = "0"+endTime[0];
		}
		if(endTime[1].length() == 1){
			endTime[1] = "0"+endTime[1];
		}
		return monthDay[1]+"月"+monthDay[2]+"日 "+hourMinute[0]+":"+hourMinute[1]+"-"+
					monthDay[1]+"月"+monthDay[2]+"日 "+endTime[0]+":"+endTime[1];
	}

	@Override
	public void onClick(View v) {
		// The confirm button and the placeholder view both return the total and close; the
		// broadcast button goes on to the correction flow.
		if(v.getId() == R.id.comfirm_btn){
			setResult();
			finish();
		}else if(v.getId() == R.id.broadcast_btn){
			goToWeatherChoose();
		}else if(v.getId() == R.id.spaceholder_view){
			setResult();
			finish();
		}
	}
	
	/**
	 * 返回订正天气的总订正人数TotalBroadcast
	 */
	private void setResult(){
		Intent intent = new Intent(this, MainActivity.class);
	    intent.putExtra("totalNumber", mTotalBroadcast);
	    // Result code 5 carries the total under "totalNumber" for the caller.
	    setResult(5, intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here so the result is set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult();
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one after opening the choose screen, plays this exit
		// animation.
		overridePendingTransition(R.anim.activity_exit_alpha_anim, 
				R.anim.activity_exit_trans_anim);
	}
	
	/**
	 * 获取屏幕的宽度
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}
	
	/**
	 * 跳转到播报天气页面
	 */
	private void goToWeatherChoose(){
		List<WeatherObject> dataList = WeatherFormartUtil.getSelectedCityWeather(
				Globals.sCurrentCity, WeatherFromInternetActivity.this);
        if (dataList != null) {    
            // Uses the second entry of the city's weather list, whose updateTime is parsed as
            // epoch milliseconds.
            WeatherObject weatherObject = dataList.get(1);
            long lastRefreshTime = Long.parseLong(weatherObject.updateTime);//上次刷新天气时间  
            long nowTime = Calendar.getInstance().getTime().getTime(); 
            
            LogUtil.e(TAG, "上次刷新天气时间："+new Date(lastRefreshTime).toLocaleString());
            // Home weather more than 15 minutes old (a time of 0 falls to the else branch): only a
            // start flagged FromActivity continues; otherwise a refresh broadcast is sent and the
            // screen stays.
            if(nowTime-lastRefreshTime >= 900000L && lastRefreshTime != 0){
            	if(isFromActivity){
            		startActivity(new Intent(this, WeatherChooseActivity.class));
            		overridePendingTransition(R.anim.activity_enter_trans_anim,
            				R.anim.activity_enter_alpha_anim);
            		finish();
            	}else{
            		LogUtil.e(TAG, "请先下拉刷新首页天气");
            		MyToast.showToast(this, "天气数据刷新完后再试。");
            		sendBroadcast(new Intent("action_refresh_notification"));
            	}
            }else{
            	long correctWeatherTime = mPrefer.getLong("correctWeatherTime", 0);//上次播报天气时间
            	String broadcastWeather = mPrefer.getString(Globals.sCurrentCity, "");//上次播报天气
            	
            	LogUtil.e(TAG, "上次天气纠错时间： "+new Date(correctWeatherTime).toLocaleString()
            			+"; 上次播报天气为："+broadcastWeather);
            	// A correction within the last 15 minutes only shows a toast, naming the stored
            	// weather when one exists.
            	if(nowTime-correctWeatherTime < 900000L
            			&& correctWeatherTime != 0){
            		if(TextUtils.isEmpty(broadcastWeather)){
            			MyToast.showToast(WeatherFromInternetActivity.this,
                				"您已播报过天气,15分钟后又可以播报哟!");
            		}else{
            			MyToast.showToast(WeatherFromInternetActivity.this,
                				"您最近播报的天气为 "+broadcastWeather
                				+",15分钟后又可以播报哟!");
            		}           		
            	}else{
            		LogUtil.e(TAG, "可以天气纠错");
            		// Outside the window the choose screen opens and this one closes.
            		Intent intent = new Intent(this, WeatherChooseActivity.class);
    				startActivity(intent);
    				overridePendingTransition(R.anim.activity_enter_trans_anim,
    						R.anim.activity_enter_alpha_anim);
    				finish();
            	}
            }
        }else{
        	LogUtil.e(TAG, "暂无天气数据");
        }
	}
	
	/**
	 * 是否联网
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields false; otherwise the result is its availability.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside child views go to the detector so a fling can close the screen.
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		LogUtil.e(TAG, "onFling()--> e2Y="+e2.getY()+"; e1Y="+e1.getY());
		// Only a downward drag of more than 150 pixels closes, e.g. start y 200 and end y 400
		// gives 200; upward or sideways flings are ignored.
		if(e2.getY()-e1.getY() > 150){
			setResult();
			finish();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The placeholder forwards its touches to the same detector, so flinging over it also
		// closes the screen.
		return detector.onTouchEvent(event);
	}
}
