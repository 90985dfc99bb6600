/*
 * Runs the main weather screen: a side menu holding a pager with one vertically scrolling page per
 * selected city. initData reads the current and located city from preferences and the
 * selected-city list from the database. It then builds or reconciles mViewMap (city name to page
 * view), sets the adapter and selects the current city's page; setViewData fills a page from
 * stored weather through a set of helper classes. Refreshes come from pull-to-refresh, from
 * judgeRefresh (posted through mHandler one second after a page is selected), from the location
 * and update broadcasts handled by mReceiver, and from onResume. State is shared through Globals
 * static fields and the "currentCity"/"locateCity" preference keys, which many methods read and
 * write. The voice button plays a short sound, and handler message 7, sent 4 seconds later, starts
 * speech synthesis of the text built by setVoiceParam.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.FlowDBHelper;
import com.cmcc.nqweather.db.RegionDBHelper;
import com.cmcc.nqweather.model.PrivateMsgObject;
import com.cmcc.nqweather.model.RegionObject;
import com.cmcc.nqweather.model.SysMessageObject;
import com.cmcc.nqweather.model.AdModel;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.service.ListeningService;
import com.cmcc.nqweather.share.ShareUtil;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AdsQueryUtil;
import com.cmcc.nqweather.util.CurrentWeatherHelper;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.ExitUtil;
import com.cmcc.nqweather.util.FileUtil;
import com.cmcc.nqweather.util.Forcast24HourHelper;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LifeIndexHelper;
import com.cmcc.nqweather.util.LifeServiceHelper;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.MessageQueryUtil;
import com.cmcc.nqweather.util.NextTwoDayWeatherHelper;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.cmcc.nqweather.util.PrivateMsgQueryUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.TrendWindHelper;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.util.WeatherAnimHelper;
import com.cmcc.nqweather.util.WeatherDataUtil;
import com.cmcc.nqweather.util.WeatherForecastHelper;
import com.cmcc.nqweather.util.WeatherFormartUtil;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.util.WeatherQueryUtil;
import com.cmcc.nqweather.util.WindHumidityHelper;
import com.cmcc.nqweather.view.CircularImageView;
import com.cmcc.nqweather.view.ContentScrollView;
import com.cmcc.nqweather.view.MyHorizontalScrollView;
import com.cmcc.nqweather.view.NavigationBarView;
import com.cmcc.nqweather.view.ReboundHorizontalScrollView;
import com.cmcc.nqweather.view.RefreshScrollView;
import com.cmcc.nqweather.view.ScrollableViewPager;
import com.cmcc.nqweather.view.SlidingPaneLayout;
import com.cmcc.nqweather.view.SnowView;
import com.cmcc.nqweather.view.TitleRefreshView;
import com.cmcc.nqweather.view.VoiceLoadingDialog;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for the side pane, the city pager, clicks on every bound view, vertical
 * scrolling of each city page, and the animation helper's report of whether the current city has
 * an animation.
 */
public class MainActivity extends BaseActivity implements SlidingPaneLayout.PanelSlideListener,
		ViewPager.OnPageChangeListener, View.OnClickListener, RefreshScrollView.OnScrollingListener,
		WeatherAnimHelper.CityWeahterIsAnimationListener {
	private SlidingPaneLayout mSlidingPaneLayout = null;
	private FrameLayout mRootLayout = null;
	private FrameLayout mAnimLayout = null;
	private FrameLayout mAnimLayout2 = null;
	private ImageView mCityCardIv = null;
	private ImageView mCityCardIv2 = null;
	private ScrollableViewPager mCityPager = null;
	private TextView mTvUserNickName = null;
	private CircularImageView mAvaterIv = null;
	private NavigationBarView navBarView;
	private ImageView mIvMenu;
	// 24小时预报的scroll控件

	private MyHorizontalScrollView forcast24hsvLayout;
	// 天气预报的scroll监听控件

	private ReboundHorizontalScrollView weather_forecast_hsv = null;
	// 分享

	private ShareUtil shareUtil = null;

	// 退出

	private ExitUtil mExitUtil = null;
	// 数据

	private List<RegionObject> mRegionListData = null;// 城市名数据

	/**
	 * Filled in initData from WeatherDataUtil and passed unchanged to CurrentWeatherHelper.setData
	 * for every page that setViewData fills.
	 */
	private List<String> recommendCityIdList = null;

	/**
	 * Keyed by RegionObject.name, the same string stored in Globals.sCurrentCity. The adapter
	 * takes its pages from here, so a city's view survives being paged off screen. initData adds
	 * and removes entries so the keys match mRegionListData.
	 */
	private Map<String, RefreshScrollView> mViewMap = null;// 城市界面数据
	// 动画对象

	private WeatherAnimHelper mAnimHelper = null;
	// 城市页适配器

	private WeatherPagerAdapter mAdapter = null;
	// 水印文件

	private File mWatermarkFile = null;
	// 切换城市页

	private int pagerState = 1;
	// 模糊

	private boolean mIsSetScrollY = true;
	/**
	 * Ratio of the current vertical scroll to canScrollY, written in onScrolling and copied to
	 * Globals.sAlpha; it drives the blur background's opacity.
	 */
	private float alpha = 0;
	private int scrollY = 0;

	// 底部消息
	private TextView mTvMessage;


	// 语音合成相关
	private MediaPlayer mediaPlayer = null;
	/**
	 * Created at the end of onCreate, and again on the voice click if still null; setVoiceParam
	 * and handler message 7 both call it directly.
	 */
	private SpeechSynthesizer mTts;

	// 消息列表

	private List<SysMessageObject> sMsgs = null;
	/**
	 * Set by querySysMessage only when a logged-in user id exists; otherwise it stays null.
	 */
	private List<PrivateMsgObject> pMsgs = null;


	/**
	 * Replaced by initData and redBadgeToggle with either the new-message or the plain message
	 * selector, then set as the top drawable of mTvMessage.
	 */
	private Drawable msgDrawable;// 消息图标

	/**
	 * Set by the animation helper through isShowWeatherAnim; newScrollBlur uses it to choose
	 * between the animation background and the city card background.
	 */
	private boolean hasAnim = false;// 当前是否有动画

	// 广告相关
	private String mAdsTitle = null;
	/**
	 * The three ad fields are filled together from the first AdModel for the current city, or all
	 * cleared to null when none is stored; the adapter only shows the ad when mAdsCoverUrl is
	 * non-empty.
	 */
	private String mAdsCoverUrl = null;
	private String mAdsUrl = null;

	/**
	 * Message codes: 0 runs judgeRefresh for the selected page; 1 hides the TextView passed in
	 * obj; 2 and 3 turn pager swiping back on; 4 closes the voice dialog; 6 stops the sound; 7
	 * starts speech with the text in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 is posted one second after onPageSelected, which first removes any
				// pending 0, so fast flipping only refreshes the page the user stops on.
				judgeRefresh(mRegionListData.get(Globals.sSelectedCityIndex));
				break;
			case 1:
				((TextView) msg.obj).setVisibility(View.GONE);
				break;
			case 2:
			// The 24-hour listener sends 3 sixty milliseconds after each touch event, so swiping
			// the pager comes back even when no later event re-enables it.
			case 3:
				if (mCityPager != null && !mCityPager.isScrollable()) {
					mCityPager.setScrollable(true);
				}
				break;		
			case 4:
				dismissVoiceDialog();
				break;
			case 6:
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				break;
			case 7:
				// Arrives 4 seconds after broadcastVoice started the sound. If the synthesizer
				// refuses the text, the sound is stopped and a failure toast is shown.
				int code = mTts.startSpeaking(msg.obj.toString(), mTtsListener);
				if (code != ErrorCode.SUCCESS) {
					mediaPlayer.stop();
					ToastUtil.show(mContext, "语音合成失败。");
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Created lazily by showVoiceDialog and reused for every later announcement.
	 */
	private VoiceLoadingDialog mDialog;

	/**
	 * Handles location results, background update results, city card and animation refresh
	 * requests, and newly stored ads. Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_locate_success".equals(action)) {
				LogUtil.d(TAG, "onReceive()--> 接收定位成功的广播.........");
				// The location comes from the application object; the region id and display name
				// are looked up in the region database from it.
				BDLocation location = ((BaseApplication) getApplication()).getBdLocation();
				String currentCity = mPreferUtil.getString("currentCity", "");
				String currentCityShowName=mPreferUtil.getString("currentCityShowName", "");
				String locateCity = mPreferUtil.getString("locateCity", "");
				String id = RegionDBHelper.getRegionIdByLoction(mActivity, location);
				String showName = RegionDBHelper.getRegionShowNameByLoction(mActivity, location);
				// When the region database has no display name, falls back first to the district
				// and then to the city reported by the location.
				if (TextUtils.isEmpty(showName)) {
					if (StringUtil.isNotEmpty(location.getDistrict())) {
						showName = location.getDistrict();
					}
					if (TextUtils.isEmpty(showName) && StringUtil.isNotEmpty(location.getCity())) {
						showName = location.getCity();
					}
				}
				// The located city is only written back when one was stored before or the
				// first-run flag is still set; otherwise the located page is just refreshed with
				// its current name.
				if (!locateCity.equals("") || mPreferUtil.getBoolean("isFirst3.5.0", true)) {
					// The located city's key is the district, a dash, the city and a trailing "L";
					// for district "A" and city "B" it becomes "A-BL".
					Globals.sLocateCity = location.getDistrict() + "-" + location.getCity() + "L";
					Globals.sLocateCityShowName = showName;
					// When the user was viewing the located city, the current city follows the new
					// location; otherwise the stored current city is kept.
					if (currentCity.equals(locateCity)) {
						Globals.sCurrentCity = Globals.sLocateCity;
						Globals.sCurrentCityShowName = showName;
						mPreferUtil.putString("currentCity", Globals.sLocateCity);
						mPreferUtil.putString("currentCityShowName", showName);
					} else {
						Globals.sCurrentCity = currentCity;
						Globals.sCurrentCityShowName = currentCityShowName;
					}
					mPreferUtil.putString("locateCity", Globals.sLocateCity);
					mPreferUtil.putString("locateCityShowName", Globals.sLocateCityShowName);
					// 第一次定位且locateCity为""时，新增定位城市
					if (locateCity.equals("") && mPreferUtil.getBoolean("isFirst3.5.0", true)) {
						// First run with no stored located city: a new row for it is added to
						// selected_city.
						DBHelper db = new DBHelper(MainActivity.this);
						ContentValues cv = new ContentValues();
						cv.put("regionName", Globals.sLocateCity);
						cv.put("showName", showName);
						cv.put("regionId", id);
						db.insert("selected_city", cv);
						db.close();
					} else {
						// When the location moved, any row already carrying the new name is
						// deleted first, so renaming the old located row does not leave two rows
						// for one city.
						if (!Globals.sLocateCity.equals(locateCity)) {
							DBHelper db = new DBHelper(MainActivity.this);
							db.delete("selected_city", "regionName=?", new String[] { Globals.sLocateCity });
							ContentValues cv = new ContentValues();
							cv.put("regionName", Globals.sLocateCity);
							cv.put("showName", showName);
							cv.put("regionId", id);
							db.update("selected_city", cv, "regionName=?", new String[] { locateCity });// 将原定位城市修改成新的
							db.close();
						}
					}
					// Cleared here so the first-run insert above happens only once.
					mPreferUtil.putBoolean("isFirst3.5.0", false);
					// locChanged is true when the stored name differs from the new one;
					// refreshLocCity then reruns initData(false) so the renamed page is rebuilt
					// before it refreshes.
					refreshLocCity(!locateCity.equals(Globals.sLocateCity), true, false);
				} else {
					refreshLocCity(false, true, false);
				}
			} else if ("action_locate_failure".equals(action)) {
				LogUtil.d(TAG, "onReceive()--> 接收定位失败的广播.........");
				// On failure the located page (index 0) refreshes with its existing name; affirm
				// true means the pull-to-refresh header is already showing.
				refreshLocCity(false, true, false);
			} else if ("action_city_card_notification".equals(action)) {
				LogUtil.d(TAG, "onReceive()--> 接收开启(关闭)城市名片时的广播.........");
				if (mAnimHelper != null) {
					mAnimHelper.updateAnimation(true, Globals.sCurrentCity, MainActivity.this);
				}
			} else if ("action_update_weatherui".equals(action)) {
				LogUtil.d(TAG, "onReceive()--> 后台自动更新天气...成功。。。接收刷新天气界面广播:" + Globals.sCurrentCity);
				// The page is refilled only when both the view and its RegionObject are found
				// under the broadcast city name; an empty name returns without changes.
				String cityName = intent.getExtras().getString("cityName");
				if(!TextUtils.isEmpty(cityName)){
					RefreshScrollView view = mViewMap.get(cityName);
					RegionObject regionObject =null;
					for(int i=0;i<mRegionListData.size();i++){
						if(mRegionListData.get(i).name.equals(cityName)){
							regionObject=mRegionListData.get(i);
							break;
						}
					}
					if(regionObject !=null && view!=null){
						setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(), view.getHideLayout(), regionObject);
					}
				}else{
					return;
				}
			} else if ("action_update_weatherui_afterlocate".equals(action)) {
				LogUtil.d(TAG, "onReceive()--> 后台自动定位城市后自动更新天气...成功。。。接收刷新天气界面广播:" + Globals.sCurrentCity);
				// Rebuilds the pages for the new location and refreshes page 0 over the network
				// without starting the header animation (affirm false).
				refreshLocCity(true, false, false);
			} else if ("action_update_weather_anim".equals(action)) {
				LogUtil.d(TAG, "onReceive()--> 接收刷新天气【动画/城市名片】广播:" + Globals.sCurrentCity);
				if (mAnimHelper != null && StringUtil.isNotEmpty(Globals.sCurrentCity)) {
					mAnimHelper.updateAnimation(true, Globals.sCurrentCity, MainActivity.this);
				}
			} else if ("action_load_ads".equals(action)) {
				// The ad is read from the database for the current city only. setAdsVisible calls
				// notifyDataSetChanged, and because getItemPosition returns POSITION_NONE every
				// page is re-instantiated with the new ad state.
				DBCityCardsManager manager = new DBCityCardsManager(mContext);
				ArrayList<AdModel> ads = manager.queryAds(Globals.sCurrentCity);
				if (!ads.isEmpty()) {// 读到广告
					mAdsTitle = ads.get(0).title;
					mAdsCoverUrl = ads.get(0).image;
					mAdsUrl = ads.get(0).url;
					LogUtil.i(TAG, "onReceive()--> 接收到添加广告位的广播：title=" + mAdsTitle + "; coverUrl=" + mAdsCoverUrl + "; adUrl=" + mAdsUrl);
				} else {// 没读到广告
					mAdsTitle = null;
					mAdsCoverUrl = null;
					mAdsUrl = null;
				}
				mAdapter.setAdsVisible();
			}
		}
	};

	// 监听系统dialog消息
	private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
		// 系统Home键值
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		// Each of the four reasons handled below (home, recent apps, lock, assist) stops both
		// speech and the intro sound. This receiver is registered in onResume and unregistered in
		// onPause.
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"; // 短按Home键
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"; // 多任务(最近打开)
		private static final String SYSTEM_DIALOG_REASON_LOCK = "lock"; // 锁屏
		private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					// Home键
					if (mTts != null) {
						mTts.stopSpeaking();
					}
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
				} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
					// 多任务(最近打开)
					if (mTts != null) {
						mTts.stopSpeaking();
					}
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
				} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
					// 锁屏
					if (mTts != null) {
						mTts.stopSpeaking();
					}
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
				} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
					if (mTts != null) {
						mTts.stopSpeaking();
					}
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
				}
			}
		}
	};

	// 初始化监听器。
	private InitListener mTtsInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only records in preferences whether the speech engine initialised; no code here
			// waits on this result.
			if (code == ErrorCode.SUCCESS) {
				PreferencesUtil.getInstance(mContext).putBoolean("initLingXiVoice", true);
			} else {
				PreferencesUtil.getInstance(mContext).putBoolean("initLingXiVoice", false);
			}
		}
	};

	// 合成监听
	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
			// Speech stops at its start when the intro player exists but is not playing, for
			// example when onStop or the home key stopped it during the 4-second delay.
			if(mediaPlayer != null){
				if(!mediaPlayer.isPlaying()){
					mTts.stopSpeaking();
				}
			}
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		// 合成进度
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			// Once synthesis is fully buffered, the dialog is closed 5 seconds later through
			// message 4, or at once if there is no handler.
			if (percent == 100) {
				if(mHandler!=null){
					mHandler.sendEmptyMessageDelayed(4, 5000);
				}else{
					dismissVoiceDialog();
				}
			}
			if (mDialog != null && mDialog.isShowing()) {
				// Shows the buffering percentage while the dialog is visible.
				mDialog.setMessage(String.format(getString(R.string.tts_toast_format), percent));
			}
		}

		// 播放进度
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			// A non-null error ends the announcement: the dialog closes and the sound stops if it
			// is still playing.
			if (error != null) {
				dismissVoiceDialog();
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must run before WeatherAnimHelper takes the layouts, and the
		// adapter, list, map and helper must exist before initData(true) uses them. The
		// synthesizer is created last; the voice click recreates it if it is still null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_panel_layout);
		initView();
		mExitUtil = new ExitUtil(this);
		mAdapter = new WeatherPagerAdapter();
		mRegionListData = new ArrayList<RegionObject>();
		mViewMap = new HashMap<String, RefreshScrollView>();
		mAnimHelper = WeatherAnimHelper.getInstance(this, mAnimLayout, mAnimLayout2,mCityCardIv,mCityCardIv2, this);
		registerBroadcast();// 注册广播
		sendBroadcast(new Intent("action_notificationservice_start"));
		querySysMessage();
		initData(true);
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
	}

	/**
	 * Registers the custom actions that mReceiver compares against; the receiver acts only on the
	 * actions it tests by name.
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_update_weatherui");// 更新天气界面
		intentFilter.addAction("action_update_weatherui_afterlocate");// 定位成功之后刷新天气界面
		intentFilter.addAction("action_start_update_animation");
		intentFilter.addAction("action_stop_update_animation");
		intentFilter.addAction("action_refresh_notification");
		intentFilter.addAction("action_city_card_notification");//通知开启(关闭)城市名片
		intentFilter.addAction("action_locate_success");// 定位成功
		intentFilter.addAction("action_locate_failure");// 定位失败
		intentFilter.addAction("action_update_weather_anim");// 刷新天气动画/城市名片
		intentFilter.addAction("action_load_ads");// 添加广告位时
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Binds the menu, pager and side-menu views once. Per-page title and content views get their
	 * listeners later in setViewData, because each city page is inflated separately.
	 */
	private void initView() {
		mSlidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.sliding_panel_layout);
		mRootLayout = (FrameLayout) findViewById(R.id.root_layout);
		mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
		mAnimLayout2 = (FrameLayout) findViewById(R.id.anim_layout_bg);
		mCityCardIv = (ImageView) findViewById(R.id.city_card_iv);
		mCityCardIv2 =(ImageView) findViewById(R.id.city_card_iv2);
		mCityPager = (ScrollableViewPager) findViewById(R.id.city_pager);
		mTvUserNickName = (TextView) findViewById(R.id.nickname_tv);
		mAvaterIv = (CircularImageView) findViewById(R.id.avater_iv);

		mSlidingPaneLayout.setPanelSlideListener(this);
		mCityPager.setOnPageChangeListener(this);
		// PagerTouchListener re-enables pager swiping on every touch and shows the last-page
		// toast.
		mCityPager.setOnTouchListener(new PagerTouchListener());
		findViewById(R.id.recommend_app_iv).setOnClickListener(this);	
		findViewById(R.id.recommend_iv).setOnClickListener(this);
		findViewById(R.id.life_encyclopedia_tv).setOnClickListener(this);
		findViewById(R.id.skin_tv).setOnClickListener(this);
		findViewById(R.id.more_tv).setOnClickListener(this);
		mTvMessage = (TextView) findViewById(R.id.message_tv);
		mTvMessage.setOnClickListener(this);



		mTvUserNickName.setOnClickListener(this);
		mAvaterIv.setOnClickListener(this);

		navBarView = (NavigationBarView) findViewById(R.id.nav_bar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerHomeKeyReceiver();
		initData(false);
		showUserInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterHomeKeyReceiver();
		if (StringUtil.isNotEmpty(Globals.sCurrentCity)) {
			DBHelper db = new DBHelper(this);
			// The day column holds the literal "今天" for today's row, which is the only row read
			// here.
			Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] { Globals.sCurrentCity, "今天" },null);
			if (c.moveToFirst()) {
				Globals.sWidget_lowTemp = c.getString(c.getColumnIndex("lowTemp"));
				Globals.sWidget_highTemp = c.getString(c.getColumnIndex("highTemp"));
				Globals.sWidget_weather = c.getString(c.getColumnIndex("rtweather"));
				Globals.sWidget_weatherSign = c.getString(c.getColumnIndex("weatherSign"));
				Globals.sWidget_curTemp = c.getString(c.getColumnIndex("currentTemp"));
				// 保存到shared,主要还是来自DB表
				SharedPreferences sp = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
				editor.putString("widget_highTemp", Globals.sWidget_highTemp);
				editor.putString("widget_weather", Globals.sWidget_weather);
				editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
				editor.putString("widget_curTemp", Globals.sWidget_curTemp);
				editor.commit();
			}
			c.close();
			db.close();
		}
		renewNotification();
		// Animation views are removed on pause; initData on resume calls updateAnimation again to
		// rebuild them.
		mAnimLayout.removeAllViews();
		SnowView.IsSnowAnimStart = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mTts != null){
			mTts.stopSpeaking();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.isShowAds = true;
		Globals.sAlpha = 0;
		FileUtil.delScreenshots(mContext);
		mAnimHelper.recycle();
		stopService(new Intent(mActivity, ListeningService.class));
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void registerHomeKeyReceiver() {
		registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void unregisterHomeKeyReceiver() {
		if (mHomeKeyReceiver != null) {
			unregisterReceiver(mHomeKeyReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingPaneLayout.isOpen()) {
				mSlidingPaneLayout.closePane();
			} else {
				if (mRegionListData != null && !mRegionListData.isEmpty()) {
					RegionObject regionObject = mRegionListData.get(0);
					Globals.sCurrentCity = regionObject.name;
					Globals.sCurrentCityShowName=regionObject.showName;
					mPreferUtil.putString("currentCity", Globals.sCurrentCity);
					mPreferUtil.putString("currentCityShowName", Globals.sCurrentCityShowName);
				}
				mExitUtil.exit();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mIsSetScrollY && positionOffset != 0) {
			mIsSetScrollY = false;
			Iterator<Map.Entry<String, RefreshScrollView>> iterator = mViewMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, RefreshScrollView> entry = iterator.next();
				String key = entry.getKey();
				if (!key.equals(Globals.sCurrentCity)) {
					entry.getValue().setScrollViewY(Globals.sScrollY);
				}
			}
		} else {
			if (positionOffset == 0) {
				mIsSetScrollY = true;
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		Globals.sSelectedCityIndex = position;
		if (position == 0) {
			mSlidingPaneLayout.setTouchMode(1);
		} else {
			mSlidingPaneLayout.setTouchMode(0);
		}
		RegionObject regionObject = mRegionListData.get(position);
		Globals.sCurrentCity = regionObject.name;
		Globals.sCurrentCityShowName =regionObject.showName;
		mPreferUtil.putString("currentCity", Globals.sCurrentCity);
		mPreferUtil.putString("currentCityShowName", Globals.sCurrentCityShowName);
		// Broadcasting this makes mReceiver update the animation and city card for the newly
		// current city.
		sendBroadcast(new Intent("action_city_card_notification"));
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
		renewNotification();//城市切换同时更新Notification
		
		// pagerState holds the value from the last onPageScrollStateChanged call.
		mAnimHelper.onPageScrollStateChanged(pagerState, mRegionListData.size(), mRegionListData.get(Globals.sSelectedCityIndex).name);
		MobclickAgent.onEvent(mContext, "changectiy_pv");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.recommend_app_iv:
			String url = AppConstants.PAGES_URL + "appsuggestion/forWeather.jsp";
			Intent rcmdIntent = new Intent(mContext, ActivityActivity.class);
			rcmdIntent.putExtra("url", url);
			rcmdIntent.putExtra("title", getString(R.string.apkRecommendation));
			startActivity(rcmdIntent);
			break;
		case R.id.recommend_iv:
			// Sharing the app needs both stored temperature for the current city and a non-empty
			// region id for the selected page.
			String regionId = mRegionListData.get(Globals.sSelectedCityIndex).id;
			if (!checkData() || !StringUtil.isNotEmpty(regionId)) {
				ToastUtil.show(mContext, "抱歉，请更新天气数据后再试。");
				return;
			}
			if (shareUtil == null) {
				shareUtil = new ShareUtil();
			}
			if (!shareUtil.isShowing()) {
				shareUtil.showShareDialog("", mActivity, null, getString(R.string.recommend_text) + AppConstants.APP_DOWNLOAD_URL, null, null);// 分享文字
			}
			break;
		case R.id.avater_iv:
		case R.id.nickname_tv:
			UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
			if (userInfo != null) {
				intent = new Intent(mContext, UserCenterActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.life_encyclopedia_tv:
			intent = new Intent(this, LifeActivity.class);
			startActivity(intent);
			break;
		case R.id.skin_tv:
			intent = new Intent(this, WidgetSkinListActivity.class);
			startActivity(intent);
			break;
		case R.id.more_tv:
			intent = new Intent(this, SetupActivity.class);
			startActivity(intent);
			break;
		case R.id.message_tv:
			UserInfo user = UserInfoStoreHelper.getUserInfo(mContext);
			if (user != null && StringUtil.isNotEmpty(user.userId)) {
				intent = new Intent(mContext, MessageActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.show(mContext, "登录后才可查看消息！");
				intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("MessageActivity", true);
				startActivity(intent);
			}
			break;
		case R.id.ads_pager:
			if (StringUtil.isNotEmpty(mAdsUrl)) {
				startActivity(new Intent(mContext, ActivityActivity.class).putExtra("url", mAdsUrl).putExtra("title", mAdsTitle).putExtra("fromHomepage", true));
			}
			break;
		case R.id.btn_close_ads:
			if (Globals.isShowAds) {
				Globals.isShowAds = false;
				mAdapter.setAdsVisible();
			}
			break;

		case R.id.main_content_layout:// 上方的天气布局，滑动到下方的详细天气信息布局
			// Scrolls the current city's page down to the bottom edge of the clicked upper block,
			// bringing the detail section into view.
			mViewMap.get(Globals.sCurrentCity).getScrollView().smoothScrollTo(0, v.getBottom());// 让ScrollView滚动到下方的详细天气信息布局
			break;
		case R.id.real_time_temperature_iv:// 温度
		case R.id.real_time_weather_tv:// 天气
			// Tapping the temperature or weather text scrolls the page back to its top.
			mViewMap.get(Globals.sCurrentCity).getScrollView().smoothScrollTo(0, 0);
			break;

		case R.id.ivMenu_main_title:// 点击打开侧滑菜单
			if (mSlidingPaneLayout.isOpen()) {
				mSlidingPaneLayout.closePane();
			} else {
				mSlidingPaneLayout.openPane();
			}
			break;
		case R.id.tvCityName_main_title:// 点击直接进入城市管理界面
			startActivity(new Intent(mContext, CityEditActivity.class));
			break;
		case R.id.ivShare_main_title:

				MobclickAgent.onEvent(mContext, "printscreen_share_pv");
				ImageView share_Iv = (ImageView) findViewById(R.id.ivShare_main_title);
				// The share button is disabled while the screenshot is taken and the dialog
				// opened, and enabled again at the end of this case in both branches.
				share_Iv.setClickable(false);
				if (!checkData()) {
					ToastUtil.show(mContext, "抱歉，请更新天气数据后再试。");
				}else{			
					String imagePath = ImageUtil.takeScreenshot(mActivity, mRootLayout);
					if (shareUtil == null) {
						shareUtil = new ShareUtil();
					}
					if (!shareUtil.isShowing()) {
						shareUtil.showShareDialog("", mActivity, null, null, imagePath, null);// 分享图片
					}
				}
				share_Iv.setClickable(true);

			break;
		// A single button toggles: if speech is running it is stopped with the sound; otherwise
		// the current city is announced.
		case R.id.iv_voice:
			if (mTts == null) {
				mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
			}
			if (mTts.isSpeaking()) {
				mTts.stopSpeaking();
				mediaPlayer.stop();
			} else {// 播报当前城市的天气信息
				// A network state of 0 stops the announcement before any data is read.
				if (Globals.sNetworkState == 0) {
					ToastUtil.show(mContext, R.string.tips_network_is_not_available);
					return;
				}
				String publishTime = WeatherDataUtil.getPublishTime(mContext, Globals.sCurrentCity);
				if (StringUtil.isNotEmpty(publishTime)) {
					long pubTime = 0;
					try {
						Date pubDate = DateUtil.parseTime(publishTime, "yyyy-MM-dd HH:mm:ss");
						pubTime = pubDate.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long curTime = Calendar.getInstance().getTimeInMillis();
					LogUtil.d(TAG, "[voice]publishTime=" + publishTime + "; pubTime=" + pubTime + "; curTime=" + curTime);
					// Data published within UPDATE_INTERVAL is spoken at once; older data is
					// updated first. If parsing fails, pubTime stays 0 and the difference equals
					// the current epoch time, so the update path is taken.
					if (curTime - pubTime < AppConstants.UPDATE_INTERVAL) {
						showVoiceDialog(0);
						broadcastVoice();
					} else {// 更新完再播报
						updateAndVoice();
					}

				} else {
					ToastUtil.show(mContext, "暂未获取天气信息，无法播报。");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 1 keeps the dialog open with no timeout until the update callback speaks or closes it.
	 * On success it also stores today's row for the widgets, refreshes widgets and the
	 * notification, and broadcasts action_update_weatherui so mReceiver redraws that city's page.
	 */
	private void updateAndVoice() {
		showVoiceDialog(1);
		final SharedPreferences mPrefer = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		WeatherQueryUtil wqt = new WeatherQueryUtil(mContext);
		// The current city is re-read from preferences, not taken from the field in memory. An
		// empty value means nothing is updated and the dialog is closed.
		Globals.sCurrentCity = mPrefer.getString("currentCity", "");
		if (!TextUtils.isEmpty(Globals.sCurrentCity)) {
			wqt.updateWeather(Globals.sCurrentCity, new WeatherQueryUtil.OnUpdateWeatherListener() {

				@Override
				public void onUpdateFinished(boolean isSuccess) {
					if (isSuccess) {
						showVoiceDialog(0);
						broadcastVoice();
						// The length check guards the database read; the speech above has already
						// been queued.
						if (Globals.sCurrentCity.length() != 0) {
							DBHelper db = new DBHelper(mContext);
							Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] { Globals.sCurrentCity, "今天" }, null);
							if (c != null && c.getCount() > 0) {
								if (c.moveToFirst()) {
									Globals.sWidget_lowTemp = c.getString(c.getColumnIndex("lowTemp"));
									Globals.sWidget_highTemp = c.getString(c.getColumnIndex("highTemp"));
									Globals.sWidget_weather = c.getString(c.getColumnIndex("rtweather"));
									Globals.sWidget_weatherSign = c.getString(c.getColumnIndex("weatherSign"));
									Globals.sWidget_curTemp = c.getString(c.getColumnIndex("currentTemp"));
									// 保存到shared,主要还是来自DB表
									SharedPreferences.Editor editor = mPrefer.edit();
									editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
									editor.putString("widget_highTemp", Globals.sWidget_highTemp);
									editor.putString("widget_weather", Globals.sWidget_weather);
									editor.putString("widget_weatherSign", Globals.sWidget_weatherSign);
									editor.putString("widget_curTemp", Globals.sWidget_curTemp);
									editor.commit();
								}
							}
							if (c != null) {
								c.close();
							}
							db.close();
						}
						WidgetUtil.refreshWidget4x1(mContext, false);
						WidgetUtil.refreshWidget4x2(mContext, false);
						WidgetUtil.refreshWidget5x1(mContext, false);
						WidgetUtil.refreshWidget5x2(mContext, false);
						new WeatherNotification(mContext).notifyNotification();
						// The extra "cityName" is what mReceiver uses to find the page and
						// RegionObject to refill.
						mContext.sendBroadcast(new Intent("action_update_weatherui").putExtra("cityName", Globals.sCurrentCity));
					} else {
						dismissVoiceDialog();
						ToastUtil.show(mContext, "天气更新失败");
					}
				}
			});
		} else {
			dismissVoiceDialog();
		}
	}
	
	/**
	 * Builds the text first; only with non-empty text does it release any previous player, play
	 * the raw sound once, and post message 7 with the text 4000 ms later so speech follows the
	 * sound. Null or empty text closes the dialog and shows a toast.
	 */
	private void broadcastVoice() {
		String txt = setVoiceParam();
		LogUtil.d(TAG, "【语音合成】-->" + txt);
		if (StringUtil.isNotEmpty(txt)) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(this, R.raw.music);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
			Message msg = new Message();
			msg.obj = txt;
			msg.what = 7;
			mHandler.sendMessageDelayed(msg, 4000);
		} else {
			dismissVoiceDialog();
			ToastUtil.show(mContext, "暂无天气信息，无法播报。");
		}
	}

	/**
	 * Reuses one dialog that touches outside and back cannot cancel. Mode 0 schedules message 4 to
	 * close it after 6 seconds; other modes leave closing to the caller.
	 */
	private void showVoiceDialog(int what) {
		if (mDialog == null) {
			mDialog = new VoiceLoadingDialog(this);
		}
		if (!mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Each call resets the message to 0% before buffering progress updates it.
		mDialog.setMessage("语音加载中" + "\n" + "0%");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
		if (what == 0) {
			mHandler.sendEmptyMessageDelayed(4, 6000);
		}
	}
	
	private void dismissVoiceDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Stored weather counts as usable only when the current city's current-weather object exists
	 * and has a non-empty temperature.
	 */
	private boolean checkData() {
		WeatherObject obj = WeatherFormartUtil.getSelectedCityCurrWeather(Globals.sCurrentCity, mContext);
		if (obj != null && StringUtil.isNotEmpty(obj.temperature)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			mWatermarkFile = navBarView.getmWatermarkFile();
			if (mWatermarkFile == null || !mWatermarkFile.exists()) {
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			} else {
				Intent intent = new Intent(mActivity, WatermarkActivity.class);
				intent.putExtra("url", mWatermarkFile.getAbsolutePath());
				intent.putExtra("type", 1);
				startActivity(intent);
			}

		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {
				Intent intent = new Intent(mActivity, WatermarkActivity.class);
				intent.putExtra("uri", data.getData());
				intent.putExtra("type", 2);
				startActivity(intent);
			} else {
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			}
		}
	}

	/**
	 * Without a stored user, the login prompt and default avatar are shown; a user without a
	 * nickname is shown as "未命名".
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
				AQuery aQuery = new AQuery(this);
				// Only an image already in AQuery's cache is used; when it is not cached, the
				// default avatar is shown and nothing is downloaded here.
				Bitmap bitmap = aQuery.getCachedImage(userInfo.headImage);
				if (bitmap != null) {
					mAvaterIv.setImageBitmap(bitmap);
				} else {
					mAvaterIv.setImageResource(R.drawable.ico_menu_default_avater);
				}
			} else {
				mAvaterIv.setImageResource(R.drawable.ico_menu_default_avater);
			}
		} else {
			mTvUserNickName.setText(R.string.login_please);
			mAvaterIv.setImageResource(R.drawable.ico_menu_default_avater);
		}
	}
	
	@Override
	public void onScrolling(int scrollY, float cx) {
		Globals.sScrollY = scrollY;

		this.scrollY = scrollY;
		if (canScrollY == 0 && cx != 0) {
			canScrollY = cx;
		}
		float per = (float) scrollY / canScrollY;
		alpha = per;
		Globals.sAlpha = alpha;
		newScrollBlur(alpha);

	}

	/**
	 * Set lazily by onScrolling and never reset, so the first non-zero range reported is used for
	 * all pages.
	 */
	private float canScrollY;

	/**
	 * The blur reaches full opacity at two thirds of the range: alpha 0.4 gives ratio 0.6 and 153
	 * of 255, and any alpha of 2/3 or more gives 255. The animation layer's background is faded
	 * when a weather animation is present, otherwise the city card's background is faded if it has
	 * one.
	 */
	private void newScrollBlur(float alpha) {
		// 按滚动比例调整模糊背景的透明度
		float ratio = Math.min(1.5f * alpha, 1f);
		int newAlpha = Math.round(255 * ratio);

		if (hasAnim) {
			mAnimLayout2.getBackground().setAlpha(newAlpha);
		} else {
			if(mCityCardIv2.getBackground()!=null){
				mCityCardIv2.getBackground().setAlpha(newAlpha);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initData(final boolean isCreate) {
		Globals.sInApp = true;
		Globals.sCurrentCity = mPreferUtil.getString("currentCity", "");
		Globals.sCurrentCityShowName = mPreferUtil.getString("currentCityShowName", "");
		Globals.sLocateCity = mPreferUtil.getString("locateCity", "");
		Globals.sLocateCityShowName = mPreferUtil.getString("locateCityShowName", "");
		Globals.sCurrentSkin = mPreferUtil.getString("skin", "s4");

		recommendCityIdList = WeatherDataUtil.getRecommendCityId(mContext);
		// The message icon shows the new-message form when either system or private messages are
		// pending.
		if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg) {
			msgDrawable = getResources().getDrawable(R.drawable.new_message_selector);
		} else {
			msgDrawable = getResources().getDrawable(R.drawable.message_selector);
		}
		msgDrawable.setBounds(0, 0, msgDrawable.getMinimumWidth(), msgDrawable.getMinimumHeight());
		mTvMessage.setCompoundDrawables(null, msgDrawable, null, null);

		// Outside onCreate, an empty current city creates the weather and flow tables and opens
		// CityListActivity instead of building pages. In onCreate the same case falls through to
		// the else branch.
		if (!isCreate && TextUtils.isEmpty(Globals.sCurrentCity)) {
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
			if ((tempSelectedCity == null || tempSelectedCity.isEmpty())) {
				ToastUtil.show(mContext, R.string.no_selected_city);
			} else {

				int i = 0;
				// 广告信息读DB，有数据就显示，没有就请求
				DBCityCardsManager manager = new DBCityCardsManager(mContext);
				// Ads are read for the current city only; an empty result triggers a query through
				// AdsQueryUtil and leaves the ad fields as they were.
				ArrayList<AdModel> ads = manager.queryAds(Globals.sCurrentCity);
				if (!ads.isEmpty()) {
					mAdsTitle = ads.get(0).title;
					mAdsCoverUrl = ads.get(0).image;
					mAdsUrl = ads.get(0).url;
					LogUtil.d(TAG, "initData()-->查询广告mAdsTitle=" + mAdsTitle + "; mAdsCoverUrl=" + mAdsCoverUrl + "; mAdsUrl=" + mAdsUrl + "; isShowAds=" + Globals.isShowAds);
				} else {
					AdsQueryUtil.queryAds(mContext, Globals.sCurrentCity);
					LogUtil.d(TAG, "initData()-->获取广告; isShowAds=" + Globals.isShowAds);
				}
				if (isCreate) {
					// On create, every selected city gets a new page view before the list is
					// refilled, so the adapter never sees a city without a view.
					mViewMap.clear();
					for (i = 0; i < tempSelectedCity.size(); i++) {
						RegionObject regionObj = tempSelectedCity.get(i);
						mViewMap.put(regionObj.name, createPageView(regionObj));
					}
					mRegionListData.clear();
					mRegionListData.addAll(tempSelectedCity);
				} else {
					// On resume, cities missing from the map get pages. Names no longer selected
					// are gathered in a separate list and removed afterwards, so the key-set
					// iterator is not changed while in use.
					mRegionListData.clear();
					mRegionListData.addAll(tempSelectedCity);

					List<String> newCityNameList = new ArrayList<String>();
					for (i = 0; i < mRegionListData.size(); i++) {
						String cityName = mRegionListData.get(i).name;
						newCityNameList.add(cityName);
						if (!mViewMap.containsKey(cityName)) {
							mViewMap.put(cityName, createPageView(mRegionListData.get(i)));
						}
					}

					Iterator<String> it = mViewMap.keySet().iterator();
					List<String> removedCityNameList = new ArrayList<String>();
					while (it.hasNext()) {
						String cityName = it.next();
						if (!newCityNameList.contains(cityName)) {
							removedCityNameList.add(cityName);
						}
					}
					int size = removedCityNameList.size();
					for (i = 0; i < size; i++) {
						String cityName = removedCityNameList.get(i);
						mViewMap.remove(cityName);
						LogUtil.i(TAG, "移除了城市=" + cityName);
					}
					// Each remaining page refreshes its robot image, since the robot settings in
					// preferences may have changed.
					for (Map.Entry<String, RefreshScrollView> rsvs : mViewMap.entrySet()) {
						refreshRobot(rsvs.getKey(), rsvs.getValue());
					}
				}
				// Setting the adapter again makes the pager create its pages afresh from mViewMap
				// for the updated list.
				mCityPager.setAdapter(mAdapter);
				if (mRegionListData.size() != 0) {
					// Finds the current city's index. If the name is not in the list,
					// sSelectedCityIndex keeps whatever value it had.
					for (i = 0; i < mRegionListData.size(); i++) {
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
					mAnimHelper.updateAnimation(true, Globals.sCurrentCity, MainActivity.this);
					// 500 ms later, only on create and only when page 0 is selected or there is a
					// single city, the selected page is checked for a refresh. Other start pages
					// are covered by onPageSelected's delayed message 0, while selecting the page
					// the pager is already on does not call onPageSelected.
					mCityPager.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mRegionListData.size() == 1 || Globals.sSelectedCityIndex == 0) {
								if (isCreate) {
									judgeRefresh(mRegionListData.get(Globals.sSelectedCityIndex));
								}
							}
						}
					}, 500);
				}
			}
		}
	}

	/**
	 * Each page is built from three inflated layouts (title, visible content, detail) wrapped in a
	 * RefreshScrollView that reports vertical scrolling to onScrolling. Its tag holds the city
	 * name that the refresh listener reads back.
	 */
	private RefreshScrollView createPageView(final RegionObject regionObj) {
		LogUtil.i(TAG, "createPageView()-->添加城市:" + regionObj.name);
		View vTitle = getLayoutInflater().inflate(R.layout.main_title_layout, null);
		View vShow = getLayoutInflater().inflate(R.layout.main_new_show_layout, null);
		View vHide = getLayoutInflater().inflate(R.layout.main_hide_layout, null);

		final RefreshScrollView scrollView = new RefreshScrollView(this, vTitle, vShow, vHide);
		scrollView.setOnScrollingListener(this);
		setViewData(vTitle, scrollView.getRefreshTimeView(), vShow, vHide, regionObj);
		scrollView.setTag(regionObj.name);
		scrollView.setRefreshListener(new TitleRefreshView.RefreshViewListener() {

			@Override
			public void onRefresh() {
				String cityName = scrollView.getTag().toString();
				// Pulling on the located city asks for a new location; the refresh then continues
				// in mReceiver, which calls refreshLocCity once the result arrives. Other cities
				// update directly, with affirm true because the header is already refreshing.
				if (StringUtil.isNotEmpty(Globals.sLocateCity) && cityName.equals(Globals.sLocateCity)) {
					LogUtil.d(TAG, "createPageView()--> 当前城市是定位城市 需要定位 再刷新");
					sendBroadcast(new Intent("action_start_locate"));
				} else {
					LogUtil.d(TAG, "createPageView()--> 当前城市不是定位城市 不需要定位 直接刷新");
					refreshView(regionObj, scrollView, true);
				}
			}
		});
		return scrollView;
	}

	/**
	 * affirm false means the refresh was started by code, so the header's refreshing state is
	 * started here; true means the user's pull already started it. The header is completed and the
	 * robot refreshed whether the update succeeds or fails; only success redraws the page, the
	 * animation and the notification.
	 */
	private void refreshView(final RegionObject regionObject, final RefreshScrollView view, boolean affirm) {
		if (!affirm) {
			view.refreshing();
		}

		WeatherQueryUtil wqt = new WeatherQueryUtil(this);
		wqt.updateWeather(regionObject.name, new WeatherQueryUtil.OnUpdateWeatherListener() {
			@Override
			public void onUpdateFinished(boolean isSuccess) {
				view.refreshComplete();
				refreshRobot(regionObject.name, view.getShowLayout());
				if (isSuccess) {// 成功要刷掉动画和通知
					// 更新视图
					renewNotification();
					mAnimHelper.updateAnimation(true, Globals.sCurrentCity, MainActivity.this);
					setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(), view.getHideLayout(), regionObject);
				}
			}
		});
	}

	/**
	 * The converted list is expected to hold today at index 1, otherwise at index 2. With no
	 * stored weather the list is null and the robot is left unchanged.
	 */
	private void refreshRobot(String regionName, View vShow) {
		ImageView vrobot = (ImageView) vShow.findViewById(R.id.robot_iv);
		boolean showrobot = mPreferUtil.getBoolean("isShowRobot", true);
		int type = mPreferUtil.getInt("robotType", 0);
		WeatherObject weatherToday = null;
		List<WeatherObject> dataList = WeatherFormartUtil.getSelectedCityWeather(regionName, this);
		if (dataList != null) {
			dataList = WeatherFormartUtil.convertWeatherList(dataList);			
			// When index 1 is not today, the list must hold at least three entries or get(2)
			// throws.
			if ("今天".equals(dataList.get(1).day)) {
				weatherToday = dataList.get(1);
			} else {
				weatherToday = dataList.get(2);
			}
			CurrentWeatherHelper.showRobot(mContext, showrobot, type, weatherToday, vrobot);
		}
	}

	/**
	 * Page 0 is treated as the located city. With locChanged the pages are rebuilt first and page
	 * 0 is read again, since its name and view may have changed. A background refresh only redraws
	 * from stored data; otherwise the weather is updated over the network.
	 */
	public void refreshLocCity(boolean locChanged, boolean affirm, boolean isBackgroud) {
		LogUtil.i(TAG, "refreshLocCity()-->定位是否改变：" + locChanged + " 是否下拉刷新：" + affirm + " 是否后台刷新：" + isBackgroud + "; mRegionListData=" +mRegionListData);
		if (mRegionListData == null || mRegionListData.size() == 0) {
			LogUtil.i(TAG, "refreshLocCity()-->mRegionListData == null");
			return;
		}
		RegionObject regionObject = mRegionListData.get(0);
		RefreshScrollView view = mViewMap.get(regionObject.name);
		if (locChanged) {
			initData(false);
			regionObject = mRegionListData.get(0);
			view = mViewMap.get(regionObject.name);
		}
		if (!isBackgroud) {
			refreshView(regionObject, view, affirm);
		} else {
			mAnimHelper.updateAnimation(true, Globals.sCurrentCity, this);
			setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(), view.getHideLayout(), regionObject);
		}
	}

	/**
	 * Pushes the current weather to the notification and the four widget sizes; called after page
	 * changes, successful refreshes and on pause.
	 */
	public void renewNotification() {
		new WeatherNotification(this).notifyNotification();
		WidgetUtil.refreshWidget4x1(this, false);
		WidgetUtil.refreshWidget4x2(this, false);
		WidgetUtil.refreshWidget5x1(this, false);
		WidgetUtil.refreshWidget5x2(this, false);
	}

	/**
	 * With more than six forecast days the row scrolls, so the pager is told not to intercept;
	 * with six or fewer the pager may take the swipe. On the first page, touch mode 1 is set only
	 * while the row is scrolled fully left, the same rule onPageSelected applies.
	 */
	class WeatherHorizontalScrollTouchListener implements View.OnTouchListener {
		int weatherDataSize = 0;

		public WeatherHorizontalScrollTouchListener(int weatherDataSize) {
			this.weatherDataSize = weatherDataSize;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (weatherDataSize > 6) {
				mCityPager.requestDisallowInterceptTouchEvent(true);
			} else {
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
	 * Down and move events turn pager swiping off while the 24-hour row is dragged, and any other
	 * action turns it back on. Each event also posts message 3 after 60 ms, so swiping returns
	 * shortly after a down event unless a later move turns it off again.
	 */
	class WeatherForcast24HorizontalScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCityPager.requestDisallowInterceptTouchEvent(false);
				mCityPager.setScrollable(false);
				break;

			case MotionEvent.ACTION_MOVE:
				mCityPager.setScrollable(false);
				break;

			default:
				mCityPager.setScrollable(true);
				break;
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(3, 60);// 延迟60毫秒
			}
			// Unlike the forecast row, the pager is always told not to intercept here, whatever
			// the touch action.
			mCityPager.requestDisallowInterceptTouchEvent(true);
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
	 * x1 uses 0 as "not yet recorded" and takes the first move's x. On release, a leftward drag of
	 * more than 50 px on the last page shows a toast: a first move at x = 400 and a release at 320
	 * gives -80.
	 */
	class PagerTouchListener implements View.OnTouchListener {
		float x1 = 0;
		float x2 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Re-enabling swiping here undoes any lock left by the 24-hour listener before the
			// pager handles the event.
			mCityPager.setScrollable(true);// 防止天气预报滑动事件影响ViewPager切换
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				if (x2 - x1 < -50 && (Globals.sSelectedCityIndex == mRegionListData.size() - 1)) {
					ToastUtil.show(MainActivity.this, R.string.already_last_position);
				}
				x1 = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				if (x1 == 0) {
					x1 = event.getX();
				}
				break;

			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Pages come from mViewMap and destroyItem only detaches them, so each city's view and its
	 * state persist. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
	 * re-instantiates all pages and reapplies badge, ad and section visibility.
	 */
	public class WeatherPagerAdapter extends PagerAdapter {
		private boolean isWindShow = true;
		private boolean is24Show = true;

		public WeatherPagerAdapter() {
			// Both detail sections default to visible when the "nqweather" preferences have no
			// stored choice.
			SharedPreferences preferences = getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			is24Show = preferences.getBoolean("is_24_show", true);
			isWindShow = preferences.getBoolean("is_wind_show", true);
		}

		public void setAdsVisible() {
			notifyDataSetChanged();// 刷新界面
		}

		/**
		 * The setters store the flag and re-instantiate every page so the wind or 24-hour section
		 * is shown or hidden at once.
		 */
		public void setIs24Show(boolean isShow) {
			this.is24Show = isShow;
			notifyDataSetChanged();
		}

		public void setIsWindShow(boolean isShow) {
			this.isWindShow = isShow;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRegionListData.size();// 城市数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			String cityName = mRegionListData.get(position).name;
			RefreshScrollView view = null;
			// A page missing from the map is built and stored on demand, which covers a city added
			// after the map was last reconciled.
			if (mViewMap.containsKey(cityName)) {
				view = mViewMap.get(cityName);
			}
			if (view == null) {
				view = createPageView(mRegionListData.get(position));
				mViewMap.put(cityName, view);
			}
			if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg) {
				view.getTitleLayout().findViewById(R.id.ivMenuBadge).setVisibility(View.VISIBLE);
			} else {
				view.getTitleLayout().findViewById(R.id.ivMenuBadge).setVisibility(View.INVISIBLE);
			}

			// The ad block needs both the global show flag and a cover URL; the close button
			// clears the flag for all pages.
			if (Globals.isShowAds && !StringUtil.isEmpty(mAdsCoverUrl)) {
				view.getHideLayout().findViewById(R.id.ads_layout).setVisibility(View.VISIBLE);
				View adsIv = view.getHideLayout().findViewById(R.id.ads_pager);
				AQueryUtil queryUtil = new AQueryUtil(mContext);
				AQuery aQuery = queryUtil.id(adsIv);
				aQuery.image(mAdsCoverUrl);
			} else {// 未展示，不显示
				view.getHideLayout().findViewById(R.id.ads_layout).setVisibility(View.GONE);
			}

			if (isWindShow) {
				view.getHideLayout().findViewById(R.id.llWindLayout).setVisibility(View.VISIBLE);
				((ImageView) view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout)).setBackgroundResource(R.drawable.icon_hide);
			} else {
				view.getHideLayout().findViewById(R.id.llWindLayout).setVisibility(View.GONE);
				((ImageView) view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout)).setBackgroundResource(R.drawable.icon_show);
			}
			if (is24Show) {
				view.getHideLayout().findViewById(R.id.forcast_24_framelayout).setVisibility(View.VISIBLE);
				((ImageView) view.getHideLayout().findViewById(R.id.swtich_btn_focast24)).setBackgroundResource(R.drawable.icon_hide);
			} else {
				view.getHideLayout().findViewById(R.id.forcast_24_framelayout).setVisibility(View.GONE);
				((ImageView) view.getHideLayout().findViewById(R.id.swtich_btn_focast24)).setBackgroundResource(R.drawable.icon_show);
			}

			// The same stored view is re-added to the container; destroyItem removed it when it
			// left the pager's window.
			container.addView(view);
			final ContentScrollView scrollView = view.getScrollView();
			// The scroll is posted so it runs after the view is laid out; scrolling before layout
			// would not keep the shared vertical position.
			scrollView.post(new Runnable() {
				@Override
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
	 * Every call rebinds the title, content and ad click listeners and redraws every section from
	 * stored weather for the given city. dataList stays null when nothing is stored, and the
	 * helpers receive that null. mIvMenu ends up pointing at the menu icon of the last page
	 * filled.
	 */
	private void setViewData(View vTitle, TextView vRefreshTime, View vShow, View vHide, RegionObject regionObject) {
		// 初始化控件
		mIvMenu = (ImageView) vTitle.findViewById(R.id.ivMenu_main_title);
		mIvMenu.setOnClickListener(this);
		vTitle.findViewById(R.id.ivShare_main_title).setOnClickListener(this);
		vTitle.findViewById(R.id.tvCityName_main_title).setOnClickListener(this);
		vTitle.findViewById(R.id.iv_voice).setOnClickListener(this);
		vShow.findViewById(R.id.main_content_layout).setOnClickListener(this);
		vShow.findViewById(R.id.real_time_temperature_iv).setOnClickListener(this);
		vShow.findViewById(R.id.real_time_weather_tv).setOnClickListener(this);
		// 获取城市天气数据

		List<WeatherObject> dataList = WeatherFormartUtil.getSelectedCityWeather(regionObject.name, this);
		String currentTemp;
		if (dataList != null) {
			dataList = WeatherFormartUtil.convertWeatherList(dataList);		
			if("今天".equals(dataList.get(1).day)){
				currentTemp = dataList.get(1).currentTemp;
			}else{
				currentTemp = dataList.get(2).currentTemp;
			}
		}
		// Receives the converted list, or null when the city has no stored weather.
		NextTwoDayWeatherHelper.setData(this, vHide,  dataList);

		// 获取24小时预报数据
		LinearLayout forecast24 = (LinearLayout) vHide.findViewById(R.id.forcast24_include_layout);
		// The 24-hour helper and the wind trend helper get the adapter, so they can call back into
		// it.
		Forcast24HourHelper forcast24HourHelper = new Forcast24HourHelper(this, forecast24, regionObject.name, mAdapter);
		forcast24HourHelper.init();
		forcast24hsvLayout = ((MyHorizontalScrollView) forecast24.findViewById(R.id.weather_forecast24_hsv));
		forcast24hsvLayout.setOnTouchListener(new WeatherForcast24HorizontalScrollTouchListener());

		// 获取城市标题
		initTitle(vTitle, vRefreshTime, regionObject, dataList);

		// 设置当日天气及趋势布局
		CurrentWeatherHelper currentHelper = new CurrentWeatherHelper(this, vShow, mHandler);
		currentHelper.setData(regionObject, dataList, recommendCityIdList);

		// 设置风及湿度参数
		new WindHumidityHelper(vHide, dataList);

		// 设置天气预报布局
		LinearLayout forecastLayout = (LinearLayout) vHide.findViewById(R.id.layoutForecast);
		// The forecast row is hidden when there is no stored data.
		if (dataList != null && !dataList.isEmpty()) {
			forecastLayout.setVisibility(View.VISIBLE);
			WeatherForecastHelper forecastHelper = new WeatherForecastHelper(this, forecastLayout, dataList, regionObject.name);
			forecastHelper.showData();
			weather_forecast_hsv = (ReboundHorizontalScrollView) forecastLayout.findViewById(R.id.weather_forecast_hsv);
			// 添加触摸监听 水平滚动的时候不切换城市页
			int count = dataList.size();
			weather_forecast_hsv.setOnTouchListener(new WeatherHorizontalScrollTouchListener(count));
			// More than six forecast days makes the row scrollable; the same count decides pager
			// interception in WeatherHorizontalScrollTouchListener.
			if (count > 6) {// 超过六天的预报才可以滑动
				weather_forecast_hsv.setScrollable(true);
			} else {
				weather_forecast_hsv.setScrollable(false);
			}
			weather_forecast_hsv.setWeatherDatas(count);
			weather_forecast_hsv.setPager(mCityPager);
			weather_forecast_hsv.setHandler(mHandler);
		} else {
			forecastLayout.setVisibility(View.GONE);
		}

		// 画风的趋势图
		LinearLayout windLayout = (LinearLayout) vHide.findViewById(R.id.layoutWind);
		TrendWindHelper trendWindView = new TrendWindHelper(this, windLayout, mAdapter);
		trendWindView.setData(dataList);
		// 设置生活指数
		LinearLayout indexLayout = (LinearLayout) vHide.findViewById(R.id.life_index_layout);
		new LifeIndexHelper(this, indexLayout, regionObject.name);
		// 设置广告图片
		if (Globals.isShowAds) {
			View adsLayout = vHide.findViewById(R.id.ads_layout);
			View adsIv = vHide.findViewById(R.id.ads_pager);
			adsIv.setOnClickListener(this);
			vHide.findViewById(R.id.btn_close_ads).setOnClickListener(this);
			if (StringUtil.isNotEmpty(mAdsCoverUrl)) {
				adsLayout.setVisibility(View.VISIBLE);
				AQueryUtil queryUtil = new AQueryUtil(mContext);
				AQuery aQuery = queryUtil.id(adsIv);
				aQuery.image(mAdsCoverUrl);
			} else {// 未展示，不显示
				adsLayout.setVisibility(View.GONE);
			}
		}
		// 设置生活服务
		LinearLayout serviceLayout = (LinearLayout) vHide.findViewById(R.id.life_service_layout);
		new LifeServiceHelper(this, serviceLayout);
	}

	/**
	 * Fills the city name, locate icon, publish time and refresh time. The two tags store the raw
	 * publish string and the update time in milliseconds; judgeRefresh reads both back.
	 */
	private void initTitle(View view, TextView tvRefreshTime, RegionObject regionObject, List<WeatherObject> listData) {
		TextView mTvRegionName = (TextView) view.findViewById(R.id.tvCityName_main_title);
		TextView mTvPublicTime = (TextView) view.findViewById(R.id.tvPublishTime_main_title);
		ImageView mIvIsLocate = (ImageView) view.findViewById(R.id.ivLocateIcon_main_title);

		// With no current city only a toast is shown, and the title views keep their earlier
		// content.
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
					//这里不一定总是listData.get(2)
					WeatherObject weatherObject;
					if("今天".equals(listData.get(1).day)){
						weatherObject = listData.get(1);
					}else{
						weatherObject = listData.get(2);
					}	
					mTvPublicTime.setText(DateUtil.formatTime(DateUtil.StrToDate(weatherObject.publishDate), "HH:mm") + " 发布");
					mTvPublicTime.setVisibility(View.VISIBLE);
					mTvPublicTime.setTag(weatherObject.publishDate);

					// updateTime must be a decimal millisecond string, or parseLong throws
					// NumberFormatException.
					long refreshTime = Long.parseLong(weatherObject.updateTime);

					tvRefreshTime.setText("更新于 " + DateUtil.formatTime(refreshTime, "MM-dd HH:mm"));
					tvRefreshTime.setTag(refreshTime);
					long publishTime = 0;
					try {
						Date pubDate = DateUtil.parseTime(weatherObject.publishDate, "yyyy-MM-dd HH:mm:ss");
						publishTime = pubDate.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A publish date that fails to parse leaves publishTime at 0, which lies far
					// outside the maximum interval and is shown in red.
					setPublicTimeColor(mTvPublicTime, publishTime);
				}
		}
	}

	/**
	 * Colours by the distance between now and the given time, in either direction. Within
	 * PUBLISHTIME_UPDATE_INTERVAL it is 66% white; within PUBLISHTIME_MAX_UPDATE_INTERVAL it is
	 * orange; beyond that it is red. A difference of exactly 0 fails both strict checks and is
	 * orange.
	 */
	private void setPublicTimeColor(View tvPublishTime, long lastUpdateTime) {
		if (tvPublishTime == null || !(tvPublishTime instanceof TextView)) {
			return;
		}
		TextView tv = (TextView) tvPublishTime;
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateTime <= AppConstants.PUBLISHTIME_MAX_UPDATE_INTERVAL && curTime - lastUpdateTime >= -AppConstants.PUBLISHTIME_MAX_UPDATE_INTERVAL) {
			if (curTime - lastUpdateTime < AppConstants.PUBLISHTIME_UPDATE_INTERVAL && curTime - lastUpdateTime > 0
					|| curTime - lastUpdateTime > -AppConstants.PUBLISHTIME_UPDATE_INTERVAL && curTime - lastUpdateTime < 0) {// 未过期
				tv.setTextColor(getResources().getColor(R.color.bg_white_with_66per_alaph));
			} else {// 已过期
				tv.setTextColor(Color.parseColor(getString(R.color.orange)));
			}
		} else {// 超出最大间隔
			tv.setTextColor(Color.parseColor(getString(R.color.red)));
		}
	}

	/**
	 * Compares the update time shown on the page (its tag, 0 if never set) with the one in the
	 * database. A recent, matching time only refreshes the robot; a differing database time
	 * redraws from stored data without the network; otherwise a network refresh starts. With both
	 * at 0, the network path is taken.
	 */
	private void judgeRefresh(RegionObject regionObject) {
		try {
			long updateTime = 0;
			RefreshScrollView view = mViewMap.get(regionObject.name);
			if (view != null) {

				if (view.getRefreshTimeView() != null && view.getRefreshTimeView().getTag() != null) {
					updateTime = Long.parseLong(view.getRefreshTimeView().getTag().toString());

				}

				// 通过发布时间判断文字颜色
				View publishView = view.findViewById(R.id.tvPublishTime_main_title);
				if (publishView != null && publishView.getTag() != null) {
					long publishTime = 0;
					String tag = publishView.getTag().toString();
					// A ParseException here is caught by the outer handler, which skips the rest
					// of the check, including any refresh.
					Date pubDate = DateUtil.parseTime(tag, "yyyy-MM-dd HH:mm:ss");
					publishTime = pubDate.getTime();
					setPublicTimeColor(publishView, publishTime);
				}
				long dbUpdateTime = WeatherDataUtil.getUpdateTime(mContext, regionObject.name);// 数据库更新时间
				if (updateTime != 0) {// 刷新过了
					long curTime = Calendar.getInstance().getTimeInMillis();
					if ((curTime - updateTime < AppConstants.UPDATE_INTERVAL) && dbUpdateTime == updateTime) {
						LogUtil.e(TAG, "judgeRefresh()--> 不需要更新");
						refreshRobot(regionObject.name, view.getShowLayout());
						return;
					}
				}
				if (dbUpdateTime != updateTime) {
					LogUtil.e(TAG, "judgeRefresh()--> 数据库数据已更新 马上刷新界面");
					setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(), view.getHideLayout(), regionObject);
				} else {
					LogUtil.e(TAG, "judgeRefresh()--> 需要更新天气数据 ");
					refreshView(regionObject, view, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * System messages are read from the local cache and then requested; private messages only when
	 * a logged-in user id exists. Each request's completion calls redBadgeToggle to update the
	 * icon and page badges.
	 */
	private void querySysMessage() {
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
		final MessageQueryUtil queryUtil = new MessageQueryUtil(this);
		sMsgs = queryUtil.queryMessage();
		queryUtil.requestMessage(mRequest, null);
		queryUtil.setOnRequestDoneListener(new MessageQueryUtil.OnRequestDoneListener() {

			@Override
			public void onRequestDone(List<SysMessageObject> sMsgsNew) {
				redBadgeToggle();
			}
		});
		if (userInfo != null && StringUtil.isNotEmpty(userInfo.userId)) {
			final PrivateMsgQueryUtil msgQueryUtil = new PrivateMsgQueryUtil(this);
			pMsgs = msgQueryUtil.queryMessage();
			msgQueryUtil.requestMessage(mRequest, null);
			msgQueryUtil.setOnRequestDoneListener(new PrivateMsgQueryUtil.OnRequestDoneListener() {

				@Override
				public void onRequestDone(List<PrivateMsgObject> pMsgsNew) {
					redBadgeToggle();
				}
			});
		}
	}

	/**
	 * Only the new-message case notifies the adapter, so page badges are shown at once. When
	 * messages are cleared, only the bottom icon changes; the page badges update the next time
	 * pages are instantiated.
	 */
	private void redBadgeToggle() {
		if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg) {
			msgDrawable = getResources().getDrawable(R.drawable.new_message_selector);
			msgDrawable.setBounds(0, 0, msgDrawable.getMinimumWidth(), msgDrawable.getMinimumHeight());
			mTvMessage.setCompoundDrawables(null, msgDrawable, null, null);
			mAdapter.notifyDataSetChanged();
		} else {
			msgDrawable = getResources().getDrawable(R.drawable.message_selector);
			msgDrawable.setBounds(0, 0, msgDrawable.getMinimumWidth(), msgDrawable.getMinimumHeight());
			mTvMessage.setCompoundDrawables(null, msgDrawable, null, null);
		}
	}

	/**
	 * 设置语音合成参数并生成播报文本
	 */
	private String setVoiceParam() {
		// Sets the cloud engine parameters before the text is built, so message 7 speaks with
		// them. Returns null when today's row for the current city is missing, which
		// broadcastVoice treats as no data.
		mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		// 设置合成发音人
		mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		// 设置合成语速
		mTts.setParameter(SpeechConstant.SPEED, "40");
		// 设置合成音调
		mTts.setParameter(SpeechConstant.PITCH, "50");
		// 设置合成音量
		mTts.setParameter(SpeechConstant.VOLUME, "60");
		// 设置播放器音频流类型
		mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
		StringBuilder sb = new StringBuilder();
		// The greeting follows the hour: 6–10 morning, 11–13 noon, 14–18 afternoon, and 19–5
		// evening; hour 13 gives "中午好".
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour >= 6 && hour < 11) {
			sb.append("上午好，");
		} else if (hour >= 11 && hour < 14) {
			sb.append("中午好，");
		} else if (hour >= 14 && hour < 19) {
			sb.append("下午好，");
		} else {
			sb.append("晚上好，");
		}
		sb.append("“和天气”为您播报，").append(Globals.sCurrentCityShowName + "，今天天气，");
		DBHelper dbHelper = new DBHelper(mContext);
		Cursor c = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] { Globals.sCurrentCity, "今天" }, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				String weather = c.getString(c.getColumnIndex("weather"));
				int low = c.getInt(c.getColumnIndex("lowTemp"));
				int high = c.getInt(c.getColumnIndex("highTemp"));
				String windPower = c.getString(c.getColumnIndex("windPower"));
				String power = WeatherFormartUtil.convertWindPower(windPower);
				LogUtil.i(TAG, "setVoiceParam()-->windPower=" + windPower + "; power=" + power);
				// Negative temperatures are spoken as "零下" plus the absolute value: low -3 and
				// high 5 give "零下3摄氏度至5摄氏度".
				sb.append(weather + "，").append(low < 0 ? "零下" + Math.abs(low) + "摄氏度至" : low + "摄氏度至").append(high < 0 ? "零下" + Math.abs(high) + "摄氏度，风力，" : high + "摄氏度，风力，").append(power + "。");
				// The cursor and helper are closed on both the found and not-found paths.
				c.close();
				dbHelper.close();
				return sb.toString();
			}
		}
		if (c != null) {
			c.close();
		}
		dbHelper.close();
		return null;
	}

	@Override
	public void isShowWeatherAnim(boolean had) {
		this.hasAnim = had;
		LogUtil.i(TAG, "当前城市有无动画：" + had);
	}
}
