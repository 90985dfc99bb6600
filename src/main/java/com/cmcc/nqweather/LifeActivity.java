/*
 * Shows the list of life-service columns for the current city and keeps a copy in the local
 * database. On create it reads the publish time of today's weather row. Then refresh starts the
 * spinning refresh icon and getLife requests the column list from the server. The callback
 * replaces mLifeList, stores it, sorts it by numeric column id and redraws the adapter. mHandler
 * stops the spin and re-enables the refresh button once a request finishes or is skipped, and
 * tapping an item opens LifeDetailActivity with that column's fields.
 */
package com.cmcc.nqweather;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.LifeAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.LifeObject;
import com.cmcc.nqweather.model.ResponseData;
import com.cmcc.nqweather.parser.LifeParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.view.NavigationBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**数字生活
 *
 */
public class LifeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private LifeAdapter mAdapter;//数字生活布局Adapter
	/**
	 * Handler message codes: START_UPDATE runs refresh after the tap delay, and STOP_ROTATE ends
	 * the spin and re-enables the button.
	 */
	private static final int START_UPDATE = 0x1111;
	private static final int STOP_ROTATE = 0x1112;

	private NavigationBarView navBarView;
	private ImageView mRefreshIv;//刷新按钮
	private ListView mListView;//数字生活列表
	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	private List<ResponseData> mLifeList = new ArrayList<ResponseData>();//数字生活数据集合
	private String mRegionId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRegionId = getIntent().getStringExtra("regionId");
		setContentView(R.layout.lifeactivity);
		mRefreshIv = (ImageView) findViewById(R.id.refresh_iv);
		mListView = (ListView) findViewById(R.id.lv_lifefragment);
		findViewById(R.id.back_iv).setOnClickListener(this);
		mRefreshIv.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new LifeAdapter(mContext, mLifeList);
		mListView.setAdapter(mAdapter);
		// The publish time is read before the request so that item clicks can pass it on to the
		// detail screen.
		getPublishTime();
		refresh();
		navBarView = (NavigationBarView) findViewById(R.id.nav_bar);
		MobclickAgent.onEvent(mContext, "life_pv");
	}
	
	/**
	 * Publish time of today's weather row for the current city; it stays null if no such row is
	 * found.
	 */
	private String mPublishTime;
	private void getPublishTime(){
		DBHelper db = new DBHelper(this);
		// Looks up rows for the current city whose day column holds today's label, ordered by
		// forecast date, and takes publishTime from the first one.
		Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[]{Globals.sCurrentCity,"今天"}, "forcastDate");
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				mPublishTime = c.getString(c.getColumnIndex("publishTime"));
			}
		}
		c.close();
		db.close();
	}
	
	/**
	 * Starts the linear spinning animation on the refresh icon and requests data for the current
	 * city; the spin runs until STOP_ROTATE arrives.
	 */
	private void refresh(){
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.update_rotate);
		LinearInterpolator interpolator = new LinearInterpolator();  
		anim.setInterpolator(interpolator);
		mRefreshIv.startAnimation(anim);
		getLife(Globals.sCurrentCity);
	}
	
	public void getLife(final String cityName){
		// The button stays unclickable until STOP_ROTATE is handled, so it cannot start another
		// request while this one is pending.
		mRefreshIv.setClickable(false);
		if(!StringUtil.isEmpty(cityName)){
			LifeParser.MyRequestBody body = new LifeParser.MyRequestBody();
			// Every 'L' character is removed from the city name before it is sent, so 'L101'
			// becomes '101'.
			body.setParameter(cityName.replace("L", ""));
			AQueryUtil mAq = new AQueryUtil(mContext);
			mRequest.excuteJson(AppConstants.SERVER_URL, body, mAq, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject data, AjaxStatus status){
					if(data != null){
						LogUtil.d(TAG, "getLife()::callback()--> data="+data.toString());
						LifeParser paser = new LifeParser(data);
						// Only response code 2000 with a non-empty list replaces the data; any
						// other outcome shows a toast and leaves the previous list as it was.
						if("2000".equals(paser.getResponse().mHeader.respCode)){
							if(paser.getResponse().mBody != null && paser.getResponse().mBody.listData!= null && !paser.getResponse().mBody.listData.isEmpty()){
								mLifeList.clear();
								mLifeList.addAll(paser.getResponse().mBody.listData);
								// The cached copy is written under the name that was requested,
								// not under whatever the current city is by the time the callback
								// runs.
								insertLifToDb(mLifeList, cityName);
							}else{
								LogUtil.i(TAG, "callback()--> 有返回但是内容为空");
								ToastUtil.show(mContext, R.string.connectionError);
							}
						}else{
							if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
								String desc = paser.getResponse().mHeader.respDesc;
								ToastUtil.show(mContext,desc);
							}else{
								ToastUtil.show(mContext,R.string.connectionError);
							}
						}
						
					}else{
						ToastUtil.show(mContext,R.string.connectionError);
					}
					// These steps run on every callback outcome, so the spin always stops and the
					// list is re-sorted and redrawn even after an error.
					mHandler.sendEmptyMessage(STOP_ROTATE);
					Collections.sort(mLifeList, comparator);
					mAdapter.notifyDataSetChanged();
				}
			});
		}else{
			mHandler.sendEmptyMessage(STOP_ROTATE);
		}
	}
	
	/**
	 * Orders columns by columnId parsed as an integer, so '3' comes before '10' (3 - 10 = -7),
	 * unlike text order; every element is cast to LifeObject.
	 */
	private Comparator<ResponseData> comparator = new Comparator<ResponseData>() {
		@Override
		public int compare(ResponseData lhs, ResponseData rhs) {

			int index1 = Integer.valueOf(((LifeObject) lhs).columnId);
			int index2 = Integer.valueOf(((LifeObject) rhs).columnId);
			return index1-index2;
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			AppManager.getInstance().finishActivity();
			break;
		// The icon spins at once, but the request starts one second later through START_UPDATE,
		// which calls refresh and restarts the animation.
		case R.id.refresh_iv:
			if (TextUtils.isEmpty(Globals.sCurrentCity)) {
				ToastUtil.show(mContext, R.string.no_selected_city);
			} else {
				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.update_rotate);
				LinearInterpolator interpolator = new LinearInterpolator();  
				anim.setInterpolator(interpolator);
				mRefreshIv.startAnimation(anim);
				mHandler.sendEmptyMessageDelayed(START_UPDATE, 1000);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces all cached rows for the region: old rows are deleted first, then one row per column
	 * is inserted, all sharing the same updateTime.
	 */
	private void insertLifToDb(List<ResponseData> lifeAry,String regionName){
		long updateTime = System.currentTimeMillis();
		DBHelper db = new DBHelper(mContext);
		db.delete("city_life", "regionName=?", new String[]{regionName});
		Iterator<ResponseData> it = lifeAry.iterator();
		while (it.hasNext()) {
			LifeObject weather = (LifeObject) it.next();
			ContentValues cv = new ContentValues();
			cv.put("regionName", regionName);
			cv.put("columnId", weather.columnId);
			cv.put("columnName", weather.columnName);
			cv.put("summary", weather.summary);
			cv.put("url", weather.url);
			cv.put("praise", weather.praise);
			cv.put("setback", weather.setback);
	        cv.put("updateTime", updateTime);
	        db.insert("city_life", cv);
		}
		db.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes mLifeList directly, which lines up because the adapter was built on
		// this same list.
		LifeObject obj = (LifeObject) mLifeList.get(position);
		Intent intent = new Intent(mContext, LifeDetailActivity.class);
		intent.putExtra("columnName", obj.columnName);
		intent.putExtra("url", obj.url);
		intent.putExtra("columnId", obj.columnId);
		intent.putExtra("summary", obj.summary);
		intent.putExtra("publishTime", mPublishTime);
		intent.putExtra("position", position);
		startActivity(intent);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_UPDATE:
				refresh();
				break;
			case STOP_ROTATE:
				mRefreshIv.clearAnimation();
				mRefreshIv.setClickable(true);
				break;
			default:
				break;
			}
			
		}
	};
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	 // Drops any pending START_UPDATE or STOP_ROTATE so the handler does not touch the views
    	 // after the activity is gone.
    	 if (mHandler != null) {
    		mHandler.removeCallbacksAndMessages(null);
         }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is a camera capture whose file comes from the navigation bar; code 2 is a
		// picked image whose URI comes in the result. Both go to WatermarkActivity, with type 1 or
		// 2 telling it which extra to read.
		if(requestCode == 1 && resultCode == RESULT_OK){
			mWatermarkFile = navBarView.getmWatermarkFile();
			if(mWatermarkFile == null || !mWatermarkFile.exists()){
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			} else {
				Intent intent_camera = new Intent(this,WatermarkActivity.class);
				intent_camera.putExtra("url", mWatermarkFile.getAbsolutePath());
				intent_camera.putExtra("type", 1);
				startActivity(intent_camera);
			}
		}else if(requestCode == 2 && resultCode == RESULT_OK){
			if(data == null || data.getData()== null){
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			} else {
				Intent intent_photo = new Intent(this,WatermarkActivity.class);
				intent_photo.putExtra("uri", data.getData());
				intent_photo.putExtra("type", 2);
				startActivity(intent_photo);
			}
		}
	}
	private File mWatermarkFile;
	
	
}
