/*
 * Main weather screen: it loads the user's selected cities into mRegionListData, builds one
 * RefreshScrollView page per city (cached in mViewMap by city name) and shows them in mCityPager
 * through WeatherPagerAdapter. Broadcasts from location and background update services drive
 * refreshLocCity, judgeRefresh and setViewData, which re-bind a page from the local weather
 * database or fetch fresh data. Selecting a page rewrites the current city in Globals and
 * preferences, then refreshes notification, widgets and per-city requests. It also shows a side
 * menu, per-city ad carousels rotated by adsHanlder, and update, recommendation and message
 * dialogs. A static executor polls at-me messages and a login heartbeat between onResume and
 * onPause.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.FlowDBHelper;
import com.cmcc.nqweather.db.RegionDBHelper;
import com.cmcc.nqweather.model.AdModel;
import com.cmcc.nqweather.model.LastVerInfo;
import com.cmcc.nqweather.model.PrivateMsgObject;
import com.cmcc.nqweather.model.RecommentAcitvityModel;
import com.cmcc.nqweather.model.RegionObject;
import com.cmcc.nqweather.model.SysMessageObject;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.parser.ActivityRecommentParse;
import com.cmcc.nqweather.parser.AtMeRequest;
import com.cmcc.nqweather.parser.CheckUpdateInfoParser;
import com.cmcc.nqweather.parser.GPRsRequest;
import com.cmcc.nqweather.parser.ProvinceCategoryRequest;
import com.cmcc.nqweather.parser.SSOLoginRequest;
import com.cmcc.nqweather.service.ListeningService;
import com.cmcc.nqweather.share.ShareUtil;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.ActivityQueryUtil;
import com.cmcc.nqweather.util.AdsQueryUtil;
import com.cmcc.nqweather.util.AnimBackMusicUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.CurrentWeatherHelper;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.EventDataHelper;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.EventUploadUtil;
import com.cmcc.nqweather.util.ExitUtil;
import com.cmcc.nqweather.util.FileUtil;
import com.cmcc.nqweather.util.Forcast24HourHelper;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LifeIndexHelper;
import com.cmcc.nqweather.util.LifeServiceHelper;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.MessageQueryUtil;
import com.cmcc.nqweather.util.NextTwoDayWeatherHelper;
import com.cmcc.nqweather.util.PrivateMsgQueryUtil;
import com.cmcc.nqweather.util.RobotHintQueryUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ThirdPartyUtils;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TrendWindHelper;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.util.VoiceBroadcastUtil;
import com.cmcc.nqweather.util.WeatherAnimHelper;
import com.cmcc.nqweather.util.WeatherDataUtil;
import com.cmcc.nqweather.util.WeatherForecastHelper;
import com.cmcc.nqweather.util.WeatherFormartUtil;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.util.WeatherQueryUtil;
import com.cmcc.nqweather.util.WindHumidityHelper;
import com.cmcc.nqweather.view.CircularImageView;
import com.cmcc.nqweather.view.ContentScrollView;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.MyHorizontalScrollView;
import com.cmcc.nqweather.view.NavigationBarView;
import com.cmcc.nqweather.view.ReboundHorizontalScrollView;
import com.cmcc.nqweather.view.RefreshScrollView;
import com.cmcc.nqweather.view.ScrollableViewPager;
import com.cmcc.nqweather.view.SlidingPaneLayout;
import com.cmcc.nqweather.view.SnowView;
import com.cmcc.nqweather.view.SplashAdDialog;
import com.cmcc.nqweather.view.TitleRefreshView;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面Activity
 */
public class Main23333Activity extends BaseActivity implements SlidingPaneLayout.PanelSlideListener,
		ViewPager.OnPageChangeListener, View.OnClickListener, RefreshScrollView.OnScrollingListener,
		WeatherAnimHelper.CityWeahterIsAnimationListener {
	/**
	 * Side menu pane. The back key and the title menu icon close or toggle it, and its touch mode
	 * is set to 1 on the first city page and 0 elsewhere.
	 */
	private SlidingPaneLayout mSlidingPaneLayout = null;
	private FrameLayout mRootLayout = null;
	private FrameLayout mAnimLayout = null;
	private FrameLayout mAnimLayout2 = null;
	private ImageView mCityCardIv = null;
	private ImageView mCityCardIv2 = null;
	/**
	 * City pager. Inner horizontal views switch its scrollable flag off while they are touched,
	 * and mHandler messages 2 and 3 switch it back on.
	 */
	private ScrollableViewPager mCityPager = null;
	private TextView mTvUserNickName = null;
	private CircularImageView mAvaterIv = null;
	private ImageView mRedPoint = null;
	private ReboundHorizontalScrollView weather_forecast_hsv = null;
	private MyHorizontalScrollView forcast24hsvLayout;
	private ShareUtil shareUtil = null;
	private ExitUtil mExitUtil = null;
	/**
	 * Ordered selected cities, filled by initData. The adapter's count comes from its size. Index
	 * 0 is the page refreshLocCity treats as the located city, and it is the city the back key
	 * restores before exit.
	 */
	private List<RegionObject> mRegionListData = null;
	/**
	 * Recommended city ids from WeatherDataUtil, reloaded on every initData and passed to
	 * CurrentWeatherHelper for each page.
	 */
	private List<String> recommendCityIdList = null;
	/**
	 * Page views keyed by RegionObject.name, so a city keeps its view across adapter rebuilds.
	 * initData(false) adds views for new cities and drops removed ones.
	 */
	private Map<String, RefreshScrollView> mViewMap = null;
	private WeatherAnimHelper mAnimHelper = null;
	private WeatherPagerAdapter mAdapter = null;
	/**
	 * Last scroll state reported by the pager. onPageSelected forwards it to mAnimHelper.
	 */
	private int pagerState = 1;
	// 是否是首次滑动
	private boolean mIsSetScrollY = true;
	/**
	 * Vertical scroll ratio computed in onScrolling as scrollY / canScrollY, also stored in
	 * Globals.sAlpha.
	 */
	private float alpha = 0f;
	/**
	 * Set through isShowWeatherAnim. It picks which background newScrollBlur fades: the animation
	 * background layout when true, otherwise the second city card image.
	 */
	private boolean hasAnim = false;
	private ImageView mImgGetGPRS;
	/**
	 * These three values are filled by the getGPRS callback and read when the img_gprs icon on a
	 * page is clicked. Until a response arrives they are empty strings.
	 */
	private String mGPRSurl = "";// 获取流量红包的链接
	private String mGPRSShareContent = "";// 获取流量红包的 分享文字
	private String mShareH5LinkUrl = "";
	/**
	 * Optional-update dialog built in checkUpdateInfo. It is kept as a field so its own close
	 * button can dismiss it.
	 */
	private Dialog updateDialog;
	// 带广告封面的数据
	private HashMap<String, ArrayList<AdModel>> adHashMap = new HashMap<String, ArrayList<AdModel>>();
	/**
	 * Latched from the first non-zero cx passed to onScrolling. While it is 0, the float division
	 * there gives Infinity for a positive scrollY (the ratio clamps to 1, alpha 255) and NaN for 0
	 * (Math.round gives 0).
	 */
	private float canScrollY;//可以滑动多少距离，动态获取的
	private NavigationBarView navBarView;
	private ImageView mIvMenu;
	private VoiceBroadcastUtil voiceBroadcastUtil;
	/**
	 * Set once the back key has saved statistics, so a later loss of window focus does not save
	 * them again.
	 */
	boolean isSaved = false;
		
	/**
	 * Message codes: 0 re-checks the selected city's data; 1 hides the TextView passed as obj; 2
	 * and 3 make the city pager scrollable again after a horizontal child released it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The index is read when the message is delivered, so after the 1 s delay from
				// onPageSelected it is whichever page is selected at that moment.
				judgeRefresh(mRegionListData.get(Globals.sSelectedCityIndex));
				break;
			case 1:
				TextView tvPublish = (TextView) msg.obj;
				tvPublish.setVisibility(View.GONE);// 隐藏发布时间
				break;
			case 2:
			case 3:
				if (mCityPager != null && !mCityPager.isScrollable()) {
					mCityPager.setScrollable(true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Handles the actions registered in registerBroadcast. Each branch refreshes pages, animation
	 * or the ad cache for the matching event.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Location success: it derives a locate key and show name, rewrites the selected_city
			// row that holds the located city, then refreshes page 0.
			if ("action_locate_success".equals(action)) {// 定位成功
				LogUtil.d(TAG,"onReceive()--> 接收定位成功的广播.........");
				CmccLocation location = BaseApplication.getInstance().getlocation();
				if(location != null){
					String currentProvice = mPreferUtil.getString("currentProvince","");
					String currentCity = mPreferUtil.getString	 ("currentCity","");
					String currentCityShowName = mPreferUtil.getString("currentCityShowName","");
					String locateCity = mPreferUtil.getString("locateCity", "");
					// Id and display name are looked up in the region database. When no name is
					// found it falls back to the district, then to the municipality.
					String id = RegionDBHelper.getRegionIdByLoction(mActivity, location);
					String showName = RegionDBHelper.getRegionShowNameByLoction(mActivity,location);
					if(TextUtils.isEmpty(showName)){
						// 优先取区县，没有区县时取市
						if(StringUtil.isNotEmpty(location.getMunicipalitySubdivision())){
							showName = location.getMunicipalitySubdivision();
						 }
						if (TextUtils.isEmpty(showName) && StringUtil.isNotEmpty(location.getMunicipality())) {
							showName = location.getMunicipality();
						 }
					}
					
					// No stored locate city and the first-run flag already cleared: page 0 is only
					// refreshed, and no location state is written.
					if (locateCity.equals("") && !mPreferUtil.getBoolean("isFirst4.3.4", true)) {
						refreshLocCity(false, true, false);
					} else {
						// The locate key is "district-municipality" plus an "L" suffix, so
						// district "A" and municipality "B" give "A-BL". getGPRS and
						// sendProvinceCategory later remove every "L" from the name before sending
						// it.
						Globals.sLocateCity = location.getMunicipalitySubdivision()+ "-"+ location.getMunicipality()+"L";
						Globals.sLocateCityShowName = showName;
						String currentProvince = location.getCountrySubdivision();
						mPreferUtil.putString("currentProvince",currentProvince);
						// If the user was viewing the old located city, the current city follows
						// to the new key. Otherwise the selection the user made is kept.
						if(currentCity.equals(locateCity)){
							Globals.sCurrentCity = Globals.sLocateCity;
							Globals.sCurrentCityShowName = showName;
							mPreferUtil.putString("currentCity",Globals.sLocateCity);
							mPreferUtil.putString("currentCityShowName", showName);
						}else{
							Globals.sCurrentCity = currentCity;
							Globals.sCurrentCityShowName = currentCityShowName;
						}
						mPreferUtil.putString("locateCity", Globals.sLocateCity);
						mPreferUtil.putString("locateCityShowName", Globals.sLocateCityShowName);
						// First run: a new selected_city row is inserted for the located city.
						// When the key has changed instead, any row already holding the new key is
						// deleted and the old locate row is renamed, so only one locate row
						// remains.
						if (locateCity.equals("")&& mPreferUtil.getBoolean("isFirst4.3.4", true)) {
							DBHelper db = new DBHelper(Main23333Activity.this);
							ContentValues cv = new ContentValues();
							cv.put("regionName", Globals.sLocateCity);
							cv.put("showName", showName);
							cv.put("regionId", id);
							db.insert("selected_city",cv);
							db.close();
						} else if (!Globals.sLocateCity.equals(locateCity)) {
							DBHelper db = new DBHelper(Main23333Activity.this);
							db.delete("selected_city","regionName=?",new String[] { Globals.sLocateCity });
							ContentValues cv = new ContentValues();
							cv.put("regionName", Globals.sLocateCity);
							cv.put("showName", showName);
							cv.put("regionId", id);
							db.update("selected_city", cv,"regionName=?", new String[] { locateCity });
							db.close();
						}
						// Clears the first-run flag so later success broadcasts take the update
						// path instead of inserting again.
						mPreferUtil.putBoolean("isFirst4.3.4", false);
						// 更新locate城市的天气
						refreshLocCity(!locateCity.equals(Globals.sLocateCity),true, false);
					}
				}				
			}else if ("action_locate_failure".equals(action)) {// 定位失败
				// On failure page 0 is refreshed with the stored city. Passing affirm=true skips
				// the refreshing() call in refreshView.
				LogUtil.d(TAG,"onReceive()--> 接收定位失败的广播.........");
				// 更新locate城市的天气
				refreshLocCity(false, true, false);
			} else if ("action_city_card_notification".equals(action)) {// 切城片段广播
				LogUtil.d(TAG,"onReceive()--> 接收开启(关闭)城市名片时的广播.........");
				if (mAnimHelper != null) {
					mAnimHelper.updateAnimation(true,Globals.sCurrentCity,Main23333Activity.this);
				}
			} else if ("action_update_weatherui".equals(action)) {// 接收到更新界面的广播
				// A background update finished for the city named in the extras. The page is
				// re-bound from the database only when both its view and its RegionObject are
				// found.
				LogUtil.d(TAG,"onReceive()--> 后台自动更新天气...成功。。。接收刷新天气界面广播:"+ Globals.sCurrentCity);
				Bundle bundle = intent.getExtras();
				String cityName = bundle.getString("cityName");
				if(!TextUtils.isEmpty(cityName)){
					RefreshScrollView view = mViewMap.get(cityName);
					RegionObject regionObject = null;
					for(int i=0;i<mRegionListData.size();i++){
						if(mRegionListData.get(i).name.equals(cityName)){
							regionObject = mRegionListData.get(i);
							break;
						}
					}
					if(regionObject != null && view != null){
						setViewData(view.getTitleLayout(),
								view.getRefreshTimeView(),
								view.getShowLayout(),
								view.getHideLayout(),
								regionObject);
					}
				}
			} else if ("action_update_weatherui_afterlocate".equals(action)) {
				// Location changed in the background: the city list is reloaded, then page 0 is
				// refreshed with the refreshing indicator shown (affirm false).
				LogUtil.d(TAG,"onReceive()--> 后台自动定位城市后自动更新天气...成功。。。接收刷新天气界面广播:"+ Globals.sCurrentCity);
				refreshLocCity(true, false, false);
			} else if ("action_update_weather_anim".equals(action)) {
				LogUtil.d(TAG,"onReceive()--> 接收刷新天气【动画/城市名片】广播:"
								+ Globals.sCurrentCity);
				if (mAnimHelper != null&& StringUtil.isNotEmpty(Globals.sCurrentCity)) {
					mAnimHelper.updateAnimation(true,Globals.sCurrentCity,Main23333Activity.this);
				}
			}else if("action_load_ads".equals(action)){
				// Ads stored for the current city are cached in adHashMap. notifyDataSetChanged
				// then re-instantiates every page (the adapter returns POSITION_NONE), so each ad
				// layout's visibility is re-evaluated.
				DBCityCardsManager manager = new DBCityCardsManager(mContext);
				ArrayList<AdModel> adModels = manager.queryAds(Globals.sCurrentCity);
				if (adModels!=null&&!adModels.isEmpty()&& StringUtil.isNotEmpty(Globals.sCurrentCity)){						
					adHashMap.put(Globals.sCurrentCity, adModels);
					LogUtil.i(TAG,"onReceive()--> 接收到添加广告位的广播：region = "+ Globals.sCurrentCity +" ；size="+adModels.size()); 
				}
				mAdapter.setAdsVisible();
			}
		}
	};

	/**
	 * Rebroadcasts focus changes as action_main_focus. Losing focus saves statistics unless the
	 * back key has already done so.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Intent intent = new Intent("action_main_focus");
		intent.putExtra("hasFocus", hasFocus);
		sendBroadcast(intent);
		if (!hasFocus && !isSaved) {
			EventStatisticsUtil.saveData(mContext);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must run before WeatherAnimHelper.getInstance, which needs the
		// animation layouts, and the adapter, list and map must exist before initData fills them.
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "首页onCreat时间：" + System.currentTimeMillis());
		Globals.sLoginPlatform = ThirdPartyUtils.get(mContext, "nqweather", "login_platform");

		setContentView(R.layout.sliding_panel_layout);

		initView();

		String from = getIntent().getStringExtra("thirdplatform");
		if (from != null) {
			if (!from.equals("0") && !from.equals("-1")) {
				if (from.equals("1")) {
				}
			}
		}

		mExitUtil = new ExitUtil(this);
		mAdapter = new WeatherPagerAdapter();
		mRegionListData = new ArrayList<RegionObject>();
		mViewMap = new HashMap<String, RefreshScrollView>();
		// 初始化背景
		mAnimHelper = WeatherAnimHelper.getInstance(this, mAnimLayout,mAnimLayout2, mCityCardIv, mCityCardIv2, this);

		// Registered before the start broadcast and initData, so locate and update broadcasts that
		// follow are received. onDestroy unregisters it.
		registerBroadcast();

		sendBroadcast(new Intent("action_notificationservice_start"));
		checkUpdateInfo();
		getReccommAd();
		// isCreate=true builds every page from scratch and later runs judgeRefresh on the first or
		// only page.
		initData(true);

		querySysMessage();
		sendProvinceCategory();
		voiceBroadcastUtil = new VoiceBroadcastUtil(this);
		// 查询活动广播
		ActivityQueryUtil acUtil = new ActivityQueryUtil(this);
		// Any new activity makes the navigation bar show its top drawable.
		acUtil.queryActivityTip(mRequest,new ActivityQueryUtil.OnNewAcitivitysObserver() {

					@Override
					public void hasNewAcititys(boolean hasNew) {
						if (hasNew)
							navBarView.setDrawalbleTop(true);
					}
				}, true);
		RobotHintQueryUtil robotHintQueryUtil = new RobotHintQueryUtil(this);
		robotHintQueryUtil.initHint(mRequest);
		// 上传统计数据
		final EventDataHelper eventDataHelper = EventDataHelper.getInstance(mContext);
		// Pending statistics stored as JSON are uploaded. The file is deleted only in the success
		// callback, so after a failed upload it is read again on the next onCreate.
		String jsonString = eventDataHelper.read();
		if ( jsonString != null&&!jsonString.equals("")) {
				try {
					JSONObject object = new JSONObject(jsonString);
					EventUploadUtil uploadUtil = new EventUploadUtil(mContext);
					uploadUtil.sendData(object,mRequest,new EventUploadUtil.UploadListener() {
								
								@Override
								public void success() {
									eventDataHelper.deleteFile();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}

	}

	private void registerBroadcast() {
		// Several of these actions are sent by other components. mReceiver reacts to the locate,
		// update, city-card, animation and ad actions.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action_update_weatherui");
		localIntentFilter.addAction("action_update_weatherui_afterlocate");
		localIntentFilter.addAction("action_start_update_animation");
		localIntentFilter.addAction("action_stop_update_animation");
		localIntentFilter.addAction("action_refresh_notification");
		localIntentFilter.addAction("action_city_card_notification");
		localIntentFilter.addAction("action_locate_success");
		localIntentFilter.addAction("action_locate_failure");
		localIntentFilter.addAction("action_update_weather_anim");
		localIntentFilter.addAction("action_load_ads");

		registerReceiver(mReceiver, localIntentFilter);
	}

	/**
	 * Looks up the layout's fixed views and binds the menu items and the user header to onClick.
	 * Title and page views get their listeners later, in setViewData.
	 */
	private void initView() {
		mSlidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.sliding_panel_layout);
		mRootLayout = (FrameLayout) findViewById(R.id.root_layout);
		mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
		mAnimLayout2 = (FrameLayout) findViewById(R.id.anim_layout_bg);
		mCityCardIv = (ImageView) findViewById(R.id.city_card_iv);
		mCityCardIv2 = (ImageView) findViewById(R.id.city_card_iv2);
		mCityPager = (ScrollableViewPager) findViewById(R.id.city_pager);
		mTvUserNickName = (TextView) findViewById(R.id.txt_nickname);
		mAvaterIv = (CircularImageView) findViewById(R.id.img_head_photo);
		mRedPoint = (ImageView) findViewById(R.id.img_red_point);
		
		mSlidingPaneLayout.setPanelSlideListener(this);
		mCityPager.setOnPageChangeListener(this);
		// Used only to detect a further left swipe on the last city (see PagerTouchListener).
		mCityPager.setOnTouchListener(new PagerTouchListener());
		findViewById(R.id.txt_share).setOnClickListener(this);
		findViewById(R.id.txt_desk_skin).setOnClickListener(this);
		findViewById(R.id.txt_find_app).setOnClickListener(this);
		findViewById(R.id.txt_feedback).setOnClickListener(this);
		findViewById(R.id.txt_func_setting).setOnClickListener(this);
		mTvUserNickName.setOnClickListener(this);
		mAvaterIv.setOnClickListener(this);
		navBarView = (NavigationBarView) findViewById(R.id.nav_bar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerHomeKeyReceiver();
		// isCreate=false re-syncs the pages with the selected-city list, which other screens may
		// have changed, without rebuilding existing pages.
		initData(false);
		showUserInfo();
		
		// Startup time in seconds since Globals.startTime. For example, 2500 ms gives 2.5.
		long time = System.currentTimeMillis()-Globals.startTime;
		float ms = time*1f/1000;
		LogUtil.i(TAG, "启动加载耗时："+ms);
		
		// One-shot flag: it lights the nav bar drawable once and is then cleared.
		boolean isNewActivity = mPreferUtil.getBoolean("is_new_activity",false);
		if (isNewActivity) {
			mPreferUtil.putBoolean("is_new_activity", false);
			navBarView.setDrawalbleTop(true);
		} else {
			navBarView.setDrawalbleTop(false);
		}

		// 广告牌每3秒切换一次图片
		adsHanlder.sendEmptyMessageDelayed(1, 3000);
		final UserInfo info = UserInfoStoreHelper.getUserInfo(this);
		// With a user id, new at-me messages are polled every 60 s, starting after 60 s. The
		// two-thread pool is shared with the heartbeat below and shut down in onPause.
		if (info != null && !TextUtils.isEmpty(info.userId)) {
			// 定时检查是否有未读的at信息
			  if(sExecutor == null) {
				  sExecutor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(2); }
			  	sExecutor.scheduleWithFixedDelay(new Runnable() {
			  		@Override
					public void run() { 
			  			detectAtMeMsg(info.userId);
					} 
			  	}, 60, 60, TimeUnit.SECONDS); 
		}
		 // With a user name, the login heartbeat runs immediately and then every 60 s. A matching
		 // response code in ssoLog forces a logout.
		 if (info != null && !TextUtils.isEmpty(info.userName)) {
				// 社会化登录检测心跳
				 if(sExecutor == null) { 
					  sExecutor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(2);
				  }
				 sExecutor.scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() { 
						ssoLog(info.userName); 
						}
					}, 0, 60, TimeUnit.SECONDS); // 60s执行一次
			}
		// Queries the data-flow promotion for the selected city on every resume.
		getGPRS();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterHomeKeyReceiver();

		if (StringUtil.isNotEmpty(Globals.sCurrentCity)) {
			DBHelper db = new DBHelper(this);
			// Only the row whose day column is "今天" (today) is read. If no row matches, no values
			// are written.
			Cursor c = db.query("weather",DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",new String[] { Globals.sCurrentCity, "今天" }, null);
			if (c.moveToFirst()) {
				Globals.sWidget_lowTemp = c.getString(c.getColumnIndex("lowTemp"));
				Globals.sWidget_highTemp = c.getString(c.getColumnIndex("highTemp"));
				Globals.sWidget_weather = c.getString(c.getColumnIndex("rtweather"));
				Globals.sWidget_weatherSign = c.getString(c.getColumnIndex("weatherSign"));
				Globals.sWidget_curTemp = c.getString(c.getColumnIndex("currentTemp"));
				SharedPreferences sp = this.getSharedPreferences("nqweather",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
				editor.putString("widget_highTemp", Globals.sWidget_highTemp);
				editor.putString("widget_weather", Globals.sWidget_weather);
				editor.putString("widget_weatherSign",Globals.sWidget_weatherSign);
				editor.putString("widget_curTemp", Globals.sWidget_curTemp);
				editor.commit();
			}
			c.close();
			db.close();
		}

		renewNotification();

		// Stops the weather animation views, the snow flag and the background music, then halts
		// the ad carousel.
		mAnimLayout.removeAllViews();
		SnowView.IsSnowAnimStart = false;
		AnimBackMusicUtil.stopMusic();

		adsHanlder.removeMessages(1);
		hanlderIsStart = false;
		// shutdownNow interrupts the polling tasks. The field is nulled because a shut-down
		// executor rejects new tasks, so onResume must create a fresh one.
		if (sExecutor != null) {
			sExecutor.shutdownNow();
			sExecutor = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The carousel is stopped here as well as in onPause, and the voice broadcast is halted.
		adsHanlder.removeMessages(1);
		hanlderIsStart = false;
		if(voiceBroadcastUtil!=null){
		voiceBroadcastUtil.stop();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("MainActivity", "onDestroy()");
		
		// Resets global flags so a new instance starts with ads shown and the background fully
		// transparent. It then deletes saved screenshots, frees animation resources, stops
		// ListeningService and removes receiver and handler callbacks.
		super.onDestroy();
		Globals.isShowAds = true;
		Globals.sAlpha = 0.0f;

		FileUtil.delScreenshots(mContext);
		mAnimHelper.recycle();
		stopService(new Intent(mActivity, ListeningService.class));
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (sExecutor != null) {
			sExecutor.shutdown();
			sExecutor = null;
		}
	}

	/**
	 * 版本检查更新
	 */
	private void checkUpdateInfo() {
		// Posts the update-check body. The callback acts only when respCode is "2000" and the
		// server's verCode is above the installed version code. A connection error or a failing
		// code shows a toast.
		CheckUpdateInfoParser.MyRequestBody body = new CheckUpdateInfoParser.MyRequestBody();
		AQueryUtil mAq = new AQueryUtil(this);
		AjaxCallback<JSONObject> mCheckUpdateCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response,
					AjaxStatus status) {
				if (response != null) {
					LogUtil.i(TAG, "checkUpdateInfo()-->" + response.toString());
					CheckUpdateInfoParser paser = new CheckUpdateInfoParser(
							response);
					if ("2000"
							.equals(paser.getResponse().mHeader.respCode)) {
						final LastVerInfo updateInfo = paser.getResponse().mHeader.lastVerInfo;
						final int curVersion = AppUtil
								.getVersionCode(Main23333Activity.this);
						if (paser.getResponse().mHeader.lastVerInfo != null
								&& paser.getResponse().mHeader.lastVerInfo.verCode > curVersion) {
							LogUtil.e(TAG, "checkUpdateInfo()--> version size="
									+ updateInfo.verSize);
							// Below forceMiniver the update is forced: a dialog that cannot be
							// cancelled, where both buttons finish the activity, one after
							// starting DownloadAppActivity.
							if (curVersion < updateInfo.forceMiniver) {
								// 强制更新
								new AlertDialog.Builder(Main23333Activity.this)
										.setTitle(R.string.newVersion)
										.setMessage(updateInfo.profile)
										.setCancelable(false)
										.setPositiveButton(
												R.string.btn_thisTime,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent();
														intent.setClass(
																Main23333Activity.this,
																DownloadAppActivity.class);
														intent.putExtra(
																"downloadUrl",
																updateInfo.downloadUrl);
														intent.putExtra(
																"versionCode",
																updateInfo.verCode);
														startActivity(intent);
														AppManager
																.getInstance()
																.finishActivity();
													}
												})
										.setNegativeButton(
												R.string.quit,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														AppManager
																.getInstance()
																.finishActivity();
													}
												}).setCancelable(false).show();
							} else if (curVersion < updateInfo.verCode) { // 询问更新
								// neglectVersionNum holds the installed version code the user
								// chose to ignore, not the new one. For example, with version 30
								// installed and ignore ticked, 30 is saved and no dialog appears
								// until the installed version changes.
								int neglectVersionNum = mPreferUtil.getInt("neglectVersionNum", 0);
								if (neglectVersionNum != curVersion) {
									updateDialog = new Dialog(Main23333Activity.this,R.style.ShareDialog);
									updateDialog.setContentView(R.layout.dialog_new_version_find);
									updateDialog.setCanceledOnTouchOutside(false);
									TextView tvVcode = (TextView) updateDialog.findViewById(R.id.tvVcode);
									TextView tvVsize = (TextView) updateDialog.findViewById(R.id.tvVsize);
									TextView tvVcontent = (TextView) updateDialog.findViewById(R.id.tvVcontent);
									TextView tvIgnore = (TextView) updateDialog.findViewById(R.id.ignore_new_version);
									Drawable radioSelectDrawable = null;
									if(neglectVersionNum == curVersion){
										radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_pressed);
									}else{
										radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_normal);
									}
									radioSelectDrawable.setBounds(0, 0,radioSelectDrawable.getMinimumWidth(),
											  					radioSelectDrawable.getMinimumHeight());
									tvIgnore.setCompoundDrawables(radioSelectDrawable,null,null,null);
									updateDialog.show();
									tvVcode.setText("最新版本：" + updateInfo.verName);
									DecimalFormat df = new DecimalFormat("#.##");
									// verSize is read as a float, divided by 1024 and shown with
									// at most two decimals. "2048" gives "2M" and "3000" gives
									// "2.93M". A non-numeric size throws NumberFormatException
									// inside the callback.
									tvVsize.setText("版本大小：" + df.format(Float.parseFloat(updateInfo.verSize)/1024) + "M");
									tvVcontent.setText("更新内容：\n" + updateInfo.profile);
									updateDialog.findViewById(R.id.ignore_new_version).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View view) {
											// Toggles the ignore choice against the stored value:
											// if it equals the installed version it is cleared to
											// 0, otherwise the installed version is stored, and
											// the radio drawable is swapped to match.
											int ignoreVersion = mPreferUtil.getInt("neglectVersionNum", 0);
											Drawable radioSelectDrawable = null;
											if(ignoreVersion == curVersion){
												radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_normal);
												radioSelectDrawable.setBounds(0, 0,radioSelectDrawable.getMinimumWidth(),
														  					  radioSelectDrawable.getMinimumHeight());
												((TextView) view).setCompoundDrawables(radioSelectDrawable,null,null,null);
												mPreferUtil.putInt("neglectVersionNum", 0);
												
											}else{
												radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_pressed);
												radioSelectDrawable.setBounds(0, 0,radioSelectDrawable.getMinimumWidth(),
  					  													radioSelectDrawable.getMinimumHeight());
												((TextView) view).setCompoundDrawables(radioSelectDrawable,null,null,null);
												mPreferUtil.putInt("neglectVersionNum", curVersion);
											}
										}
									});
									updateDialog.findViewById(R.id.iv_step_out).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											updateDialog.dismiss();
										}
									});
									// Update now: hands the download URL and version to
									// DownloadAppActivity, then finishes the activity through
									// AppManager.
									updateDialog.findViewById(R.id.iv_update_now).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setClass(
													Main23333Activity.this,
													DownloadAppActivity.class);
											intent.putExtra(
													"downloadUrl",
													updateInfo.downloadUrl);
											intent.putExtra(
													"versionCode",
													updateInfo.verCode);
											startActivity(intent);
											AppManager
													.getInstance()
													.finishActivity();
										}
									});
									
								}
							}
						} else {
							LogUtil.i(TAG,"checkUpdateInfo()-->当前已是最新版本");
						}
					} else {
						if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							ToastUtil.show(mContext,paser.getResponse().mHeader.respDesc);
						} else {
							ToastUtil.show(mContext,R.string.connectionError);
						}
					}
				} else {
					ToastUtil.show(mContext, R.string.connectionError);
				}
			}
		};
		// Request and callback go through the shared mRequest helper with a fresh AQueryUtil bound
		// to this activity.
		mRequest.excuteJson(AppConstants.SERVER_URL, body, mAq,mCheckUpdateCallback);
	}

	@TargetApi(11)
	private void initData(final boolean isCreate) {
		// 表明程序在前台
		Globals.sInApp = true;
		Globals.sCurrentCity = mPreferUtil.getString("currentCity", "");
		Globals.sCurrentCityShowName = mPreferUtil.getString("currentCityShowName", "");
		Globals.sLocateCity = mPreferUtil.getString("locateCity", "");
		Globals.sLocateCityShowName = mPreferUtil.getString("locateCityShowName", "");
		Globals.sCurrentSkin = mPreferUtil.getString("skin", "s4");
		UserInfo info = UserInfoStoreHelper.getUserInfo(mContext);
		if (info != null && !TextUtils.isEmpty(info.userId)) {
			Globals.isHaveNewComment = mPreferUtil.getBoolean(
					"isHaveNewComment", false);
		}

		recommendCityIdList = WeatherDataUtil.getRecommendCityId(mContext);
		// The menu red point is shown if any of the three new-content flags is set.
		if (!Globals.isHaveNewMessage && !Globals.isHaveNewPriMsg && !Globals.isHaveNewComment) {
			mRedPoint.setVisibility(View.INVISIBLE);
		} else {
			mRedPoint.setVisibility(View.VISIBLE);
		}
		// Only on resume: with no current city, the database and flow tables are created and the
		// city list opens. On create this branch is skipped even without a city.
		if (!isCreate && TextUtils.isEmpty(Globals.sCurrentCity)) {// 没有当前城市时进入城市列表
			DBHelper db = new DBHelper(this);
			db.createTable();
			db.close();
			FlowDBHelper flowDb = new FlowDBHelper(this);
			flowDb.createTable();
			flowDb.close();
			Intent intent = new Intent(this, CityListActivity.class);
			startActivity(intent);
		} else {
			List<RegionObject> tempSelectedCity = WeatherDataUtil.getSelectedCity(mContext);
			if(tempSelectedCity != null && !tempSelectedCity.isEmpty()){
				if(isCreate){
					// Create path: the map is cleared and one page is built per selected city
					// before the list is replaced.
					mViewMap.clear();
					for(int i=0;i<tempSelectedCity.size();i++){
						RegionObject regionObj = tempSelectedCity.get(i);
						mViewMap.put(regionObj.name, createPageView(regionObj));
					}
					mRegionListData.clear();
					mRegionListData.addAll(tempSelectedCity);
				}else{ // 同步所选城市的增减
					// Resume path: missing cities get pages. Names to remove are collected first
					// and removed afterwards, so the key set is never changed while it is being
					// iterated.
					mRegionListData.clear();
					mRegionListData.addAll(tempSelectedCity);
					List<String> newCityNameList = new ArrayList<String>();
					String cityName = "";
					for(int i=0;i<mRegionListData.size();i++){
						cityName = mRegionListData.get(i).name;
						newCityNameList.add(cityName);
						if(!mViewMap.containsKey(cityName)){
							mViewMap.put(cityName, createPageView(mRegionListData.get(i)));
						}
					}
					Iterator<String> it = mViewMap.keySet().iterator();
					List<String> removedCityNameList = new ArrayList<String>();
					while(it.hasNext()){
						cityName = it.next();
						if(!newCityNameList.contains(cityName)){
							removedCityNameList.add(cityName);
						}
					}
					for(String mCityName : removedCityNameList){
						mViewMap.remove(mCityName);
						LogUtil.i(TAG, "移除了城市="+mCityName);
					}
					// 更新机器人图标
					for (Map.Entry<String, RefreshScrollView> rsvs : mViewMap.entrySet()){
						refreshRobot(rsvs.getKey(), rsvs.getValue());
					}
				}
				for(RegionObject regin : mRegionListData){
					// Requests ads for every selected city.
					AdsQueryUtil.queryAds(mContext, regin.name);
				}
				// Setting the adapter again makes the pager instantiate pages for the updated
				// list.
				mCityPager.setAdapter(mAdapter);
				if (mRegionListData.size() != 0) {
					// Finds the current city's index. If the name is not in the list,
					// Globals.sSelectedCityIndex keeps its earlier value.
					for (int i = 0; i < mRegionListData.size(); i++) {
						if (mRegionListData.get(i).name.equals(Globals.sCurrentCity)) {
							Globals.sSelectedCityIndex = i;
							break;
						}
					}
					if (Globals.sSelectedCityIndex == 0) {
						mSlidingPaneLayout.setTouchMode(1);
					} else {
						mSlidingPaneLayout.setTouchMode(0);
					}
					mCityPager.setCurrentItem(Globals.sSelectedCityIndex);
					mAnimHelper.updateAnimation(true, Globals.sCurrentCity, this);
					// After 500 ms, and only for the create call, data freshness is checked when
					// the selected page is the first or the only one. Other selections get their
					// check from the delayed message that onPageSelected posts.
					mCityPager.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mRegionListData.size() == 1
									|| Globals.sSelectedCityIndex == 0) {
								if (isCreate) {
									judgeRefresh(mRegionListData.get(Globals.sSelectedCityIndex));
								}
							}
						}
					}, 500);
				}
			}else{
				ToastUtil.show(mContext, R.string.no_selected_city);
			}
		}
	}

	/**
	 * Builds a city page from the title, shown and hidden layouts and binds its data. The city
	 * name is stored as the view tag so the refresh callback can identify the page.
	 */
	private RefreshScrollView createPageView(final RegionObject regionObj) {
		LogUtil.i(TAG, "createPageView()-->添加城市:" + regionObj.name);
		View vTitle = this.getLayoutInflater().inflate(R.layout.main_title_layout, null);
		View vShow = this.getLayoutInflater().inflate(R.layout.main_new_show_layout, null);
		View vHide = this.getLayoutInflater().inflate(R.layout.main_hide_layout, null);
		final RefreshScrollView scrollView = new RefreshScrollView(this,vTitle, vShow, vHide);
		scrollView.setOnScrollingListener(this);
		setViewData(vTitle, scrollView.getRefreshTimeView(), vShow,vHide, regionObj);
		scrollView.setTag(regionObj.name);
		scrollView.setRefreshListener(new TitleRefreshView.RefreshViewListener() {
			@Override
			public void onRefresh() {
				// Pulling to refresh on the located city restarts location instead. The refresh
				// then arrives through the locate success or failure broadcast, which calls
				// refreshLocCity.
				String cityName = scrollView.getTag().toString();
				if(StringUtil.isNotEmpty(Globals.sLocateCity) 
					&& cityName.equals(Globals.sLocateCity)){
					LogUtil.d(TAG, "createPageView()--> 当前城市是定位城市 需要定位 再刷新");
					sendBroadcast(new Intent("action_start_locate"));
				}else{
					LogUtil.d(TAG, "createPageView()--> 当前城市不是定位城市 不需要定位 直接刷新");
					refreshView(regionObj, scrollView, true);
				}
			}
		});
		return scrollView;
	}

	/**
	 * affirm=false shows the refreshing indicator first; pull-to-refresh passes true because the
	 * view is already refreshing. On success it renews notification and widgets, restarts the
	 * animation, and re-binds the page and robot from the database.
	 */
	private void refreshView(final RegionObject regionObject,final RefreshScrollView view, boolean affirm) {
		if (affirm == false) {
			view.refreshing();
		}
		WeatherQueryUtil wqt = new WeatherQueryUtil(this);
		wqt.updateWeather(regionObject.name,
				new WeatherQueryUtil.OnUpdateWeatherListener() {
					@Override
					public void onUpdateFinished(boolean isSuccess) {
						view.refreshComplete();
						if (isSuccess) {
							renewNotification();
							mAnimHelper.updateAnimation(true, Globals.sCurrentCity, Main23333Activity.this);
							setViewData(view.getTitleLayout(),
									view.getRefreshTimeView(),
									view.getShowLayout(),
									view.getHideLayout(),
									regionObject);
							refreshRobot(regionObject.name, view.getShowLayout());
						}
					}
				});
	}

	/**
	 * Reads the city's stored weather, converts it, and takes entry 1 as today when its day is
	 * "今天", otherwise entry 2. The robot is then drawn from that entry.
	 */
	private void refreshRobot(String regionName, View vShow) {
		ImageView vrobot = (ImageView) vShow.findViewById(R.id.robot_iv);
		boolean IsShowrobot = mPreferUtil.getBoolean("isShowRobot", true);
		int robot_type = mPreferUtil.getInt("robotType", 1);
		List<WeatherObject> dataList = WeatherFormartUtil.getSelectedCityWeather(regionName, this);
		if (dataList != null) {
			dataList = WeatherFormartUtil.convertWeatherList(dataList);
			WeatherObject weatherToday = null;
			if("今天".equals(dataList.get(1).day)){
				weatherToday = dataList.get(1);
			}else{
				weatherToday = dataList.get(2);
			}
			CurrentWeatherHelper.showRobot(mContext, IsShowrobot,robot_type, weatherToday, vrobot);
		}
	}

	/**
	 * Always targets page 0. locChanged reloads the list first so the renamed locate row has a
	 * page. isBackgroud=true only re-binds from stored data without a request.
	 */
	public void refreshLocCity(boolean locChanged, boolean affirm,boolean isBackgroud) {
		LogUtil.i(TAG, "refreshLocCity()-->定位是否改变：" + locChanged+ " 是否下拉刷新：" + affirm + " 是否后台刷新：" + isBackgroud+ "; mRegionListData=" + mRegionListData);
		if (mRegionListData != null && mRegionListData.size() != 0) {
			RegionObject regionObject = mRegionListData.get(0);
			RefreshScrollView view = mViewMap.get(regionObject.name);
			if (locChanged) {
				initData(false);
				regionObject = mRegionListData.get(0);
				view = mViewMap.get(regionObject.name);
			}
			if (isBackgroud == false) {
				refreshView(regionObject, view, affirm);
			} else {
				mAnimHelper.updateAnimation(true, Globals.sCurrentCity, this);
				setViewData(view.getTitleLayout(),
						view.getRefreshTimeView(), view.getShowLayout(),
						view.getHideLayout(), regionObject);
			}

		} else {
			LogUtil.i(TAG, "refreshLocCity()-->mRegionListData == null");
		}
	}

	/**
	 * Rebuilds the status-bar weather notification and all four widget sizes from the current
	 * stored data.
	 */
	public void renewNotification() {
		new WeatherNotification(this).notifyNotification();
		WidgetUtil.refreshWidget4x1(this, false);
		WidgetUtil.refreshWidget4x2(this, false);
		WidgetUtil.refreshWidget5x1(this, false);
		WidgetUtil.refreshWidget5x2(this, false);
	}

	/**
	 * Re-binds one city page from the database. Click listeners are attached again, the data list
	 * is loaded once, and each helper fills its section. mIvMenu ends up pointing at the menu icon
	 * of the page bound last.
	 */
	private void setViewData(View vTitle,
			TextView vRefreshTime, View vShow, View vHide,
			RegionObject regionObject) {
		
		mIvMenu = (ImageView) vTitle.findViewById(R.id.ivMenu_main_title);
		mIvMenu.setOnClickListener(this);
		vTitle.findViewById(R.id.ivShare_main_title).setOnClickListener(this);
		vTitle.findViewById(R.id.tvCityName_main_title).setOnClickListener(this);
		vTitle.findViewById(R.id.iv_voice).setOnClickListener(this);
		
		vShow.findViewById(R.id.main_content_layout).setOnClickListener(this);
		vShow.findViewById(R.id.real_time_temperature_iv).setOnClickListener(this);
		vShow.findViewById(R.id.real_time_weather_tv).setOnClickListener(this);

		List<WeatherObject> dataList = WeatherFormartUtil
				.getSelectedCityWeather(regionObject.name, this);
		String currentTemperature = "";
		if (dataList != null) {
			dataList = WeatherFormartUtil.convertWeatherList(dataList);
			// Same today rule as refreshRobot: entry 1 if it is "今天", else entry 2. It gives the
			// current temperature.
			if("今天".equals(dataList.get(1).day)){
				currentTemperature = dataList.get(1).currentTemp;
			}else{
				currentTemperature = dataList.get(2).currentTemp;
			}
		}

		NextTwoDayWeatherHelper.setData(this, vHide, dataList);
		//新增24时预报
		LinearLayout forecast24 = (LinearLayout) vHide.findViewById(R.id.forcast24_include_layout);
		// The 24-hour helper receives the adapter; the adapter's setIs24Show and setIsWindShow
		// re-instantiate pages.
		Forcast24HourHelper forcast24HourHelper = new Forcast24HourHelper(this,forecast24, regionObject.name,mAdapter);
		forcast24HourHelper.init();
		forcast24hsvLayout = (MyHorizontalScrollView) forecast24.findViewById(R.id.weather_forecast24_hsv);
		forcast24hsvLayout.setOnTouchListener(new WeatherForcast24HorizontalScrollTouchListener());
		// 刷新标题栏
		initTitle(vTitle, vRefreshTime, regionObject, dataList);
		// 刷新No.1 主界面
		CurrentWeatherHelper currentHelper = new CurrentWeatherHelper(this, vShow, mHandler);
		currentHelper.setData(regionObject, dataList, recommendCityIdList);

		// 风力和湿度
		WindHumidityHelper windhelperHelper = new WindHumidityHelper(vHide, dataList);

		LinearLayout forecastLayout = (LinearLayout) vHide.findViewById(R.id.layoutForecast);
		if (dataList != null && !dataList.isEmpty()) {
			forecastLayout.setVisibility(View.VISIBLE);
			WeatherForecastHelper forecastHelper = new WeatherForecastHelper(this, forecastLayout, dataList,regionObject.name);
			forecastHelper.showData();
			weather_forecast_hsv = (ReboundHorizontalScrollView) forecastLayout.findViewById(R.id.weather_forecast_hsv);
			// More than six forecast entries make the strip scrollable, and the touch listener
			// then keeps the city pager from taking the gesture.
			int count = dataList.size();
			weather_forecast_hsv.setOnTouchListener(new WeatherHorizontalScrollTouchListener(count));
			if(count > 6){
				weather_forecast_hsv.setScrollable(true);
			}else{
				weather_forecast_hsv.setScrollable(false);
			}
			weather_forecast_hsv.setWeatherDatas(count);
			// Given the pager and mHandler so the strip can re-enable city paging through handler
			// messages.
			weather_forecast_hsv.setPager(mCityPager);
			weather_forecast_hsv.setHandler(mHandler);
		} else {
			forecastLayout.setVisibility(View.GONE);
		}

		LinearLayout windLayout = (LinearLayout) vHide.findViewById(R.id.layoutWind);
		TrendWindHelper trendWindView = new TrendWindHelper(this, windLayout, mAdapter);
		trendWindView.setData(dataList);

		LinearLayout indexLayout = (LinearLayout) vHide.findViewById(R.id.life_index_layout);
		new LifeIndexHelper(this, indexLayout, regionObject.name);

		vHide.findViewById(R.id.btn_close_ads).setOnClickListener(this);
		LinearLayout serviceLayout = (LinearLayout) vHide.findViewById(R.id.life_service_layout);
		new LifeServiceHelper(this, serviceLayout);

	}

	/**
	 * 刷新标题
	 * 
	 * @param view
	 * @param tvRefreshTime
	 * @param regionObject
	 * @param listData
	 */
	private void initTitle(View view, TextView tvRefreshTime,
			RegionObject regionObject, List<WeatherObject> listData) {
		// Fills the title: city name, locate icon (shown when the name equals the locate key),
		// last update time, and a publish time rounded down to the half hour.
		TextView mTvRegionName = (TextView) view.findViewById(R.id.tvCityName_main_title);
		TextView mTvPublicTime = (TextView) view.findViewById(R.id.tvPublishTime_main_title);
		ImageView mIvIsLocate = (ImageView) view.findViewById(R.id.ivLocateIcon_main_title);
		if (TextUtils.isEmpty(Globals.sCurrentCity)) {
			ToastUtil.show(mContext, R.string.no_selected_city);
		} else {
			tvRefreshTime.setText("");
			if (regionObject.name.equals(Globals.sLocateCity)) {
				mIvIsLocate.setVisibility(View.VISIBLE);
			} else {
				mIvIsLocate.setVisibility(View.GONE);
			}
			mTvRegionName.setText(regionObject.showName);
			if (listData != null && listData.size() > 0) {
				WeatherObject weatherObject = null;
				if("今天".equals(listData.get(1).day)){
					weatherObject = listData.get(1);
				}else{
					weatherObject = listData.get(2);
				}
				// updateTime must be a millisecond number; a non-numeric string throws
				// NumberFormatException. The same value is stored as the refresh view's tag for
				// judgeRefresh.
				long refreshTime = Long.parseLong(weatherObject.updateTime);
				String strTime = "更新于 "+ DateUtil.formatTime(refreshTime, "MM-dd HH:mm");
				String rftime = DateUtil.formatTime(refreshTime, "HH:mm");
				String rptime = "";
				if (rftime.contains(":")) {
					String timestr[] = rftime.split(":");
					rptime += timestr[0];
					String mm = timestr[1];
					int parseInt = Integer.parseInt(mm);
					// Minutes above 30 become ":30", all others ":00". 14:45 gives "14:30 发布",
					// while 14:30 itself gives "14:00 发布". The value also goes to
					// Globals.sWeatherPublicTime.
					if (parseInt > 30) {
						Globals.sWeatherPublicTime = rptime + ":30";
						rptime += ":30 发布";
					} else {
						Globals.sWeatherPublicTime = rptime + ":00";
						rptime += ":00 发布";
					}
					tvRefreshTime.setText(strTime);
					tvRefreshTime.setTag(refreshTime);
					mTvPublicTime.setText(rptime);
					mTvPublicTime.setVisibility(View.VISIBLE);
					long publishTime = 0;
					try {
						// If publishDate cannot be parsed, publishTime stays 0, which is far from
						// now, so the label turns red.
						publishTime = DateUtil.parseTime(weatherObject.publishDate, "yyyy-MM-dd HH:mm:ss").getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					setPublicTimeColor(mTvPublicTime, publishTime);
				}
			}
		}

	}

	/**
	 * 根据更新时间设置刷新时间的颜色
	 * 
	 * @param tvPublishTime
	 * @param lastUpdateTime
	 */
	private void setPublicTimeColor(View tvPublishTime, long lastUpdateTime) {
		if (tvPublishTime == null || !(tvPublishTime instanceof TextView)) {
			return;
		}
		TextView tv = (TextView) tvPublishTime;
		long curTime = System.currentTimeMillis();

		if ((curTime - lastUpdateTime) <= AppConstants.PUBLISHTIME_MAX_UPDATE_INTERVAL
				&& (curTime - lastUpdateTime) >= -AppConstants.PUBLISHTIME_MAX_UPDATE_INTERVAL) {

			if ((curTime - lastUpdateTime) < AppConstants.PUBLISHTIME_UPDATE_INTERVAL
					&& (curTime - lastUpdateTime) > 0
					|| (curTime - lastUpdateTime) > -AppConstants.PUBLISHTIME_UPDATE_INTERVAL
					&& (curTime - lastUpdateTime) < 0) {

				tv.setTextColor(getResources().getColor(R.color.bg_white_with_66per_alaph));

			} else {
				tv.setTextColor(Color.parseColor(getString(R.color.orange)));
			}
		} else {
			tv.setTextColor(Color.parseColor(getString(R.color.red)));
		}
	}

	/**
	 * Decides how to bring a page up to date. The shown update time comes from the refresh view's
	 * tag and is compared with the database time. Recent and equal: only the robot is redrawn.
	 * Different: the page is re-bound from the database. Equal but stale: a network refresh runs.
	 */
	private void judgeRefresh(RegionObject regionObject) {
		try {
			RefreshScrollView view = mViewMap.get(regionObject.name);
			if (view != null) {
				long updateTime = 0;
				if (view.getRefreshTimeView() != null
						&& view.getRefreshTimeView().getTag() != null) {
					updateTime = Long.parseLong(view.getRefreshTimeView().getTag().toString());
				}
				View publishView = view.findViewById(R.id.tvPublishTime_main_title);
				if (publishView != null && publishView.getTag() != null) {
					String tag = publishView.getTag().toString();
					// A tag that is not in yyyy-MM-dd HH:mm:ss throws ParseException, caught
					// below, which ends the whole check.
					long publishTime = DateUtil.parseTime(tag, "yyyy-MM-dd HH:mm:ss").getTime();
					setPublicTimeColor(publishView, publishTime);
				}
				long dbUpdateTime = WeatherDataUtil.getUpdateTime(mContext,regionObject.name);

				if (updateTime != 0) {
					long curTime = Calendar.getInstance().getTimeInMillis();
					// For example, with a tag 10 minutes old that equals the database time and an
					// UPDATE_INTERVAL longer than that, no request is made. A tag of 0 (no data
					// yet) skips this test.
					if (((curTime - updateTime) < AppConstants.UPDATE_INTERVAL)&& dbUpdateTime == updateTime) {
						LogUtil.e(TAG, "judgeRefresh()--> 不需要更新");
						refreshRobot(regionObject.name,view.getShowLayout());
						return;
					}
				}
				if (dbUpdateTime != updateTime) {
					LogUtil.e(TAG, "judgeRefresh()--> 数据库数据已更新 马上刷新界面");
					setViewData(view.getTitleLayout(),
							view.getRefreshTimeView(), view.getShowLayout(),
							view.getHideLayout(), regionObject);
				} else {
					LogUtil.e(TAG, "judgeRefresh()--> 需要更新天气数据 ");
					refreshView(regionObject, view, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingPaneLayout.isOpen()) {
				mSlidingPaneLayout.closePane();
			} else {
				// 退出前把当前城市重置为第一个城市
				if (mRegionListData != null && !mRegionListData.isEmpty()) {
					RegionObject regionObject = mRegionListData.get(0);
					Globals.sCurrentCity = regionObject.name;
					Globals.sCurrentCityShowName = regionObject.showName;
					mPreferUtil.putString("currentCity", Globals.sCurrentCity);
					mPreferUtil.putString("currentCityShowName", Globals.sCurrentCityShowName);
				}
				if (!isSaved) {
					EventStatisticsUtil.saveData(mContext);
					isSaved = true;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mExitUtil.exit();
						}
					}, 1500);
				} else {
					mExitUtil.exit();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPanelClosed(View panel) {

	}

	@Override
	public void onPanelOpened(View panel) {

	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		pagerState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mIsSetScrollY && positionOffset != 0.0f) {
			mIsSetScrollY = false;
			Iterator<Map.Entry<String, RefreshScrollView>> it = mViewMap
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, RefreshScrollView> entry = it.next();
				String key = entry.getKey();
				if (!key.equals(Globals.sCurrentCity)) {
					entry.getValue().setScrollViewY(Globals.sScrollY);
				}
			}
		} else if (positionOffset == 0) {
			mIsSetScrollY = true;
		}
	}

	/**
	 * 滑动城市切换事件
	 */
	@Override
	public void onPageSelected(int position) {
		Globals.sSelectedCityIndex = position;
		CityPage = position;
		if (position == 0) {
			mSlidingPaneLayout.setTouchMode(1);
		} else {
			mSlidingPaneLayout.setTouchMode(0);
		}

		RegionObject regionObject = mRegionListData.get(position);
		// 通过滑动切换城市
		Globals.sCurrentCity = regionObject.name;
		Globals.sCurrentCityShowName = regionObject.showName;
		mPreferUtil.putString("currentCity", Globals.sCurrentCity);
		mPreferUtil.putString("currentCityShowName",Globals.sCurrentCityShowName);
		sendBroadcast(new Intent("action_city_card_notification")); // 通知刷新城市名片
		// Debounce: a pending freshness check is dropped and a new one posted 1 s later, so fast
		// swiping across several cities checks only the page finally selected.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
		renewNotification();
		getGPRS();
		sendProvinceCategory();
		// The index was just set to position, so this is the selected city's name.
		mAnimHelper.onPageScrollStateChanged(pagerState, mRegionListData.size(),
				mRegionListData.get(Globals.sSelectedCityIndex).name);
		MobclickAgent.onEvent(mContext, "changectiy_pv");
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click bound in initView and setViewData by view id. Menu entries that
		// need a login open LoginActivity with a flag naming their target screen.
		switch (v.getId()) {
		case R.id.message_tv: {
			UserInfo userInfo2 = UserInfoStoreHelper.getUserInfo(mContext);
			if (userInfo2 != null && StringUtil.isNotEmpty(userInfo2.userId)) {
				startActivity(new Intent(mContext, MessageActivity.class));
			} else {
				ToastUtil.show(mContext, "登录后才可查看消息！");
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("MessageActivity", true);
				startActivity(intent);
			}
			break;
		}
		case R.id.img_head_photo: // 头像
		case R.id.txt_nickname: // 用户名
			if (UserInfoStoreHelper.getUserInfo(mContext) != null) {
				startActivity(new Intent(mContext, UserCenterActivity.class));
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		case R.id.txt_desk_skin:
			startActivity(new Intent(this, WidgetSkinListActivity.class));
			break;
		case R.id.txt_find_app: {
			//app精选点击次数
			MobclickAgent.onEvent(mContext, "app_area_pv");
			EventStatisticsUtil.onEvent("app_area_pv");
			Intent mmIntent = new Intent(mContext, MMShopActivity.class);
			startActivity(mmIntent);
			break;
		}
		case R.id.txt_share: {
			
			// Shows erweima_popup_layout centered. The transparent background drawable lets
			// outside touches dismiss the focusable popup.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
			
			View contentview = inflater.inflate(R.layout.erweima_popup_layout, null);
			contentview.setFocusable(true);  
	        contentview.setFocusableInTouchMode(true);  
	      
	        final PopupWindow popupWindow=new PopupWindow(contentview,  
	                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
	        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));  
	        popupWindow.setFocusable(true);  
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		}
		case R.id.txt_feedback: {
			UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
			if (userInfo != null
					&& StringUtil.isNotEmpty(userInfo.userId)) {
				MobclickAgent.onEvent(mContext, "propose_pv");
				EventStatisticsUtil.onEvent("propose_pv");
				startActivity(new Intent(mContext,SuggestionActivity.class));
			} else {
				ToastUtil.show(mContext, "请登录后再反馈意见！");
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("SuggestionActivity", true);
				startActivity(intent);
			}
			break;
		}
		case R.id.txt_func_setting:
			startActivity(new Intent(this, SetupActivity.class));
			break;
		case R.id.ads_pager: {

			// currentPagerPos is shared by all ad pagers, so it falls back to 0 when it is beyond
			// this city's ad list.
			ArrayList<AdModel> adModels = adHashMap.get(Globals.sCurrentCity);
			if (adModels != null && adModels.size() > 0) {
				int currentPagerPos = 0;
				if (this.currentPagerPos < adModels.size()) {
					currentPagerPos = this.currentPagerPos;
				}
				LogUtil.i(TAG, "当前点击位置：" + currentPagerPos);
				AdModel adModel = adModels.get(currentPagerPos);
				this.startActivity(new Intent(mContext, ActivityActivity.class).putExtra("url",adModel.url).putExtra("title",adModel.title).putExtra("fromHomepage",true));
			}
			break;
		}
		case R.id.btn_close_ads:
			// Hides ads on every page until onDestroy sets Globals.isShowAds back to true.
			if(Globals.isShowAds){
				Globals.isShowAds = false;
				mAdapter.setAdsVisible();
			}
			break;
		case R.id.main_content_layout:
			// Tapping the content scrolls the current page down to the clicked view's bottom; the
			// temperature or weather text scrolls it back to the top.
			mViewMap.get(Globals.sCurrentCity).getScrollView().smoothScrollTo(0,v.getBottom());
			break;
		case R.id.real_time_temperature_iv:
		case R.id.real_time_weather_tv:
			mViewMap.get(Globals.sCurrentCity).getScrollView().smoothScrollTo(0,0);
			break;
		case R.id.ivMenu_main_title:
			if(mSlidingPaneLayout.isOpen()){
				mSlidingPaneLayout.closePane();
			}else{
				mSlidingPaneLayout.openPane();
			}
			break;
		case R.id.tvCityName_main_title:
			startActivity(new Intent(mContext, CityEditActivity.class));
			break;
		// Shares a screenshot only when current weather exists. The file goes to external storage
		// when mounted, otherwise to the app's data directory, named with a millisecond timestamp.
		// The share dialog opens in the screenshot callback unless one is already showing.
		case R.id.ivShare_main_title:
			MobclickAgent.onEvent(mContext, "printscreen_share_pv");
			EventStatisticsUtil.onEvent("printscreen_share_pv");
			((ImageView)findViewById(R.id.ivShare_main_title)).setClickable(false);
			if(checkData()){
				final CustomDialog dialog = new CustomDialog(mActivity);
				dialog.setCancelable(false);
				dialog.setMessage("保存截图中...");
				File saveDir;
 				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
 					saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather/screenshots/");
 				} else {
 					saveDir = new File("/data/data/" + getPackageName() + "/screenshots/");
 				}
 				if (!saveDir.exists()) {
 					saveDir.mkdirs();
 				}
 				final File saveFile = new File(saveDir, "cmweather"+System.currentTimeMillis()+".jpg");
 				if(saveFile.exists()){
 					saveFile.delete();
 				}
 				
 				ImageUtil.takeScreenshot2(saveFile.getPath(), mActivity,mAnimLayout, mViewMap.get(Globals.sCurrentCity), new Runnable() {
 					
 					@Override
 					public void run() {
 						dialog.dismiss();
 						if(shareUtil == null){
 							shareUtil = new ShareUtil();
 						}
 						if(!shareUtil.isShowing()){
 							UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
 							String userId = "";
 							if(userInfo != null){
 								userId = userInfo.userId;
 							}
 							shareUtil.showShareDialog(userId,mActivity,null, null, saveFile.getPath(),"");
 						}
 					}
 				});
 				dialog.show();
			}else{
				ToastUtil.show(mContext, "抱歉，请更新天气数据后再试。");
			}
			((ImageView)findViewById(R.id.ivShare_main_title)).setClickable(true);
			break;
		case R.id.iv_voice:
			
			voiceBroadcastUtil.playWeaVoice();
			MobclickAgent.onEvent(mContext, "play_weather_voice");
			EventStatisticsUtil.onEvent("play_weather_voice");
			break;
		default:
			break;
		}
	}
	/**
	 * True only when the current city has a stored current weather with a non-empty temperature.
	 */
	private boolean checkData(){
		WeatherObject obj = WeatherFormartUtil.getSelectedCityCurrWeather(Globals.sCurrentCity, mContext);
		if(obj != null && StringUtil.isNotEmpty(obj.temperature)){
			return true;
		}
		return false;
	}

	/**
	 * Header shows the nickname (or "未命名" when empty) and the avatar loaded by Picasso, with the
	 * default avatar as placeholder and on error. Without a user, the login prompt and default
	 * avatar are shown.
	 */
	private void showUserInfo() {
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(this);
		if (userInfo != null) {
			if (StringUtil.isNotEmpty(userInfo.nickName)) {
				mTvUserNickName.setText(userInfo.nickName);
			} else {
				mTvUserNickName.setText("未命名");
			}
			if (StringUtil.isNotEmpty(userInfo.headImage)) {
				Picasso.with(this)
						.load(userInfo.headImage.trim())
						.placeholder(R.drawable.ico_menu_default_avater)
						.error(R.drawable.ico_menu_default_avater)
						.into(mAvaterIv);
			} else {
				mAvaterIv.setImageResource(R.drawable.ico_menu_default_avater);
			}
		} else {
			mTvUserNickName.setText(R.string.login_please);
			mAvaterIv.setImageResource(R.drawable.ico_menu_default_avater);
		}
	}

	@Override
	public void onScrolling(int scrollY,float cx) {
		Globals.sScrollY = scrollY;
		if(canScrollY==0&&cx!=0) {
			canScrollY=cx;
		}
		alpha = scrollY / canScrollY;
		Globals.sAlpha = alpha;
		newScrollBlur(alpha);

	}

	/**
	 * The ratio is alpha times 1.5, capped at 1. For example, canScrollY 600 and scrollY 200 give
	 * alpha 0.333, ratio 0.5 and 128 (rounded from 127.5); the background is fully opaque from two
	 * thirds of canScrollY on.
	 */
	private void newScrollBlur(float alpha) {
		// 按滑动比例设置背景透明度，最大为255
		float ratio = Math.min(1.5f * alpha, 1.0f);
		int newAlpha = Math.round(255.0f * ratio);
		if (hasAnim) {
			mAnimLayout2.getBackground().setAlpha(newAlpha);
		}else{
			if(mCityCardIv2.getBackground() != null){
				mCityCardIv2.getBackground().setAlpha(newAlpha);
			}
		}
	}


	/**
	 * Position of the ad shown last in any ad pager, written by AdViewPageChangeListener and read
	 * when an ad is clicked.
	 */
	int currentPagerPos = 0;
	/**
	 * Maps a page position (as a string) to its ad ViewPager. An entry is added only when none
	 * exists, so the first pager created for a position is the one the carousel rotates.
	 */
	Map adsViewsMap = new HashMap();
	/**
	 * Touch handling for an ad pager. Down records x and stops city paging, move halts the
	 * carousel, and up opens the ad on a tap under 10 px or restarts the carousel after a drag.
	 */
	class AdsHorizontalScrollTouchListener implements View.OnTouchListener {
		boolean isMove = true;
		float x1 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				adsHanlder.removeMessages(1);
				hanlderIsStart = false;
				mCityPager.setScrollable(false);
				break;
			case MotionEvent.ACTION_UP:
				if(Math.abs(event.getX()-x1)<10){

					ArrayList<AdModel> adModels = adHashMap.get(Globals.sCurrentCity);
					if (adModels != null && adModels.size() > 0) {
						int currentPagerPos = 0;
						if(Main23333Activity.this.currentPagerPos < adModels.size()){
							currentPagerPos = Main23333Activity.this.currentPagerPos;
						}
						LogUtil.i(TAG, "Touch当前点击位置："+currentPagerPos);
						AdModel adModel = adModels.get(currentPagerPos);

						Main23333Activity.this.startActivity(new Intent(mContext, ActivityActivity.class).putExtra("url",adModel.url).putExtra("title",adModel.title).putExtra("fromHomepage",true));
					}
				}else{
					if(!hanlderIsStart){
						adsHanlder.sendEmptyMessageDelayed(1, 3000);
						hanlderIsStart = true;
					}
				}
				x1 = 0;
				break;
			case  MotionEvent.ACTION_DOWN:
				mCityPager.requestDisallowInterceptTouchEvent(false);
				mCityPager.setScrollable(false);
				x1 = event.getX();
				break;
			default:
				mCityPager.setScrollable(true);
				break;
			}
			// Each event posts message 3 after 60 ms to make the city pager scrollable again once
			// the touch has been handled.
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(3, 60);
			}

			mCityPager.requestDisallowInterceptTouchEvent(true);

			// On the first city, the pane's touch mode depends on whether the touched view is
			// scrolled away from its left edge.
			if (Globals.sSelectedCityIndex == 0) {
				if (v.getScrollX() <= 0) {
					mSlidingPaneLayout
							.setTouchMode(1);
				} else {
					mSlidingPaneLayout
							.setTouchMode(0);
				}
			}
			return false;
		}
	}
	/**
	 * With more than six forecast entries the strip claims the gesture from the city pager; with
	 * fewer, the pager may still intercept.
	 */
	class WeatherHorizontalScrollTouchListener implements View.OnTouchListener{
		int weatherDataSize = 0;
		
		public WeatherHorizontalScrollTouchListener(int weatherDataSize){
			this.weatherDataSize = weatherDataSize;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(weatherDataSize > 6){
				mCityPager.requestDisallowInterceptTouchEvent(true);
				MobclickAgent.onEvent(mContext, "weather_15day_touch");
			}else{
				mCityPager.requestDisallowInterceptTouchEvent(false);
			}
			if (Globals.sSelectedCityIndex == 0) {
				if (v.getScrollX() <= 0) {
					mSlidingPaneLayout.setTouchMode(1);
				} else {
					mSlidingPaneLayout.setTouchMode(0);
				}
			}
			return false;
		}
	}
	/**
	 * Same pattern as the ad listener for the 24-hour strip: paging is disabled on down and move,
	 * and any other action, or message 3 after 60 ms, enables it again.
	 */
	class WeatherForcast24HorizontalScrollTouchListener implements
			View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mCityPager.setScrollable(false);
				break;
			case MotionEvent.ACTION_DOWN:
				mCityPager.requestDisallowInterceptTouchEvent(false);
				mCityPager.setScrollable(false);
				MobclickAgent.onEvent(mContext, "24day_weather_touch");
				break;
			default:
				mCityPager.setScrollable(true);

				break;
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(3, 60);
			}
			mCityPager.requestDisallowInterceptTouchEvent(true);
			if (Globals.sSelectedCityIndex == 0) {
				if (v.getScrollX() <= 0) {
					mSlidingPaneLayout
							.setTouchMode(1);
				} else {
					mSlidingPaneLayout
							.setTouchMode(0);
				}
			}
			return false;
		}
	}

	/**
	 * x1 is taken from the first move after each up. On up, a leftward travel of more than 50 px
	 * on the last city shows a toast; for example, x1 300 and x2 200 give -100.
	 */
	class PagerTouchListener implements View.OnTouchListener {
		float x1 = 0;
		float x2 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mCityPager.setScrollable(true);
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (x1 == 0) {
					x1 = event.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				// 在最后一个城市继续左滑时提示
				if ((x2 - x1) < -50
						&& Globals.sSelectedCityIndex == mRegionListData.size() - 1) {
					ToastUtil.show(Main23333Activity.this,
							R.string.already_last_position);
				}
				x1 = 0;
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Pages come from mViewMap and are created only when missing. getItemPosition returns
	 * POSITION_NONE, so every notifyDataSetChanged re-instantiates all pages and reapplies badge,
	 * ad and section visibility.
	 */
	public class WeatherPagerAdapter extends PagerAdapter {
		private boolean isWindShow = true;
		private boolean is24Show = true;

		public WeatherPagerAdapter() {
			// Both section flags start from "nqweather" preferences with false as the default.
			SharedPreferences preferences = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			is24Show = preferences.getBoolean("is_24_show", false);
			isWindShow = preferences.getBoolean("is_wind_show", false);
		}

		 public void setAdsVisible() {
		 notifyDataSetChanged();
		 }

		// 展示24小时预报
		public void setIs24Show(boolean isShow) {
			this.is24Show = isShow;
			notifyDataSetChanged();

		}

		// 展示风力湿度
		public void setIsWindShow(boolean isShow) {
			isWindShow = isShow;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRegionListData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String cityName = mRegionListData.get(position).name;
			RefreshScrollView view = null;
			if(mViewMap.containsKey(cityName)) {
				view = mViewMap.get(cityName);
				}
			if(view == null){
			view = createPageView(mRegionListData.get(position));
			mViewMap.put(cityName, view);
			}
			
			// The menu badge on each page's title follows the new system or private message flags.
			if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg) {
				view.getTitleLayout().findViewById(R.id.ivMenuBadge).setVisibility(View.VISIBLE);
			} else {
				view.getTitleLayout().findViewById(R.id.ivMenuBadge).setVisibility(View.INVISIBLE);
			}

			// The promotion icon opens CommonH5Activity with the URL and share data from getGPRS.
			// They are read when clicked, so they hold the latest response.
			view.getShowLayout().findViewById(R.id.img_gprs).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Main23333Activity.this,
									CommonH5Activity.class);
							intent.putExtra("url", mGPRSurl);
							intent.putExtra("title", "和天气-流量红包");
							intent.putExtra("shareContent", mGPRSShareContent);
							intent.putExtra("icon_id", R.drawable.bg_get_gprs);
							intent.putExtra("share_h5_link", mShareH5LinkUrl);
							startActivity(intent);
						}
					});
			// 带广告小封面的处理
			ArrayList<AdModel> adModels = adHashMap.get(cityName);
			// Ads appear only when globally enabled and this city has cached ads. The page's ad
			// pager is registered in adsViewsMap for the carousel.
			if (Globals.isShowAds&& adModels != null && adModels.size() != 0) {
				LogUtil.e(TAG, "CityViewPager------展示广告");
				view.getHideLayout().findViewById(R.id.ads_layout).setVisibility(View.VISIBLE);
				ViewPager adsViewPager = (ViewPager) view.getHideLayout().findViewById(R.id.ads_pager);
				adsViewPager.setTag(position);
				AdPagerAdatper adpAdatper = new AdPagerAdatper(mContext,adModels);
				adsViewPager.setAdapter(adpAdatper);

				adsViewPager.setOnTouchListener(new AdsHorizontalScrollTouchListener());
				adsViewPager.setOnPageChangeListener(new AdViewPageChangeListener());

				if (adsViewsMap.get(position + "") == null) {
					adsViewsMap.put(position + "", adsViewPager);
				}

			} else {
				view.getHideLayout().findViewById(R.id.ads_layout).setVisibility(	View.GONE);
			}

			// Wind section open or closed, with a matching toggle icon.
			if (isWindShow) {
				view.getHideLayout().findViewById(R.id.llWindLayout).setVisibility(View.VISIBLE);
				((ImageView) view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout))
						.setBackgroundResource(R.drawable.icon_hide);
				((ImageView) view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout))
						.setImageResource(R.drawable.icon_hide);
			} else {
				view.getHideLayout().findViewById(R.id.llWindLayout).setVisibility(View.GONE);
				((ImageView) view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout))
						.setBackgroundResource(R.drawable.icon_show);
				((ImageView) view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout))
						.setImageResource(R.drawable.icon_show);
			}

			// When the 24-hour section is collapsed, the sunrise and sunset title is preferred if
			// the helper reports sun data.
			if (is24Show) {
				view.getHideLayout().findViewById(R.id.forcast_24_framelayout).setVisibility(View.VISIBLE);
				view.getHideLayout().findViewById(R.id.title1_focast24).setVisibility(View.VISIBLE);
				view.getHideLayout().findViewById(R.id.title2_focast24).setVisibility(View.INVISIBLE);
				view.getHideLayout().findViewById(R.id.sunsetAndsunrise_focast24).setVisibility(View.INVISIBLE);
				((ImageView) view.getHideLayout().findViewById(R.id.swtich_btn_focast24)).setImageResource(R.drawable.icon_hide);
			} else {
				view.getHideLayout().findViewById(R.id.forcast_24_framelayout).setVisibility(View.GONE);
				if (Forcast24HourHelper.isHaveSunInfo()) {
					view.getHideLayout().findViewById(R.id.title1_focast24).setVisibility(View.INVISIBLE);
					view.getHideLayout().findViewById(R.id.title2_focast24).setVisibility(View.VISIBLE);
					view.getHideLayout().findViewById(R.id.sunsetAndsunrise_focast24).setVisibility(View.VISIBLE);
				} else {
					view.getHideLayout().findViewById(R.id.title1_focast24).setVisibility(View.VISIBLE);
					view.getHideLayout().findViewById(R.id.title2_focast24).setVisibility(View.INVISIBLE);
					view.getHideLayout().findViewById(R.id.sunsetAndsunrise_focast24).setVisibility(View.INVISIBLE);
				}
				((ImageView) view.getHideLayout().findViewById(R.id.swtich_btn_focast24)).setImageResource(R.drawable.icon_show);
			}

			container.addView(view);
			final ContentScrollView scrollView = view.getScrollView();
			// Posted so the scroll happens after layout; a page added to the pager then matches
			// the global vertical offset.
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, Globals.sScrollY);
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	/**
	 * Index of the selected city, set in onPageSelected and used by adsHanlder to pick that page's
	 * ad pager.
	 */
	int CityPage = 0;
	/**
	 * Whether a carousel message is assumed to be pending. Touch and pause code clear it, and the
	 * ad listener checks it so at most one restart is posted.
	 */
	boolean hanlderIsStart = true;
	/**
	 * Only records the selected ad position into currentPagerPos; the other callbacks are
	 * intentionally empty.
	 */
	class AdViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			currentPagerPos = arg0;

		}

	}
	// 定时切换广告图片
	Handler adsHanlder = new Handler() {
		// Advances the selected city's ad pager and wraps to the first ad: with 3 ads and item 2
		// shown, item 0 comes next. It re-posts itself only when that page has an ad pager, so
		// rotation stops on a city without one.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				curAdsViewPager = (ViewPager) adsViewsMap.get(CityPage + "");
				if (curAdsViewPager != null) {
					int totalcount = curAdsViewPager.getAdapter().getCount();
					int currentItem = curAdsViewPager.getCurrentItem();
					int nextItem = ((currentItem + 1) < totalcount) ? (currentItem + 1) : 0;
					curAdsViewPager.setCurrentItem(nextItem, true);
					adsHanlder.sendEmptyMessageDelayed(1, 3000);
				}
				break;

			default:
				break;
			}
		}

	};

	ViewPager curAdsViewPager;

	/**
	 * Shows each AdModel image as an ImageView filling the page, loaded through AQueryUtil.
	 */
	class AdPagerAdatper extends PagerAdapter {

		ArrayList<AdModel> adModels;
		Context context;
		AQueryUtil queryUtil;

		public AdPagerAdatper(Context context, ArrayList<AdModel> adModels) {
			this.context = context;
			this.adModels = adModels;
			this.queryUtil = new AQueryUtil(mContext);

		}

		@Override
		public int getCount() {
			return adModels != null ? adModels.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			AdModel model = adModels.get(position);
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			queryUtil.id(iv).image(model.image);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}
	/**
	 * Receives from WeatherAnimHelper whether an animation is running, which newScrollBlur uses.
	 */
	@Override
	public void isShowWeatherAnim(boolean had) {
		this.hasAnim = had;
	}
	
	/**
	 * Clears the stored user, shows a non-cancelable warning on the current foreground activity,
	 * and on confirm restarts this screen in a new, cleared task.
	 */
	private void forceLogout() {
		LogUtil.d("forceLogout()", "forceLogout()");
		UserInfoStoreHelper.clearUserInfo(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(AppManager
				.getInstance().getCurrActivity());
		builder.setTitle("警告");
		builder.setMessage("你的账号已在其他设备登录！");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 重新启动首页
				Intent intent = new Intent(Main23333Activity.this,
						Main23333Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Main23333Activity.this.startActivity(intent);
			}
		});
		builder.create();
		builder.show();
	}

	// 注册HOME Key广播接收者
	private void registerHomeKeyReceiver() {
		// Registered in onResume and unregistered in onPause, so the receiver is only active while
		// this screen is in front.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyReceiver, filter);
	}

	// 注销HOME Key广播接收者
	private void unregisterHomeKeyReceiver() {
		if (mHomeKeyReceiver != null)
			unregisterReceiver(mHomeKeyReceiver);
	}

	// 监听Home Key广播
	private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
		// Extra name under which the system reason arrives. The reason is read but does not change
		// the outcome.
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any close-system-dialogs broadcast, including a home key press, stops voice playback
			// and background music.
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// 获取Home Key Press的原因
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				voiceBroadcastUtil.stop();
				AnimBackMusicUtil.stopMusic();
			}
		}
	};

	/** 查寻是否有 @ 自己的通知信息 */
	public void detectAtMeMsg(String uid) {
		// Posts the user id to /pushMesg. A non-empty array sets and persists the new-comment
		// flag, then updates the red point. The callback uses a main-looper AQueryUtil because
		// this method also runs on executor threads.
		Log.d("detectAtMeMsg", "开始获取at数据");
		AtMeRequest request = new AtMeRequest();
		request.setApi("/pushMesg");
		request.setParameter(uid);
		mRequest.excuteJsonArray(AppConstants.MEITU_SERVER_URL, request,new AQueryUtil(mActivity, Looper.getMainLooper()),
									new AjaxCallback<JSONArray>() {
										@Override
										public void callback(String url,
												JSONArray object,
												AjaxStatus status) {
											super.callback(url, object, status);
											if (object != null) {
												if (object.length() > 0) {
													LogUtil.d("detectAtMeMsg json",object.toString());
													Globals.isHaveNewComment = true;
													mPreferUtil.putBoolean("isHaveNewComment", true);
													redBadgeToggle();
												}
											}
										}
									});
	}

	// 发送用户在心跳
	private void ssoLog(String userName) {
		// Sends device id and user name to /user/querySsoLog. A response header with respCode "1"
		// calls forceLogout. Parsing errors are only logged.
		LogUtil.d("ssoLog()", userName);
		SSOLoginRequest request = new SSOLoginRequest();
		request.setApi("/user/querySsoLog");
		SSOLoginRequest.Parameter parameter = request.new Parameter();
		parameter.machineCode = AppUtil.getIMEI(mContext);
		parameter.userName = userName;
		request.setParameter(parameter);
		mRequest.excuteJson(AppConstants.SERVER_URL, request,
				new AQueryUtil(mActivity, Looper.getMainLooper()),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						try {
							LogUtil.d("ssoLog", (object == null ? "null"
									: object.toString()));
							if (object != null) {
								if (!object.isNull("mobileRespHeader")) {
									JSONObject header = object.getJSONObject("mobileRespHeader");
									if (!header.isNull("respCode") && (header.getString("respCode").equals("1"))) {
										// 强制退出登录
										forceLogout();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Static, so the pool is shared by any instance of this screen; onPause and onDestroy shut it
	 * down and null it.
	 */
	private static ScheduledThreadPoolExecutor sExecutor;

	/** 查询流量红包入口，有数据时显示入口图标 */
	private void getGPRS() {
		// Skipped when the selected index is outside the list, for example before any city is
		// loaded.
		if (Globals.sSelectedCityIndex >= mRegionListData.size()) {
			return;
		}
		GPRsRequest request = new GPRsRequest();
		request.setApi("/actpush/stream");
		GPRsRequest.Parameter parameter = request.new Parameter();
		parameter.imei = AppUtil.getIMEI(mContext);
		parameter.regionName = mRegionListData.get(Globals.sSelectedCityIndex).name.replace("L", "");
		request.setParameter(parameter);
		mRequest.excuteJson(AppConstants.SERVER_URL, request, new AQueryUtil(this), 
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						LogUtil.d("getGPRS", (object == null ? "null" : object
								.toString()));
						if (object != null) {
							try {
								if (!object.isNull("mobileRespBody")) {
									JSONObject respbody = object.getJSONObject("mobileRespBody");
									if (!respbody.isNull("data")) {
										JSONObject data = respbody.getJSONObject("data");
										if (!data.isNull("url")) {
											mGPRSurl = data.getString("url");
											mGPRSShareContent = data.getString("share");
											//线上共享链接数据
											mShareH5LinkUrl = data.getString("shareurl");
											// The icon is shown on the page selected when the
											// response arrives, which may differ from the city the
											// request named.
											RefreshScrollView refreshScrollView = mViewMap.get(mRegionListData.get(Globals.sSelectedCityIndex).name);
											refreshScrollView.getShowLayout().findViewById(R.id.img_gprs).setVisibility(View.VISIBLE);
										}
									}else{
										LogUtil.e("getGPRS", "没有送流量");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/** 上报关注城市数据 */
	private void sendProvinceCategory() {
		// Reports the selected city, with every "L" removed, plus device id and line number. The
		// response is only logged.
		if (Globals.sSelectedCityIndex >= mRegionListData.size()) {
			return;
		}
		ProvinceCategoryRequest request = new ProvinceCategoryRequest();
		request.setApi("/report/attenlogs");
		ProvinceCategoryRequest.Parameter parameter = request.new Parameter();
		parameter.imei = AppUtil.getIMEI(mContext);
		parameter.phonenum = AppUtil.getTelephonyManager(mContext).getLine1Number();
		parameter.attencity = mRegionListData.get(Globals.sSelectedCityIndex).name.replace("L", "");
		request.setParameter(parameter);
		mRequest.excuteJson(AppConstants.SERVER_URL, request, new AQueryUtil(mActivity),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,AjaxStatus status) {
						LogUtil.e("sendProvinceCategory", (object == null ? "null" : object.toString()));
					}
				});
	}

	/**
	 * Requests system messages, and for a logged-in user private messages and at-me messages. Each
	 * completed request re-evaluates the red point.
	 */
	private void querySysMessage() {
		final UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
		final MessageQueryUtil queryUtil = new MessageQueryUtil(this);
		queryUtil.requestMessage(mRequest, null);
		queryUtil.setOnRequestDoneListener(new MessageQueryUtil.OnRequestDoneListener() {
			@Override
			public void onRequestDone(List<SysMessageObject> sMsgsNew) {
				redBadgeToggle();
			}
		});
		if (userInfo != null && StringUtil.isNotEmpty(userInfo.userId)) {
			final PrivateMsgQueryUtil msgQueryUtil = new PrivateMsgQueryUtil(this);
			msgQueryUtil.requestMessage(mRequest, null);
			msgQueryUtil.setOnRequestDoneListener(new PrivateMsgQueryUtil.OnRequestDoneListener() {
				@Override
				public void onRequestDone(List<PrivateMsgObject> pMsgsNew) {
					redBadgeToggle();
				}
			});
		}
		if (userInfo != null && StringUtil.isNotEmpty(userInfo.userId)) {
			detectAtMeMsg(userInfo.userId);
		}
	}

	/**
	 * Hides the red point when no flag is set. When shown, it also rebuilds the pages so each
	 * title's menu badge is updated.
	 */
	private void redBadgeToggle() {
		if (!Globals.isHaveNewMessage && !Globals.isHaveNewPriMsg&& !Globals.isHaveNewComment) {
			mRedPoint.setVisibility(View.INVISIBLE);
		} else {
			mRedPoint.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}
	private void getReccommAd(){
		// The recommended activity is shown only between its start and end times. A new image is
		// stored and shown; the same image is shown only while is_show_recomm is true.
		// showRecommAdDialog sets it to false, so in this class each image appears once.
		final String oldImage = mPreferUtil.getString("modelImage", "");
		final boolean mIsShowRecomm = mPreferUtil.getBoolean("is_show_recomm",true);
		
		final AQueryUtil aq = new AQueryUtil(getApplicationContext());
		ActivityRecommentParse.MyRequestBody body = new ActivityRecommentParse.MyRequestBody();
		mRequest.excuteJson(AppConstants.SERVER_URL, body, aq,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if(object!=null){
							LogUtil.i(TAG,"请求推荐活动展示-->"+object.toString());
							ActivityRecommentParse parse = new ActivityRecommentParse(object);
							if("2000".equals(parse.getResponse().mHeader.respCode)){
								if(object.has("mobileRespBody")){
									try {
										
										JSONObject jo = object.getJSONObject("mobileRespBody");
										ActivityRecommentParse.ActivityRecommResultObject resultobj = parse.parseData(jo.toString());
										RecommentAcitvityModel model = resultobj.recommentAcitvityModel;
										if(model!=null){
											String startTime = model.startTime;
											String endTime = model.endTime;
											String time = DateUtil.getcurrentTime("yyyy-MM-dd HH:mm:ss");
											// Compares the current time string with the model's
											// times; all three use the yyyy-MM-dd HH:mm:ss
											// pattern.
											if(DateUtil.isBetween(time,startTime,endTime)){
												if (!oldImage.equals(model.image)) {
													mPreferUtil.putString("modelImage", model.image);
													showRecommAdDialog(model.image);
												}else if(mIsShowRecomm){
													showRecommAdDialog(model.image);
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
						super.callback(url, object, status);
					}
					
						});
	}
	/**
	 * Clears the show flag before displaying. A click reporting flag 1 opens the activity area
	 * page from PAGES_URL in ActivityActivity.
	 */
	private void showRecommAdDialog(String imageUrl) {
		mPreferUtil.putBoolean("is_show_recomm", false);
		SplashAdDialog recommAdDialog = new SplashAdDialog(this,
				imageUrl,
				new SplashAdDialog.ADialogClickListener() {

					@Override
					public void click(int flag) {
						if (flag == 1) {
							Intent intent = new Intent(mContext,ActivityActivity.class);
							intent.putExtra("url",AppConstants.PAGES_URL + "activities/activitieOne.jsp");
							intent.putExtra("title",mContext.getString(R.string.activityarea));
							intent.putExtra("fromHomepage", true);
							intent.putExtra("isOpenAcivity", true);
							startActivity(intent);
						}

					}
				});
		recommAdDialog.show();
	}
}
