/*
 * Lets the user pick the actual weather from a grid and report it as a correction for
 * Globals.sCurrentCity. The choice is held in mSelectWeather and mirrored into the "nqweather"
 * preferences under "correctWeather". initData clears that key when the page opens, and finish
 * clears it again unless a submission succeeded. Submit posts the choice to the server; on
 * respCode "2000" it saves the time and the city's weather, may open an event page within a fixed
 * date window, then closes. The top area, cancel, ok and a downward fling all close the page.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.WeatherChooseAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.parser.BindingParser;
import com.cmcc.nqweather.parser.CorrectAddParser;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.MyToast;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.AQueryUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 选择纠错天气活动页面
 */
@SuppressLint("ResourceAsColor")
public class WeatherChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	View.OnClickListener,GestureDetector.OnGestureListener, View.OnTouchListener {
	
	private static final String TAG = "WeatherChooseActivity";
	private Button cancelBtn;
	private GridView mGvWeather;
	private Button mBtnSubmit;
	private Button mBtnOk;
	private TextView mtvTitle;
	private TextView mtvContent;
	private TextView mtvWarmming;
	private LinearLayout mlilayoutTop;
	private SharedPreferences mPrefer;
	/**
	 * Never changed here, so it stays true; it gates onItemClick and the preference reset in
	 * finish, and is handed to the adapter.
	 */
	private boolean mIsChoose = true ;//是否可选择天气
	private WeatherChooseAdapter mWeatherAdapter;
	private String[] mWeatherList = null;
	private String mSelectWeather;//选中的天气状况
	/**
	 * Set only on a successful submit, so that finish keeps the saved choice instead of erasing
	 * it.
	 */
	private boolean mIsSubmit = false;//是否提交
	//手势识别器
	private GestureDetector detector = null;
	private CustomDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_choose);
		initView();
		initData();
	}

	public void initView()
	{
		mlilayoutTop = (LinearLayout)findViewById(R.id.weather_choose_topLayout);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		mBtnSubmit = (Button)findViewById(R.id.weather_choose_submit);
		mBtnOk = (Button)findViewById(R.id.weather_choose_weather_ok);
		mtvTitle = (TextView)findViewById(R.id.tvTitle_choose_step1_on);
		mtvContent = (TextView)findViewById(R.id.tvContent_choose_step1_on);
		mtvWarmming = (TextView)findViewById(R.id.tvWarmming_weather_choose);
		mGvWeather = (GridView)findViewById(R.id.weather_choose_gridView);
		// Hidden here, then shown again in initData, which runs right after initView.
		mBtnSubmit.setVisibility(View.GONE);
		mBtnSubmit.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mlilayoutTop.setOnClickListener(this);
		mlilayoutTop.setOnTouchListener(this);
		/* 为GestureDetector设置用户所实现的gestureListener */
		detector = new GestureDetector(this);
	}
	
	private void initData(){
		mPrefer  = getSharedPreferences("nqweather", MODE_PRIVATE);
		mtvWarmming.setVisibility(View.INVISIBLE);
		mBtnOk.setVisibility(View.GONE);
		mBtnSubmit.setVisibility(View.VISIBLE);
		SharedPreferences.Editor editor = mPrefer.edit();
		// Clears any choice left from an earlier visit before the grid is shown.
		editor.putString("correctWeather", "");
		editor.commit();
		
		//初始化天气适配器
		mWeatherList = this.getResources().getStringArray(R.array.weather_choose);
		mWeatherAdapter = new WeatherChooseAdapter(this, mWeatherList,mIsChoose);
		mGvWeather.setAdapter(mWeatherAdapter);
		mGvWeather.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg2) {
		if(mIsChoose){
			if(arg0.getId() ==  R.id.weather_choose_gridView){
				// Tapping again replaces the previous choice; only the last tap is kept.
				mSelectWeather = mWeatherList[position];
				LogUtil.e("test", "选中纠错天气：" + mSelectWeather);
				SharedPreferences.Editor editor = mPrefer.edit();
				editor.putString("correctWeather", mSelectWeather);
				editor.commit();
				// Redraws the grid after the stored choice changes.
				mWeatherAdapter.notifyDataSetChanged();
			}
		}else{
			LogUtil.e("test", "纠错天气不能选中");
		}
	}
	
	private void correctAdd(final String correctWeather) {
		// Null or empty means nothing was tapped yet, so the user is prompted and no request is
		// sent.
		if (TextUtils.isEmpty(correctWeather)) {
			MyToast.showToast(this, "请选择天气状况");
		}else{
			mDialog = new CustomDialog(WeatherChooseActivity.this);
			mDialog.setMessage("请稍后...");
			// The non-cancelable dialog blocks further taps until the callback dismisses it.
			mDialog.setCancelable(false);
			mDialog.show();
			HttpRequest request = new HttpRequest();
			AQueryUtil aQuery = new AQueryUtil(this);
			String locateCity = Globals.sCurrentCity;
			CorrectAddParser.MyRequestBody body = new CorrectAddParser.MyRequestBody();
			// Removes every "L" from the city code before sending, so "L101" becomes "101".
			body.setParameter(locateCity.replace("L", ""), correctWeather);
			request.excuteJson(AppConstants.SERVER_URL, body, aQuery,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							// The dialog is dismissed first on every outcome, including a null
							// response.
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							if (json != null) {
								BindingParser paser = new BindingParser(json);
								// Only "2000" counts as success; any other code shows respDesc, or
								// the connection error when respDesc is empty.
								if ("2000"
										.equals(paser.getResponse().mHeader.respCode)) {
									MyToast.showToast(WeatherChooseActivity.this,
											"恭喜您播报成功,15分钟后查看统计结果吧!");
									mIsSubmit = true;
									SharedPreferences.Editor editor = mPrefer.edit();
									// Saves the submit time in milliseconds, and the chosen
									// weather using the raw city code itself as the key.
									editor.putLong("correctWeatherTime", Calendar.getInstance().getTime().getTime());
									editor.putString(Globals.sCurrentCity, correctWeather);
									editor.commit();
									//弹出场景页活动通知
									try{
										Date currentTime = new Date();
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
										Date startTime = formatter.parse("2014-09-27");
										Date startActivityTime = new Date(startTime.getTime());
										Date endTime = formatter.parse("2014-10-13");
										Date endActivityTime = new Date(endTime.getTime());
										
										// Opens the event page only when the current time falls
										// strictly between the two fixed dates; both ends are
										// exclusive.
										if(currentTime.after(startActivityTime) && currentTime.before(endActivityTime)){
											// 跳转活动专区页
											Intent intent = new Intent(WeatherChooseActivity.this, ActivityActivity.class);
											intent.putExtra("url", AppConstants.BROADCAST_ACTIVITY_URL);
											intent.putExtra("title", getString(R.string.activityarea));
											startActivity(intent);
										}
									}catch(ParseException e){
										// A parse failure only skips the event page; the activity
										// still finishes below.
										e.printStackTrace();
									}
									
									// Runs after mIsSubmit is set, so finish leaves
									// "correctWeather" in place.
									finish();
								} else {
									if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
										Toast.makeText(WeatherChooseActivity.this,
												paser.getResponse().mHeader.respDesc,
												Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(WeatherChooseActivity.this,
												R.string.connectionError,
												Toast.LENGTH_SHORT).show();
										
									}
								}
							} else {
								// A null JSON means no response could be read, which is treated as
								// a connection error.
								Toast.makeText(WeatherChooseActivity.this,
										R.string.connectionError,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Compares view references, so only the exact buttons and the layout bound in initView
		// match.
		if(v == mBtnSubmit){
			correctAdd(mSelectWeather);
		}else if(v == mBtnOk){
			finish();
		}else if(v == mlilayoutTop){
			finish();
		}else if(v == cancelBtn){
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Undoes an unsubmitted selection so no other reader sees a choice that was never sent.
		if(mIsChoose && !mIsSubmit){
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("correctWeather", "");
			editor.commit();
		}
		
		overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_trans_anim);
	}
	
	/* 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/* 用户按下触摸屏、快速移动后松开由1个MotionEvent ACTION_DOWN,多个ACTION_MOVE, 1个ACTION_UP触发 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		LogUtil.e(TAG, "onFling()--> e2Y=" + e2.getY()+ "; e1Y=" + e1.getY());
		// Closes only on a downward drag of more than 150 pixels; e.g. from y 100 to y 300 gives
		// 200 and closes, while any upward fling is negative and never does.
		if (e2.getY() - e1.getY()  > 150) {
			finish();
		}
		return false;
	}

	/* 用户长按触摸屏，由多个MotionEvent ACTION_DOWN触发 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/* 用户按下触摸屏，并拖动，由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE触发 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/* 用户轻触触摸屏，尚未松开或拖动，由一个1个MotionEvent ACTION_DOWN触发 注意和onDown()的区别，强调的是没有松开或者拖动的状态 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/* 用户（轻触触摸屏后）松开，由一个1个MotionEvent ACTION_UP触发 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/* 手势触摸事件处理 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the top layout go to the detector, so a fling that starts there also closes
		// the page.
		return this.detector.onTouchEvent(event);
	}

	/* 触摸屏事件处理 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed reach here and are passed to the same detector.
		return this.detector.onTouchEvent(event);
	}

}
