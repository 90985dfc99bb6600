/*
 * Shows server ranking lists: three temperature pages in a ViewPager (province, capital and
 * nationwide) and one air-quality list, switched by the temperature and air tabs, plus a share
 * dialog for the ranking on screen. Each list owns a slot in parallel arrays, 0 to 2 for the pager
 * pages and 3 for the air list, holding its adapter, response object, page counters, sort order
 * and first-load flag. Pulls, tab switches, page changes and the sort switch call getTempSort or
 * getAirSort. Their callbacks merge the returned rows, choose which pull directions remain and
 * refresh the adapter. currIndex, the selected pager page, decides which slot a temperature
 * request, pull or share uses, so it must be set before a request is sent.
 */
package com.cmcc.nqweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.FindListAdapter;
import com.cmcc.nqweather.adapter.ShareAllDialogAdapter;
import com.cmcc.nqweather.adapter.ShareDialogAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.DiscoveryListItem;
import com.cmcc.nqweather.model.DiscoveryResp;
import com.cmcc.nqweather.parser.FindRequest;
import com.cmcc.nqweather.share.ShareToWeiboUtil;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.SmsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on all tab, title, sort, back and share views go through onClick; mRequest, mContext and
 * mActivity used below are inherited from BaseActivity.
 */
public class DiscoveryActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTxtUpdateDate;
	private TextView mTxtUpdateTime;
	private TextView mTxtSwitchSort;
	private ImageButton mBtnBack;
	private TextView mTxtTemp;
	private TextView mTxtAir;
	private TextView mTxtShowoff;
	private ViewPager mPager;
	private LinearLayout mTempContent;
	private LinearLayout mAirContent;
	private PagerAdapter mPagerAdapter;
	private ImageView mIndicator;
	/**
	 * One inflated page layout per pager position, each holding the PullToRefreshListView for that
	 * ranking.
	 */
	private LinearLayout[] mPagerChilds = new LinearLayout[3];
	/**
	 * Title tabs indexed like the pages; the selected one is white and the others are dimmed.
	 */
	private TextView[] mTxtTitles = new TextView[3];
	private PullToRefreshListView mProvinceList;
	private PullToRefreshListView mCapitalList;
	private PullToRefreshListView mDomesticList;
	private PullToRefreshListView mAirList;
	/**
	 * Each adapter gets a different second constructor argument, 1 to 4; afterwards they are
	 * reached by slot through adapters.
	 */
	private FindListAdapter mProvinceAdapter = new FindListAdapter(this, 1);
	private FindListAdapter mCapitalAdapter = new FindListAdapter(this, 2);
	private FindListAdapter mDomesticAdapter = new FindListAdapter(this, 3);
	private FindListAdapter mAirAdapter = new FindListAdapter(this, 4);
	private int gap;// 两个滑动图片之间的间隔
	private int len;// 图片长度
	private String[] mTitles = { "省内排名", "省会排名", "全国排名" };
	/**
	 * Response holders, one per list. resps below holds these same objects, so assigning datas
	 * through either name changes what the other sees; replacing one of these fields would split
	 * them apart.
	 */
	private DiscoveryResp provinceData = new DiscoveryResp();
	private DiscoveryResp capitalData = new DiscoveryResp();
	private DiscoveryResp domesticData = new DiscoveryResp();
	private DiscoveryResp airData = new DiscoveryResp();
	/**
	 * Rank and city name last reported by an adapter's hit listener, used only to build the share
	 * text; the capital adapter has no hit listener, so its rows never change them.
	 */
	private String mCurrentCitySort = "";
	private String mCurrentCityName = "";
	/**
	 * Share link, rebuilt on each click in the share dialog and read by each share branch.
	 */
	private String h5add = "";

	/**
	 * Java runs field initializers in textual order, so the four adapter fields are already set
	 * when this array is built; moving it above them would fill it with nulls.
	 */
	private FindListAdapter[] adapters = { mProvinceAdapter, mCapitalAdapter,
			mDomesticAdapter, mAirAdapter };

	private DiscoveryResp[] resps = { provinceData, capitalData, domesticData,
			airData };

	/**
	 * Selected pager page, 0 to 2, from the initial value and onPageSelected; it picks the slot
	 * for temperature requests, pulls, the sort switch and the share link.
	 */
	private int currIndex = 0;

	// currentPages只在加载更多时+1
	private int[] currentPages = new int[4];
	// currentPages1只在下拉刷新时-1
	private int[] currentPages1 = new int[4];
	/**
	 * Page count per slot, derived from the last response's endindex at 20 rows per page; the sort
	 * switch resets it to 1.
	 */
	private int[] maxPages = { 1, 1, 1, 1 };
	/**
	 * Sort order sent as the by parameter; starts at 1 and is toggled between 0 and 1 by the sort
	 * switch.
	 */
	private int[] currentSortingBy = { 1, 1, 1, 1 };
	/**
	 * Whether a slot still needs its first fetch; cleared by initData for page 0, by
	 * onPageSelected for pages 1 and 2, and by the air tab for slot 3.
	 */
	private boolean[] isFirstLoad = { true, true, true, true };
	/**
	 * apis, fields and h5type run parallel to the slots: request path, JSON array key holding the
	 * rows, and share page file name.
	 */
	private String[] apis = { "/temperature/sortcpi", "/temperature/sortcp",
			"/temperature/sortall", "/temperature/sortpm" };
	private String[] fields = { "sortcpi", "sortcp", "sortall", "pm" };
	private String[] h5type = { "province.html", "capital.html", "country.html",
			"aqi.html" };

	private int type = 1;// 1、温度排行，2、空气排行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		// gap is 12dp converted to pixels, e.g. 24px at density 2, and is the indicator's left
		// offset.
		gap = AppUtil.dip2px(this, 12);
		// Views must exist before listeners are attached and before initData, whose callback
		// writes to the lists and date labels.
		initView();
		initListener();
		initData();
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, so the indicator is measured again and placed under currIndex when
		// the activity returns to the foreground.
		initIndicator();
	}

	private void initView() {
		mTxtUpdateDate = (TextView) findViewById(R.id.txt_refresh_date);
		mTxtUpdateTime = (TextView) findViewById(R.id.txt_refresh_time);
		mTxtSwitchSort = (TextView) findViewById(R.id.discovery_switch_sort);
		mBtnBack = (ImageButton) findViewById(R.id.discovery_top_back);
		mTxtTemp = (TextView) findViewById(R.id.discovery_txt_temp);
		mTxtAir = (TextView) findViewById(R.id.discovery_txt_air);
		mTxtShowoff = (TextView) findViewById(R.id.discovery_txt_show_off);
		mTempContent = (LinearLayout) findViewById(R.id.discovery_temp_content);
		mAirContent = (LinearLayout) findViewById(R.id.discovery_air_content);
		mIndicator = (ImageView) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.discovery_sort_pager);
		// Three separate inflations of one layout give each page its own list, found below through
		// each page's own findViewById.
		mPagerChilds[0] = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.discovery_sort_page, null);
		mPagerChilds[1] = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.discovery_sort_page, null);
		mPagerChilds[2] = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.discovery_sort_page, null);
		mTxtTitles[0] = (TextView) findViewById(R.id.txt_discovery_title_left);
		// Page 0 starts selected, so its title starts white.
		mTxtTitles[0].setTextColor(Color.WHITE);
		mTxtTitles[1] = (TextView) findViewById(R.id.txt_discovery_title_mid);
		mTxtTitles[2] = (TextView) findViewById(R.id.txt_discovery_title_right);

		// The air list sits in the activity layout, outside the pager.
		mAirList = (PullToRefreshListView) findViewById(R.id.air_list);
		// BOTH allows pull-down to fetch earlier rows and pull-up to load more; the response
		// callbacks narrow this later.
		mAirList.setMode(Mode.BOTH);
		mAirList.setScrollingWhileRefreshingEnabled(true);
		mAirList.setVerticalFadingEdgeEnabled(false);
		mAirList.setHorizontalFadingEdgeEnabled(false);
		// A fully transparent selector hides the pressed-row highlight.
		mAirList.getRefreshableView().setSelector(new ColorDrawable(0));
		mAirList.setAdapter(mAirAdapter);
		// Each report overwrites the previous one, so the share text uses whichever list reported
		// last.
		mAirAdapter
				.setHitListener(new FindListAdapter.OnCurrentCitySortHitListener() {

					@Override
					public void onHit(String index, String currentCity) {
						mCurrentCitySort = index;
						mCurrentCityName = currentCity;
						Log.e("mCurrentCityName,mCurrentCitySort",
								currentCity + "," + index);
					}
				});
		// datas is replaced on a sort switch, so the callbacks call refreshData again after each
		// change rather than relying on this first binding.
		mAirAdapter.refreshData(airData.datas);

		mProvinceList = (PullToRefreshListView) mPagerChilds[0]
				.findViewById(R.id.list);
		mProvinceList.setMode(Mode.BOTH);
		mProvinceList.setScrollingWhileRefreshingEnabled(true);
		mProvinceList.setVerticalFadingEdgeEnabled(false);
		mProvinceList.setHorizontalFadingEdgeEnabled(false);
		mProvinceList.getRefreshableView().setSelector(new ColorDrawable(0));
		mProvinceList.setAdapter(mProvinceAdapter);
		mProvinceAdapter
				.setHitListener(new FindListAdapter.OnCurrentCitySortHitListener() {

					@Override
					public void onHit(String index, String currentCity) {
						mCurrentCitySort = index;
						mCurrentCityName = currentCity;
						Log.e("mCurrentCityName,mCurrentCitySort", currentCity
								+ "," + index);
					}
				});
		mProvinceAdapter.refreshData(provinceData.datas);

		mCapitalList = (PullToRefreshListView) mPagerChilds[1]
				.findViewById(R.id.list);
		mCapitalList.setMode(Mode.BOTH);
		mCapitalList.setScrollingWhileRefreshingEnabled(true);
		mCapitalList.setVerticalFadingEdgeEnabled(false);
		mCapitalList.setHorizontalFadingEdgeEnabled(false);
		mCapitalList.getRefreshableView().setSelector(new ColorDrawable(0));
		mCapitalList.setAdapter(mCapitalAdapter);
		// No hit listener on this page; its share text is fixed and doesn't use the rank.
		mCapitalAdapter.refreshData(capitalData.datas);

		mDomesticList = (PullToRefreshListView) mPagerChilds[2]
				.findViewById(R.id.list);
		mDomesticList.setMode(Mode.BOTH);
		mDomesticList.setScrollingWhileRefreshingEnabled(true);
		mDomesticList.setVerticalFadingEdgeEnabled(false);
		mDomesticList.setHorizontalFadingEdgeEnabled(false);
		mDomesticList.getRefreshableView().setSelector(new ColorDrawable(0));
		mDomesticList.setAdapter(mDomesticAdapter);
		mDomesticAdapter
				.setHitListener(new FindListAdapter.OnCurrentCitySortHitListener() {

					@Override
					public void onHit(String index, String currentCity) {
						mCurrentCitySort = index;
						mCurrentCityName = currentCity;
						Log.e("mCurrentCityName,mCurrentCitySort", currentCity
								+ "," + index);
					}
				});
		mDomesticAdapter.refreshData(domesticData.datas);

		// Pages are the three prebuilt layouts, so instantiateItem adds the stored view and
		// destroyItem removes it; nothing is created or discarded.
		mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The key object returned by instantiateItem is the page view itself.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mPagerChilds.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mPagerChilds[position]);
			}

			@ Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPagerChilds[position], position);
				return mPagerChilds[position];
			}

			@ Override
			public CharSequence getPageTitle(int position) {
				return mTitles[position];
			}
		};
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// 利用translation动画平移下划线
				float curDeltX = ViewHelper.getTranslationX(mIndicator);
				// Same formula as initIndicator: with gap 24 and len 120, page 2 lands at 264px.
				float toDeltX = gap + len * arg0;
				mTxtTitles[currIndex].setTextColor(Color
						.parseColor("#66ffffff"));
				mTxtTitles[arg0].setTextColor(Color.WHITE);
				// currIndex must change before getTempSort below, which reads it to choose the
				// API, counters and target list.
				currIndex = arg0;

				ObjectAnimator animator = ObjectAnimator.ofFloat(mIndicator,
						"translationX", curDeltX, toDeltX);
				animator.setDuration(500).start();

				// Only the first visit to a page fetches; later visits keep the rows already
				// loaded.
				if (isFirstLoad[arg0]) {
					getTempSort(false, false);
					isFirstLoad[arg0] = false;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initListener() {
		mTxtSwitchSort.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTxtTemp.setOnClickListener(this);
		mTxtAir.setOnClickListener(this);
		mTxtShowoff.setOnClickListener(this);
		mTxtTitles[0].setOnClickListener(this);
		mTxtTitles[1].setOnClickListener(this);
		mTxtTitles[2].setOnClickListener(this);

		// The three temperature lists change the counters of currIndex, not of a fixed slot.
		mProvinceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down lowers the refresh counter each time, so from 0 the requests send
				// index -1, -2 and so on; pull-up raises the load-more counter to 1, 2 and so on.
				currentPages1[currIndex]--;
				getTempSort(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPages[currIndex]++;
				getTempSort(true, false);
			}
		});

		mCapitalList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPages1[currIndex]--;
				getTempSort(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPages[currIndex]++;
				getTempSort(true, false);
			}
		});

		mDomesticList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPages1[currIndex]--;
				getTempSort(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPages[currIndex]++;
				getTempSort(true, false);
			}
		});

		// The air list always uses slot 3.
		mAirList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPages1[3]--;
				getAirSort(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPages[3]++;
				getAirSort(true, false);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initIndicator() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Width is read in a pre-draw listener because the title may not be measured yet during
		// onStart; the listener removes itself, so it runs once per call.
		mIndicator.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The left title's measured width is used as the indicator width and as
						// the step between pages.
						len = mTxtTitles[0].getMeasuredWidth();
						ViewGroup.LayoutParams params = mIndicator
								.getLayoutParams();
						params.width = len;
						mIndicator.setLayoutParams(params);

						// E.g. len 120, gap 24 and currIndex 1 give 144px.
						ViewHelper.setTranslationX(mIndicator, currIndex * len
								+ gap);
						mIndicator.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// Returning false cancels this frame's draw, so the next frame uses the
						// new width and offset.
						return false;
					}
				});
		mPager.setCurrentItem(currIndex);
	}

	/**
	 * Only page 0 is fetched at start, and marking it loaded keeps onPageSelected from fetching it
	 * again; the air list waits for its tab.
	 */
	private void initData() {
		getTempSort(false, false);
		isFirstLoad[0] = false;
	}

	/**
	 * The connection is set up on the calling thread, and the network exchange runs on a new
	 * worker thread. The callback runs on the main thread: with the tinyurl when the service
	 * returns status 0, else ("", false) after the exception is printed.
	 */
	private void getShortUrl(String url, ShortUrlCallback callback) {
		try {
			// Opening the connection only builds it here; the network exchange starts at connect
			// on the worker thread.
			URL shortUrl = new URL(AppConstants.SHORT_URL_API);
			final HttpURLConnection connection = (HttpURLConnection) shortUrl
					.openConnection();
			final String originUrl = url;
			// Wrapper that posts the result to the main thread, so the caller can touch views.
			final ShortUrlCallback callbackTemp = new ShortUrlCallback() {
				public void callback(final String result, final boolean isSuccess) {
					runOnUiThread(new Runnable() {
						public void run() {
							callback.callback(result, isSuccess);
						}
					});
				}
			};
			// POST with output enabled, because the form body is written to the connection.
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						connection.connect();
						OutputStream os = connection.getOutputStream();
						// The body is one form field, url=<link>, with name and value URL-encoded
						// in UTF-8.
						String param = URLEncoder.encode("url", "UTF-8") + "="
								+ URLEncoder.encode(originUrl, "UTF-8");
						byte[] buf = param.getBytes();
						os.write(buf);
						os.flush();
						InputStream is = connection.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int index = 0;
						byte[] bbout = new byte[1024];
						// read returns -1 at end of stream, which ends the loop.
						while ((index = is.read(bbout, 0, bbout.length)) > 0) {
							baos.write(bbout, 0, index);
						}
						byte[] result = baos.toByteArray();
						baos.close();
						is.close();
						os.close();
						String str = new String(result, "UTF-8");
						JSONObject ret = new JSONObject(str);
						int status = ret.getInt("status");
						// A non-zero status becomes an exception carrying the server's err_msg, so
						// it takes the same failure path as network errors.
						if (status != 0) {
							throw new Exception(ret.getString("err_msg"));
						}
						String tinyurl = ret.getString("tinyurl");
						callbackTemp.callback(tinyurl, true);
					} catch (Exception e) {
						// The failure path disconnects before reporting; the success path closes
						// the streams only.
						connection.disconnect();
						callbackTemp.callback("", false);
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			// Errors while building the connection are only printed here, and the callback is not
			// called in that case.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discovery_top_back:
			finish();
			break;
		case R.id.discovery_txt_temp:
			// Switching tabs changes styles and visibility only; the temperature pages keep their
			// rows.
			if (type != 1) {
				type = 1;
				mTxtTemp.setTextColor(Color.parseColor("#43acd2"));
				mTxtTemp.setBackgroundResource(R.drawable.icon_discovery_left_1);
				mTxtAir.setTextColor(Color.parseColor("#52ffffff"));
				mTxtAir.setBackgroundResource(R.drawable.icon_discovery_right_2);
				mAirContent.setVisibility(View.GONE);
				mTempContent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.discovery_txt_air:
			if (type != 2) {
				type = 2;
				mTxtAir.setTextColor(Color.parseColor("#43acd2"));
				mTxtAir.setBackgroundResource(R.drawable.icon_discovery_right_1);
				mTxtTemp.setTextColor(Color.parseColor("#52ffffff"));
				mTxtTemp.setBackgroundResource(R.drawable.icon_discovery_left_2);
				mTempContent.setVisibility(View.GONE);
				mAirContent.setVisibility(View.VISIBLE);
				// Air data is fetched the first time the air tab opens.
				if (isFirstLoad[3]) {
					getAirSort(false, false);
					isFirstLoad[3] = false;
				}
			}
			break;
		case R.id.discovery_txt_show_off:
			String shareContent = null;
			if (type == 1) {
				// On the capital page the text is fixed; otherwise it combines the last reported
				// city name and rank.
				if (currIndex == 1) {
					shareContent = "最新全国省会温度排行榜，快来看看你的省会排在第几位吧";
				} else {
					shareContent = mCurrentCityName + "温度排名第"
							+ mCurrentCitySort + "位，不服来比一比";
				}

				// On the province page, when the current city is one of the four listed cities, a
				// city-level text replaces the rank text.
				if (currIndex == 0
						&& (Globals.sCurrentCity.equals("重庆")
								|| Globals.sCurrentCity.equals("上海")
								|| Globals.sCurrentCity.equals("北京") || Globals.sCurrentCity
									.equals("天津"))) {
					shareContent = Globals.sCurrentCity + "温度排行，不服来比一比";
				}
			} else {
				// The air tab always uses the last reported city and rank.
				shareContent = mCurrentCityName + "空质排名第" + mCurrentCitySort
						+ "位，不服来比一比";
			}
			shareShowoff(shareContent);
			break;
		// Title taps only change the page; the color change, indicator move and first fetch happen
		// in onPageSelected.
		case R.id.txt_discovery_title_left:
			mPager.setCurrentItem(0);
			break;
		case R.id.txt_discovery_title_mid:
			mPager.setCurrentItem(1);
			break;
		case R.id.txt_discovery_title_right:
			mPager.setCurrentItem(2);
			break;
		case R.id.discovery_switch_sort:
			// Switching the order restarts the list: counters back to 0, page count back to 1,
			// both pull directions allowed, and isRefresh true so the callback replaces the rows
			// instead of merging them.
			if (type == 1) {
				// by flips 1 to 0, then 0 to 1 on the next tap.
				currentSortingBy[currIndex] = currentSortingBy[currIndex] == 0 ? 1
						: 0;
				currentPages[currIndex] = 0;
				currentPages1[currIndex] = 0;
				maxPages[currIndex] = 1;
				((PullToRefreshListView) mPagerChilds[currIndex].getChildAt(0))
						.setMode(Mode.BOTH);
				getTempSort(false, true);
			} else if (type == 2) {
				currentSortingBy[3] = currentSortingBy[3] == 0 ? 1 : 0;
				currentPages[3] = 0;
				currentPages1[3] = 0;
				maxPages[3] = 1;
				mAirList.setMode(Mode.BOTH);
				getAirSort(false, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The launcher icon is written as a PNG to nqweather/icon.png on external storage, where the
	 * MMS, Weibo and other-app shares expect it. Any exception, including a failed write, lands in
	 * the catch at the end, which shows a failure toast, and no share dialog is shown.
	 */
	private void shareShowoff(final String shareContent) {
		try {
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			final File iconFile = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/nqweather", "icon.png");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] buffer = baos.toByteArray();
			// The nqweather folder isn't created here; if it is missing, the stream can't be
			// opened and the catch below shows the failure toast.
			FileOutputStream fos = new FileOutputStream(iconFile);
			fos.write(buffer, 0, buffer.length);
			fos.flush();
			fos.close();
			baos.close();
			// The bitmap is recycled once its bytes have been written out.
			icon.recycle();
			final Dialog dialog = new Dialog(DiscoveryActivity.this,
					R.style.ShareDialog);
			// Three-column grid of targets from ShareDialogAdapter; the clicked position selects a
			// branch of the switch below.
			GridView shareGv = new GridView(this);
			shareGv.setBackgroundResource(R.drawable.bg_white_shape);
			shareGv.setNumColumns(3);
			shareGv.setHorizontalSpacing(10);
			shareGv.setSelector(R.color.transparent);
			shareGv.setPadding(0, 50, 0, 50);
			shareGv.setVerticalSpacing(50);
			ShareDialogAdapter adapter = new ShareDialogAdapter(this, true);
			shareGv.setAdapter(adapter);
			shareGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Dismissed first, so the dialog closes even when a branch returns early.
					dialog.dismiss();

					// The link is built at click time from the active tab and page; page 1 of the
					// temperature tab, for instance, uses h5type[1] with the current city as
					// region.
					if (type == 1) {
						h5add = ShowoffH5Activity.H5ADDR + h5type[currIndex]
								+ "?region=" + Globals.sCurrentCity;
					} else if (type == 2) {
						h5add = ShowoffH5Activity.H5ADDR + h5type[3]
								+ "?region=" + Globals.sCurrentCity;
					}

					// The region is the last part of the link, so this removes a trailing L from
					// the city name, as getTempSort does for regionName.
					if (h5add.endsWith("L")) {
						h5add = h5add.substring(0, h5add.length() - 1);
					}
					switch (position) {
						// The message text has the link appended, and the icon file path is passed
						// along with it.
						case 0:
							// 短信
							SmsUtil.sendMMS(mContext, getString(R.string.app_name),
									shareContent + h5add, iconFile.getAbsolutePath());
							break;
						// WeChat chat share as a web page card with the launcher icon as
						// thumbnail; it returns without sharing when the client is missing or too
						// old.
						case 1:
							// 微信
							IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext,
									AppConstants.WXAPP_ID);
							wxapi.registerApp(AppConstants.WXAPP_ID);
							if (!wxapi.isWXAppInstalled()) {
								ToastUtil.show(mContext, "未发现微信客户端", false);
								return;
							}
							if (!wxapi.isWXAppSupportAPI()) {
								ToastUtil.show(mContext, "微信客户端版本太低", false);
								return;
							}
							WXWebpageObject webpage = new WXWebpageObject(h5add);
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = shareContent;
							Bitmap thumb = BitmapFactory.decodeResource(
									getResources(), R.drawable.ic_launcher);
							msg.setThumbImage(thumb);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = "html5";
							req.message = msg;
							// Session scene sends to a chat; case 3 uses the timeline scene
							// instead.
							req.scene = SendMessageToWX.Req.WXSceneSession;
							wxapi.sendReq(req);
							break;
						// The QQ share object is kept in Globals and created once; if QQAuth can't
						// be created, the branch ends without sharing.
						case 2:
							// QQ
							if (Globals.sQQShare == null) {
								QQAuth qqAuth = QQAuth.createInstance(
										AppConstants.QQAPP_ID,
										mContext.getApplicationContext());
								if (qqAuth == null) {
									break;
								}
								Globals.sQQShare = new QQShare(mContext,
										qqAuth.getQQToken());
							}
							final Bundle bundle = new Bundle();
							bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,
									getString(R.string.app_name));
							bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
									h5add);
							bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
									QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
							bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,
									shareContent);
							bundle.putString(QQShare.SHARE_TO_QQ_TITLE,
									getString(R.string.app_name));
							// shareToQQ runs on a new thread, so its listener posts the toasts
							// back through runOnUiThread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Globals.sQQShare.shareToQQ(mActivity, bundle,
											new IUiListener() {
												public void onError(
														UiError error) {
													Log.e("show off qq error", error.errorCode +"---"+ error.toString());
													mActivity
															.runOnUiThread(new Runnable() {
																public void run() {
																	ToastUtil
																			.show(mActivity,
																					"分享失败",
																					false);
																}
															});
												}

												public void onComplete(
														Object response) {
													mActivity
															.runOnUiThread(new Runnable() {
																public void run() {
																	ToastUtil
																			.show(mActivity,
																					"分享成功",
																					false);
																}
															});
												}

												// Cancel shows no message.
												public void onCancel() {

												}
											});
								}
							}).start();
							break;
						// Same as case 1 except for the timeline scene.
						case 3:
							// 朋友圈
							IWXAPI wxapimc = WXAPIFactory.createWXAPI(mContext,
									AppConstants.WXAPP_ID);
							wxapimc.registerApp(AppConstants.WXAPP_ID);
							if (!wxapimc.isWXAppInstalled()) {
								ToastUtil.show(mContext, "未发现微信客户端", false);
								return;
							}

							if (!wxapimc.isWXAppSupportAPI()) {
								ToastUtil.show(mContext, "微信客户端版本太低", false);
								return;
							}

							WXWebpageObject webpagemc = new WXWebpageObject(h5add);
							WXMediaMessage msgmc = new WXMediaMessage(webpagemc);
							msgmc.title = shareContent;
							Bitmap thumbmc = BitmapFactory.decodeResource(
									getResources(), R.drawable.ic_launcher);
							msgmc.setThumbImage(thumbmc);
							SendMessageToWX.Req reqmc = new SendMessageToWX.Req();
							reqmc.transaction = "html5";
							reqmc.message = msgmc;
							reqmc.scene = SendMessageToWX.Req.WXSceneTimeline;
							wxapimc.sendReq(reqmc);
							break;
						// Weibo gets the shortened link; nothing is shared when shortening reports
						// failure.
						case 4:
							// 微博
							final CustomDialog customDialog = new CustomDialog(
									DiscoveryActivity.this);
							customDialog.setCancelable(false);
							customDialog.setMessage("跳转中...");
							customDialog.show();
							// The progress dialog is closed from the callback, which runs when
							// shortening succeeds and when it fails.
							getShortUrl(h5add, new ShortUrlCallback() {
								public void callback(String result, boolean isSuccess) {
									customDialog.dismiss();
									if (isSuccess) {
										ShareToWeiboUtil.shareToWeibo2(
												mActivity,
												getString(R.string.app_name),
												shareContent + result,
												iconFile.getAbsolutePath());
									}
								}
							});
							break;
						// Lists the activities that accept plain-text ACTION_SEND, minus those
						// whose package name contains bluetooth, in a second grid dialog.
						case 5:
							// 邮件等等
							Intent it = new Intent(Intent.ACTION_SEND);
							it.setType("text/plain");
							List<ResolveInfo> tempResolveInfos = mContext
									.getPackageManager()
									.queryIntentActivities(it, 0);
							final List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
							for (ResolveInfo info : tempResolveInfos) {
								if (!info.activityInfo.packageName
										.contains("bluetooth")) {
									resolveInfos.add(info);
								}
							}
							final AlertDialog alertDialog = new AlertDialog.Builder(
									DiscoveryActivity.this).create();
							GridView shareGv = new GridView(mContext);
							shareGv.setBackgroundResource(R.drawable.bg_white_shape);
							shareGv.setNumColumns(3);
							shareGv.setHorizontalSpacing(10);
							shareGv.setSelector(R.color.transparent);
							shareGv.setPadding(0, 50, 0, 50);
							shareGv.setVerticalSpacing(50);
							ShareAllDialogAdapter alladapter = new ShareAllDialogAdapter(
									mContext, resolveInfos);
							shareGv.setAdapter(alladapter);
							shareGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									alertDialog.dismiss();
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.putExtra(Intent.EXTRA_SUBJECT,
											mActivity.getString(R.string.share_subject));
									ActivityInfo activityInfo = resolveInfos
											.get(position).activityInfo;
									ComponentName cn = new ComponentName(
											activityInfo.packageName,
											activityInfo.name);
									// An explicit component opens the chosen app directly, without
									// the system chooser.
									intent.setComponent(cn);
									String packageName = activityInfo.packageName;
									// For the chat, QQ and SMS packages, only the timeline screen
									// gets the icon image and the rest get plain text; every other
									// app gets the icon as image/jpeg.
									if (packageName.equals("com.tencent.mm")
											|| packageName
													.equals("com.tencent.mobileqq")
											|| packageName
													.equals("com.android.mms")) {
										if (!TextUtils.isEmpty(activityInfo.name)
												&& activityInfo.name
														.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
											intent.putExtra(
													Intent.EXTRA_STREAM,
													Uri.fromFile(iconFile));
											intent.setType("image/jpeg");
										} else {
											intent.setType("text/plain");
										}
									} else {
										intent.putExtra(Intent.EXTRA_STREAM,
												Uri.fromFile(iconFile));
										intent.setType("image/jpeg");
									}

									// The text is the share line plus the link; the Weibo package
									// gets a different suffix from the rest.
									if (StringUtil.isNotEmpty(shareContent)) {
										if (activityInfo.packageName.equals("com.sina.weibo")) {
											intent.putExtra(Intent.EXTRA_TEXT,
													shareContent + h5add + " @demo_account");
										} else {
											intent.putExtra(Intent.EXTRA_TEXT,
													shareContent + h5add + " ");
										}
									}
									mActivity.startActivity(intent);
								}
							});
							alertDialog.setView(shareGv);
							alertDialog.setTitle("分享到");
							// The negative button has no action of its own; pressing it just
							// closes the dialog.
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
									"取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							alertDialog.setCanceledOnTouchOutside(true);
							alertDialog.show();
							break;
					}
				}
			});
			// Centers the share dialog window; onWindowAttributesChanged applies the edited
			// attributes.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			dialog.onWindowAttributesChanged(wl);
			dialog.setContentView(shareGv);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(DiscoveryActivity.this, "分享失败", false);
		}
	}

	/**
	 * Requests slot currIndex with 20 rows per page, sending the load-more or pull-down counter as
	 * index, then merges the reply into resps for that slot. isRefresh replaces the rows,
	 * isLoadMore appends them, and otherwise they are inserted at the top.
	 */
	private void getTempSort(final boolean isLoadMore, final boolean isRefresh) {
		FindRequest request = new FindRequest();
		request.setApi(apis[currIndex]);
		// Captured so the callback works on the page that sent the request, even if the user
		// swipes away before it returns.
		final int requestIndex = currIndex;
		FindRequest.Parameter parameter = request.new Parameter();
		parameter.by = String.valueOf(currentSortingBy[currIndex]);
		// 20 rows per page, the same divisor used for maxPages.
		parameter.shownum = String.valueOf(20);
		if (isLoadMore) {
			parameter.index = String.valueOf(currentPages[currIndex]);
		} else {
			parameter.index = String.valueOf(currentPages1[currIndex]);
		}

		// Globals.sCurrentCity must be non-null, since endsWith is called on it; a trailing L is
		// removed before sending.
		parameter.regionName = Globals.sCurrentCity;
		if (parameter.regionName.endsWith("L")) {
			parameter.regionName = parameter.regionName.substring(0,
					parameter.regionName.length() - 1);
		}

		request.setParameter(parameter);
		AQueryUtil aq = new AQueryUtil(this);
		mRequest.excuteJson(AppConstants.SERVER_URL, request, aq,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// The page index is the one captured when the request was sent, so the
						// page that asked gets the rows, the page counts and the refresh-complete
						// call.
						final int currIndex = requestIndex;
						try {
							((PullToRefreshListView) mPagerChilds[currIndex]
									.getChildAt(0)).onRefreshComplete();
							if (json != null) {
								Log.e("temp data", json.toString());
								json = json.getJSONObject("mobileRespBody")
										.getJSONObject("data");

								if (json != null) {
								} else {
									return;
								}

								DiscoveryResp data = resps[currIndex];

								// Counts arrive as strings and are parsed; a missing or
								// non-numeric value throws, and the catch leaves the list as it
								// was.
								data.by = Integer.parseInt(json.getString("by"));
								data.endindex = Integer.parseInt(json
										.getString("endindex"));
								// 每页20条，按endindex向上取整得到总页数
								maxPages[currIndex] = (int) Math
										.ceil(data.endindex * 1.0f / 20);
								data.firstindex = Integer.parseInt(json
										.getString("firstindex"));
								data.index = Integer.parseInt(json
										.getString("index"));
								// flagname is optional and is passed to the adapter only when
								// present.
								if (json.has("flagname")) {
									data.flagname = json.getString("flagname");
									adapters[currIndex]
											.setFlagname(data.flagname);
								}

								ArrayList<DiscoveryListItem> items = new ArrayList<DiscoveryListItem>();

								JSONArray jArray = json
										.getJSONArray(fields[currIndex]);
								int size = jArray.length();
								for (int i = 0; i < size; i++) {
									DiscoveryListItem item = new DiscoveryListItem();
									JSONObject jObject = jArray
											.getJSONObject(i);
									// level1 is optional for temperature rows, while the air rows
									// require it.
									if (jObject.has("level1")) {
										item.level1 = jObject.getString("level1");
									}
									item.regionid = jObject
											.getString("regionid");
									item.regionname = jObject
											.getString("regionname");
									item.sort = jObject.getString("sort");
									item.value = jObject
											.getString("TEMPERATURE");
									// Duplicates are judged by DiscoveryListItem.equals; on
									// refresh each row is kept, because the list is replaced
									// anyway.
									if (!resps[currIndex].datas.contains(item)
											|| isRefresh) {
										items.add(item);
									}
								}

								if (isRefresh) {
									resps[currIndex].datas = items;
								} else if (isLoadMore) {
									resps[currIndex].datas.addAll(items);
								} else {
									resps[currIndex].datas.addAll(0, items);
								}

								// Pull directions come from two tests: has the load-more counter
								// reached the last page (maxPages - 1 <= currentPages), and is the
								// first row the top of the ranking (sort "1" or equal to
								// endindex). Both true gives DISABLED, neither gives BOTH, last
								// page only gives PULL_FROM_START, and top only gives
								// PULL_FROM_END. For example, endindex 45 gives 3 pages, so after
								// two load-mores with a first row of sort 1 the list is DISABLED.
								// An empty row list makes get(0) throw, and the catch then skips
								// the mode and adapter update.
								if (maxPages[currIndex] - 1 <= currentPages[currIndex]
										&& (resps[currIndex].datas.get(0).sort
												.equals("1") || resps[currIndex].datas
												.get(0).sort
												.equals(String
														.valueOf(resps[currIndex].endindex)))) {
									((PullToRefreshListView) mPagerChilds[currIndex]
											.getChildAt(0))
											.setMode(Mode.DISABLED);
								} else if (maxPages[currIndex] - 1 > currentPages[currIndex]
										&& !resps[currIndex].datas.get(0).sort
												.equals("1")
										&& !resps[currIndex].datas.get(0).sort
												.equals(String
														.valueOf(resps[currIndex].endindex))) {
									((PullToRefreshListView) mPagerChilds[currIndex]
											.getChildAt(0)).setMode(Mode.BOTH);
								} else if (maxPages[currIndex] - 1 <= currentPages[currIndex]
										&& (!resps[currIndex].datas.get(0).sort
												.equals("1") || !resps[currIndex].datas
												.get(0).sort
												.equals(String
														.valueOf(resps[currIndex].endindex)))) {
									((PullToRefreshListView) mPagerChilds[currIndex]
											.getChildAt(0))
											.setMode(Mode.PULL_FROM_START);
								} else if (maxPages[currIndex] - 1 > currentPages[currIndex]
										&& (resps[currIndex].datas.get(0).sort
												.equals("1") || resps[currIndex].datas
												.get(0).sort
												.equals(String
														.valueOf(resps[currIndex].endindex)))) {
									((PullToRefreshListView) mPagerChilds[currIndex]
											.getChildAt(0))
											.setMode(Mode.PULL_FROM_END);
								}
								// Date label shows today; the time label shows the weather publish
								// time.
								String[] currentTime = getCurrentTime();
								mTxtUpdateDate.setText(currentTime[0]);
								mTxtUpdateTime.setText(currentTime[1]);
								adapters[currIndex]
										.refreshData(resps[currIndex].datas);
							} else {
								Log.e("temp data", "null");
							}
						} catch (Exception e) {
							Log.e("getTempSort", e.toString());
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same flow as getTempSort for the fixed slot 3 with the pm API and array, so no index capture
	 * is needed. It reads flagid instead of flagname, and each row's level1 and AQI value are
	 * required.
	 */
	private void getAirSort(final boolean isLoadMore, final boolean isRefresh) {
		FindRequest request = new FindRequest();
		request.setApi("/temperature/sortpm");
		FindRequest.Parameter parameter = request.new Parameter();
		parameter.by = String.valueOf(currentSortingBy[3]);
		parameter.shownum = String.valueOf(20);
		if (isLoadMore) {
			parameter.index = String.valueOf(currentPages[3]);
		} else {
			parameter.index = String.valueOf(currentPages1[3]);
		}

		parameter.regionName = Globals.sCurrentCity;
		if (parameter.regionName.endsWith("L")) {
			parameter.regionName = parameter.regionName.substring(0,
					parameter.regionName.length() - 1);
		}

		request.setParameter(parameter);
		AQueryUtil aq = new AQueryUtil(this);
		mRequest.excuteJson(AppConstants.SERVER_URL, request, aq,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							// Stopped first so the spinner ends on every reply, null or not.
							mAirList.onRefreshComplete();
							if (json != null) {
								Log.e("air data", json.toString());
								json = json.getJSONObject("mobileRespBody")
										.getJSONObject("data");

								if (json != null) {
								} else {
									return;
								}

								DiscoveryResp data = airData;

								data.index = Integer
										.parseInt(json.getString("index"));
								data.endindex = Integer.parseInt(json
										.getString("endindex"));
								// E.g. endindex 45 gives ceil(2.25) = 3 pages.
								maxPages[3] = (int) Math.ceil(data.endindex
										* 1.0f / 20);
								data.firstindex = Integer.parseInt(json
										.getString("firstindex"));
								data.by = Integer.parseInt(json.getString("by"));
								if (json.has("flagid")) {
									data.flagid = json.getString("flagid");
									mAirAdapter.setFlagid(data.flagid);
								}

								ArrayList<DiscoveryListItem> items = new ArrayList<DiscoveryListItem>();

								JSONArray jArray = json.getJSONArray("pm");
								int size = jArray.length();
								for (int i = 0; i < size; i++) {
									DiscoveryListItem item = new DiscoveryListItem();
									JSONObject jObject = jArray
											.getJSONObject(i);
									item.sort = jObject.getString("sort");
									item.regionname = jObject
											.getString("regionname");
									item.level1 = jObject.getString("level1");
									item.regionid = jObject
											.getString("regionid");
									item.value = jObject.getString("AQI");
									// Same duplicate rule as the temperature lists: skipped unless
									// refreshing.
									if (!airData.datas.contains(item)
											|| isRefresh) {
										items.add(item);
									}
								}

								if (isRefresh) {
									airData.datas = items;
								} else if (isLoadMore) {
									airData.datas.addAll(items);
								} else {
									airData.datas.addAll(0, items);
								}

								// Same four-way mode choice as in getTempSort, applied to the air
								// list.
								if (maxPages[3] - 1 <= currentPages[3]
										&& (airData.datas.get(0).sort
												.equals("1") || airData.datas
												.get(0).sort
												.equals(String
														.valueOf(airData.endindex)))) {
									mAirList.setMode(Mode.DISABLED);
								} else if (maxPages[3] - 1 > currentPages[3]
										&& !airData.datas.get(0).sort
												.equals("1")
										&& !airData.datas.get(0).sort
												.equals(String
														.valueOf(airData.endindex))) {
									mAirList.setMode(Mode.BOTH);
								} else if (maxPages[3] - 1 <= currentPages[3]
										&& (!airData.datas.get(0).sort
												.equals("1") || !airData.datas
												.get(0).sort
												.equals(String
														.valueOf(airData.endindex)))) {
									mAirList.setMode(Mode.PULL_FROM_START);
								} else if (maxPages[3] - 1 > currentPages[3]
										&& (airData.datas.get(0).sort
												.equals("1") || airData.datas
												.get(0).sort
												.equals(String
														.valueOf(airData.endindex)))) {
									mAirList.setMode(Mode.PULL_FROM_END);
								}

								String[] currentTime = getCurrentTime();
								mTxtUpdateDate.setText(currentTime[0]);
								mTxtUpdateTime.setText(currentTime[1]);
								mAirAdapter.refreshData(airData.datas);
							} else {
								Log.e("air data", "null");
							}
						} catch (Exception e) {
							// Parse failures are only logged, and the air list keeps its previous
							// mode and rows.
							Log.e("getAirSort", e.toString());
						}
					}
				});
	}

	/**
	 * Result channel for getShortUrl: the short link and true, or an empty string and false.
	 */
	public interface ShortUrlCallback {
		public void callback(String result, boolean isSuccess);
	}

	/**
	 * The date comes from a calendar set to Etc/GMT-8, which is UTC+8 because Etc zone names
	 * invert the sign. Calendar months are zero-based, so one is added. The second entry is the
	 * stored weather publish time plus a suffix, not the current clock time.
	 */
	private String[] getCurrentTime() {
		final Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("Etc/GMT-8"));
		String[] timeData = new String[] {
				c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月"
						+ c.get(Calendar.DAY_OF_MONTH) + "日",
				Globals.sWeatherPublicTime + "更新" };
		return timeData;
	}
}
