/*
 * Lets the user pick a region by drilling through three nested lists, by typing a search, by
 * tapping hot-city grids or by device location, then either returns the pick to the caller or
 * stores it as a selected city. onCreate fills the first list from AreaDao, and each item click
 * loads the next level. Typed text is debounced into SearchRunnable, which queries the region
 * database and switches views through showView. mPreView remembers which list was showing before a
 * search, so onBackEvent and the text watcher can restore it. Every pick ends in backResultData,
 * which by default writes the selected_city table and shared preferences and opens the main
 * screen.
 */
package com.cmcc.nqweather;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.nqweather.adapter.CityListAdapter;
import com.cmcc.nqweather.adapter.HotCityAdapter;
import com.cmcc.nqweather.adapter.SearchCityAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.AreaDao;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.db.RegionDBHelper;
import com.cmcc.nqweather.model.RegionObject;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.UmengPushParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	
	/**
	 * Intent extra read in onCreate; when it is absent it counts as true, so doFinish opens the
	 * main screen rather than just closing.
	 */
	public static final String KEY_OF_IS_FINISH_TO_MAIN = "isFinishToMainActivity";

	private EditText mEtSearch;
	private ImageView mIvClearKeywords;

	private ListView mLvLevel01;
	private ListView mLvLevel02;
	private ListView mLvLevel03;
	private ListView mLvSearchResult;
	private LinearLayout mLlNoResult;

	private CityListAdapter mAdapterLevel01;
	private CityListAdapter mAdapterLevel02;
	private CityListAdapter mAdapterLevel03;
	private SearchCityAdapter mAdapterSearch;

	// 标记搜索关键字是否由程序自动清除
	private boolean mIsAutoClearKeywords;

	/**
	 * Region database opened in onCreate, queried by loadSearchData and closed in onDestroy.
	 */
	private SQLiteDatabase mRegionDb;

	/**
	 * Flat list of pairs read from selected_city, each region id followed by its region name, so a
	 * contains check in backResultData or in the receiver matches either an id or a name.
	 */
	private List<String> mAddedCitys = new ArrayList<String>();
    
    private List<String> mScene = new ArrayList<String>();
    private List<String> mWorld = new ArrayList<String>();

	private Handler myHandler = new Handler();
	private SearchRunnable mSearchRunnable = new SearchRunnable();
	/**
	 * View code, as used by showView, to return to when a search is left; -1 means no search is in
	 * progress. It is set by the text watcher on the first edit and cleared in onBackEvent.
	 */
	private int mPreView = -1;

	private CustomDialog mDialog = null;
    
    /**
     * True unless the caller passes false; decides in doFinish between opening the main screen and
     * a plain finish.
     */
    boolean isFinishToMain = false;
	private TextView mTvUseLbs;
    
    /**
     * When true the activity acts as a picker: backResultData returns the name as the activity
     * result instead of saving it, and the added-city list is not loaded.
     */
    boolean isCommSelectAddress = false;
    
    /**
     * Makes the locate receiver register push tags and wait for a server reply before saving the
     * located city.
     */
    boolean fromSplashActivity = false;
    private AreaDao areaDao;
	/**
	 * Views must be found in initView before the adapters are attached, and the added-city list is
	 * loaded before initHotCity because the hot-city grid adapter receives that same list. The
	 * receiver registered here for locate results is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		initView();
		MobclickAgent.onEvent(this, "city_list_pv");
		EventStatisticsUtil.onEvent("city_list_pv");
        
        isFinishToMain = getIntent().getBooleanExtra(KEY_OF_IS_FINISH_TO_MAIN, true);
        isCommSelectAddress = getIntent().getBooleanExtra("selectAddress", false);
        fromSplashActivity = getIntent().getBooleanExtra("fromSplashActivity", false);
		mAdapterLevel01 = new CityListAdapter(this, null);
		mLvLevel01.setAdapter(mAdapterLevel01);

		mAdapterLevel02 = new CityListAdapter(this, null);
		mLvLevel02.setAdapter(mAdapterLevel02);

		mAdapterLevel03 = new CityListAdapter(this, mAddedCitys);
		mAdapterLevel03.setShowMore(false);
		mLvLevel03.setAdapter(mAdapterLevel03);

		mAdapterSearch = new SearchCityAdapter(this, mAddedCitys);
		mLvSearchResult.setAdapter(mAdapterSearch);

		mRegionDb = RegionDBHelper.getInstance(this);
		areaDao = new AreaDao(this);
		if(!isCommSelectAddress){
		  loadAddedCity();
		}
		initHotCity();

		// The first level is filled at once; levels two and three are filled on demand in
		// onItemClick.
		List<RegionObject> listData = areaDao.loadLevel01Data();
		mAdapterLevel01.setListData(listData);
		mAdapterLevel01.notifyDataSetChanged();

		IntentFilter locateFilter = new IntentFilter("action_locate_success");
		locateFilter.addAction("action_locate_failure");
		registerReceiver(mReceiver, locateFilter);
		userInfo = UserInfoStoreHelper.getUserInfo(this);
	}

	/**
	 * Reads every saved city into mAddedCitys as id-then-name pairs. An error is printed and
	 * leaves the list partly filled; cursor and helper are closed in every case.
	 */
	private void loadAddedCity() {
		DBHelper db = null;
		Cursor cur = null;
		try {
			db = new DBHelper(CityListActivity.this);
			// 首次启动时还没有进过首页，表在这里建好
			db.createTable();
			String[] columns = { "regionId", "regionName" };
			cur = db.query("selected_city", columns, null, null,
					null);
			while (cur.moveToNext()) {
				String regionId = cur.getString(cur
						.getColumnIndex("regionId"));
				String regionName = cur.getString(cur
						.getColumnIndex("regionName"));
				mAddedCitys.add(regionId);
				mAddedCitys.add(regionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * The first grid shares mAddedCitys with the search and level-three adapters; the two trailing
	 * numbers differ per grid (0, 1, 2).
	 */
	private void initHotCity() {
		mHotAdapter = new HotCityAdapter(this, mAddedCitys,0,0);
		mGvHotCity.setAdapter(mHotAdapter);
		mHotScene = new HotCityAdapter(this, mScene,1,1);
		mGvHotScene.setAdapter(mHotScene);
		mHotWorld = new HotCityAdapter(this, mWorld,2,2);
		mGvHotWorld.setAdapter(mHotWorld);
	}

	/**
	 * Returns matching regions, or an empty list when the keywords hold a rejected character or
	 * the query throws; it never returns null.
	 */
	private List<RegionObject> loadSearchData(String keywords) {
		List<RegionObject> listData = new ArrayList<RegionObject>();

		Cursor cur = null;
		try {
			// 去掉首尾空格
			keywords = keywords.trim();
			// 不能输入下划线
			// 不能输入百分号
			// 不能输入单引号
			// 不能输入顿号(部分手机会自动把空格转化为顿号)
			if (!(keywords.contains("_") || keywords.contains("%")
					|| keywords.contains("'") || keywords.contains("、"))) {

				// Self-join pairs each region with its parent so the result can carry the parent's
				// names.
				String table = "locations a, locations b";
				// a是子表 b是父表
				String[] columns = {
						"a.id",
						"a.name",
						"a.showName",
						"b.fullName parentName",
						"b.showName parentShowName",

						"case when (length(a.id) = 6) then b.spell else a.spell end sortSpell",
						"case when(length(a.id) = 4) then 0 else 1 end sortTemp",
						"case when (length(a.id) = 6) then substr(a.id,5,2) else substr(a.id,3,2)  end tempId", };

				// Six placeholders are filled in order by selectionArgs: prefix matches on name,
				// spell and shortspell, the raw keyword for the length test, a code prefix match
				// that applies only when the keyword is longer than two characters, and a
				// substring match on xName. For "ab" the args are "ab%", "ab%", "ab%", "ab",
				// "ab%", "%ab%".
				String selection = "a.parentId = b.id and a.id not in('3718', '3890', '4190', '5290') and (a.name like ?"
						+ " or a.spell like ?"
						+ " or a.shortspell like ?"
						+ " or (length(?)> 2 and a.code like ?)"
						+ " or a.xName like ?)";
				String[] selectionArgs = { keywords + "%", keywords + "%",
						keywords + "%", keywords, keywords + "%",
						"%" + keywords + "%" };

				// Rows with a four-character id sort first (sortTemp 0), then by two characters of
				// the id. For a six-character id "ABCDEF", tempId is "EF" and sortSpell is the
				// parent's spell; for "ABCD", tempId is "CD" and sortSpell is its own spell.
				String orderBy = "sortTemp,tempId, sortSpell, a.spell asc";
				cur = mRegionDb.query(table, columns, selection, selectionArgs, null,
						null, orderBy);

				// Columns are read by position, matching the first five entries of columns; the
				// three sort columns are not read.
				while (cur.moveToNext()) {
					RegionObject data = new RegionObject();
					data.id = cur.getString(0);
					data.name = cur.getString(1);
					data.showName = cur.getString(2);
					data.parentName = cur.getString(3);
					data.parentShowName = cur.getString(4);
					listData.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return listData;
	}

	/**
	 * Posted with a 500 ms delay by the text watcher, which removes any pending post first, so
	 * only the last keystroke in a burst triggers a query.
	 */
	private class SearchRunnable implements Runnable {

		@Override
		public void run() {
			String keywords = mEtSearch.getText().toString()
					.toLowerCase(Locale.getDefault());
			// All-digit input shorter than three characters does not search and brings back the
			// view shown before the search: "12" returns here while "123" queries. Empty text
			// fails the pattern and then fails the isEmpty test below, doing nothing.
			Pattern pat = Pattern.compile("[0-9]+");
			if (keywords.length() < 3 && pat.matcher(keywords).matches()){
				if (mPreView != -1)
					showView(mPreView);
				return;
			}
			
			if (!TextUtils.isEmpty(keywords)) {
				List<RegionObject> listData = loadSearchData(keywords);
				// No match shows the empty-result panel (code 0); otherwise the search list (code
				// 4) is shown, scrolled to the top.
				if (listData == null || listData.isEmpty()) {
					showView(0);
				} else {
					mAdapterSearch.setListData(listData);
					mAdapterSearch.notifyDataSetChanged();
					showView(4);
					mLvSearchResult.setSelection(0);
				}
			}
		}
	}

	private void initView() {

		findViewById(R.id.ivBack_city_list).setOnClickListener(this);
		mEtSearch = (EditText) findViewById(R.id.etSearch_city_list);
		mEtSearch.addTextChangedListener(searchKeywordsChangeListener);
		mIvClearKeywords = (ImageView) findViewById(R.id.ivClearKeywords_city_list);
		mIvClearKeywords.setOnClickListener(this);

		mLvLevel01 = (ListView) findViewById(R.id.lvLevel01_city_list);
		mLvLevel01.setOnItemClickListener(this);
		// The hot city, scene and world grids live in a header view of the first list, so that
		// list's header row reports a negative id in onItemClick.
		View v = getLayoutInflater().inflate(R.layout.city_list_hot_city, null);
		mLvLevel01.addHeaderView(v);
		mGvHotCity = (GridView) v.findViewById(R.id.gv_city_list_hot_city);
		mGvHotCity.setOnItemClickListener(this);
		mGvHotScene = (GridView) v.findViewById(R.id.gv_city_list_hot_scene);
		mGvHotScene.setOnItemClickListener(this);
		mGvHotWorld = (GridView) v.findViewById(R.id.gv_city_list_hot_world);
		mGvHotWorld.setOnItemClickListener(this);
		mLvLevel02 = (ListView) findViewById(R.id.lvLevel02_city_list);
		mLvLevel02.setOnItemClickListener(this);
		mLvLevel03 = (ListView) findViewById(R.id.lvLevel03_city_list);
		mLvLevel03.setOnItemClickListener(this);
		mLvSearchResult = (ListView) findViewById(R.id.lvSearchResult_city_list);
		mLvSearchResult.setOnItemClickListener(this);

		mLlNoResult = (LinearLayout) findViewById(R.id.llNoResult_city_list);

		mTvUseLbs = (TextView) findViewById(R.id.tvUseLBS_city_list);
		mTvUseLbs.setText(Html.fromHtml("用<font color='#E8680F'>自动定位</font>功能"));
		mTvUseLbs.setOnClickListener(this);
	}

	

	/**
	 * The back arrow behaves like the back key. Clearing the keywords goes through the text
	 * watcher, which calls onBackEvent when the text turns empty.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivBack_city_list){
			onBackEvent();
		}else if(v.getId() == R.id.ivClearKeywords_city_list){
			mEtSearch.getText().clear();
		}else if (v.getId() == R.id.tvUseLBS_city_list){
			startLocate();
		}
	}

	/**
	 * Final step of every pick, and it hides the soft keyboard first. In picker mode only the name
	 * is returned. Otherwise a region whose name, or name with "L" appended, is already in
	 * mAddedCitys is refused with a toast. A new one is inserted, made current, announced with an
	 * update-weather broadcast and followed by the main screen.
	 */
	private void backResultData(String name, String showName, String id) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
        if(isCommSelectAddress){
        	Intent intent = new Intent();
			intent.putExtra("name", name);
			setResult(RESULT_OK, intent);
        	finish();
        }else{
		if (!mAddedCitys.contains(name)
				&& !mAddedCitys.contains(name+"L")) {
			ContentValues values = new ContentValues();
			values.put("regionName", name);
			values.put("showName", showName);
			values.put("regionId", id);

			DBHelper db = new DBHelper(this);
			db.insert("selected_city", values);
			db.close();

			saveCurrentCityInfo(name, showName);
			Intent intent = new Intent("action_update_weather");
			sendBroadcast(intent);

			// Resets the shared scroll position and alpha values kept in Globals.
			Globals.sScrollY = 0;
			Globals.sAlpha = 0;

			finishToMain();
		} else {
			Toast.makeText(this, R.string.city_yet_added, Toast.LENGTH_SHORT)
					.show();
		}
        }
	}

	/**
	 * 保存当前城市信息
	 * 
	 * @param regionName
	 */
	private void saveCurrentCityInfo(String regionName, String showName) {
		// Globals and the preference keys are updated together so both hold the same current city.
		Globals.sCurrentCity = regionName;
		Globals.sCurrentCityShowName = showName;

		SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit().putString("currentCity",
				Globals.sCurrentCity);
		editor.putString("currentCityShowName",
				Globals.sCurrentCityShowName);

		// Today's weather row for the city feeds the four widget fields. When no row exists, each
		// field becomes an empty string, so values from the previous city are not kept.
		DBHelper db = null;
		Cursor cur = null;
		try {
			db = new DBHelper(this);
			String selection = "regionName=? and day='今天'";
			cur = db.query("weather", null, selection, new String[] { regionName }, null);

			String weatherSign = null;
			String highTemp = null;
			String lowTemp = null;
			String weather = null;

			if (cur.moveToFirst()) {
				weatherSign = cur.getString(cur
						.getColumnIndex("weatherSign"));
				highTemp = cur.getString(cur
						.getColumnIndex("highTemp"));
				lowTemp = cur.getString(cur
						.getColumnIndex("lowTemp"));
				weather = cur.getString(cur
						.getColumnIndex("weather"));
			}

			weatherSign = weatherSign == null ? "" : weatherSign;
			Globals.sWidget_weatherSign = weatherSign;
			editor.putString("widget_weatherSign", weatherSign);

			highTemp = highTemp == null ? "" : highTemp;
			Globals.sWidget_highTemp = highTemp;
			editor.putString("widget_highTemp", highTemp);

			lowTemp = lowTemp == null ? "" : lowTemp;
			Globals.sWidget_lowTemp = lowTemp;
			editor.putString("widget_lowTemp", lowTemp);

			weather = weather == null ? "" : weather;
			Globals.sWidget_weather = weather;
			editor.putString("widget_weather", weather);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}

		// The commit sits outside the try, so the current-city keys are saved even when the
		// weather lookup throws.
		editor.commit();

		// 刷新通知栏
		new WeatherNotification(this).notifyNotification();
	}
	
	

	/**
	 * Unwinds one step: from a search back to the remembered view, from level three to two, and
	 * from two to one. From level one it hides the keyboard and calls doFinish.
	 * mIsAutoClearKeywords is set before clearing the text so the text watcher does not call back
	 * in here.
	 */
	private void onBackEvent() {
		if (mPreView != -1) {
			showView(mPreView);
			mPreView = -1;
			if (mEtSearch.getText().length() > 0) {
				mIsAutoClearKeywords = true;
				mEtSearch.getText().clear();
			}
		} else if (mLvLevel03.isShown()) {
			showView(2);
		} else if (mLvLevel02.isShown()) {
			showView(1);
		} else if (mLvLevel01.isShown()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			}
			doFinish();
		}
	}

	/**
	 * Counts rows in selected_city. With at least one row it leaves by the isFinishToMain rule;
	 * with none it asks through exitAlert. A failed count is treated as zero.
	 */
	public void doFinish() {
		DBHelper db = null;
		Cursor cur = null;
		int count = 0;
		try {
			db = new DBHelper(this);
			String[] columns = { "count(1) as count" };
			cur = db.query("selected_city", columns, null, null,
					null);
			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		if (count > 0) {
			if(isFinishToMain){
				finishToMain();
			}else{
			  finish();
			}
		} else {
			exitAlert();
		}
	}

	private void finishToMain() {
		Intent intent = new Intent(this, Main2Activity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Staying dismisses the dialog with no action. Quitting finishes this activity through the
	 * superclass and then every activity tracked by AppManager.
	 */
	private void exitAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.no_selected_city);
		builder.setPositiveButton(R.string.stay_current_page, null);
		builder.setNegativeButton(R.string.quit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CityListActivity.super.finish();
						AppManager.getInstance().finishAllActivity();
					}
				});
		builder.create().show();
	}

	@Override 
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every list and grid routes clicks here; they are told apart by the parent's view id.
		switch (parent.getId()) {
		case R.id.lvLevel01_city_list:
			// A negative id is the header row holding the grids; any other id indexes
			// mAdapterLevel01.
			if (id < 0) {
				break;
			}
			RegionObject cityObj = mAdapterLevel01.getItem((int) id);
			// suffix_type records whether the chosen first-level entry is the scenic or the world
			// group (1 or 2, else 0), so a later level-three pick with no parent name gets the
			// matching suffix.
			if(cityObj.name.equals("热门景区")){
				suffix_type = 1;
			}else if(cityObj.name.equals("世界城市")){
				suffix_type = 2;
			}else{
			   suffix_type = 0;
			}
			List<RegionObject> listData = areaDao.loadLevel02Data(cityObj);
			mAdapterLevel02.setListData(listData);
			mAdapterLevel02.notifyDataSetChanged();
			showView(2);
			if (!listData.isEmpty()) {
				mLvLevel02.setSelection(0);
			}
			break;

		case R.id.lvLevel02_city_list:
			RegionObject level02Obj = mAdapterLevel02.getItem(position);
			List<RegionObject> level03Data = areaDao.loadLevel03Data(level02Obj);
			mAdapterLevel03.setListData(level03Data);
			mAdapterLevel03.notifyDataSetChanged();
			showView(3);
			if (!level03Data.isEmpty()) {
				mLvLevel03.setSelection(0);
			}
            
			break;

		case R.id.lvLevel03_city_list:
			RegionObject level03Obj = mAdapterLevel03.getItem(position);
			// A four-character id in the first row is returned with its bare name. Other rows are
			// returned as name, dash, parent name, or with the group suffix when the parent name
			// is empty and suffix_type is 1 or 2.
			if (position == 0 && level03Obj.id.length() == 4) {
				backResultData(level03Obj.name,level03Obj.showName, level03Obj.id);
			} else {
				if(TextUtils.isEmpty(level03Obj.parentName)){
					if(suffix_type == 1)
					    backResultData(level03Obj.name + "-热门景区" ,level03Obj.showName, level03Obj.id);
					else if(suffix_type == 2)
						backResultData(level03Obj.name + "-世界城市" ,level03Obj.showName, level03Obj.id);
					else
					    backResultData(level03Obj.name + "-"
						    + level03Obj.parentName ,level03Obj.showName, level03Obj.id);
				}else{
				    backResultData(level03Obj.name + "-"
					    + level03Obj.parentName ,level03Obj.showName, level03Obj.id);
				}
			}
			break;

		case R.id.lvSearchResult_city_list:
			RegionObject searchObj = mAdapterSearch.getItem(position);
			// Search rows with ids longer than five characters carry their parent name in the
			// saved name.
			if (searchObj.id.length() > 5) {
				backResultData(
						searchObj.name + "-" + searchObj.parentName,searchObj.showName,
						searchObj.id);
			} else {
				backResultData(searchObj.name,searchObj.showName, searchObj.id);
			}
			break;
		case R.id.gv_city_list_hot_city:
			// The first hot-city cell starts location instead of picking a city; other cells use
			// the grid's item id as the region id.
			if(position == 0){
				startLocate();
				break;
			}
			String cityName = mHotAdapter.getItem(position);
			backResultData(cityName, cityName,mHotAdapter.getItemId(position)+"");
			break;
        case R.id.gv_city_list_hot_scene:
            String cityShowName = mHotScene.getItem(position);
			String cityFullName = mHotScene.getHotSceneFullName(position);
			backResultData(cityFullName, cityShowName,mHotScene.getItemIdForScene(position));
            break;
        case R.id.gv_city_list_hot_world:
             String worldCityShowName = mHotWorld.getItem(position);
			String worldCityFullName = mHotWorld.getHotWorldFullName(position);
			backResultData(worldCityFullName, worldCityShowName,mHotWorld.getItemIdForWorld(position));
            break;
		}
	}
    /**
     * Time of the last handled locate broadcast, used for the one-second throttle in mReceiver.
     */
    private long controlTime = 0l;
	
	/**
	 * Shows a cancelable progress dialog and asks for a location by broadcast. The answer arrives
	 * in mReceiver, which dismisses the dialog.
	 */
	private void startLocate(){
		mDialog = new CustomDialog(this);
		mDialog.setMessage("定位中");
		mDialog.setCancelable(true);
		mDialog.show();
		sendBroadcast(new Intent("action_start_locate"));
	}

	// 0:无查询结果 1:热门城市,2:省,3:市,4:查询结果
	private void showView(int target) {
		// Each code shows exactly one of the four lists or the no-result panel and hides the rest;
		// any other code throws IllegalArgumentException.
		switch (target) {
		case 0:
			mLvLevel01.setVisibility(View.GONE);
			mLvLevel02.setVisibility(View.GONE);
			mLvLevel03.setVisibility(View.GONE);
			mLvSearchResult.setVisibility(View.GONE);
			mLlNoResult.setVisibility(View.VISIBLE);
			break;
		case 1:
			mLvLevel01.setVisibility(View.VISIBLE);
			mLvLevel02.setVisibility(View.GONE);
			mLvLevel03.setVisibility(View.GONE);
			mLvSearchResult.setVisibility(View.GONE);
			mLlNoResult.setVisibility(View.GONE);
			break;
		case 2:
			mLvLevel01.setVisibility(View.GONE);
			mLvLevel02.setVisibility(View.VISIBLE);
			mLvLevel03.setVisibility(View.GONE);
			mLvSearchResult.setVisibility(View.GONE);
			mLlNoResult.setVisibility(View.GONE);
			break;
		case 3:
			mLvLevel01.setVisibility(View.GONE);
			mLvLevel02.setVisibility(View.GONE);
			mLvLevel03.setVisibility(View.VISIBLE);
			mLvSearchResult.setVisibility(View.GONE);
			mLlNoResult.setVisibility(View.GONE);
			break;
		case 4:
			mLvLevel01.setVisibility(View.GONE);
			mLvLevel02.setVisibility(View.GONE);
			mLvLevel03.setVisibility(View.GONE);
			mLvSearchResult.setVisibility(View.VISIBLE);
			mLlNoResult.setVisibility(View.GONE);
			break;
		default:
			throw new IllegalArgumentException("当前传递的target参数是" + target
					+ ", 这个参数必须是0、1、2、3、4之一");
		}
	}

	/**
	 * Back is consumed and routed to onBackEvent; other keys return false without reaching the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackEvent();
			bool = true;
		}
		return bool;
	}

	/**
	 * Handles locate success and failure broadcasts. The dialog is dismissed before the throttle
	 * check, so a repeat broadcast within a second still closes it but does nothing else. Success
	 * needs both a municipality and its subdivision. The region id and show name come from
	 * RegionDBHelper, and the saved name is district, dash, city, then "L".
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			String action = intent.getAction();
			if (System.currentTimeMillis() - controlTime < 1000 && controlTime != 0)
				return;
			controlTime = System.currentTimeMillis();
			if ("action_locate_success".equals(action)) {
				CmccLocation result = BaseApplication.getInstance().getlocation();
				if (result != null) {
					if (!(TextUtils.isEmpty(result.getMunicipalitySubdivision()) || TextUtils
									.isEmpty(result.getMunicipality()))) {
						province = result.getCountrySubdivision();
			            city = result.getMunicipality();
			            district = result.getMunicipalitySubdivision();
			            String id = RegionDBHelper.getRegionIdByLoction(CityListActivity.this, result);
			            showName = RegionDBHelper.getRegionShowNameByLoction(CityListActivity.this, result);
		                // The district already passed the empty test above, so this fallback takes
		                // the district name.
		                if(TextUtils.isEmpty(showName)){
		                	showName = district ==null ? city : district;
		                }
						// 修改城市名
						String name = (district + "-"+ city +"L").replace("万盛","綦江").replace("双桥", "綦江");
							// When opened from the splash screen, the location is first registered
							// with the push service off the main thread. The city is saved only
							// after the server reply carries respCode "2000".
							if(fromSplashActivity){
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											try {
												// Tags are every id prefix, so the region and each
												// of its ancestors; the request body uses the last,
												// full id.
												regionIdArr = getRegionIdArr(id);
												BaseApplication.getInstance().getPushAgent().getTagManager().add(regionIdArr);
												AQueryUtil aqUtil = new AQueryUtil(CityListActivity.this, Looper.getMainLooper());
												UmengPushParser.MyRequestBody body = new UmengPushParser.MyRequestBody();
												
												body.setParameter(regionIdArr[regionIdArr.length - 1], userInfo!= null?userInfo.userId:"", BaseApplication.device_token, province, district, city);
												mRequest.excuteJson(AppConstants.SERVER_URL, body, aqUtil, new AjaxCallback<JSONObject>(){
													@Override
													public void callback(String url, JSONObject object,
															AjaxStatus status) {
														super.callback(url, object, status);
														LogUtil.i("zp", "umengPushUpload in citylistactivity"+object);
														try {
															JSONObject obj = object == null ? null : (JSONObject) object.get("mobileRespHeader");
															if(null!=obj&&"2000".equals(obj.getString("respCode"))){
																if(isCommSelectAddress){
																	backResultData(name, showName, id);
																}else{
																	// Same save path as the branch below, run only once
																	// the server has accepted the registration.
																	SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
																	if(TextUtils.isEmpty(Globals.sLocateCity)){
																	Globals.sLocateCity = sp.getString("locateCity", null);
																	}
																	// 删除原定位城市的数据
																	if(!TextUtils.isEmpty(Globals.sLocateCity) && !mAddedCitys.contains(name)){
																		DBHelper db = new DBHelper(CityListActivity.this);
			    														
			    														db.delete("selected_city", "regionName=?", new String[] { Globals.sLocateCity });
			    														db.delete("warning", "regionName=?", new String[] { Globals.sLocateCity });
			    														db.delete("city_index", "regionName=?", new String[] { Globals.sLocateCity });
			    														db.delete("city_life", "regionName=?", new String[] { Globals.sLocateCity });
			    														db.delete("weather", "regionName=?", new String[] { Globals.sLocateCity });
			    														db.close();
			    														
			                                                      }
			                                                    Globals.sLocateCity = name;
			                                                    Globals.sLocateCityShowName = showName;
																SharedPreferences.Editor editor = sp.edit();
																editor.putString("locateCity", name).commit();
							    									    editor.putString("locateCityShowName", showName).commit();
																 backResultData(name, showName, id);
																}
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
											}
									
										}
									}).start();
								
							
					    }else if(isCommSelectAddress){
					    	backResultData(name, showName, id);
					    }else{
							// Reloads the last located city from preferences when Globals holds
							// none. Unless the new name is already among the added cities, it then
							// deletes the old located city's rows from five tables before the new
							// one is recorded.
							SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
							if(TextUtils.isEmpty(Globals.sLocateCity)){
							    Globals.sLocateCity = sp.getString("locateCity", null);
							}
							// 删除原定位城市的数据
							if(!TextUtils.isEmpty(Globals.sLocateCity) && !mAddedCitys.contains(name)){
								DBHelper db = new DBHelper(CityListActivity.this);
								
								db.delete("selected_city", "regionName=?", new String[] { Globals.sLocateCity });
								db.delete("warning", "regionName=?", new String[] { Globals.sLocateCity });
								db.delete("city_index", "regionName=?", new String[] { Globals.sLocateCity });
								db.delete("city_life", "regionName=?", new String[] { Globals.sLocateCity });
								db.delete("weather", "regionName=?", new String[] { Globals.sLocateCity });
								db.close();
								
                              }
                            // The new located name is stored in Globals and preferences before
                            // backResultData, which then inserts it into selected_city unless it
                            // is already present.
                            Globals.sLocateCity = name;
                            Globals.sLocateCityShowName = showName;
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("locateCity", name).commit();
							editor.putString("locateCityShowName", showName).commit();
							 backResultData(name, showName, id);
					    }
					} else {
						ToastUtil.show(mContext, R.string.location_error);
					}

				} else {
					ToastUtil.show(mContext, R.string.location_error);
				}

			} else if ("action_locate_failure".equals(action)) {
				ToastUtil.show(mContext, R.string.location_error);
			}
		}
	};
    
    private HotCityAdapter mHotAdapter;
    private HotCityAdapter mHotScene;
	private GridView mGvHotCity;
	private GridView mGvHotScene;
	private HotCityAdapter mHotWorld;
	private GridView mGvHotWorld;
     /**
      * Tracks search text. On the first edit outside a search it records the visible level in
      * mPreView. Non-empty text shows the clear icon and restarts the 500 ms search delay. Text
      * emptied by the user hides the icon and calls onBackEvent, while text emptied by onBackEvent
      * only resets mIsAutoClearKeywords.
      */
     private TextWatcher searchKeywordsChangeListener = new TextWatcher() {

		// Last seen text; the empty-text branch runs only when the text differs from a non-null
		// previous value.
		private String beforeStr;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mPreView == -1 && !mIsAutoClearKeywords) {
				if (mLvLevel03.isShown()) {
					mPreView = 3;
				} else if (mLvLevel02.isShown()) {
					mPreView = 2;
				} else if (mLvLevel01.isShown()) {
					mPreView = 1;
				}
			}

			if (s.length() > 0) {
				mIvClearKeywords.setVisibility(View.VISIBLE);
				myHandler.removeCallbacks(mSearchRunnable);
				myHandler.postDelayed(mSearchRunnable, 500);
			} else if (beforeStr != null && !beforeStr.equals(s.toString())) {
				mIvClearKeywords.setVisibility(View.GONE);
				if (mIsAutoClearKeywords) {
					mIsAutoClearKeywords = false;
				} else {
					onBackEvent();
				}
			}
			beforeStr = s.toString();
		}
	};
    
    private UserInfo userInfo;
    private String city;
	private String district;
	private String province;
	private String showName;
	private String[] regionIdArr;
	/**
	 * Set in onItemClick from the first-level choice and read on level-three picks.
	 */
	int suffix_type = 0;
	// 按每两位拆分地区ID,依次得到各级前缀
	 public String[] getRegionIdArr(String id) {
			// Splits the id into two-character steps and accumulates them: "aabbcc" gives "aa",
			// "aabb", "aabbcc". Only even positions start a step, so the array has length/2
			// entries.
			int len = id.length();
			String[] regionIdArr = new String[len / 2];

			for (int j = 0; j < len; j++) {
				if (j % 2 == 0) {
					String tempId = id.substring(j, j + 2);
					regionIdArr[j / 2] = (j / 2 - 1 > -1 ? regionIdArr[j / 2 - 1]
							: "") + tempId;
				}
			}
			return regionIdArr;

		}
    	/**
    	 * Undoes onCreate: unregisters the locate receiver, closes the region database if it is
    	 * open and releases AreaDao.
    	 */
    	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (mRegionDb != null && mRegionDb.isOpen()) {
			mRegionDb.close();
		}
		areaDao.release();
	}

}
