/*
 * Runs the main weather screen: a ViewPager of city pages, each a RefreshScrollView built from
 * title, show and hide layouts, sitting inside a sliding side menu. initData, called from every
 * onResume, loads the selected cities into mRegionListData, which sets page order, and keeps the
 * page views in mViewMap, keyed by region name, so they can be reused. Broadcasts, pull-to-refresh
 * and page selection all lead to judgeRefresh, refreshLocCity, refreshView or setViewData, which
 * fetch weather or repaint a page from stored data. Shared state lives in Globals (current city,
 * selected index, scroll offset, alpha) and in preferences. The fragment also starts update
 * checks, promotion, message and red packet requests, and 60-second polling while it is resumed.
 */
package com.cmcc.nqweather.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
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
import com.cmcc.nqweather.ActivityActivity;
import com.cmcc.nqweather.BaseApplication;
import com.cmcc.nqweather.CityEditActivity;
import com.cmcc.nqweather.CityListActivity;
import com.cmcc.nqweather.CommonH5Activity;
import com.cmcc.nqweather.DownloadAppActivity;
import com.cmcc.nqweather.LoginActivity;
import com.cmcc.nqweather.MMShopActivity;
import com.cmcc.nqweather.Main2Activity;
import com.cmcc.nqweather.MessageActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.SetupActivity;
import com.cmcc.nqweather.SuggestionActivity;
import com.cmcc.nqweather.UserCenterActivity;
import com.cmcc.nqweather.WidgetSkinListActivity;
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
 * Implements the slide, page change, click, scrolling and animation-state callbacks itself, so the
 * listeners registered in initView, setViewData and createPageView all call back into this
 * instance.
 */
public class WeatherFragment extends BaseFragment implements
		SlidingPaneLayout.PanelSlideListener, ViewPager.OnPageChangeListener, View.OnClickListener,
		RefreshScrollView.OnScrollingListener, WeatherAnimHelper.CityWeahterIsAnimationListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * True means the next pull-to-refresh on the located city sends a new locate broadcast.
     * createPageView clears it on that pull and sets it back to true 12 seconds later.
     */
    private boolean mStartLocated = true;
	/**
	 * Set from the locate broadcast by matching the district against the stored show name, and
	 * again in initTitle by comparing the page's show name with the located show name.
	 */
	private boolean isSameLocation = false;
	/**
	 * Becomes false whenever initData finds a different RegionObject instance at index 0. The
	 * comparison is by reference, not by content.
	 */
	private boolean isSamePage1 = true;
	private FrameLayout mRootView;//根布局
	private SlidingPaneLayout mSlidingPaneLayout = null;
	private FrameLayout mRootLayout = null;// 根layout
	private FrameLayout mAnimLayout = null;// 动画layout
	private FrameLayout mAnimLayout2 = null;// 动画layout
	private ImageView mCityCardIv = null;// 城市名片iv
	private ImageView mCityCardIv2 = null;// 城市名片iv2
	private ScrollableViewPager mCityPager = null;// 城市页面
	private TextView mTvUserNickName = null;//侧滑菜单界面的昵称
	private CircularImageView mAvaterIv = null;//侧滑菜单界面的头像
	/**
	 * The RegionObject last seen at index 0 of mRegionListData. initData compares it by identity,
	 * so any freshly loaded list counts as a different first page.
	 */
	private RegionObject page1 = null;

	/**15天横向滚动控件*/
	private ReboundHorizontalScrollView weather_forecast_hsv = null;
	/**
	 * Set only once, from the first page that setViewData fills, and given the 24-hour touch
	 * listener at that moment. Later pages skip that setup.
	 */
	private MyHorizontalScrollView forcast24hsvLayout;//24小时逐档预报
	/**
	 * Page order for the pager. getCount returns its size directly, so the adapter must be
	 * notified or set again after any change.
	 */
	private List<RegionObject> mRegionListData = null;// 城市数据
	/**
	 * Recommended city ids, reloaded in each initData and passed to CurrentWeatherHelper for every
	 * page it fills.
	 */
	private List<String> recommendCityIdList = null;
	private ImageView mRedPoint = null;//左上角的菜单按钮上的小红点
	/**
	 * Scroll distance captured from the first nonzero cx that onScrolling receives. It is the
	 * divisor that turns scrollY into a 0-to-1 blur ratio.
	 */
	private float canScrollY;
	/**当前城市名称*/
	private String city;
	private String district;
	private String province;
	/**当前广告页位置*/
	int currentPagerPos = 0;
	/**
	 * Maps a page position as a string ("0", "1", ...) to that page's ad ViewPager. adsHanlder
	 * looks up the entry for CityPage, and instantiateItem stores only the first pager for each
	 * position.
	 */
	Map adsViewsMap = new HashMap();
	ViewPager curAdsViewPager;
	/**
	 * Index of the selected city page, set in onPageSelected. adsHanlder uses it to pick which ad
	 * pager to advance.
	 */
	int CityPage = 0;
	private String[] regionIdArr;
	private UserInfo userInfo;
	/**
	 * Page views keyed by region name, including the trailing "L" of a located city. Built in
	 * initData and filled in by instantiateItem when a name is missing.
	 */
	private Map<String, RefreshScrollView> mViewMap = null;

	private WeatherAnimHelper mAnimHelper = null;
	private VoiceBroadcastUtil voiceBroadcastUtil;
	
	private WeatherPagerAdapter mAdapter = null;
	/**
	 * Last scroll state reported by the city pager. onPageSelected passes it to the animation
	 * helper. It starts at 1 until the first state change arrives.
	 */
	private int pagerState = 1;
	/**
	 * Guard that lets onPageScrolled copy the scroll offset to the other pages once per swipe. It
	 * re-arms when the offset returns to 0.
	 */
	private boolean mIsSetScrollY = true;
	private float alpha = 0;
	/**
	 * Set through isShowWeatherAnim. It decides whether newScrollBlur fades the animation layer's
	 * background or the city card's background.
	 */
	private boolean hasAnim = false;
	private ImageView mIvMenu;

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	/**是否是第一次创建*/
	private boolean mIsCreate = true;
	/**
	 * The optional-update dialog. It is kept in a field so the close button's listener can dismiss
	 * it.
	 */
	private Dialog updateDialog;
	/**
	 * 广告轮播
	 */
	Handler adsHanlder = new Handler() {
		// For message 1, advances the current page's ad pager by one item and wraps to 0 after the
		// last one, then posts itself again after 3000 ms. For example, with 3 ads on item 2, the
		// next item is 0. If no pager is registered for CityPage, nothing is posted again and the
		// loop ends.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				curAdsViewPager = (ViewPager) adsViewsMap.get(CityPage + "");
				if (curAdsViewPager != null) {
					// The count comes from the AdPagerAdatper set in instantiateItem. It equals
					// the number of ads stored for that city.
					int totalcount = curAdsViewPager.getAdapter().getCount();
					int currentItem = curAdsViewPager.getCurrentItem();
					if (currentItem + 1 < totalcount)
						currentItem++;
					else
						currentItem = 0;
					curAdsViewPager.setCurrentItem(currentItem, true);
					adsHanlder.sendEmptyMessageDelayed(1, 3000);
				}
			}
		}
	};
	/**
	 * Records whether the ad carousel loop is running. It is cleared on pause, on stop and when an
	 * ad is dragged, and set again in onCreate and when a drag is released.
	 */
	boolean handlerIsStart;
	/**
	 * 判断刷新、隐藏提示，以及控制viewPager是否能滑动
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 checks the selected city's freshness; onPageSelected posts it 1 s after a
			// swipe and drops earlier ones, so fast swipes check only the last page. Message 1
			// hides the TextView passed in obj. Messages 2 and 3 turn pager scrolling back on; the
			// touch listeners post 3 about 60 ms after each event.
			switch (msg.what) {
			case 0:

				// Depends on Globals.sSelectedCityIndex being within the bounds of mRegionListData
				// at the moment the message is handled.
				judgeRefresh(mRegionListData.get(Globals.sSelectedCityIndex));
				break;
			case 1: {
				TextView tv = (TextView) msg.obj;
				tv.setVisibility(View.GONE);
			}
				break;
			case 2:
			case 3:
				// 控制拖页面是否可滑动
				if (mCityPager != null && !mCityPager.isScrollable())
					mCityPager.setScrollable(true);
				break;
			}
		}
	};

	/**
	 * Static, so it is shared by all instances. onResume creates it lazily for logged-in users,
	 * and onPause and onDestroy shut it down and set it to null, so polling runs only while the
	 * fragment is resumed.
	 */
	private static ScheduledThreadPoolExecutor sExecutor;
	/**
	 * Red packet link, share text and share URL. getGPRS callbacks fill them, and the img_gprs
	 * click listener reads them when tapped, so the most recent response wins.
	 */
	private String mGPRSurl = "";
	private String mGPRSShareContent = "";
	private String mShareH5LinkUrl = "";
	
	/**
	 * 接收系统广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Drops a broadcast whose action matches the last handled one if it arrives within 1000 ms
		// of it. A different action is always handled. For example, locate success at t=0 is
		// handled, the same action at t=600 ms is dropped, and at t=1200 ms it is handled again.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 同一广播一秒内重复的不处理（别的广播照常处理）
			if (System.currentTimeMillis() - controlTime < 1000 && controlTime != 0 && intent.getAction().equals(controlAction)) {
				return;
			} else {
				// Only handled broadcasts reset the window, so a dropped repeat does not push back
				// the time the next one is accepted.
				controlTime = System.currentTimeMillis();
				controlAction = intent.getAction();
			}
			String action = intent.getAction();
			// Location success: reads the fix from the application, updates the stored and global
			// located and current city keys, keeps the selected_city table in step, then refreshes
			// the first page.
			if ("action_locate_success".equals(action)) {// 定位成功
				LogUtil.i("zp", "location success in weatherFragment");
				// A null fix ends handling here, with no preference, database or UI change.
				CmccLocation location = ((BaseApplication) mActivity
						.getApplication()).getlocation();// 定位信息
				if (location == null) {
					return;
				}
				// Kept in the fields for this fragment; the preference and global updates below
				// use the location object directly.
				province = location.getCountrySubdivision();
				city = location.getMunicipality();
				district = location.getMunicipalitySubdivision();
				// 当前省份
				String currentProvince = mPreferUtil.getString("currentProvince", "");
				// 当前城市
				String currentCity = mPreferUtil.getString(
						"currentCity", "");
				// Read before any write below, so the comparisons use the values from the previous
				// location.
				String currentCityShowName = mPreferUtil.getString(
						"currentCityShowName", "");
				// 上次定位城市
				String locateCity = mPreferUtil.getString(
						"locateCity", "");
				// With an empty stored show name, String.contains("") returns true, so
				// isSameLocation becomes true.
				if (district.contains(currentCityShowName)) {
					isSameLocation = true;
				} else {
					isSameLocation = false;
				}

				// 当前定位
				String curId = RegionDBHelper.getRegionIdByLoction(mActivity,
						location);
				// The show name comes first from the region database. It falls back to the
				// municipality subdivision, then to the municipality, and can stay empty if all
				// three are empty.
				String curShowName = RegionDBHelper.getRegionShowNameByLoction(
						mActivity, location);
				if(TextUtils.isEmpty(curShowName)){
					if(StringUtil.isNotEmpty(location.getMunicipalitySubdivision())){
						curShowName = location.getMunicipalitySubdivision();
					}
					if(TextUtils.isEmpty(curShowName)){
						if(StringUtil.isNotEmpty(location.getMunicipality())){
							curShowName = location.getMunicipality();
						}
					}
				}

				// 首次进入4.3.4,或者手动上次定位城市为空.
				if (locateCity.equals("")
						&& !mPreferUtil.getBoolean("isFirst4.3.4", true))
					refreshLocCity(false, true, false);

				else {

					// 更新全局变量中的定位城市名称.location1
					Globals.sLocateCity = location.getMunicipalitySubdivision()
							+ "-" + location.getMunicipality() + "L";
					// All of this block runs unless the stored locate city is empty and the
					// first-run flag is already false; in that case only refreshLocCity(false,
					// true, false) runs and nothing is stored. The key built just above is
					// subdivision + "-" + municipality + "L", so "A" and "B" give "A-BL". The
					// trailing L marks a located region and other code strips it.
					Globals.sLocateCityShowName = curShowName;

					// The province is saved to preferences on every successful fix, whether or not
					// the city changed.
					currentProvince = location.getCountrySubdivision();
					mPreferUtil
							.putString( "currentProvince", currentProvince);

					// 如果当前城市是定位城市,
					if (currentCity.equals(locateCity)) {
						// 更新全局变量与数据库中的新的定位城市名称
						Globals.sCurrentCity = Globals.sLocateCity;
						// If the user was viewing the located city, the current city follows it to
						// the new located key so the selection stays on the located page.
						Globals.sCurrentCityShowName = curShowName;
						mPreferUtil.putString(
								"currentCity", Globals.sLocateCity);
						mPreferUtil.putString(
								"currentCityShowName", curShowName);
					} else { // 更新全局变量当前城市
						// Otherwise the current city keeps the values stored in preferences.
						Globals.sCurrentCity = currentCity;
						Globals.sCurrentCityShowName = currentCityShowName;
					}

					// 更新全局变量locateCity,mPrefUtil中的定位城市
					mPreferUtil.putString(
							"locateCity", Globals.sLocateCity);
					// The new located key and show name are written before the database step,
					// which still compares against the local locateCity read earlier.
					mPreferUtil.putString(
							"locateCityShowName", Globals.sLocateCityShowName);

					// 更新数据库中的定位城市
					if (locateCity.equals("")
							&& mPreferUtil.getBoolean(
									"isFirst4.3.4", true)) {
						// On first run with no stored located city, a new row for the located
						// region is added to selected_city.
						DBHelper db = new DBHelper(mActivity);
						ContentValues cv = new ContentValues();
						cv.put("regionName", Globals.sLocateCity);
						cv.put("showName", Globals.sLocateCityShowName);
						cv.put("regionId", curId);
						db.insert("selected_city", cv);
						db.close();
					} else {
						// When the located key changed, any row already holding the new key is
						// deleted first, and then the old located row is renamed in place. This
						// leaves exactly one row for the located city and keeps its position.
						if (!Globals.sLocateCity.equals(locateCity)) {
							DBHelper db = new DBHelper(mActivity);
							db.delete("selected_city", "regionName=?",
									new String[] { Globals.sLocateCity });
							ContentValues cv = new ContentValues();
							cv.put("regionName", Globals.sLocateCity);
							cv.put("showName", curShowName);
							cv.put("regionId", curId);
							// Matches on the old key, so the row keeps its place among the
							// selected cities.
							db.update("selected_city", cv, "regionName=?",
									new String[] { locateCity });
							db.close();
						}
					}
					
					// 4.3.4第一次更新完定位城市,设为false
					mPreferUtil.putBoolean(
							"isFirst4.3.4", false);

					// 更新UI--如果定位城市更新了
					refreshLocCity(!locateCity.equals(Globals.sLocateCity), true,
							false);

				}
			} else if ("action_locate_failure".equals(action)) {// 定位失败
				// Location failure still refreshes the first page, using whatever located city is
				// already stored.
				LogUtil.d(TAG,
						"onReceive()--> 接收定位失败的广播.........");
				// 刷新数据与界面
				refreshLocCity(false, true, false);
			} else if ("action_city_card_notification"
					.equals(action)) {
				LogUtil.d(TAG,
						"onReceive()--> 接收开启(关闭)城市名片时的广播.........");
				// City card switched on or off: redraws the background animation for the current
				// city without reloading weather.
				if (mAnimHelper != null) {
					mAnimHelper.updateAnimation(true, Globals.sCurrentCity,
							WeatherFragment.this);
				}
			}else if ("action_update_weatherui".equals(action)) {
				LogUtil.d(TAG,
						"onReceive()--> 后台自动更新天气...成功。。。接收刷新天气界面广播:"
								+ Globals.sCurrentCity);
				// A background weather update for one city. The page view and the RegionObject are
				// both found by name, and if either is missing nothing is repainted. An empty name
				// ends handling.
				String cityName = intent.getExtras().getString(
						"cityName");
				if (!TextUtils.isEmpty(cityName)) {
					RefreshScrollView view = mViewMap.get(cityName);
					RegionObject regionObject = null;
					for (int i=0;i<mRegionListData.size();i++) {
						if (mRegionListData.get(i)
								.name.equals(cityName)) {
							regionObject  =  mRegionListData.get(i);
							break;
						} 
					}
					if (regionObject != null && view != null) {
						// Repaints from stored data only; this broadcast sends no network request.
						setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(), view.getHideLayout(), regionObject);
					}
				}else {
					return;
				}
			}else if("action_update_weatherui_afterlocate".equals((action))){
				LogUtil.d(TAG,
						"onReceive()--> 后台自动定位城市后自动更新天气...成功。。。接收刷新天气界面广播:"
								+ Globals.sCurrentCity);
				// A background locate followed by an update: locChanged=true makes refreshLocCity
				// run initData again, and affirm=true means no refresh spinner is shown.
				refreshLocCity(true, false, false);
			}

			// 更新全局动画
			else if ("action_update_weather_anim".equals(action)) {
				LogUtil.d(TAG,
						"onReceive()--> 接收刷新天气【动画/城市名片】广播:"
								+ Globals.sCurrentCity);
				// Skipped when there is no current city, because the helper is given
				// Globals.sCurrentCity as its key.
				if (mAnimHelper != null && StringUtil.isNotEmpty(Globals.sCurrentCity)) {
					mAnimHelper.updateAnimation(true, Globals.sCurrentCity, WeatherFragment.this);
				}
			}else if ("action_load_ads".equals(action)) {
				// Ads are ready: for each selected city, the stored ads are read using the name
				// without the trailing L and kept in adHashMap under the full name. The adapter is
				// then told to rebuild its pages.
				DBCityCardsManager manager = new DBCityCardsManager(mContext);
				for (RegionObject region : mRegionListData) {
				String regionName = region.name;
				// For example, "A-BL" is looked up as "A-B" but stored under "A-BL", because pages
				// and Globals.sCurrentCity use the full name.
				if(region.name.endsWith("L")){
					regionName = region.name.substring(0,region.name.length()-1);
				}
				ArrayList<AdModel> adModels = manager
						.queryAds(regionName);
				if (adModels != null && !adModels.isEmpty()) {
					adHashMap.put(region.name, adModels);
					LogUtil.i(TAG,
							"onReceive()--> 接收到添加广告位的广播：region = " + region.name + " ；size=" + adModels.size());
				}
				}
				// Because getItemPosition returns POSITION_NONE, this makes instantiateItem run
				// again for each page, and it shows or hides the ad block.
				mAdapter.setAdsVisible();
			}
		}
	};

	/**
	 * 0 means no broadcast has been handled yet, which turns off the one-second duplicate check
	 * for the first one.
	 */
	private long controlTime = 0;

	/**
	 * Action of the last handled broadcast; a repeat is dropped only when the action matches this
	 * value.
	 */
	private String controlAction;

	/**
	 * Created on the first screenshot share and then reused. isShowing keeps a second share dialog
	 * from opening over the first.
	 */
	private ShareUtil shareUtil = null;//分享

	/**
	 * Maps a region name, with its trailing L, to its ads. instantiateItem reads it to decide
	 * whether to show ads, and the ad click handlers read it to find the tapped ad.
	 */
	private HashMap<String, ArrayList<AdModel>> adHashMap = new HashMap<String, ArrayList<AdModel>>();

	/**
	 * Puts the two strings in the arguments bundle; onCreate reads them back into mParam1 and
	 * mParam2.
	 */
	public static WeatherFragment newInstance(String param1, String param2) {
		WeatherFragment fragment = new WeatherFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public static final int INDEX_IN_ACTIVITY = 0;


	public WeatherFragment() {
		// Required empty public constructor
	}

	/**
	 * Back closes an open side pane and returns true as handled. Otherwise the first city in the
	 * list becomes the current city in Globals and preferences, and false is returned so the key
	 * is processed further.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingPaneLayout.isOpen()) {
				mSlidingPaneLayout.closePane();
				result = true;
			} else {
				if(mRegionListData != null && !mRegionListData.isEmpty()) {
					RegionObject regionObject = mRegionListData.get(0);
					Globals.sCurrentCity=regionObject.name;
					Globals.sCurrentCityShowName = regionObject.showName;
					mPreferUtil
							.putString( "currentCity",
									Globals.sCurrentCity);
					mPreferUtil
							.putString( "currentCityShowName",
									Globals.sCurrentCityShowName);
				}
			}
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them both params stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Marks the ad carousel as running for the AdsHorizontalScrollTouchListener check.
		handlerIsStart = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the stored login platform before the rest of the view setup.
		Globals.sLoginPlatform = ThirdPartyUtils.get(mContext, "nqweather", "login_platform");
		
		String from = mActivity.getIntent().getStringExtra("thirdplatform");
		if(from != null){
			if(!from.equals("0") && !from.equals("-1")) {

				if(from.equals("1")) {	
					
				} else {

				}
			}
		}
		// The root view, adapter, city list and page map are created once per fragment instance.
		// Later calls return the same mRootView, so the pages in mViewMap are kept when the view
		// is recreated.
		if(isFirstCreat){
			mRootView = (FrameLayout) inflater.inflate(R.layout.sliding_panel_layout, null);
			initView();
			mAdapter = new WeatherPagerAdapter();
			mRegionListData = new ArrayList<RegionObject>();
			mViewMap = new HashMap<String, RefreshScrollView>();
			isFirstCreat = false;
		}

		// Taken again on each call with this fragment's layouts and image views, and used for
		// every animation update below.
		mAnimHelper = WeatherAnimHelper.getInstance(mActivity,
				mAnimLayout, mAnimLayout2, mCityCardIv, mCityCardIv2, this);
		voiceBroadcastUtil = new VoiceBroadcastUtil(mActivity);
		// Registered on every onCreateView and unregistered once in onDestroy.
		registerBroadcast();
		mActivity
				.sendBroadcast(new Intent("action_notificationservice_start"));
		
		// 检测是否有新版本更新.
		checkUpdateInfo();
		getReccommAd();//获得推荐活动
		querySysMessage();//查询服务通知消息
		
		//查询最新活动
		ActivityQueryUtil acUtil = new ActivityQueryUtil(mActivity);
		// The callback ignores its result; the request runs for its own side effects.
		acUtil.queryActivityTip(mRequest, new ActivityQueryUtil.OnNewAcitivitysObserver() {
			@Override
			public void hasNewAcititys(boolean hasNewActis) {
			}
		},true);
		
		//请求数据待选欢迎语
		RobotHintQueryUtil robotHintQueryUtil = new RobotHintQueryUtil(mActivity);
		// Preloads robot hint text through the shared request object.
		robotHintQueryUtil.initHint(mRequest);
		
		//上传发生的事件，先读取上次发生的事件转成json格式，再发送到服务器。
		final EventDataHelper eventDataHelper = EventDataHelper.getInstance(mContext);
		String jsonString = eventDataHelper.read();
		if(jsonString != null && !jsonString.equals("")){
			try {
				JSONObject object = new JSONObject(jsonString);
				EventUploadUtil uploadUtil = new EventUploadUtil(mContext);
				uploadUtil.sendData(object, mRequest, new EventUploadUtil.UploadListener() {
					
					@Override
					public void success() {
						eventDataHelper.deleteFile();						
					}
				});
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onButtonPressed(int keyCode, KeyEvent event) {
		LogUtil.d(TAG, "onButtonPressed");
		if (mListener != null) {
			mListener.onFragmentInteraction(null);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		// start/stop update animation and refresh notification are registered, but mReceiver has
		// no branch for them; they only update its one-second duplicate window.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action_update_weatherui");
		localIntentFilter.addAction("action_update_weatherui_afterlocate");
		localIntentFilter
				.addAction("action_start_update_animation");
		localIntentFilter.addAction("action_stop_update_animation");
		localIntentFilter.addAction("action_refresh_notification");
		localIntentFilter.addAction("action_city_card_notification");
		localIntentFilter.addAction("action_locate_success");
		localIntentFilter.addAction("action_locate_failure");
		localIntentFilter.addAction("action_update_weather_anim");
		localIntentFilter.addAction("action_load_ads");

		mActivity.registerReceiver(mReceiver, localIntentFilter);
	}
	

	/**
	 * 首页推荐活动展示的对话框
	 * @param imageUrl
	 */
	private void showRecommAdDialog(String imageUrl){
		// The show flag is cleared before the dialog opens, so getReccommAd shows the same image
		// again only if the promoted image changes.
		mPreferUtil.putBoolean( "is_show_recomm", false);
		SplashAdDialog recommAdDialog = new SplashAdDialog(mActivity,imageUrl, new SplashAdDialog.ADialogClickListener() {
			@Override
			public void click(int flag) {
				// 1表示打开活动
				if(flag == 1){
					Intent intent = new Intent(mContext,ActivityActivity.class);
					intent.putExtra("url", AppConstants.RECOMM_ACTIVITY_URL);
					intent.putExtra("title", mContext.getString(R.string.activityarea));
					intent.putExtra("fromHomepage", true);
					intent.putExtra("isOpenAcivity", true);
					startActivity(intent);
				}
			}
		});
		recommAdDialog.show();
		
	}

    @Override
    public void onAttach(Activity activity) {
		// The host activity must implement OnFragmentInteractionListener; otherwise the cast fails
		// and a ClassCastException naming the activity is thrown.
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
    }

	@Override
	public void onResume() {
		// Order matters: initData rebuilds mRegionListData and the pages before
		// sendProvinceCategory and getGPRS read the selected index from it.
		super.onResume();
		registerHomeKeyReceiver();
		// Passes mIsCreate, which is true only on the first resume, so initData builds every page
		// once and afterwards only adds or removes changed cities.
		initData(mIsCreate);
		sendProvinceCategory();
		showUserInfo();

		// Logs seconds since Globals.startTime; for example, 2350 ms is logged as 2.35.
		long time = System.currentTimeMillis() - Globals.startTime;
		float s = time / 1000.0f;
		LogUtil.i(TAG, "启动加载耗时：" + s);
		boolean isNewActivity = mPreferUtil.getBoolean(
				"is_new_activity", false);
		// The new-activity flag is only cleared here; nothing else is done with it.
		if (isNewActivity) {
			mPreferUtil.putBoolean("is_new_activity", false);
		}
		// Starts the ad carousel 3 s after each resume. onPause removes any pending message 1.
		adsHanlder.sendEmptyMessageDelayed(1, 3000);
		
		// For a logged-in user with an id, new mentions are polled every 60 s starting after 60 s.
		// With a user name, the login session is checked at once and then every 60 s. Both run on
		// the shared two-thread pool.
		final UserInfo info = UserInfoStoreHelper
				.getUserInfo(mActivity);
		if (info != null && !TextUtils.isEmpty(info.userId)) {
			if (sExecutor == null) {
				sExecutor = (ScheduledThreadPoolExecutor) Executors
						.newScheduledThreadPool(2);
			}
			sExecutor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					detectAtMeMsg(info.userId);
				}
			}, 60, 60, TimeUnit.SECONDS);
		}
		if(info != null && ! TextUtils.isEmpty(info.userName)){
			if (sExecutor == null) {
				sExecutor = (ScheduledThreadPoolExecutor) Executors
					.newScheduledThreadPool(2);
			}
			sExecutor.scheduleWithFixedDelay(new Runnable() {	
				@Override
				public void run() {
					ssoLog(info.userName);
				}
			}, 0, 60, TimeUnit.SECONDS);
			
		}
		// Asks for the red packet for the selected city, using the index initData just set.
		getGPRS();
		
	}

	/**
	 * 保存当前城市今天的天气供小部件使用
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterHomeKeyReceiver();
		// Copies today's row for the current city (day equal to "今天") from the weather table into
		// the Globals widget fields and the "nqweather" preferences. If no row exists, the
		// previous widget values are kept.
		if (StringUtil.isNotEmpty(Globals.sCurrentCity)) {
			DBHelper db = new DBHelper(mActivity);
			Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION,
					"regionName=?" + " and day=?", new String[] {
							Globals.sCurrentCity, "今天" }, null);
			if (c.moveToFirst()) {
				Globals.sWidget_lowTemp = c.getString(c
						.getColumnIndex("lowTemp"));
				Globals.sWidget_highTemp = c.getString(c
						.getColumnIndex("highTemp"));
				Globals.sWidget_weather = c.getString(c
						.getColumnIndex("rtweather"));
				Globals.sWidget_weatherSign = c.getString(c
						.getColumnIndex("weatherSign"));
				Globals.sWidget_curTemp = c.getString(c
						.getColumnIndex("currentTemp"));
				SharedPreferences sp = mActivity.getSharedPreferences(
						"nqweather", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("widget_lowTemp", Globals.sWidget_lowTemp);
				editor.putString("widget_highTemp", Globals.sWidget_highTemp);
				editor.putString("widget_weather", Globals.sWidget_weather);
				editor.putString("widget_weatherSign",
						Globals.sWidget_weatherSign);
				editor.putString("widget_curTemp", Globals.sWidget_curTemp);
				editor.commit();
			}
			c.close();
			db.close();
		}
		// Refreshes the notification and the four widget sizes after the widget values above are
		// saved.
		renewNotification();
		// Removes the animation views and stops snow so nothing animates while the fragment is
		// paused.
		mAnimLayout.removeAllViews();
		SnowView.IsSnowAnimStart = false;
		if (sExecutor != null) {
			// shutdownNow interrupts the polling tasks; onResume builds a new pool.
			sExecutor.shutdownNow();
			sExecutor = null;
		}
		AnimBackMusicUtil.stopMusic();
		// Stops the ad carousel; onResume posts it again.
		adsHanlder.removeMessages(1);
		handlerIsStart = false;
		
	}
	/**
	 * HOME键监听
	 */
	private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
		// Name of the intent extra that ACTION_CLOSE_SYSTEM_DIALOGS uses to carry the close
		// reason.
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				voiceBroadcastUtil.stop();
				AnimBackMusicUtil.stopMusic();
			}
		}
	};

	private void unregisterHomeKeyReceiver() {
		// Registered in onResume and unregistered here from onPause. The field is set when the
		// fragment is built, so the check always passes.
		if (mHomeKeyReceiver != null)
			mActivity.unregisterReceiver(mHomeKeyReceiver);
	}

	private void registerHomeKeyReceiver() {
		mActivity.registerReceiver(mHomeKeyReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		// The nickname falls back to "未命名" when empty, and to the login prompt when no user is
		// stored. The avatar URL is trimmed and loaded with Picasso, with the default avatar as
		// placeholder and on error.
		final UserInfo userInfo = UserInfoStoreHelper
				.getUserInfo(mActivity);
		if (userInfo != null) {
			if (StringUtil.isNotEmpty(userInfo.nickName)) {
				mTvUserNickName.setText(userInfo.nickName);
			}else{
				mTvUserNickName.setText("未命名");
			}
			if (StringUtil.isNotEmpty(userInfo.headImage)) {
				Picasso.with(mActivity).load(userInfo.headImage.trim())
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
	public void onStop() {
		super.onStop();
		// Stops the carousel and voice playback as well, in case onStop is reached without a pause
		// that already did so.
		adsHanlder.removeMessages(1);
		handlerIsStart = false;
		if(voiceBroadcastUtil!=null){
			voiceBroadcastUtil.stop();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy()");
		super.onDestroy();
		// Resets the ad-visible flag and blur alpha in Globals so the next instance starts with
		// ads shown and no blur.
		Globals.isShowAds = true;
		Globals.sAlpha = 0;
		// Deletes saved screenshots, frees animation resources and stops ListeningService before
		// the receivers and queues are cleared.
		FileUtil.delScreenshots(mContext);
		mAnimHelper.recycle();
		mActivity.stopService(new Intent(mActivity, ListeningService.class));
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}
		if (mHandler != null) {
			// Removes pending freshness checks, scroll unlocks and the delayed mStartLocated
			// reset.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (sExecutor != null) {
			// shutdown lets running polls finish; onPause uses shutdownNow, which interrupts them.
			sExecutor.shutdown();
			sExecutor = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so onButtonPressed does nothing after detach.
		mListener = null;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Looks up the menu, pager and animation views once; onCreateView calls this only when the
		// root view is first inflated.
		mSlidingPaneLayout = (SlidingPaneLayout) mRootView.findViewById(R.id.sliding_panel_layout);
		mRootLayout = (FrameLayout) mRootView.findViewById(R.id.root_layout);
		mAnimLayout = (FrameLayout) mRootView.findViewById(R.id.anim_layout);// 动画layout
		mAnimLayout2 = (FrameLayout) mRootView.findViewById(R.id.anim_layout_bg);// 动画layout
		mCityCardIv = (ImageView) mRootView.findViewById(R.id.city_card_iv);// 城市名片iv
		mCityCardIv2 = (ImageView) mRootView.findViewById(R.id.city_card_iv2);// 城市名片iv
		mCityPager = (ScrollableViewPager) mRootView.findViewById(R.id.city_pager);
		mTvUserNickName = (TextView) mRootView.findViewById(R.id.txt_nickname);
		mAvaterIv = (CircularImageView) mRootView.findViewById(R.id.img_head_photo);
		mRedPoint = (ImageView) mRootView.findViewById(R.id.img_red_point);

		// The pane and the pager report to this fragment; the pager touch listener only watches
		// for a swipe past the last page.
		mSlidingPaneLayout.setPanelSlideListener(this);
		mCityPager.setOnPageChangeListener(this);
		mCityPager.setOnTouchListener(new PagerTouchListener());

		mRootView.findViewById(R.id.txt_share).setOnClickListener(this);
		mRootView.findViewById(R.id.txt_desk_skin).setOnClickListener(this);
		mRootView.findViewById(R.id.txt_find_app).setOnClickListener(this);
		mRootView.findViewById(R.id.txt_feedback).setOnClickListener(this);
		mRootView.findViewById(R.id.txt_func_setting).setOnClickListener(this);
		mTvUserNickName.setOnClickListener(this);
		mAvaterIv.setOnClickListener(this);
	}

	/**
	 * 设置顶部标题布局的数据
	 * 
	 * @param view
	 */
	private void initTitle(View view, TextView tvRefreshTime, RegionObject regionObject,
			List<WeatherObject> listData) {
		// Sets the page title and the locate icon, then derives the refresh and publish times.
		// With no current city it shows a toast and returns before anything is changed.
		TextView mTvRegionName = (TextView) view
				.findViewById(R.id.tvCityName_main_title);
		TextView mTvPublicTime = (TextView) view
				.findViewById(R.id.tvPublishTime_main_title);
		ImageView mIvIsLocate = (ImageView) view
				.findViewById(R.id.ivLocateIcon_main_title);
		if (TextUtils.isEmpty(Globals.sCurrentCity)) {
			ToastUtil.show(mContext, R.string.no_selected_city);
			return;
		}
		tvRefreshTime.setText("");
		// The locate icon shows only on the page whose region name equals the located key, with
		// its trailing L.
		if (regionObject.name.equals(Globals.sLocateCity)) {
			mIvIsLocate.setVisibility(View.VISIBLE);
		} else {
			mIvIsLocate.setVisibility(View.GONE);
		}
		mTvRegionName.setText(regionObject.showName);
		if (regionObject.showName.equals(Globals.sLocateCityShowName)) {
			isSameLocation = true;
		} else {
			isSameLocation = false;
		}
		
		// Without weather data, the refresh-time text stays empty and the publish time is not
		// touched.
		if(listData == null || listData.size() == 0){
			return;
		}
		WeatherObject weatherObject = null;

		// Picks today's entry: index 1 if its day is "今天", else index 2 when there are more than
		// two entries, else index 0. For example, a two-entry list whose second entry is not today
		// uses index 0.
		if (listData.size() > 1 && "今天".equals(listData.get(1).day)) {
			weatherObject = listData.get(1);
		} else if (listData.size() > 2) {
			weatherObject = listData.get(2);
		} else {
			weatherObject = listData.get(0);
		}

		// updateTime holds epoch milliseconds as a string. A non-numeric value throws
		// NumberFormatException to the caller.
		long refreshTime = Long.parseLong(weatherObject.updateTime);
		String strTime = "更新于 "
				+ DateUtil.formatTime(refreshTime, "MM-dd HH:mm");
		String rftime = DateUtil.formatTime(refreshTime, "HH:mm");
		String rptime = "";
		// The publish time is the refresh time rounded down to the half hour. 17:02 becomes "17:00
		// 发布", 17:45 becomes "17:30 发布", and 17:30 exactly gives 17:00 because only minutes above
		// 30 round to :30.
		if (rftime.contains(":")) {
			String timestr[] = rftime.split(":");
			rptime = rptime + timestr[0];
			String mm = timestr[1];
			int parseInt = Integer.parseInt(mm);
			if (parseInt > 30) {
				Globals.sWeatherPublicTime = rptime + ":30";
				rptime = rptime + ":30 发布";
			} else {
				Globals.sWeatherPublicTime = rptime + ":00";
				rptime = rptime + ":00 发布";
			}
			// 更新于 09-17 17:02
			tvRefreshTime.setText(strTime);
			// judgeRefresh reads this tag back as the page's last refresh time.
			tvRefreshTime.setTag(refreshTime);

			// 17:00 发布
			mTvPublicTime.setText(rptime);
			mTvPublicTime.setVisibility(View.VISIBLE);
			long publishTime = 0;
			try {
				// If publishDate can't be parsed, publishTime stays 0 and only the stack trace is
				// printed.
				publishTime = DateUtil.parseTime(weatherObject.publishDate, "yyyy-MM-dd HH:mm:ss").getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// setPublicTimeColor calls getResources, which needs the fragment to be attached.
			if(isAdded()){
				setPublicTimeColor(mTvPublicTime, publishTime);
			}
			
			
		}
	}

	/**
	 * 初始化界面数据
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initData(final boolean isCreate) {
		// mIsCreate becomes false after the first call; the isCreate parameter keeps the value the
		// caller passed.
		if (mIsCreate) {
			mIsCreate = false;
		}
		Globals.sInApp = true;
		// The current and located city globals are read again from preferences on every call, so
		// changes written to preferences by other screens show up here.
		Globals.sCurrentCity = mPreferUtil.getString("currentCity",
				"");
		Globals.sCurrentCityShowName = mPreferUtil.getString(
				"currentCityShowName", "");
		Globals.sLocateCity = mPreferUtil.getString("locateCity", "");
		Globals.sLocateCityShowName = mPreferUtil.getString(
				"locateCityShowName", "");
		// "s4" is the skin used when none is stored.
		Globals.sCurrentSkin = mPreferUtil.getString("skin", "s4");

		final UserInfo info = UserInfoStoreHelper
				.getUserInfo(mContext);
		// The new-comment flag is taken from preferences only for a logged-in user; otherwise the
		// global keeps its value.
		if (info != null && !TextUtils.isEmpty(info.userId)) {
			Globals.isHaveNewComment = mPreferUtil.getBoolean("isHaveNewComment", false);
		}
		recommendCityIdList = WeatherDataUtil.getRecommendCityId(mContext);
		// The menu red point shows when any of the three new-message flags is set.
		if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg || Globals.isHaveNewComment) {
			mRedPoint.setVisibility(View.VISIBLE);
		} else {
			mRedPoint.setVisibility(View.INVISIBLE);
		}
		// On calls after the first, an empty current city creates the database tables, opens the
		// city list and stops here. On the first call, an empty current city goes on to the
		// selected-city check.
		if (isCreate == false && TextUtils.isEmpty(Globals.sCurrentCity)) {
			DBHelper db = new DBHelper(mActivity);
			db.createTable();
			db.close();
			FlowDBHelper flowDb = new FlowDBHelper(mActivity);
			flowDb.createTable();
			flowDb.close();
			Intent intent = new Intent(mActivity,
					CityListActivity.class);
			startActivity(intent);
			return;
		}
		List<RegionObject> tempSelectedCity = WeatherDataUtil
				.getSelectedCity(mContext);
		// With no selected cities, a toast is shown and the list and pages are left as they were.
		if (tempSelectedCity == null || tempSelectedCity.isEmpty()) {
			ToastUtil.show(mContext, R.string.no_selected_city);
			return;
		}
		
		int i = 0;
		if (isCreate) {
			// First call: a page is built for every selected city before the list is replaced, so
			// the adapter finds each page ready in mViewMap.
			mViewMap.clear();
			for (; i < tempSelectedCity.size(); i++) {
				RegionObject regionObj = tempSelectedCity.get(i);
				mViewMap.put(regionObj.name,
						createPageView(regionObj));
			}
			mRegionListData.clear();
			mRegionListData.addAll(tempSelectedCity);
			// The first entry is compared by reference, so any newly loaded list counts as a
			// change.
			if(page1 != mRegionListData.get(0)) {
				isSamePage1 = false;
				page1 = mRegionListData.get(0);
			}
		} else {
			// Later calls: the list is replaced, pages are created only for new names, pages whose
			// names disappeared are dropped, and then the robot is refreshed on every kept page.
			// For example, with pages {A, B} and new list [B, C], C is created and A is removed.
			mRegionListData.clear();
			mRegionListData.addAll(tempSelectedCity);
			if(page1 != mRegionListData.get(0)) {
				isSamePage1 = false;
				page1 = mRegionListData.get(0);
			}
			List<String> newCityNameList = new ArrayList<>();
			for (; i < mRegionListData.size(); i++) {
				String cityName = mRegionListData.get(i).name;
				newCityNameList.add(cityName);
				if (!mViewMap.containsKey(cityName)) {
					mViewMap.put(cityName,
							createPageView(mRegionListData.get(i)));
				}
			}
			// Removals are collected first and applied afterwards, because removing from mViewMap
			// while iterating its key set would throw ConcurrentModificationException.
			Iterator<String> it = mViewMap.keySet().iterator();
			List<String> removedCityNameList = new ArrayList<String>();
			while (it.hasNext()) {
				String cityName = it.next();
				if (!newCityNameList.contains(cityName)) {
					removedCityNameList.add(cityName);
				}
			}
			for (String cityName : removedCityNameList) {
				mViewMap.remove(cityName);
				LogUtil.i(TAG, "移除了城市=" + cityName);
			}
			
			for (Map.Entry<String, RefreshScrollView> rsv : mViewMap.entrySet()) {
				refreshRobot(rsv.getKey(), rsv.getValue());
			}
		}

		// Starts an ad query for each city. The results come back through the action_load_ads
		// broadcast.
		for (RegionObject regin : mRegionListData) {
			AdsQueryUtil.queryAds(mContext, regin.name);
		}
		// Setting the adapter again makes the pager build its pages from the current list.
		mCityPager.setAdapter(mAdapter);
		if (mRegionListData.size() == 0)
			return;
		// If the current city is not in the list, Globals.sSelectedCityIndex keeps its previous
		// value.
		for (i = 0; i < mRegionListData.size(); i++) {
			if (mRegionListData.get(i).name.equals(Globals.sCurrentCity)) {
				Globals.sSelectedCityIndex = i;
				break;
			}
		}
		// Touch mode 1 is used only while the first page is shown, and mode 0 on every other page.
		// onPageSelected and the horizontal-scroll touch listeners follow the same rule.
		if (Globals.sSelectedCityIndex == 0) {
			mSlidingPaneLayout.setTouchMode(1);
		} else {
			mSlidingPaneLayout.setTouchMode(0);
			
		}
		mCityPager.setCurrentItem(Globals.sSelectedCityIndex);
		mAnimHelper.updateAnimation(true, Globals.sCurrentCity, this);
		// After 500 ms, and only on the first call, freshness is checked when the first page is
		// selected or only one city exists. Other pages are checked when onPageSelected posts
		// message 0.
		mCityPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRegionListData.size() == 1
						|| Globals.sSelectedCityIndex == 0) {
					if (isCreate)
						judgeRefresh(mRegionListData.
								get(Globals.sSelectedCityIndex));
				}
			}
		}, 500);
	}

	@Override
	public void isShowWeatherAnim(boolean had) {
		// hasAnim picks which background newScrollBlur fades.
		hasAnim = had;
	}

	@Override
	public void onScrolling(int scrollY, float cx) {
		// Stored globally so onPageScrolled and instantiateItem can give other pages the same
		// vertical offset.
		Globals.sScrollY = scrollY;

		if(canScrollY == 0 && cx != 0){
			canScrollY = cx;
		}
		
		// For example, with cx 400 and scrollY 200, alpha is 0.5. newScrollBlur then uses a ratio
		// of min(0.75, 1) = 0.75 and an alpha of round(191.25) = 191.
		alpha = scrollY / canScrollY;
		Globals.sAlpha = alpha;
		newScrollBlur(alpha);
	}

	private void newScrollBlur(float alpha) {
		// The ratio is scaled by 1.5 and capped at 1, so the background reaches full opacity at
		// two thirds of canScrollY. An alpha of 0.8 gives 1.2, capped to 1, which is 255.
		float ratio = Math.min(1.5f * alpha, 1.0f);
		int newAlpha = Math.round(255 * ratio);
		if (hasAnim) {
			mAnimLayout2.getBackground().setAlpha(newAlpha);
		} else {
			// The city card's background can be null, so it is checked before the alpha is set.
			if (mCityCardIv2.getBackground() != null) {
				mCityCardIv2.getBackground().setAlpha(newAlpha);
			}
		}
	}

	private boolean checkData() {
		// Returns true only when the current city has a current-weather record with a non-empty
		// temperature. The screenshot share requires this.
		WeatherObject obj = WeatherFormartUtil.getSelectedCityCurrWeather(
				Globals.sCurrentCity, mContext);
		if (obj == null || !StringUtil.isNotEmpty(obj.temperature))
			return false;
		return true;
	}



	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		// One handler serves the side-menu items wired in initView and the page controls wired in
		// setViewData and vHide.
		switch (v.getId()) {

		case R.id.message_tv:
			UserInfo userInfo = UserInfoStoreHelper
					.getUserInfo(mContext);
			// Messages need a stored user with a non-empty id. Otherwise login opens with a flag
			// naming MessageActivity.
			if (userInfo != null && StringUtil.isNotEmpty(userInfo.userId)) {
				startActivity(new Intent(mContext, MessageActivity.class));
			} else {
				ToastUtil.show(mContext, "登录后才可查看消息！");
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("MessageActivity", true);
				startActivity(intent);
			}
			break;
		case R.id.img_head_photo:
		case R.id.txt_nickname:
			// 要跳到个人中心
			userInfo = UserInfoStoreHelper.getUserInfo(mContext);
			// Opens the user center for any stored user and login when there is none. Unlike the
			// message and feedback items, the id is not checked.
			if (userInfo != null) {
				startActivity(new Intent(mContext, UserCenterActivity.class));
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;

		case R.id.txt_desk_skin:
			startActivity(new Intent(mActivity, WidgetSkinListActivity.class));
			break;
		case R.id.txt_find_app:
			// 跳转到MM市场.
			MobclickAgent.onEvent(mContext, "app_area_pv");
			EventStatisticsUtil.onEvent("app_area_pv");
			Intent mmIntent = new Intent(mContext, MMShopActivity.class);
			startActivity(mmIntent);
			break;
		case R.id.txt_share:
			// 构造弹出的二维码View
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentview = inflater.inflate(
					R.layout.erweima_popup_layout, null);
			contentview.setFocusable(true);
			contentview.setFocusableInTouchMode(true);
			PopupWindow popupWindow = new PopupWindow(contentview,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set so touches outside the popup can dismiss it; the popup
			// is centered on the window's decor view.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.txt_feedback:
			UserInfo userInfo2 = UserInfoStoreHelper.getUserInfo(mContext);
			// Feedback requires a logged-in user with an id. Otherwise login opens with a flag
			// naming SuggestionActivity.
			if (userInfo2 != null && StringUtil.isNotEmpty(userInfo2.userId)) {
				MobclickAgent.onEvent(mContext, "propose_pv");
				EventStatisticsUtil.onEvent("propose_pv");
				startActivity(new Intent(mContext, SuggestionActivity.class));
			} else {
				ToastUtil.show(mContext, "请登录后再反馈意见！");
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("SuggestionActivity", true);
				startActivity(intent);
			}
			break;
		case R.id.txt_func_setting:
			startActivity(new Intent(mActivity, SetupActivity.class));
			break;
		case R.id.ads_pager:// 广告点击

			ArrayList<AdModel> adModels = adHashMap.get(Globals.sCurrentCity);
			if (adModels != null && adModels.size() > 0) {
				// The shared ad position is clamped to the list; for example, position 3 with 2
				// ads opens ad 0.
				int c = currentPagerPos < adModels.size() ? currentPagerPos : 0;
				LogUtil.i(TAG, "当前点击位置：" + c);
				AdModel adModel = adModels.get(c);
				startActivity(new Intent(mContext, ActivityActivity.class)
						.putExtra("isAds", true)
						.putExtra("url", adModel.url)
						.putExtra("title", adModel.title)
						.putExtra("fromHomepage", true));
			}
			break;
		case R.id.btn_close_ads:
			// Hides ads on every page by clearing the global flag and rebuilding the pages.
			// onDestroy sets the flag back to true.
			if (Globals.isShowAds) {
				Globals.isShowAds = false;
				mAdapter.setAdsVisible();
			}

			break;
		case R.id.main_content_layout:
			// Scrolls the current page to the bottom edge of the tapped layout, which uncovers the
			// hidden detail part.
			mViewMap.get(Globals.sCurrentCity).getScrollView().smoothScrollTo(0, v.getBottom());
			break;
		case R.id.real_time_temperature_iv:
		case R.id.real_time_weather_tv:
			// Tapping the temperature or weather text scrolls the current page back to the top.
			mViewMap.get(Globals.sCurrentCity).getScrollView().smoothScrollTo(0, 0);
			break;
		case R.id.ivMenu_main_title:
			if (mSlidingPaneLayout.isOpen()) {
				mSlidingPaneLayout.closePane();
			} else {
				mSlidingPaneLayout.openPane();
			}
			break;
		case R.id.tvCityName_main_title:
			startActivity(new Intent(mContext, CityEditActivity.class));
			break;
		case R.id.ivShare_main_title:
			MobclickAgent.onEvent(mContext, "printscreen_share_pv");
			EventStatisticsUtil.onEvent("printscreen_share_pv");
			ImageView ivShareMainTitle = (ImageView) mRootView.findViewById(R.id.ivShare_main_title);
			// Share taps are turned off while the screenshot is being prepared and turned back on
			// at the end of this case.
			ivShareMainTitle.setClickable(false);
			if (checkData()) {
				final CustomDialog dialog = new CustomDialog(mActivity);
				dialog.setCancelable(false);
				dialog.setMessage("保存截图中...");
				final File saveFile;
				File saveDir = null;
				// Screenshots go to external storage when it is mounted, otherwise to the app's
				// data directory. onDestroy deletes them through FileUtil.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					saveDir = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/nqweather/screenshots/");
				} else {
					saveDir = new File("/data/data/" + mActivity.getPackageName()
							+ "/screenshots/");
				}
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				// The timestamp makes each file name new, for example
				// "cmweather1700000000000.jpg".
				saveFile = new File(saveDir, "cmweather"
						+ System.currentTimeMillis() + ".jpg");
				if (saveFile.exists()) {
					saveFile.delete();
				}
				// The runnable closes the progress dialog and opens the share dialog with the
				// image path, unless a share dialog is already showing.
				ImageUtil.takeScreenshot2(saveFile.getPath(), mActivity,
						mAnimLayout,
						mViewMap.get(Globals.sCurrentCity),
						new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
								if (shareUtil == null) {
									shareUtil = new ShareUtil();
								}
								if (!shareUtil.isShowing()) {

									UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
									String userId = "";
									if (userInfo != null) {
										userId = userInfo.userId;
									}

									shareUtil.showShareDialog(userId, mActivity, null, null,
											saveFile.getPath(), "");
								}
							}
						});
				dialog.show();
			} else {

				ToastUtil.show(mContext,
						"抱歉，请更新天气数据后再试。");
			}
			ivShareMainTitle.setClickable(true);
			break;
		case R.id.iv_voice:
			// A music-stream volume of 0 shows a toast instead of playing the weather voice.
			AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volume <= 0) {
				ToastUtil.show(mActivity, "当前是静音状态，请打开音量");
			} else {
				voiceBroadcastUtil.playWeaVoice();
				MobclickAgent.onEvent(mContext, "play_weather_voice");
				EventStatisticsUtil.onEvent("play_weather_voice");
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// At the first nonzero offset of a swipe, every page except the current one is scrolled to
		// the current vertical offset, so the next page shows the same part. An offset of 0 means
		// the swipe settled and re-arms the copy.
		if (mIsSetScrollY && positionOffset != 0) {
			mIsSetScrollY = false;
			Iterator<Map.Entry<String, RefreshScrollView>> it = mViewMap
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, RefreshScrollView> entry = it.next();
				String key = entry.getKey();
				if (key.equals(Globals.sCurrentCity)) {
					continue;
				} else {
					entry.getValue().setScrollViewY(
							Globals.sScrollY);
				}
			}
		} else if (positionOffset == 0) {
			mIsSetScrollY = true;
		}
	}

	@Override
	public void onPageSelected(int position) {

		// The selected index, current city and preferences are updated before anything else reads
		// them.
		Globals.sSelectedCityIndex = position;
		this.CityPage = position;
        // Touch mode 1 only on the first page, matching initData.
        if (position == 0) {
            mSlidingPaneLayout.setTouchMode(1);
        } else {
			mSlidingPaneLayout.setTouchMode(0);
        }

		RegionObject regionObject = mRegionListData.get(position);
		Globals.sCurrentCity = regionObject.name;
		Globals.sCurrentCityShowName = regionObject.showName;
		mPreferUtil.putString("currentCity",
				Globals.sCurrentCity);
		mPreferUtil.putString(
				"currentCityShowName",
				Globals.sCurrentCityShowName);
		// Earlier pending checks are removed so that only the page the user stays on for 1 s gets
		// judgeRefresh.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);

		// Refreshes the notification and widgets, fetches the red packet and sends statistics for
		// the newly selected city.
		renewNotification();
		getGPRS();
		sendProvinceCategory();
		// Passes the latest scroll state and the page count so the helper can switch the
		// background for the new city.
		mAnimHelper.onPageScrollStateChanged(pagerState, mRegionListData.size(), regionObject.name);

		MobclickAgent.onEvent(mContext, "changectiy_pv");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Kept for onPageSelected, which forwards it to the animation helper.
		pagerState = state;
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}

	@Override
	public void onPanelOpened(View panel) {

	}

	@Override
	public void onPanelClosed(View panel) {

	}

	/**
	 * 判断是否需要刷新
	 * 
	 * @param regionObject
	 */
	private void judgeRefresh(RegionObject regionObject) {
		// updateTime comes from the refresh-time view's tag, set by initTitle; dbUpdateTime comes
		// from storage. If updateTime is nonzero, younger than UPDATE_INTERVAL and equal to the
		// stored time, only the robot is refreshed. If the two differ, the page is repainted from
		// storage. Otherwise, when both are equal but stale or both are 0, a network refresh runs
		// with the spinner. Any exception is caught and logged.
		try {
			RefreshScrollView view = mViewMap.get(regionObject.name);
			if (view != null) {
				long updateTime = 0;
				if (view.getRefreshTimeView() != null
						&& view.getRefreshTimeView().getTag() != null) {
					String temp = view.getRefreshTimeView().getTag()
							.toString();
					updateTime = Long.parseLong(temp);
				}
				View publishView = view
						.findViewById(R.id.tvPublishTime_main_title);
				// The publish-time colour is updated only when that view carries a tag in the
				// yyyy-MM-dd HH:mm:ss form.
				if (publishView != null && publishView.getTag() != null) {
					String tag = publishView.getTag().toString();
					long publishTime = DateUtil.parseTime(tag, "yyyy-MM-dd HH:mm:ss").getTime();
					setPublicTimeColor(publishView, publishTime);
				}
				long dbUpdateTime = WeatherDataUtil.getUpdateTime(mContext,
						regionObject.name);
				if (updateTime != 0) {
					long curTime = Calendar.getInstance().getTimeInMillis();
					if (curTime - updateTime < AppConstants.UPDATE_INTERVAL
							&& dbUpdateTime == updateTime) {
						LogUtil.e(TAG,
								"judgeRefresh()--> 不需要更新");

						// 更新机器人
						refreshRobot(regionObject.name, view.getShowLayout());
						return;
					}
				}

				// A differing stored time means another path already fetched newer data, so the
				// page is repainted without a network request.
				if (dbUpdateTime != updateTime) {
					LogUtil.e(TAG,
							"judgeRefresh()--> 数据库数据已更新 马上刷新界面");
					setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(),
							view.getHideLayout(),regionObject);
				} else {
					LogUtil.e(TAG,
							"judgeRefresh()--> 需要更新天气数据 ");
					refreshView(regionObject, view, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新定位城市,以及第一页UI的更新
	 * 
	 * @param locChanged 定位是否改变，true表示改变,false表示没变
	 * @param affirm 是否下拉刷新的，true为下拉刷新，false非
	 * @param isBackgroud 是否后台自动定位的，true为后台自动定位，false为自动下拉定位刷新
	 */
	public void refreshLocCity(boolean locChanged, boolean affirm, boolean isBackgroud) {

		LogUtil.i(TAG, "refreshLocCity()-->定位是否改变：" + locChanged + " 是否下拉刷新：" + affirm + " 是否后台刷新："	+ isBackgroud+"; mRegionListData="+mRegionListData);

		// Always works on the first entry of mRegionListData; an empty or null list returns at
		// once.
		if(mRegionListData == null || mRegionListData.size() == 0){
			LogUtil.i(TAG, "refreshLocCity()-->mRegionListData == null");
			return;
		}
		
		// 获得当前地点.
		RegionObject regionObject = mRegionListData.get(0);
		RefreshScrollView view = mViewMap.get(regionObject.name);

		// 如果定位地点改变.
		if (locChanged) {
			// 重新初始化数据,更新mViewMap,mRegionListData.
			initData(mIsCreate);
			// 重新获得view
			regionObject = mRegionListData.get(0);
			// initData replaced the list and may have replaced the pages, so the first region and
			// its page are read again. At this point mIsCreate is false, so initData runs in
			// add-and-remove mode.
			view = mViewMap.get(regionObject.name);
		}

		// 不自动定位才刷新.
		if (!isBackgroud) {
			// 刷新.
			refreshView(regionObject, view, affirm);

		}else{
			// Background location: redraws the animation and repaints the first page from storage
			// without a network request.
			mAnimHelper.updateAnimation(true, Globals.sCurrentCity, this);
			// 到此不需要刷新,更新UI就好.
			setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(),
					view.getHideLayout(),regionObject);
		}
	}
	
	/**
	 * 设置界面数据
	 * 
	 * @param vTitle
	 * @param vShow
	 * @param vHide
	 * @param regionObject
	 */
	private void setViewData(View vTitle, TextView vRefreshTime, View vShow, View vHide,RegionObject regionObject) {
		// Listeners are set on every call. setOnClickListener replaces the previous one, so
		// calling again does not add more.
		mIvMenu = (ImageView) vTitle.findViewById(R.id.ivMenu_main_title);
		mIvMenu.setOnClickListener(this);
		vTitle.findViewById(R.id.ivShare_main_title).setOnClickListener(this);
		vTitle.findViewById(R.id.tvCityName_main_title).setOnClickListener(this);
		vTitle.findViewById(R.id.iv_voice).setOnClickListener(this);
		vShow.findViewById(R.id.main_content_layout).setOnClickListener(this);
		vShow.findViewById(R.id.real_time_temperature_iv).setOnClickListener(this);
		vShow.findViewById(R.id.real_time_weather_tv).setOnClickListener(this);

		
		
		// The raw list is converted by convertWeatherList before the helpers use it. A null list
		// is passed to them as null.
		List<WeatherObject> dataList = WeatherFormartUtil.getSelectedCityWeather(regionObject.name, mActivity);
		WeatherObject weatherToday = null;
		if(dataList != null)
			weatherToday = dataList.get(2);
		if(dataList != null)
			dataList = WeatherFormartUtil.convertWeatherList(dataList);
		
		// 展示--------------后三天-------------
		NextTwoDayWeatherHelper.setData(mActivity,vHide,dataList);
		//---------------------
		//展示--------------24小时天气预报-------------
		LinearLayout forecast24 = (LinearLayout) vHide.findViewById(R.id.forcast24_include_layout);
		// Each call builds a new 24-hour helper, given the adapter so it can work with the 24-hour
		// show setting.
		Forcast24HourHelper forcast24HourHelper = new Forcast24HourHelper(mActivity, forecast24,regionObject.name,mAdapter);
		forcast24HourHelper.init();
		if(forcast24hsvLayout == null){
			 forcast24hsvLayout = (MyHorizontalScrollView) forecast24.findViewById(R.id.weather_forecast24_hsv);
			 forcast24hsvLayout.setOnTouchListener(new WeatherForcast24HorizontalScrollTouchListener());
		}

		//---------------------
		
		// -------初始化标题----------
		initTitle(vTitle, vRefreshTime, regionObject, dataList);

		// --当前天气(包括温度,天气图片),天气描述----------
		CurrentWeatherHelper currentHelper = new CurrentWeatherHelper(mActivity, vShow, mHandler);
		// The helper gets mHandler, whose message 1 hides the TextView it passes in obj.
		currentHelper.setData(regionObject, dataList, recommendCityIdList);

		// 展示风向风速-------------
		new WindHumidityHelper(vHide,dataList);
		
		// 展示----------显示未来天气预报----------
		LinearLayout forecastLayout = (LinearLayout) vHide.findViewById(R.id.layoutForecast);
		// With data, the forecast shows and can scroll only with more than 6 entries. For example,
		// 15 entries are scrollable and the touch listener claims horizontal drags from the city
		// pager, while 5 entries leave swipes to the pager.
		if (dataList == null || dataList.isEmpty()) {
			forecastLayout.setVisibility(View.GONE);
		} else {
			forecastLayout.setVisibility(View.VISIBLE);//展示15天预报
			new WeatherForecastHelper(mActivity, forecastLayout,dataList,regionObject.name).showData();
			weather_forecast_hsv = (ReboundHorizontalScrollView) forecastLayout.findViewById(R.id.weather_forecast_hsv);
			
			//处理滚动问题
			final int count = dataList.size();
			weather_forecast_hsv.setOnTouchListener(new WeatherHorizontalScrollTouchListener(count));
			if(count>6){
				weather_forecast_hsv.setScrollable(true);
			}else {
				weather_forecast_hsv.setScrollable(false);
			}
			weather_forecast_hsv.setWeatherDatas(count);
			// The scroller gets the city pager and mHandler so it can use the same scroll-unlock
			// messages.
			weather_forecast_hsv.setPager(mCityPager);
			weather_forecast_hsv.setHandler(mHandler);
		}
		//-------------------------
		// ---显示风向(包含风向趋势)----------
		
		LinearLayout windLayout = (LinearLayout) vHide.findViewById(R.id.layoutWind);
		// The wind trend helper also gets the adapter, which manages the wind section's show
		// setting.
		TrendWindHelper trendWindView = new TrendWindHelper(mActivity, windLayout,mAdapter);
		trendWindView.setData(dataList);

		//---------------------------------------------------------------------------------
		// 展示-------------------生活指数----------
		LinearLayout indexLayout = (LinearLayout) vHide.findViewById(R.id.life_index_layout);
		new LifeIndexHelper(mActivity, indexLayout,regionObject.name);

		//-------------------------
		//----------关闭广告按钮----------
		vHide.findViewById(R.id.btn_close_ads).setOnClickListener(this);
		
		
		//----------显示生活服务----------
		LinearLayout serviceLayout = (LinearLayout) vHide.findViewById(R.id.life_service_layout);
		new LifeServiceHelper(mActivity, serviceLayout);
		//-------------------------
	}


	private void setPublicTimeColor(View tvPublishTime, long lastUpdateTime){

		// Does nothing for null or non-TextView views. The difference is checked in both
		// directions, so a publish time in the future is treated like one in the past.
		if(tvPublishTime != null && tvPublishTime instanceof TextView){
			TextView tv =  (TextView) tvPublishTime;
			long curTime = System.currentTimeMillis();
			
			if(curTime - lastUpdateTime > AppConstants.PUBLISHTIME_MAX_UPDATE_INTERVAL || curTime - lastUpdateTime < -AppConstants.PUBLISHTIME_MAX_UPDATE_INTERVAL)
				tv.setTextColor(getResources().getColor(R.color.bg_white_with_66per_alaph));
			else if((curTime - lastUpdateTime < AppConstants.PUBLISHTIME_UPDATE_INTERVAL&&curTime - lastUpdateTime >0) ||
					(curTime - lastUpdateTime > -AppConstants.PUBLISHTIME_UPDATE_INTERVAL&&curTime - lastUpdateTime <0) )
				tv.setTextColor(getResources().getColor(R.color.bg_white_with_66per_alaph));
			else 
				tv.setTextColor(getResources().getColor(R.color.bg_white_with_66per_alaph));
		}
	}
	/**
	 * 更新机器人
	 */
	private void refreshRobot(final String regionName, View vShow) {
			// The robot settings are read once, when this is called. Today's weather loads off the
			// main thread in an AsyncTaskLoader whose id is regionName.hashCode(), so
			// restartLoader replaces any earlier load for the same city and only the latest one
			// delivers.
			final ImageView vrobot = (ImageView) vShow.findViewById(R.id.robot_iv);
			final boolean IsShowrobot = mPreferUtil.getBoolean("isShowRobot", true);
			final int robot_type =  mPreferUtil.getInt("robotType", 1);
			getLoaderManager().restartLoader(regionName.hashCode(), null, new LoaderManager.LoaderCallbacks<WeatherObject>() {
				
				@Override
				public void onLoaderReset(Loader<WeatherObject> loader) {
					
				}
				
				@Override
				public void onLoadFinished(Loader<WeatherObject> loader,
						WeatherObject data) {
					// A null result leaves the robot image as it was.
					if(data!=null){
						CurrentWeatherHelper.showRobot(mContext, IsShowrobot, robot_type, data, vrobot);
					}
				}

				@Override
				public Loader<WeatherObject> onCreateLoader(int id,
						Bundle args) {
					AsyncTaskLoader<WeatherObject> loader = new AsyncTaskLoader<WeatherObject>(mActivity) {
						
						@Override
						public WeatherObject loadInBackground() {
							List<WeatherObject> dataList = WeatherFormartUtil.getSelectedCityWeather(regionName, mActivity);
							WeatherObject weatherToday = null;
							if(dataList != null){
								dataList = WeatherFormartUtil.convertWeatherList(dataList);
								// After conversion, today is index 1 when its day is "今天",
								// otherwise index 2.
								if("今天".equals(dataList.get(1).day))
									weatherToday = dataList.get(1);
								else
									weatherToday = dataList.get(2);
							}
							return weatherToday;
						}
					};
					return loader;
				}
			});
	}

	/**
	 * 刷新界面数据
	 * 
	 * @param isAffirm false：进入刷新状态，true:不进入刷新状态
	 */
	private void refreshView(final RegionObject regionObject,
			final RefreshScrollView view, boolean isAffirm) {
		// isAffirm true skips refreshing(), used when a pull-to-refresh already shows its own
		// state. refreshComplete is always called in the callback.
		if (!isAffirm) {
			view.refreshing();
		}
		WeatherQueryUtil wqt = new WeatherQueryUtil(mActivity);
		wqt.updateWeather(regionObject.name,
				new WeatherQueryUtil.OnUpdateWeatherListener() {

					@Override
					public void onUpdateFinished(boolean isSuccess) {
						view.refreshComplete();
						// On failure the page keeps its old data. On success the notification,
						// animation, page and robot are all updated from the new data.
						if (isSuccess) {
							renewNotification();
							mAnimHelper.updateAnimation(true, Globals.sCurrentCity, WeatherFragment.this);
							setViewData(view.getTitleLayout(), view.getRefreshTimeView(), view.getShowLayout(),
								view.getHideLayout(),regionObject);
							// getLoaderManager needs the fragment to be attached; the callback can
							// arrive after it was detached.
							if(isAdded()){
								refreshRobot(regionObject.name, view.getShowLayout());
							}
						}
					}
				});
	}

	/**
	 * 刷新通知和小挂件
	 */
	public void renewNotification() {
		// Updates the notification and all four widget sizes from the data now stored.
		new WeatherNotification(mActivity).notifyNotification();
		WidgetUtil.refreshWidget4x1(mActivity, false);
		WidgetUtil.refreshWidget4x2(mActivity, false);
		WidgetUtil.refreshWidget5x1(mActivity, false);
		WidgetUtil.refreshWidget5x2(mActivity, false);
	}

	/**
	 * 新添加的一页
	 * 
	 * @param regionObj
	 */
	private RefreshScrollView createPageView(final RegionObject regionObj) {
		// Inflates the three parts, wraps them in a RefreshScrollView, fills the data at once, and
		// tags the view with the region name so the refresh listener reads the city from the tag.
		LogUtil.i(TAG, "createPageView()-->添加城市:" + regionObj.name);
		View vTitle = mActivity.getLayoutInflater().inflate(
				R.layout.main_title_layout, null);
		View vShow = mActivity.getLayoutInflater().inflate(
				R.layout.main_new_show_layout, null);
		View vHide = mActivity.getLayoutInflater().inflate(
				R.layout.main_hide_layout, null);
		final RefreshScrollView scrollView = new RefreshScrollView(
				mActivity, vTitle, vShow, vHide);
		// Scroll events from every page go to onScrolling, which drives the shared blur and
		// offset.
		scrollView.setOnScrollingListener(this);

		setViewData(vTitle, scrollView.getRefreshTimeView(), vShow, vHide, regionObj);

		scrollView.setTag(regionObj.name);

		scrollView.setRefreshListener(new TitleRefreshView.RefreshViewListener() {
			@Override
			public void onRefresh() {
				String cityName = scrollView.getTag().toString();
				// 如果是定位城市.
				if (StringUtil.isNotEmpty(Globals.sLocateCity)
						&& cityName.equals(Globals.sLocateCity)) {
					LogUtil.d(TAG,
							"createPageView()--> 当前城市是定位城市 需要定位 再刷新");
					// 12秒内第一次下拉刷新，先定位.
					if (mStartLocated) {
						mActivity.sendBroadcast(new Intent("action_start_locate"));

					} else {
						// 立即刷新
						refreshLocCity(false, true, false);
					}
					//---------------
					mStartLocated = false;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mStartLocated = true;
						}
					}, 12 * 1000);
					// --------------
				} else { // 不是定位城市,直接刷新.
					LogUtil.d(TAG,
							"createPageView()--> 当前城市不是定位城市 不需要定位 直接刷新");
					// Any other city refreshes directly. true is passed so refreshView does not
					// call refreshing() again.
					refreshView(regionObj, scrollView, true);
				}
			}
		});
		return scrollView;
	}

	private void checkUpdateInfo() {
		CheckUpdateInfoParser.MyRequestBody body = new CheckUpdateInfoParser.MyRequestBody();
		AQueryUtil mAq = new AQueryUtil(mActivity);
		AjaxCallback<JSONObject> mCheckUpdateCallback = new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if(response != null) {
					LogUtil.i(TAG, "checkUpdateInfo()-->" + response.toString());
					CheckUpdateInfoParser paser = new CheckUpdateInfoParser(response);
					// "2000" marks success. With no version info, or a version code no higher than
					// the installed one, nothing is shown.
					if ("2000".equals(paser.getResponse().mHeader.respCode)) {
						final LastVerInfo updateInfo = paser.getResponse().mHeader.lastVerInfo;
						final int curVersion = AppUtil.getVersionCode(mActivity);
						
						if(paser.getResponse().mHeader.lastVerInfo == null || paser.getResponse().mHeader.lastVerInfo.verCode <= curVersion){
							LogUtil.i(TAG, "checkUpdateInfo()-->当前已是最新版本");
							return;
						}
						LogUtil.e(TAG, "checkUpdateInfo()--> version size=" + updateInfo.verSize);
						// Below forceMiniver the dialog can't be dismissed: updating opens the
						// download page and quitting finishes the activity. For example, installed
						// 30, forceMiniver 35 and latest 42 forces the update; installed 40 gets
						// the optional dialog.
						if (curVersion < updateInfo.forceMiniver) {
							new AlertDialog.Builder(mActivity)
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
											intent.setClass(mActivity,
													DownloadAppActivity.class);
											intent.putExtra("downloadUrl",
													updateInfo.downloadUrl);
											intent.putExtra("versionCode", updateInfo.verCode);
											startActivity(intent);
											AppManager.getInstance().finishActivity();
										}
									})
							.setNegativeButton(R.string.quit,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											AppManager.getInstance().finishActivity();

										}
									}).setCancelable(false).show();
						} else if (curVersion < updateInfo.verCode){
							// A version the user chose to ignore, stored as its version code, is
							// not offered again. 0 means nothing is ignored.
							int neglectVersionNum = mPreferUtil.getInt("neglectVersionNum",0);
							if(neglectVersionNum == updateInfo.verCode){
								return;
							}
							
							updateDialog = new Dialog(mActivity, R.style.ShareDialog);
							updateDialog.setContentView(R.layout.dialog_new_version_find);
							updateDialog.setCanceledOnTouchOutside(false);
							
							TextView tvVcode = (TextView) updateDialog.findViewById(R.id.tvVcode);
							TextView tvVsize = (TextView) updateDialog.findViewById(R.id.tvVsize);
							TextView tvVcontent = (TextView) updateDialog.findViewById(R.id.tvVcontent);
							TextView tvIgnore = (TextView) updateDialog.findViewById(R.id.ignore_new_version);
							
							
							// The radio icon shows whether this version is marked as ignored when
							// the dialog opens.
							Drawable radioSelectDrawable = null;
							if(neglectVersionNum == updateInfo.verCode) {
								radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_pressed);
							}else {
								radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_normal);
							}
							radioSelectDrawable.setBounds(0, 0, radioSelectDrawable.getMinimumWidth(), 
									radioSelectDrawable.getMinimumHeight());  
							tvIgnore.setCompoundDrawables(radioSelectDrawable, null, null, null);
							
							updateDialog.show();
							tvVcode.setText("最新版本：" + updateInfo.verName);
							DecimalFormat df = new DecimalFormat("#.##");
							// verSize is divided by 1024 and formatted to at most two decimals.
							// For example, "10752" shows "10.5M". A non-numeric size throws
							// NumberFormatException.
							tvVsize.setText("版本大小：" + df.format(Float.parseFloat(updateInfo.verSize)/1024F) + "M");
							tvVcontent.setText("更新内容：\n" + updateInfo.profile);
							
							updateDialog.findViewById(R.id.ignore_new_version).setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View view) {
									// The ignore option toggles: the first tap stores this version
									// code, and tapping again resets it to 0, with the icon
									// updated each time.
									int ignoreVersion = mPreferUtil.getInt("neglectVersionNum", 0);
									Drawable radioSelectDrawable = null;
									if(ignoreVersion == updateInfo.verCode) {
										radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_normal);
										radioSelectDrawable.setBounds(0, 0, radioSelectDrawable.getMinimumWidth(), 
												radioSelectDrawable.getMinimumHeight());  
										((TextView)view).setCompoundDrawables(radioSelectDrawable, null, null, null);
										mPreferUtil.putInt("neglectVersionNum", 0);
									}else {
										radioSelectDrawable = getResources().getDrawable(R.drawable.ico_radio_pressed);
										radioSelectDrawable.setBounds(0, 0, radioSelectDrawable.getMinimumWidth(), 
												radioSelectDrawable.getMinimumHeight());
										((TextView)view).setCompoundDrawables(radioSelectDrawable, null, null, null);
										mPreferUtil.putInt("neglectVersionNum", updateInfo.verCode);
									}
								}
							});
							updateDialog.findViewById(R.id.iv_step_out).setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									updateDialog.dismiss();
								}
							});
							// Opens the download page with the URL and version code, then finishes
							// the current activity.
							updateDialog.findViewById(R.id.iv_update_now).setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mActivity, DownloadAppActivity.class);
									intent.putExtra("downloadUrl", updateInfo.downloadUrl);
									intent.putExtra("versionCode", updateInfo.verCode);
									startActivity(intent);
									AppManager.getInstance().finishActivity();
								}
							});
							
						}

					} else {
						// On an error code, the server's description is shown if present;
						// otherwise the generic connection error.
						if (TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
							ToastUtil.show(mContext,R.string.connectionError);
						}else {
							ToastUtil.show(mContext,paser.getResponse().mHeader.respDesc);
						}
					}

				} else {
					// A null response, such as after a network failure, shows the connection error
					// toast.
					ToastUtil.show(mContext,R.string.connectionError);
				}
			}
		};
		mRequest.excuteJson(AppConstants.SERVER_URL, body, mAq,mCheckUpdateCallback);
	}

	/**
	 * 获取推荐活动
	 */
	private void getReccommAd() {
		// The stored image and show flag are read before the request. Inside the start and end
		// window, a new image is saved and shown. The same image shows only while the flag is
		// still true, and showRecommAdDialog clears it. For example, image X is shown the first
		// time, and on the next launch X with the flag false shows nothing.
		final String oldImage = mPreferUtil.getString("modelImage", "");
		final boolean mIsShowRecomm = mPreferUtil.getBoolean("is_show_recomm", true);
		final AQueryUtil aq = new AQueryUtil(mActivity);
		ActivityRecommentParse.MyRequestBody body = new ActivityRecommentParse.MyRequestBody();
		mRequest.excuteJson(AppConstants.SERVER_URL,body, aq, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,	final AjaxStatus status) {
				if(object != null){
					LogUtil.i(TAG, "请求推荐活动展示-->"+object.toString());
					ActivityRecommentParse parse = new ActivityRecommentParse(object);
					if ("2000".equals(parse.getResponse().mHeader.respCode) && object.has("mobileRespBody")) {
						try {
							JSONObject jo = object.getJSONObject("mobileRespBody");
							ActivityRecommentParse.ActivityRecommResultObject resultobj = parse.parseData(jo.toString());
							final RecommentAcitvityModel model = resultobj.recommentAcitvityModel;
							//判断推荐是否成功以及时间范围与图片的展示.
							if(model!=null){	
								String startTime = model.startTime;
								String endTime = model.endTime;
								//当前时间
								String time = DateUtil.getcurrentTime("yyyy-MM-dd HH:mm:ss");
								// Times are compared as "yyyy-MM-dd HH:mm:ss" strings through
								// DateUtil.isBetween.
								if(DateUtil.isBetween(time, startTime, endTime)){
									//与上次图片不同就展示，相同就根据是否需要展示的标记来决定.
									if(!oldImage.equals(model.image)){
										mPreferUtil.putString( "modelImage", model.image);
										//弹出弹窗
										showRecommAdDialog(model.image);
									}else if(mIsShowRecomm){
										//弹出弹窗
										showRecommAdDialog(model.image);
									}
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
				// The base callback is called on every path, including a null or failed response.
				super.callback(url, object, status);
			}
		});
	}
	

	/**
	 * 获取服务通知消息
	 */
	private void querySysMessage() {
		// System messages are requested for everyone. Private messages and mentions are requested
		// only for a user with an id. Each completed request recomputes the menu badge.
		final UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
		// 查询系统通知消息 
		MessageQueryUtil queryUtil = new MessageQueryUtil(mActivity);
		queryUtil.requestMessage(mRequest, null);
		queryUtil.setOnRequestDoneListener(new MessageQueryUtil.OnRequestDoneListener() {
			@Override
			public void onRequestDone(List<SysMessageObject> sMsgsNew) {
				redBadgeToggle();
			}
		});
		
		// 私信
		if (userInfo != null && StringUtil.isNotEmpty(userInfo.userId)) {
			PrivateMsgQueryUtil msgQueryUtil = new PrivateMsgQueryUtil(mActivity);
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
	
	private void redBadgeToggle() {
		// Any of the three flags shows the red point and rebuilds the pages, so instantiateItem
		// recomputes each page's badge from the message and private-message flags.
		if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg || Globals.isHaveNewComment) {
			mRedPoint.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		} else {
			mRedPoint.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * 行为统计
	 */
	private void sendProvinceCategory() {
		// Skips when the list is empty or the selected index is out of range, which can happen
		// right after cities are removed.
		if (mRegionListData.isEmpty() || Globals.sSelectedCityIndex >= mRegionListData.size()) {
			return;
		}
		ProvinceCategoryRequest request = new ProvinceCategoryRequest();
		request.setApi("/report/attenlogs");
		ProvinceCategoryRequest.Parameter parameter = request.new Parameter();
		parameter.imei = AppUtil.getIMEI(mContext);
		// The phone number can be null or empty depending on the SIM.
		parameter.phonenum = AppUtil.getTelephonyManager(mContext).getLine1Number();
		// Removes each "L" character from the name, so "A-BL" is sent as "A-B".
		parameter.attencity = mRegionListData.get(Globals.sSelectedCityIndex)
				.name.replace("L", "");
		request.setParameter(parameter);
		mRequest.excuteJson(AppConstants.SERVER_URL, request, new AQueryUtil(mActivity),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,	AjaxStatus status) {
						LogUtil.e("sendProvinceCategory", object == null?"null":object.toString());
					}
				});

	}
	
	/**
	 * 消息查询
	 */
	public void detectAtMeMsg(String uid) {
		// Called from querySysMessage and from a pool thread every 60 s. The request uses the main
		// looper, so redBadgeToggle touches views on the main thread. A non-empty array sets and
		// saves the new-comment flag; an empty one does not clear it.
		Log.d("detectAtMeMsg","开始获取at数据");
		AtMeRequest request = new AtMeRequest();
		request.setApi("/pushMesg");
		request.setParameter(uid);
		mRequest.excuteJsonArray(AppConstants.MEITU_SERVER_URL, request, new AQueryUtil(mActivity, Looper.getMainLooper()),
				new AjaxCallback<JSONArray>() {
			
					@Override
					public void callback(String url, JSONArray object, AjaxStatus status) {
						super.callback(url, object, status);
						if (object != null && object.length() > 0) {
							LogUtil.d("detectAtMeMsg json", object.toString());
							Globals.isHaveNewComment = true;
							mPreferUtil.putBoolean("isHaveNewComment", true);
							redBadgeToggle();
						}
					}
		});
	}

	/**
	 * Runs every 60 s for a logged-in user. A response header with respCode "1" forces a logout. A
	 * null response or missing header is ignored, and parse errors are logged.
	 */
	private void ssoLog(String userName) {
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
							LogUtil.d("ssoLog", object == null ? "null" : object.toString());
							if (null == object) {
							} else if (!object.isNull("mobileRespHeader")) {
								JSONObject header = object.getJSONObject("mobileRespHeader");
								if (!header.isNull("respCode")) {
									if (header.getString("respCode").equals("1")) {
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

	private void forceLogout() {
		// Clears the stored user, then shows a dialog on the current activity from AppManager that
		// can't be cancelled. Confirming restarts Main2Activity in a new, cleared task.
		LogUtil.d("forceLogout()", "forceLogout()");
		UserInfoStoreHelper.clearUserInfo(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getInstance().getCurrActivity());
		builder.setTitle("警告");
		builder.setMessage("你的账号已在其他设备登录！");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mActivity, Main2Activity.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    startActivity(intent);
			}
		});
		builder.create();
		builder.show();
	}
	/**
	 * 流量红包
	 */
	private void getGPRS() {
		// Two requests run one after the other: "/actpush/stream", and then, from its callback
		// whatever its result, "/actpush/streamHot". Each that returns data.url overwrites the
		// link fields and shows img_gprs; the second also changes its image, so it wins when both
		// return data.
		if (mRegionListData.isEmpty() || Globals.sSelectedCityIndex >= mRegionListData.size()) {
			return;
		}
		GPRsRequest request = new GPRsRequest();
		request.setApi("/actpush/stream");
		GPRsRequest.Parameter parameter = request.new Parameter();
		parameter.imei = AppUtil.getIMEI(mContext);
		parameter.regionName = mRegionListData.get(Globals.sSelectedCityIndex).name.replace("L", "");
		request.setParameter(parameter);
		mRequest.excuteJson(AppConstants.SERVER_URL, request, new AQueryUtil(mActivity), 
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
                        try{
                            if (object!=null && !object.isNull("mobileRespBody")) {
                                JSONObject body = object.getJSONObject("mobileRespBody");
                                if (!body.isNull("data")) {
                                    JSONObject data = body.getJSONObject("data");
                                    if (!data.isNull("url")) {
                                        mGPRSurl = data.getString("url");
                                        mGPRSShareContent = data.getString("share");
                                        mShareH5LinkUrl = data.getString("shareurl");
                                        // The selected index is read when the response arrives, so
                                        // after a swipe the icon appears on the page now selected.
                                        mViewMap.get(mRegionListData.get(Globals.sSelectedCityIndex).name)
                                                .getShowLayout().findViewById(R.id.img_gprs)
                                                .setVisibility(View.VISIBLE);
                                    }
                                } else{
                                	LogUtil.e("getGPRS", "没有送流量");
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // 新红包接口
                        GPRsRequest request2 = new GPRsRequest();
                        request2.setApi("/actpush/streamHot");
                        GPRsRequest.Parameter parameter2 = request2.new Parameter();
                        parameter2.imei = AppUtil.getIMEI(mContext);
                        parameter2.regionName = mRegionListData.get(Globals.sSelectedCityIndex).name.replace("L", "");
                        request2.setParameter(parameter2);
                        mRequest.excuteJson(AppConstants.SERVER_URL, request2, new AQueryUtil(mActivity),
                                new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject object, AjaxStatus status) {
                                        LogUtil.i("zp", "新红包接口返回内容 " + (object == null ? "null" : object.toString()));
                                        try{
                                            if (object!=null && !object.isNull("mobileRespBody")) {

                                                JSONObject body2 = object.getJSONObject("mobileRespBody");
                                                if (!body2.isNull("data")) {
                                                    JSONObject data2 = body2.getJSONObject("data");
                                                    if (!data2.isNull("url")) {
                                                        mGPRSurl = data2.getString("url");
                                                        mGPRSShareContent = data2.getString("share");
                                                        mShareH5LinkUrl = data2.getString("shareurl");
                                                        mViewMap.get(mRegionListData.get(Globals.sSelectedCityIndex).name)
                                                                .getShowLayout().findViewById(R.id.img_gprs)
                                                                .setVisibility(View.VISIBLE);
                                                        ((ImageView)mViewMap.get(mRegionListData.get(Globals.sSelectedCityIndex).name)
                                                                .getShowLayout().findViewById(R.id.img_gprs)).setImageResource(R.drawable.bg_get_gprs02);
                                                    }
                                                }

                                            }
                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
					}
			
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 城市页面适配器
	 */
	public class WeatherPagerAdapter extends PagerAdapter {
		/**
		 * Both flags start from the "nqweather" preferences, defaulting to false, in the
		 * constructor. The setters change them and rebuild the pages.
		 */
		private boolean isWindShow = true;
		private boolean is24Show = true;

		public WeatherPagerAdapter() {
			SharedPreferences preferences = mActivity.getSharedPreferences(
					"nqweather", Context.MODE_PRIVATE);
			is24Show = preferences.getBoolean("is_24_show", false);
			isWindShow = preferences.getBoolean("is_wind_show", false);
		}

		/**
		 * Only triggers a rebuild; instantiateItem decides ad visibility from Globals.isShowAds
		 * and adHashMap.
		 */
		public void setAdsVisible() {
			notifyDataSetChanged();
		}

		public void setIs24Show(boolean isShow) {
			is24Show = isShow;
			notifyDataSetChanged();
		}

		public void setIsWindShow(boolean isShow) {
			isWindShow = isShow;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reads the live list, so adding or removing cities must be followed by
			// notifyDataSetChanged or setAdapter.
			return mRegionListData.size();
		}

		@Override
		public boolean isViewFromObject(View v1, Object o1) {
			return v1 == o1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			// Reuses the cached page for the city or creates and caches it, then sets the badge,
			// red packet click, ads, wind and 24-hour sections, adds it to the container and
			// restores the shared scroll offset.
			String cityName = mRegionListData.get(position).name;
			RefreshScrollView view = null;
			if (mViewMap.containsKey(cityName)) {
				view = mViewMap.get(cityName);
			}

			if (view == null) {
				view = createPageView(mRegionListData.get(position));
				mViewMap.put(cityName, view);
			}
			// The page badge follows only the system and private message flags; the menu red point
			// also counts new comments.
			if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg) {
				view.getTitleLayout().findViewById(R.id.ivMenuBadge)
						.setVisibility(View.VISIBLE);
			} else {
				view.getTitleLayout().findViewById(R.id.ivMenuBadge)
						.setVisibility(View.INVISIBLE);
			}
			
			// The listener reads the link fields when tapped, so it uses whatever getGPRS stored
			// last.
			view.getShowLayout().findViewById(R.id.img_gprs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, CommonH5Activity.class);
					intent.putExtra("url", mGPRSurl);
					intent.putExtra("title", "和天气-流量红包");
					intent.putExtra("shareContent", mGPRSShareContent);
					intent.putExtra("icon_id", R.drawable.bg_get_gprs);
					intent.putExtra("share_h5_link", mShareH5LinkUrl);
					startActivity(intent);
				}
			});
			
			ArrayList<AdModel> adModels = adHashMap.get(cityName);
			// Ads show only while the global flag is on and the city has at least one stored ad.
			if (Globals.isShowAds
					&& adModels != null && adModels.size() != 0) {
				LogUtil.e(TAG, "CityViewPager------展示广告");
				view.getHideLayout().findViewById(R.id.ads_layout)
						.setVisibility(View.VISIBLE);

				ViewPager adsViewPager = (ViewPager) view.getHideLayout().findViewById(R.id.ads_pager);
				
				// Only the first pager built for a position is kept in adsViewsMap; later builds
				// for that position do not replace it.
				adsViewPager.setTag(position);
				AdPagerAdatper adpAdatper = new AdPagerAdatper(mActivity, adModels);
				adsViewPager.setAdapter(adpAdatper);
				
				adsViewPager.setOnTouchListener(new AdsHorizontalScrollTouchListener());
				adsViewPager.setOnPageChangeListener(new AdViewPageChangeListener());
				if (adsViewsMap.get(position + "") == null) {
					adsViewsMap.put(position + "", adsViewPager);
				}

			} else {
				view.getHideLayout().findViewById(R.id.ads_layout)
						.setVisibility(View.GONE);
			}

			// The wind section and its toggle icon follow isWindShow; the icon shows hide while
			// the section is visible.
			if (isWindShow) {
				view.getHideLayout().findViewById(R.id.llWindLayout)
						.setVisibility(View.VISIBLE);
				((ImageView)view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout)).setBackgroundResource(R.drawable.icon_hide);
				((ImageView)view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout)).setImageResource(R.drawable.icon_hide);
			} else {
				view.getHideLayout().findViewById(R.id.llWindLayout)
						.setVisibility(View.GONE);
				((ImageView)view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout)).setBackgroundResource(R.drawable.icon_show);
				((ImageView)view.getHideLayout().findViewById(R.id.ivShowOrHide_wind_layout)).setImageResource(R.drawable.icon_show);
			}
			// When collapsed, the sunrise and sunset title replaces the 24-hour title if the
			// helper has sun data.
			if(is24Show){
				view.getHideLayout().findViewById(R.id.forcast_24_framelayout).setVisibility(View.VISIBLE);
				view.getHideLayout().findViewById(R.id.title1_focast24).setVisibility(View.VISIBLE);
				view.getHideLayout().findViewById(R.id.title2_focast24).setVisibility(View.INVISIBLE);
				view.getHideLayout().findViewById(R.id.sunsetAndsunrise_focast24).setVisibility(View.INVISIBLE);
				((ImageView)view.getHideLayout().findViewById(R.id.swtich_btn_focast24)).setImageResource(R.drawable.icon_hide);
			}else{
				view.getHideLayout().findViewById(R.id.forcast_24_framelayout).setVisibility(View.GONE);
				if(Forcast24HourHelper.isHaveSunInfo()){
					view.getHideLayout().findViewById(R.id.title1_focast24).setVisibility(View.INVISIBLE);
					view.getHideLayout().findViewById(R.id.title2_focast24).setVisibility(View.VISIBLE);
					view.getHideLayout().findViewById(R.id.sunsetAndsunrise_focast24).setVisibility(View.VISIBLE);
				}else{
					view.getHideLayout().findViewById(R.id.title1_focast24).setVisibility(View.VISIBLE);
					view.getHideLayout().findViewById(R.id.title2_focast24).setVisibility(View.INVISIBLE);
					view.getHideLayout().findViewById(R.id.sunsetAndsunrise_focast24).setVisibility(View.INVISIBLE);
				}
				((ImageView)view.getHideLayout().findViewById(R.id.swtich_btn_focast24)).setImageResource(R.drawable.icon_show);
			}
			// A cached page can be added here again because destroyItem removes it from the
			// container first.
			container.addView(view);

			final ContentScrollView scrollView = view.getScrollView();
			// The scroll is posted so it runs after layout and lands on the shared offset.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0,
							Globals.sScrollY);
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removes the view; the page stays in mViewMap for reuse.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages,
			// running the configuration in instantiateItem again.
			return POSITION_NONE;
		}
	}

	class PagerTouchListener implements View.OnTouchListener {

		/**
		 * x1 is taken at the first MOVE, not at DOWN. On UP, a leftward drag of more than 50 px on
		 * the last page shows a toast. For example, x1 300 and x2 220 give -80.
		 */
		float x1 = 0;
		float x2 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch turns pager scrolling back on, undoing locks left by the child
			// scrollers.
			mCityPager.setScrollable(true);
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (x1 == 0)
					x1 = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				if (x2 - x1 < -50) {
					if (Globals.sSelectedCityIndex == mRegionListData.size() - 1) {
						ToastUtil.show(mActivity,R.string.already_last_position);
					}
				}
				x1 = 0;
				break;
			}
			// Returns false so the pager still handles the swipe.
			return false;
		}

	}

	/**
	 * DOWN and MOVE lock pager scrolling, and any other action unlocks it. Message 3, posted 60 ms
	 * after every event, unlocks it anyway, so the lock lasts only while MOVE events keep
	 * arriving.
	 */
	class WeatherForcast24HorizontalScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 允许父控件拦截事件.
				mCityPager.requestDisallowInterceptTouchEvent(false);
				// 禁止viewpager滚动.
				mCityPager.setScrollable(false);
				// Only DOWN sends the analytics event, so there is one per gesture.
				MobclickAgent.onEvent(mContext, "24day_weather_touch");
				break;
			case MotionEvent.ACTION_MOVE:

				// 禁止viewpager滚动.
				mCityPager.setScrollable(false);
				break;
			default:
				mCityPager.setScrollable(true);
				break;

			}

			// 添加消息,60毫秒后,重新恢复viewpager滚动
			if (mHandler != null)
				mHandler.sendEmptyMessageDelayed(3, 60);

			// 子控件处理事件.
			mCityPager.requestDisallowInterceptTouchEvent(true);
			// 最顶级层布局衔接viewPager左右滑动.
			if (Globals.sSelectedCityIndex == 0) {
				// On the first page, touch mode 1 is used only while the scroller is at its left
				// edge (scrollX ≤ 0), so a further right drag can reach the side pane.
				if (v.getScrollX() <= 0) {
					mSlidingPaneLayout.setTouchMode(1);
				} else {
					mSlidingPaneLayout.setTouchMode(0);
				}
			}

			return false;
		}
	}
	
	
	// ------------------------滚动--------------------------------
	class WeatherHorizontalScrollTouchListener implements View.OnTouchListener {
		/**
		 * The entry count is fixed when the listener is created. Above 6 the forecast takes
		 * touches from the pager; at 6 or fewer the pager can still take the swipe to change city.
		 */
		int weatherDataSize=0;
		public WeatherHorizontalScrollTouchListener(int weatherDataSize){
			this.weatherDataSize = weatherDataSize;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
										// 子控件处理事件.
			if (weatherDataSize>6) {
				mCityPager.requestDisallowInterceptTouchEvent(true);				
				MobclickAgent.onEvent(mContext, "weather_15day_touch");
			} else {
				mCityPager.requestDisallowInterceptTouchEvent(false);
			}

			// 最顶级层布局衔接viewPager左右滑动.
			if (Globals.sSelectedCityIndex == 0) {
				// Same edge rule as the 24-hour scroller: mode 1 only at the left edge of the
				// first page.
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
	 * 处理广告滚动
	 */
	class AdViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// One shared position for all ad pagers; the click handlers use it with the current
			// city's ad list.
			currentPagerPos = position;
		}
	}

	/**
	 * DOWN records x, and MOVE stops the carousel. On UP, movement under 10 px counts as a tap and
	 * opens the ad at the shared position, clamped to 0. Larger movement restarts the carousel if
	 * it was stopped. For example, DOWN 100 and UP 105 is a tap, and UP 160 is a drag.
	 */
	class AdsHorizontalScrollTouchListener implements View.OnTouchListener {
		boolean isMove = true;
		float x1 = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 允许父控件拦截事件.
				mCityPager.requestDisallowInterceptTouchEvent(false);
				// Pager scrolling stays locked until the next message 3, posted below 60 ms after
				// each event.
				mCityPager.setScrollable(false);
				x1 = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// 拖动时停止广告轮播
				adsHanlder.removeMessages(1);
				handlerIsStart = false;
				// 禁止viewpager滚动.
				mCityPager.setScrollable(false);
				break;
			case MotionEvent.ACTION_UP:
				float x2 = event.getX();
				float diff = Math.abs(x2 - x1);
				if (diff < 10) {
					ArrayList<AdModel> adModels = adHashMap
							.get(Globals.sCurrentCity);
					if (adModels != null && adModels.size() > 0) {
						int c = currentPagerPos < adModels.size() ? currentPagerPos : 0;
						LogUtil.i(TAG, "Touch当前点击位置：" + c);
						AdModel adModel = adModels.get(c);
						startActivity(new Intent(mContext,
								ActivityActivity.class)
								.putExtra("url", adModel.url)
								.putExtra(
										"title",
										adModel.title)
								.putExtra(
										"fromHomepage",
										true));
					}
				} else {
					// handlerIsStart prevents a second loop from being posted while one is already
					// pending.
					if(!handlerIsStart){
						adsHanlder.sendEmptyMessageDelayed(1, 3000);
						handlerIsStart = true;
					}
				}
				// Reset so the next gesture measures from its own DOWN.
				x1 = 0;
				break;
			default:
				mCityPager.setScrollable(true);
				break;

			}
			// 添加消息,60毫秒后,重新恢复viewpager滚动

			if (mHandler != null)
				mHandler.sendEmptyMessageDelayed(3, 60);
			
			// 子控件处理事件.
			mCityPager.requestDisallowInterceptTouchEvent(true);
			// 最顶级层布局衔接viewPager左右滑动.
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
	 * 广告适配器
	 * 
	 */
	class AdPagerAdatper extends PagerAdapter {
		/**
		 * Keeps the given list reference; queryUtil loads each image into its view.
		 */
		Context context;
		ArrayList<AdModel> adModels;
		AQueryUtil queryUtil;
		public AdPagerAdatper(Context context,
				ArrayList<AdModel> adModels) {
			super();
			this.context = context;
			this.adModels = adModels;
			queryUtil = new AQueryUtil(mContext);
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager.
			return adModels!=null?adModels.size():0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// Creates a new FIT_XY ImageView for each item and loads the ad image into it;
			// destroyItem removes it.
			final AdModel model = adModels.get(position);
			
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
			// POSITION_NONE makes notifyDataSetChanged rebuild every ad view.
			return POSITION_NONE;
		}

	}
	
	/**
	 * 获得 Region的id的逐级数组，每两位为一级，每一项是前面各级的累加
	 * 
	 * @param regionStr
	 * @return
	 */
	public String[] getRegionIdArr(String regionStr) {
		// Builds cumulative two-character prefixes; the input length is expected to be even. For
		// example, "110105" gives ["11", "1101", "110105"].
		int count = regionStr.length();
		String[] arr = new String[count / 2];
		for (int i = 0; i < count; i++) {
			if (i % 2 == 0) {
				String part = regionStr.substring(i, i + 2);
				// Each entry is the previous entry plus the next pair; the first entry has nothing
				// before it.
				arr[i / 2] = (i / 2 - 1 > -1 ? arr[i / 2 - 1] : "") + part;
			}
		}
		return arr;
	}

}
