/*
 * Shows yellow-page search results for a keyword passed in the launching intent, with a
 * search-history dropdown and a city picker. Every search goes through startSearch, which shows
 * the loading panel and submits a task to MainActivity.mExecutor: a network query when the network
 * is enabled, or a local database query otherwise or when the network reply is null. The task
 * posts message 1006 with its list to mHandler, which on the main thread refills searchResultList,
 * switches to the result or empty panel and clears isSearching. The four show methods switch
 * visibility among the result list, empty notice, history list and loading panel.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppConstants;
import com.zentezo.yellowpage.adapter.SearchHistoryListAdapter;
import com.zentezo.yellowpage.adapter.SearchResultListAdapter;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CenterToast;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchResultActivity extends Activity implements View.OnClickListener {

	/**
	 * Page name passed to every UsingLogs call here and sent as the "lastPage" extra to screens
	 * opened from the result list.
	 */
	private static final String CURRENT_PAGE = "searchpage";

	private ImageView searchView;
	private EditText searchInputView;
	private LinearLayout locationView;
	private ListView resultView;
	private RelativeLayout nullResultView;
	private RelativeLayout loadingView;
	private ImageView loadingAnimationView;
	private TextView cityNameView;
	private ImageView backView;
	private ListView historyView;

	
	private Animation animation;
	private InputMethodManager imm;

	private String content;
	private String cityName;
	private String provinceName;
	/**
	 * Raw network reply; written and read only inside the executor task.
	 */
	private String result;
	
	/**
	 * Taken from the intent and used only for the page-state log in onCreate.
	 */
	private String lastPage;

	/**
	 * The one list instance handed to the adapter; only the 1006 branch changes its contents, so
	 * item-click positions index the rows the adapter shows.
	 */
	private ArrayList<NumberEntity> searchResultList = new ArrayList<NumberEntity>();

	private YellowPageSharePreferences yPSharePreferences;
	private HttpUtils httpUtils;

	private SearchResultListAdapter adapter;
	/**
	 * Keyword the current adapter was built with, compared with content to decide whether to
	 * rebuild it.
	 */
	private String adapterContent;

	private boolean isIMMOpen = false;

	/**
	 * Set by each search and switched to LOCAL_RESULT by the network fallback; the item click
	 * handler uses it to pick the detail screen.
	 */
	private int searchType = NET_RESULT;

	public static final int NET_RESULT = 0;
	public static final int LOCAL_RESULT = 1;
	
	/**
	 * Set in startSearch and cleared only after message 1006 is handled. Only the search button
	 * checks it; the keyboard action, history taps and city result start searches without checking
	 * it.
	 */
	private boolean isSearching = false;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even for messages
	 * sent from executor tasks. It is also passed to SearchHistoryListAdapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			// search finished: show the result list
			if (msg.what == 1006) {
				// The result panel is shown first so loading stops even for an empty list; an
				// empty list then switches to the notice panel instead.
				showResultView();
				// The list bound to the adapter is only changed here, on the main thread.
				searchResultList.clear();
				searchResultList.addAll((ArrayList<NumberEntity>) msg.obj);
				if (searchResultList != null && searchResultList.size() > 0) {
					// The adapter is rebuilt when the keyword changes. Otherwise later searches
					// refill the same list instance, so a notify is enough.
					if (adapter == null || !content.equals(adapterContent)) {
						adapterContent = content;
						adapter = new SearchResultListAdapter(
								SearchResultActivity.this, searchResultList,
								content);
						resultView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					showNullResultView();
				}
				isSearching = false;
			}

			// fill the input with a history entry
			if (msg.what == 1004) {
				// The local variable shadows the field, so the last searched keyword is kept until
				// the next search starts.
				String content = msg.getData().getString("content");
				searchInputView.setText(content);
				searchInputView.setSelection(content.length());
				historyView.setVisibility(View.GONE);
			}

			// search history cleared
			if (msg.what == 1005) {
				// Keeps results visible with the typed text as hint when there is input, else
				// falls back to the last searched keyword. Saving an empty string makes the next
				// tap on the input return early.
				String lastContent = searchInputView.getText().toString();
				if(lastContent != null && !"".equals(lastContent)){
					showResultView();
					searchInputView.setHint(lastContent);
					searchInputView.setSelection(lastContent.length());
				}else if(content != null && !"".equals(content)){
					showResultView();
					searchInputView.setHint(content);
				}
				yPSharePreferences.historySave2SPs("");
				
				isIMMOpen = imm.isActive();
				if (isIMMOpen) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_search_result_layout);
		// initVar must run first because initView reads content and cityName, and initView ends by
		// starting the first search.
		initVar();
		initView();
		UsingLogs.pageStateEvent(CURRENT_PAGE, null, lastPage, content);
	}

	private void initVar() {
		yPSharePreferences = YellowPageSharePreferences
				.getInstance(SearchResultActivity.this);
		Intent intent = getIntent();
		// The extras and the "content" value must be present; initView calls content.length() on
		// it.
		content = intent.getExtras().getString("content");
		cityName = intent.getExtras().getString("city");
		lastPage = intent.getExtras().getString("lastPage");
		httpUtils = new HttpUtils();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void initView() {
		loadingView = (RelativeLayout) findViewById(R.id.rl_repeat_animation_layout);
		loadingAnimationView = (ImageView) findViewById(R.id.iv_load_animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.asp_rotate_left);
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);

		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(this);

		locationView = (LinearLayout) findViewById(R.id.layout_city_press);
		locationView.setOnClickListener(this);
		cityNameView = (TextView) findViewById(R.id.tv_city_name);
		// Without a city extra the label keeps its layout text, which clickToSearch later reads as
		// the city.
		if (cityName != null && !"".equals(cityName)) {
			cityNameView.setText(cityName);
		}

		historyView = (ListView) findViewById(R.id.lv_search_history);

		searchInputView = (EditText) findViewById(R.id.et_search_input);
		searchInputView.setText(content);
		searchInputView.setSelection(content.length());
		searchInputView.setOnClickListener(this);
		searchInputView.setOnEditorActionListener(searchInputListener);

		searchView = (ImageView) findViewById(R.id.iv_search);
		searchView.setOnClickListener(this);

		resultView = (ListView) findViewById(R.id.lv_search_result);
		resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Local results pass the whole entity to NumSvcDetailActivity with the keyword as
				// title; network results open H5Activity.
				if (searchType == LOCAL_RESULT) {
					UsingLogs.clickCommonEvent(CURRENT_PAGE,
							"number_local",
							searchResultList.get(position).getPageId());
					intent = new Intent(SearchResultActivity.this,
							NumSvcDetailActivity.class);
					intent.putExtra("entity", searchResultList.get(position));
					intent.putExtra("title", content);
				} else {
					NumberEntity entity = searchResultList.get(position);
					if (entity == null)
						return;
					intent = new Intent(SearchResultActivity.this,
							H5Activity.class);
					intent.putExtra("title", entity.getName());
					// Entries from "platform" get a URL of AppConstants.YELLOWPAGE_NUMBER_URL
					// followed by the page id (page id "123" gives that prefix plus "123") with
					// urltype 2; any other entry opens its website with urltype 1.
					if ("platform"
							.equals(entity.getDataFrom())) {
						String pageId = entity.getPageId();
						UsingLogs.clickCommonEvent(CURRENT_PAGE,
								"number_net", pageId);
						String url = AppConstants.YELLOWPAGE_NUMBER_URL
								+ pageId;
						intent.putExtra("urltype", 2);
						intent.putExtra("url", url);
						intent.putExtra("pageId", pageId);
					} else {
						UsingLogs.clickCommonEvent(CURRENT_PAGE,
								"service", " ");
						intent.putExtra("url", entity.getWebsite());
						intent.putExtra("urltype", 1);
					}
				}
				intent.putExtra("lastPage", CURRENT_PAGE);
				startActivity(intent);
			}
		});

		nullResultView = (RelativeLayout) findViewById(R.id.rl_search_fail_notice);
		
		startSearch();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Every finish, including the back button, plays the same exit transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public void startActivity(Intent intent) {
		// Applies the enter transition to every screen opened from here, including the result and
		// city screens.
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_back){
			finish();
		}
		// History is one comma-joined string, so "taxi,pizza" shows two rows; an empty string
		// shows nothing.
		if (v.getId() == R.id.et_search_input) {
			String historyStrs = yPSharePreferences.historyGetfromSPs();
			if (historyStrs.length() == 0) {
				return;
			}
			// Stored in the field so the item listener reads the array current at tap time.
			historyData = historyStrs.split(",");
			SearchHistoryListAdapter historyListAdapter = new SearchHistoryListAdapter(this, historyData,
					mHandler);

			showHistoryView();
			historyView.setAdapter(historyListAdapter);
			historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A history tap searches directly with the stored city, without saving history
					// again.
					content = historyData[position];

					startSearch();
					showSearchProcessView();
					searchInputView.setText(content);
					searchInputView.setSelection(content.length());
					isIMMOpen = imm.isActive();
					if (isIMMOpen) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					}
				}

			});
			historyView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Hides the keyboard once the user starts dragging the history list.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						isIMMOpen = imm.isActive();
						if (isIMMOpen) {
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});

		}

		if (v.getId() == R.id.iv_search && !isSearching) {
			//isSearching用来标记子线程正在执行搜索任务，此时忽略搜索按钮的点击
			clickToSearch();
		}
		
		if(v.getId() == R.id.layout_city_press){
			Intent intent = new Intent(this,ChooseCityActivity.class);
			// onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent, 10001);
		}

	}

	@SuppressLint("NewApi")
	private void clickToSearch() {
		// Keyword and city are read from the views, so a city chosen in the picker applies here.
		// An empty keyword does nothing.
		isIMMOpen = imm.isActive();
		if (isIMMOpen) {
			imm.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
		content = searchInputView.getText().toString().trim();
		cityName = cityNameView.getText().toString().trim();
		if (!content.isEmpty()) {
			String historystr = yPSharePreferences
					.historyGetfromSPs();
			if (!historystr.isEmpty()) {
				historyData = historystr.split(",");
				// New keywords are appended at the end and repeats are not added: "taxi" plus
				// "pizza" becomes "taxi,pizza".
				if (!ApplicationUtils.compareIsContain(content,
						historyData)) {
					historystr = historystr + "," + content;
				}
			} else {
				historystr = content;
			}
			yPSharePreferences.historySave2SPs(historystr);

			startSearch();
		}
	}

	private void startSearch() {
		
		// Order matters: the flag and loading panel are set before any task is submitted, so the
		// 1006 handler always follows them.
		UsingLogs.SearchEvent(CURRENT_PAGE,content);
		isSearching = true;
		showSearchProcessView();

		if (TelephonyUtils.isNetWorkEnabled()) {
			searchType = NET_RESULT;
			startNetSearch();
		} else {
			searchType = LOCAL_RESULT;
			startLocalSearch();
		}
	}

	private void startNetSearch() {
		MainActivity.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Blocking network call on the executor thread; content and cityName are read when
				// the task runs.
				result = httpUtils.getHybridSearchResult(content,
						cityName);
				// A null reply switches to the local database, and item taps then open the local
				// detail screen.
				if (result == null) {
					searchType = LOCAL_RESULT;
					startLocalSearch();
				} else {
					JasonProcess jasonProcess = new JasonProcess();
					ArrayList<NumberEntity> tempList = jasonProcess
							.parseNumbersList(result);
					// A reply that parses to null is sent as an empty list and shows the
					// no-result panel.
					if (tempList == null) {
						tempList = new ArrayList<NumberEntity>();
					}
					mHandler.obtainMessage(1006, tempList).sendToTarget();
				}
			}
		});
	}
	
	private void startLocalSearch(){
		MainActivity.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<NumberEntity> tempList = NumbersDBManager.getInstance(
						SearchResultActivity.this).getNumbersListBySearch(content);
				// A null database list posts no message.
				if (tempList != null) {
					mHandler.obtainMessage(1006, tempList).sendToTarget();
				}
			}
		});
	}

	private TextView.OnEditorActionListener searchInputListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes the event for the matching action or the Enter key.
			boolean bl = false;
			if (actionId == 4
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				bl = true;
				// editor actions from the soft keyboard come without a key event
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					if ("".equals(searchInputView.getText().toString().trim())) {
						CenterToast.getInstance(SearchResultActivity.this)
								.showSystemToast("亲，请先输入搜索关键字！！");
					} else {
						clickToSearch();
					}
				}

			}
			return bl;
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The city name is formatted, saved with the province to preferences, logged, and the
		// search reruns with the current input.
		if(resultCode == 1002){
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.CityNameFormat(cityName);
			cityNameView.setText(cityName);
			
			yPSharePreferences.citySave2SPs(cityName);
			yPSharePreferences.provinceSave2SPs(provinceName);
			
			UsingLogs.cityChooseEvent(CURRENT_PAGE, provinceName, cityName);

			clickToSearch();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Other panels are hidden with INVISIBLE here, while the other show methods use GONE.
	 */
	private void showSearchProcessView() {
		if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.INVISIBLE);
		}
		if (nullResultView.getVisibility() == View.VISIBLE) {
			nullResultView.setVisibility(View.INVISIBLE);
		}
		if (historyView.getVisibility() == View.VISIBLE) {
			historyView.setVisibility(View.INVISIBLE);
		}
		if (loadingView.getVisibility() == View.INVISIBLE
				|| loadingView.getVisibility() == View.GONE) {

			loadingView.setVisibility(View.VISIBLE);
		}
		loadingAnimationView.startAnimation(animation);
	}

	private void showResultView() {
		// Stops the loading rotation started by showSearchProcessView.
		animation.cancel();
		if (resultView.getVisibility() == View.INVISIBLE
				|| resultView.getVisibility() == View.GONE) {

			resultView.setVisibility(View.VISIBLE);
		}
		if (nullResultView.getVisibility() == View.VISIBLE) {
			nullResultView.setVisibility(View.GONE);
		}

		if (historyView.getVisibility() == View.VISIBLE) {
			historyView.setVisibility(View.GONE);
		}
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}

	}

	private void showNullResultView() {
		animation.cancel();
		if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.GONE);
		}

		if (nullResultView.getVisibility() == View.INVISIBLE
				|| nullResultView.getVisibility() == View.GONE) {

			nullResultView.setVisibility(View.VISIBLE);
		}

		if (historyView.getVisibility() == View.VISIBLE) {
			historyView.setVisibility(View.GONE);
		}
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void showHistoryView() {
		if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.GONE);
		}

		if (nullResultView.getVisibility() == View.VISIBLE) {
			nullResultView.setVisibility(View.GONE);
		}

		if (historyView.getVisibility() == View.INVISIBLE
				|| historyView.getVisibility() == View.GONE) {
			historyView.setVisibility(View.VISIBLE);
		}

		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Last history split, shared by the dropdown listener and clickToSearch.
	 */
	private String[] historyData;

}
