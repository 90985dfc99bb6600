/*
 * Builds the main yellow-pages screen: a search box with a stored search history, a paged grid of
 * quick-service plug-ins, and a table of all service catalogs for the chosen city. onCreate loads
 * cached plug-ins and catalogs, then starts background work on a shared thread pool. On first open
 * that work fills the local city and number databases, and on every creation it fetches the main
 * data from the server, falling back to a cached or bundled index file. Pool threads hand view
 * updates to mHandler through message codes, so the views change on the main thread. On first open
 * the main panel stays hidden until plug-in data arrives and message 1003 builds it, and a
 * location broadcast can offer to switch to the detected city.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.adapter.SearchHistoryListAdapter;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.plugin.PlugInCellEntity;
import com.zentezo.yellowpage.plugin.PlugInsManager;
import com.zentezo.yellowpage.plugin.view.PlugInScrollAdapter;
import com.zentezo.yellowpage.plugin.view.PlugInScrollLayout;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.utils.SearchUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.SvcTableLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is its own click listener, its own touch listener for the search box and its own
 * item listener for the history list. initView reads cityName and isFirstOpenYP, so initVar in
 * onCreate must run before onCreateView.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,  View.OnTouchListener{
	private View mParentView;
	private Context mContext;
	/**
	 * Page tag sent with every usage-log event and passed as the lastPage extra when a search
	 * starts.
	 */
	public static final String CURRENT_PAGE = "firstpage";
	
	private InputMethodManager imm;
	private YellowPageSharePreferences yPSharePreferences;
	private LinearLayout historyLayout, allSvcLinearLayout;
	private ListView historyView;
	private EditText searchInputView;
	private TextView cityNameView;
	private LinearLayout locationView;
	private ImageView backView, moreImageView, searchView;
	/**
	 * Holds the most recent split of the stored history string; onItemClick indexes it by list
	 * position, so it must match the adapter that onTouch last set.
	 */
	private String[] historyData;
	private String content;
	private Intent intent;
	// 主界面相关view
	private ScrollView mScrollView;
	private PlugInScrollLayout mContainer;
	private PlugInScrollAdapter mPlugInsAdapter;
	// 通过后台数据，获取到的业务列表
	private ArrayList<ServiceEntity> quickList;
	private SvcTableLayout svcTableLayout;
	private TableLayout allSvcTableLayout;
	private PlugInsManager mPlugInsManager;
	/**
	 * Replaced by the visible plug-in list in initVar and in refreshPlugInView; the adapter
	 * receives the current list when message 1003 is handled.
	 */
	private List<PlugInCellEntity> mPlugInList = new ArrayList<PlugInCellEntity>();
	/**
	 * Set by the grid's edit-mode listener; onPause and onBackPressed read it to leave edit mode.
	 */
	private boolean isPlugInEditing = false;
	/**
	 * The defaults here and in provinceName and cityId hold until preferences or the city database
	 * supply values; cityId is replaced only when the lookup returns a non-empty id.
	 */
	private String cityName = "广州";// 定位城市获取到的cityName
	private String provinceName = "广东省";
	private String cityId = "115";// 查询到的cityName对应的cityId
	private CityEntity cityEntity = null;
	// 包含的业务将会通过后台数据获取到的列表
	private ArrayList<CatalogEntity> catalogList = new ArrayList<CatalogEntity>();
	/**
	 * Read from preferences in initVar and cleared only when message 1003 arrives, which also
	 * saves false; until then the main panel stays hidden and clicks only show a toast.
	 */
	public boolean isFirstOpenYP = false;
	/**
	 * Registered in initVar and unregistered either after the first location broadcast or in
	 * onDestroy; setting it to null marks it as no longer registered.
	 */
	private BroadcastReceiver locationBroadcastReceiver;
	// 列数
	private int serviceRows = 3;
	/**
	 * Static cached pool shared by all instances; threads are created on demand and reused, so
	 * tasks queued here run concurrently with one another.
	 */
	public static ExecutorService mExecutor = Executors.newCachedThreadPool();

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, so pool
	 * threads post here to run view code on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On first open the deferred views are built, already using the newest mPlugInList,
			// and the cleared flag is persisted; otherwise the adapter gets the new list and
			// message 1009 rebuilds the catalog table.
			if (msg.what == 1003) {
				if (isFirstOpenYP) {
					isFirstOpenYP = false;
					delayInitView(mParentView);
					yPSharePreferences.isFirstOpenYPSave2SPs(isFirstOpenYP);
				} else {
					mPlugInsAdapter.changeDataSource(mPlugInList);
					mContainer.refreshView();
					// 刷新全部业务列表
					mHandler.sendEmptyMessage(1009);
				}
			}
			// Carries a history entry under the "content" bundle key; it fills the search box,
			// places the cursor after the last character and hides the history panel.
			if (msg.what == 1004) {
				content = msg.getData().getString("content");
				searchInputView.setText(content);
				searchInputView.setSelection(content.length());
				historyLayout.setVisibility(View.GONE);
			}
			// Clears history by storing an empty string, so onTouch's length check keeps the panel
			// hidden from then on.
			if (msg.what == 1005) {
				yPSharePreferences.historySave2SPs("");
				historyLayout.setVisibility(View.GONE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mParentView.getWindowToken(),
							0);
				}
			}
			// The old table is removed before a new one is built from the current catalogList, so
			// repeated refreshes replace the table instead of stacking copies.
			if (msg.what == 1009) {
				allSvcLinearLayout.removeView(allSvcTableLayout);
				svcTableLayout = new SvcTableLayout(mContext, false);
				svcTableLayout.setTextSize(15);
				svcTableLayout.setTextColor(getResources().getColor(
						R.color.asp_all_item_text_color));
				svcTableLayout.setLineColor(getResources().getColor(
						R.color.asp_all_item_line_color));
				allSvcTableLayout = svcTableLayout.getTableLayout(catalogList,
						serviceRows);
				allSvcLinearLayout.addView(allSvcTableLayout);
			}
			super.handleMessage(msg);
		}
	};

	/* 键盘搜索 监听 */
	private TextView.OnEditorActionListener searchInputListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean method = false;
			// Triggers on the IME send action or the Enter key. A hardware Enter delivers both a
			// down and an up event, so only the up event (or a null event from the soft keyboard)
			// searches, and returning true consumes both.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// 软键盘动作可能不带按键事件
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					// Blank or whitespace-only input shows a toast instead of starting a search.
					if ("".equals(searchInputView.getText().toString()
							.trim())) {
						CenterToast.getInstance(mContext).showSystemToast(
								"亲，请先输入搜索关键字！！");
					} else {
						clickToSearch();
					}
				}
				method = true;
			}
			return method;
		}
	};

	private AbsListView.OnScrollListener historyScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the soft keyboard as soon as the user starts dragging the history list, so the
			// keyboard does not cover the entries.
			if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mParentView.getWindowToken(), 0);
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as the context; it must be set before initVar, which uses it
		// for the receiver, the input method service and the background tasks.
		mContext = getActivity();
		initVar();
		doUsingLog();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.asp_main_layout, container,
				false);
		initView(mParentView);
		return mParentView;
	}

	/**
	 * Loads plug-ins, catalogs and city name from local storage so the views can be built at once,
	 * then schedules network and database work on the pool.
	 */
	private void initVar() {
		yPSharePreferences = YellowPageSharePreferences.getInstance(App
				.getAppContext());
		mPlugInsManager = PlugInsManager.getInstance();
		mPlugInList = mPlugInsManager.getVisiblePlugInList();
		catalogList = CatalogDBManager.getInstance(App.getAppContext())
				.getCatalogListById("0");
		cityName = yPSharePreferences.cityGetfromSPs();
		isFirstOpenYP = yPSharePreferences.isFirstOpenYPGetfromSPs();
		// On first open the update time is saved before updateOffLineData runs, so the weekly
		// check (now >= saved + one week) is false and no offline update starts on the first run.
		if (isFirstOpenYP) {
			// 如果是第一次打开黄页，执行以下初始化操作
			yPSharePreferences.lastUpdateDataTimeSave2SP(System
					.currentTimeMillis());
			// 放到线程池中，初始化cityDb数据库
			mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// Fills the province and city tables first, then the number data, inside one
					// pool task.
					InitLocalData initLocalData = new InitLocalData(mContext);
					initLocalData.initProvinceAndCitys();
					initLocalData.initNumbers();
				}
			});
		}

		// 是否需要更新离线离线数据(按周)
		updateOffLineData();
		// 放到线程池中，从后台获取最新业务数据
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// With no network at start the bundled or cached index data is used and no server
				// request is made.
				if (!TelephonyUtils.isNetWorkEnabled()) {
					initLocalAssertData();
				} else {
					// Maps the city name to a server city id; when no id is found the previous
					// cityId, initially the default, is kept.
					String tcityId = CityDBManager.getInstance(mContext)
							.getCityId(cityName);
					if (!TextUtils.isEmpty(tcityId)) {
						cityId = tcityId;
					}
					HttpUtils httpUtils = new HttpUtils();
					// A null result is treated as a failed request and falls back to local data.
					String result = httpUtils.getMainResult("0", cityId);

					if (result == null) {
						// 表示不正常了
						initLocalAssertData();
					} else {
						JasonProcess jProcess = new JasonProcess();
						// 初始化全部业务列表本地数据
						ArrayList<ServiceEntity> tsvcsList = jProcess
								.parseGetSvcList(result);
						ArrayList<CatalogEntity> tcatalogList = jProcess
								.parseGetCatalogList(result);
						quickList = jProcess.getQuickSvcList();
						// The parsed lists only decide whether the response was usable; the
						// catalogList that is displayed is read again from CatalogDBManager with
						// id "0".
						if (tcatalogList != null && tsvcsList != null) {
							catalogList = CatalogDBManager.getInstance(
									App.getAppContext()).getCatalogListById("0");
							/**
							 * 1# 初始化顶部最热业务列表信息
							 */
							mPlugInsManager.formatToPluginEntity(quickList,
									isFirstOpenYP);
							// On first open this is the only refresh, because onResume skips
							// refreshing until the panel exists; it leads to message 1003, which
							// builds the hidden panel.
							if (isFirstOpenYP) {
								refreshPlugInView();
							}
						} else {
							initLocalAssertData();
						}
					}
					// Usage logs are uploaded after every main-data attempt made with the network
					// available, whether the fetch succeeded or not.
					douploadlogs();
				}
			}
		});

		// Registration is only attempted when the network is available at creation.
		if (TelephonyUtils.isNetWorkEnabled()) {
			// 判断是否为第一次打开App，如果是第一次打开进行注册设备号码
			doRegisterDevice();
		}
		// 启动定位 service
		startLocationService();
		getLocationReceiver();
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Stores the screen width and height in preferences as a side effect and picks the table
		// column count.
		if (getScreenPxWidth() > 700) {
			serviceRows = 4;
		} else {
			serviceRows = 3;
		}
	}

	/**
	 * Binds the header views. The main panel is built now, or on first open deferred to message
	 * 1003 so the grid and table are not built from empty data.
	 */
	private void initView(View view) {
		moreImageView = (ImageView) view.findViewById(R.id.iv_more);
		moreImageView.setOnClickListener(this);
		searchView = (ImageView) view.findViewById(R.id.iv_search);
		searchView.setOnClickListener(this);
		searchInputView = (EditText) view.findViewById(R.id.et_search_input);
		searchInputView.setOnTouchListener(this);
		searchInputView.setOnEditorActionListener(searchInputListener);
		locationView = (LinearLayout) view.findViewById(R.id.layout_city_press);
		locationView.setOnClickListener(this);
		cityNameView = (TextView) view.findViewById(R.id.tv_city_name);
		cityNameView.setText(cityName);
		mainViewLayout = (FrameLayout) view.findViewById(R.id.fl_main);
		if (isFirstOpenYP) {
			mainViewLayout.setVisibility(View.GONE);
		} else {
			delayInitView(view);
		}

	}

	/**
	 * Builds the catalog table, the plug-in grid and the history list. It runs once, from initView
	 * or from message 1003; until then mContainer, historyLayout and the other views it binds are
	 * null.
	 */
	private void delayInitView(View view) {
		mScrollView = (ScrollView) view.findViewById(R.id.sv_layout);
		allSvcLinearLayout = (LinearLayout) view.findViewById(R.id.ll_all_svc);
		svcTableLayout = new SvcTableLayout(mContext, false);
		svcTableLayout.setTextSize(15);
		svcTableLayout.setTextColor(getResources().getColor(
				R.color.asp_all_item_text_color));
		svcTableLayout.setLineColor(getResources().getColor(
				R.color.asp_all_item_line_color));
		allSvcTableLayout = svcTableLayout.getTableLayout(catalogList,
				serviceRows);
		allSvcLinearLayout.addView(allSvcTableLayout);
		mContainer = (PlugInScrollLayout) view
				.findViewById(R.id.plug_container);
		mPlugInsAdapter = new PlugInScrollAdapter(mContext, mPlugInList);
		// While the grid is in edit mode the scroll view must not intercept touches, otherwise
		// dragging a plug-in would scroll the page.
		mContainer.setOnEditModeListener(new PlugInScrollLayout.OnEditModeListener() {

			@Override
			public void onEdit(boolean isEditting) {
				isPlugInEditing = isEditting;
				if (isEditting) {
					mScrollView.requestDisallowInterceptTouchEvent(true);
				} else {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
			}
		});

		// Lays the plug-ins out 4 per row and 2 rows per page.
		mContainer.setColCount(4);
		mContainer.setRowCount(2);
		mContainer.setSaAdapter(mPlugInsAdapter);
		mContainer.refreshView();

		historyLayout = (LinearLayout) view
				.findViewById(R.id.ll_search_history_layout);
		historyView = (ListView) view.findViewById(R.id.lv_search_history);
		historyView.setOnItemClickListener(this);
		historyView.setOnScrollListener(historyScrollListener);
		// Reveals the panel that initView hid on first open.
		if (mainViewLayout.getVisibility() == View.GONE) {
			mainViewLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		// During first open the panel does not exist yet, so the background task triggers the
		// first refresh once data is ready.
		if (!isFirstOpenYP) {
			refreshPlugInView();
		}
		cityName = yPSharePreferences.cityGetfromSPs();
		cityNameView.setText(cityName);
		// Picks up a city saved elsewhere, for example from the location dialog, and clears the
		// search box each time the screen returns.
		searchInputView.setText("");
		super.onResume();
	}

	@Override
	public void onPause() {
		// Leaves edit mode when the screen is left, so the grid does not stay in edit mode on
		// return.
		if (isPlugInEditing) {
			mContainer.showEdit(false);
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The receiver may already have unregistered itself in onReceive; the null check avoids
		// unregistering it twice.
		if (locationBroadcastReceiver != null) {
			mContext.unregisterReceiver(locationBroadcastReceiver);
			locationBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Safe to call from pool threads: it only swaps the list field and posts message 1003, and the
	 * handler does the view work.
	 */
	private void refreshPlugInView() {
		mPlugInList = mPlugInsManager.getVisiblePlugInList();
		mHandler.sendEmptyMessage(1003);
	}

	/**
	 * Returns false when the key was used here, either to leave plug-in edit mode or to hide a
	 * visible history panel, and true only when neither applied. The null check covers the case
	 * where delayInitView has not run yet.
	 */
	public boolean onBackPressed() {
		boolean method = false;
		if (isPlugInEditing) {
			// 表示当前处于编辑状态,监听到返回键后需要处理退出编辑模式
			mContainer.showEdit(false);
		} else {
			if (historyLayout != null
					&& historyLayout.getVisibility() == View.VISIBLE) {
				historyLayout.setVisibility(View.INVISIBLE);
			} else {
				method = true;
			}
		}
		return method;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.et_search_input) {
			// History is stored as one comma-joined string, so "pizza,taxi" becomes two rows; an
			// empty string means no history and the panel stays hidden.
			String historyStrs = yPSharePreferences.historyGetfromSPs();
			if (historyStrs.length() != 0) {
				// 如果历史搜索输入框输入过有效的字符串，从SharePreferences中获取
				historyData = historyStrs.split(",");
				SearchHistoryListAdapter historyListAdapter = new SearchHistoryListAdapter(
						mContext, historyData, mHandler);
				historyView.setAdapter(historyListAdapter);
				historyLayout.setVisibility(View.VISIBLE);
			}
		}
		// Returning false lets the EditText still take the touch for focus and cursor placement.
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// While first-open initialisation is running the deferred views may not exist yet, so
		// every click only shows a toast.
		if (isFirstOpenYP) {
			// 因为是第一次打开数据正在后台初始化，所以用户点击后应该提示
			CenterToast.getInstance(mContext).showSystemToast(
					"数据正在初始化中...");
		} else {

			if (v.getId() == R.id.iv_search) {
				clickToSearch();
			}
			if (v.getId() == R.id.iv_more) {
				intent = new Intent(mContext, MoreActivity.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.layout_city_press) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mParentView.getWindowToken(),
							0);
				}
				if (searchInputView.isFocused()) {
					searchInputView.clearFocus();
				}
				if (historyLayout.getVisibility() == View.VISIBLE) {
					historyLayout.setVisibility(View.GONE);
				}
				intent = new Intent(mContext, ChooseCityActivity.class);
				// The city picker is started with request code 1000; onActivityResult acts only on
				// result code 1002.
				startActivityForResult(intent, 1000);
			}
		}

	}

	@SuppressLint("NewApi")
	private void clickToSearch() {
		historyLayout.setVisibility(View.GONE);
		content = searchInputView.getText().toString().trim();
		if (content.isEmpty()) {
			CenterToast.getInstance(mContext).showSystemToast(
					"亲，请先输入搜索关键字！！");
		} else {
			String historystr = yPSharePreferences.historyGetfromSPs();
			if (!historystr.isEmpty()) {
				// 如果有历史记录，将本次搜索内容放入历史记录中
				historyData = historystr.split(",");
				if (!ApplicationUtils.compareIsContain(content, historyData)) {
					// 如果本次搜索内容历史中没有
					historystr += ("," + content);
				}
			} else {
				historystr = content;
			}
			yPSharePreferences.historySave2SPs(historystr);
			// The city comes from the label rather than the cityName field, so the search uses the
			// city the user can see.
			cityName = cityNameView.getText().toString().trim();
			intent = new Intent(mContext, SearchResultActivity.class);
			Bundle b = new Bundle();
			b.putString("content", content);
			b.putString("city", cityName);
			b.putString("lastPage", CURRENT_PAGE);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the array split in the latest onTouch, which is the same array that
		// fed the list adapter.
		content = historyData[position];
		cityName = cityNameView.getText().toString().trim();
		Intent historyintent = new Intent(mContext, SearchResultActivity.class);
		historyintent.putExtra("content", content);
		historyintent.putExtra("city", cityName);
		startActivity(historyintent);
		historyLayout.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1002 carries a chosen city; the name is normalised before it is shown
		// and saved, and the province is saved as returned.
		if (resultCode == 1002) {
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.CityNameFormat(cityName);
			cityNameView.setText(cityName);
			yPSharePreferences.citySave2SPs(cityName);
			yPSharePreferences.provinceSave2SPs(provinceName);
			UsingLogs.cityChooseEvent(CURRENT_PAGE, provinceName, cityName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	// 根据城市定位，再次获取概况下的主页数据
	private void afterCityChageRefreshView() {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (TelephonyUtils.isNetWorkEnabled()) {
					HttpUtils httpUtils = new HttpUtils();
					String result = httpUtils.getMainResult("0", cityName);
					if (result != null) {
						JasonProcess jProcess = new JasonProcess();
						// 初始化全部业务列表本地数据
						ArrayList<ServiceEntity> tsvcsList = jProcess
								.parseGetSvcList(result);
						ArrayList<CatalogEntity> tcatalogList = jProcess
								.parseGetCatalogList(result);
						quickList = jProcess.getQuickSvcList();
						if (tcatalogList != null && tsvcsList != null) {
							catalogList = CatalogDBManager.getInstance(
									App.getAppContext()).getCatalogListById("0");
							// 初始化顶部最热业务列表信息
							mPlugInsManager.formatToPluginEntity(quickList,
									false);
							refreshPlugInView();
						}
					}
				}
			}
		});
	}

	/**
	 * One-shot receiver: after the first location broadcast, whether it succeeded or failed, it
	 * unregisters itself and clears the field.
	 */
	public void getLocationReceiver() {
		locationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UsingLogs.locateEvent(CURRENT_PAGE);
				// A missing "isSuccess" extra counts as a failure and shows the GPS toast.
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					// The located city comes from the location entry in preferences, not from the
					// intent, and is normalised before it is compared.
					cityName = ApplicationUtils.CityNameFormat(yPSharePreferences
							.loccityGetfromSPs());
					getCityFromSvc();
				} else {
					CenterToast.getInstance(mContext).showToast(
							"定位失败，请检查是否GPS功能是否正常开启!");
				}
				mContext.unregisterReceiver(locationBroadcastReceiver);
				locationBroadcastReceiver = null;
			}
		};
		IntentFilter intentFilter = new IntentFilter(
				"android.aspire.location.GET_LOCATION");
		mContext.registerReceiver(locationBroadcastReceiver, intentFilter);
	}
	
	public void startLocationService() {
		// 定位service启动，统一由LocationUtils操作
		LocationUtils.getInstance(mContext).start();
	}
	
	//获得广播获得的城市在哪个服务区中
	public void getCityFromSvc(){
		if(!TextUtils.isEmpty(cityName)){
			ArrayList<CityEntity> cityList = CityDBManager.getInstance(
					App.getAppContext()).getAllCityeList();
			cityEntity = SearchUtils.searchCity(cityName, cityList);
			String currentCityName = cityNameView.getText().toString();
			if (!currentCityName.equals(cityName)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("GPS定位到您当前在"+cityName+",一键切换吗？");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cityName = ApplicationUtils.CityNameFormat(cityName);
						cityNameView.setText(cityName);
						yPSharePreferences.citySave2SPs(cityName);
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Needs an attached activity, since initVar calls it from onCreate; it also saves the width
	 * and height to preferences before returning the width in pixels.
	 */
	private int getScreenPxWidth() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		yPSharePreferences.widthSave2SPs(W);
		yPSharePreferences.heightSave2SPs(H);
		return W;
	}

	// 如果从网上获取到的数据为空，从本地获取数据来刷新
	private void initLocalAssertData() {
		StringBuilder sb = new StringBuilder("");
		// 从应用程序上下文中获取缓存文件数据，如果没有，读取本地资源中的数据
		String tempResult = CacheFileToSD.getInstance(App.getAppContext())
				.readJasonFile("index.txt");
		if (tempResult == null || "".equals(tempResult)) {
			tempResult = getAssetsIndexData();
		}
		JasonProcess jProcess = new JasonProcess();
		// catalogList全局变量
		catalogList = jProcess.parseGetCatalogList(tempResult);
		ArrayList<ServiceEntity> tsvcsList = jProcess.parseGetSvcList(tempResult);
		quickList = jProcess.getQuickSvcList();
		if (catalogList == null || tsvcsList == null) {
			// 缓存数据解析失败，改为读取本地资源
			tempResult = getAssetsIndexData();
			catalogList = jProcess.parseGetCatalogList(tempResult);
			tsvcsList = jProcess.parseGetSvcList(tempResult);
			quickList = jProcess.getQuickSvcList();
		}
		// 初始化本界面的全局变量
		catalogList = CatalogDBManager.getInstance(App.getAppContext())
				.getCatalogListById("0");
		/**
		 * 1# 初始化顶部最热业务列表信息
		 */

		mPlugInsManager.formatToPluginEntity(quickList, isFirstOpenYP);
		if (isFirstOpenYP) {
			refreshPlugInView();
		}
	}

	// 获取本地assert index.txt数据
	private String getAssetsIndexData() {
		StringBuilder sb = new StringBuilder("");
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(
							"index.txt"));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				sb.append(line);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Hands the stored usage records to UsingLogs for upload; it is called from a pool thread.
	 */
	private void douploadlogs() {
		// 上报使用记录
		UsingLogs usingLogs = UsingLogs.getInstance(App.getAppContext());
		usingLogs.doUploading();
	}

	// 如果第一次注册设备，是否成功
	private void doRegisterDevice() {

		boolean hasRegisterDevice2YP = yPSharePreferences
				.hasRegisterDevice2YPFromSPs();
		if (!hasRegisterDevice2YP) {
			// 因为和用户操作无关，所以放到线程池中，如果进行注册不成功，在打开熊页面
			// 将开启异步线程
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					HttpUtils httpUtils = new HttpUtils();
					boolean result = httpUtils.registerDevice2YP(mContext);
					if (result) {
						yPSharePreferences.hasRegisterDevice2YPSave2SPs(true);
					}
				}
			});
		}
	}

	/**
	 * Logs the page view and the ids of the visible quick services; the ids are copied only when
	 * there are more than two plug-ins, otherwise the array of that size is sent unfilled.
	 */
	private void doUsingLog() {
		UsingLogs.pageStateEvent(CURRENT_PAGE, null, null, null);
		int size = mPlugInList.size();
		String ids[] = new String[size];
		if (mPlugInList != null && size > 2) {
			for (int i = 0; i < size; i++) {
				ids[i] = mPlugInList.get(i).getServiceId();
			}
		}
		UsingLogs.quickSvcStateEvent(CURRENT_PAGE, ids);
	}

	/**
	 * Runs when at least 604800000 ms (7 × 24 × 3600 × 1000, one week) have passed since the last
	 * saved update. The timestamp is refreshed only when initNumbers returns true, so a failed
	 * update is retried on the next creation.
	 */
	private void updateOffLineData() {
		SimpleDateFormat ft = new SimpleDateFormat("dd");
		if (System.currentTimeMillis() >= yPSharePreferences.lastUpdateDataTimeFromSPs()
				+ 604800000L) {
			// 放到线程池中，对离线数据进行更新
			MainActivity.mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					String tcityId = CityDBManager.getInstance(mContext)
							.getCityId(cityName);
					if (!TextUtils.isEmpty(tcityId)) {
						cityId = tcityId;
					}
					HttpUtils httpUtils = new HttpUtils();
					// Requests the main data with the first argument "1" for the current cityId;
					// the returned string is not used here.
					httpUtils.getMainResult("1",
							cityId);
					InitLocalData initLocalData = new InitLocalData(mContext);
					boolean hasInitNumbers = initLocalData.initNumbers();
					if (hasInitNumbers) {
						yPSharePreferences
								.lastUpdateDataTimeSave2SP(System
										.currentTimeMillis());
					}
				}
			});
		}
	}

	/**
	 * Frame holding the main panel; set in initView, hidden on first open and shown again by
	 * delayInitView.
	 */
	private FrameLayout mainViewLayout;
}
