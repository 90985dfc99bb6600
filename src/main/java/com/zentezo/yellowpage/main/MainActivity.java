/*
 * Main yellow-page screen: it shows the chosen city, a grid of plug-in quick services, a table of
 * all service catalogs and a search box with a history list. initVar reads the city and plug-ins
 * from preferences and the local database, then runs network and data-initialisation work on the
 * shared thread pool. When the response cannot be used, it falls back to a cached file or the
 * bundled asset. Worker threads post messages to mHandler, whose code 1003 builds the views
 * (deferred on first open) or refreshes the plug-ins, and 1009 rebuilds the catalog table.
 * Searches save the keyword into a comma-separated history in preferences and open
 * SearchResultActivity; a one-shot location broadcast may offer to switch city.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 黄页的主界面.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        View.OnTouchListener {

    /**
     * Sent as the "lastPage" extra by clickToSearch; the same text appears as a literal in the
     * usage-log calls.
     */
    public static final String CURRENT_PAGE = "firstpage";

    /**
     * Static, so every instance of this activity shares one cached pool; first-open
     * initialisation, the main fetch, weekly updates and device registration all run on it.
     */
    public static ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Rebuilt by delayInitView and by message 1009; only the table it produces is kept, in
     * allSvcTableLayout.
     */
    private SvcTableLayout svcTableLayout;

    private ImageView moreImageView, searchView, backView;

    private EditText searchInputView;

    private ListView historyView;

    /**
     * Set from the comma-separated history by onTouch and clickToSearch; onItemClick indexes it by
     * list position, so it must match the adapter last set on historyView.
     */
    private String[] historyData;

    private ScrollView mScrollView;

    private LinearLayout historyLayout, locationView, allSvcLinearLayout;

    private FrameLayout mainViewLayout;

    private TextView cityNameView;

    private InputMethodManager imm;

    /**
     * Last search keyword, taken from the input box, a 1004 message or a history item.
     */
    private String content;

    private Intent intent;

    /**
     * One-shot: onReceive unregisters it and sets it to null, and onDestroy unregisters it only if
     * still non-null.
     */
    private BroadcastReceiver locationBroadcastReceiver;

    // ---------------------Plug zone
    private PlugInScrollAdapter mPlugInsAdapter;

    private PlugInsManager mPlugInsManager;

    private PlugInScrollLayout mContainer;

    /**
     * Replaced by refreshPlugInView, which can run on a worker thread; message 1003 then hands the
     * new list to the adapter.
     */
    private List<PlugInCellEntity> mPlugInList = new ArrayList<PlugInCellEntity>();

    /**
     * Updated by the container's edit-mode listener; onPause and onBackPressed use it to leave
     * edit mode.
     */
    private boolean isPlugInEditing = false;

    // ------------------------Plug zone---------end
    private TableLayout allSvcTableLayout;

    /**
     * Default only; initVar replaces it with the city saved in preferences before any view shows
     * it.
     */
    private String cityName = "广州";

    private String provinceName = "广东省";

    /**
     * Sent to the server as the city key; kept unless the database lookup for cityName returns a
     * non-empty id.
     */
    private String cityId = "115";

    private CityEntity cityEntity = null;

    private YellowPageSharePreferences yPSharePreferences;

    /**
     * Top-level catalogs (parent id "0") read from the database; worker threads replace it, and
     * delayInitView and message 1009 read it to build the table.
     */
    private ArrayList<CatalogEntity> catalogList = new ArrayList<CatalogEntity>();

    /**
     * Quick-button services from the last parse, passed to mPlugInsManager.formatToPluginEntity.
     */
    private ArrayList<ServiceEntity> quickList;

    /**
     * While true the main layout stays hidden and onClick only shows an "initialising" toast;
     * message 1003 clears it and saves false to preferences.
     */
    public boolean isFirstOpenYP = false;

    /**
     * Passed to SvcTableLayout.getTableLayout; getScreenPxWidth sets it in initVar, e.g. 720 px
     * gives 4 and 480 px gives 3.
     */
    private int serviceRows = 3;

    /**
     * Message codes: 1003 plug-in data is ready, 1004 fill the search box from a bundle "content"
     * string, 1005 clear history, 1009 rebuild the all-services table.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1003) {
                if (isFirstOpenYP) {
                    // 首次打开时，数据加载完成后再初始化视图
                    isFirstOpenYP = false;
                    // On first open mContainer and mPlugInsAdapter only exist after delayInitView,
                    // so the else branch relies on initView having already called it.
                    delayInitView();
                    // Saving false means the next launch takes the normal path, with views built
                    // immediately in initView.
                    yPSharePreferences.isFirstOpenYPSave2SPs(isFirstOpenYP);
                } else {
                    // 如果不是首次使用，则刷新插件数据和视图
                    mPlugInsAdapter.changeDataSource(mPlugInList);
                    mContainer.refreshView();
                    // Rebuilds the catalog table as well, since the worker thread that posted 1003
                    // may also have replaced catalogList.
                    mHandler.sendEmptyMessage(1009);// 同时刷新全部业务
                }
            }
            if (msg.what == 1004) {
                // The message must carry a Bundle with a "content" string; the cursor is then
                // moved to its end, e.g. "taxi" puts it at index 4.
                content = msg.getData().getString("content");
                searchInputView.setText( content);
                searchInputView.setSelection( content.length() );
                historyLayout.setVisibility(View.GONE);
            }
            if (msg.what == 1005) {
                // Stores an empty history; onTouch then sees length 0 and keeps the history list
                // hidden.
                yPSharePreferences.historySave2SPs("");
                historyLayout.setVisibility(View.GONE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
            if (msg.what == 1009) {
                // Removing the old table first keeps exactly one table in the container after each
                // rebuild.
                allSvcLinearLayout.removeView(allSvcTableLayout);
                svcTableLayout = new SvcTableLayout(MainActivity.this, false);
                svcTableLayout.setTextSize(15);
                svcTableLayout.setTextColor(getResources().getColor(R.color.asp_all_item_text_color));
                svcTableLayout.setLineColor(getResources().getColor(R.color.asp_all_item_line_color));
                allSvcTableLayout = svcTableLayout.getTableLayout(catalogList, serviceRows);
                allSvcLinearLayout.addView(allSvcTableLayout);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Searches on the soft keyboard's search action or on a hardware Enter key, returning true in
     * both cases so the editor does not handle the key itself.
     */
    private TextView.OnEditorActionListener searchInputListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // MotionEvent.ACTION_UP has the same value (1) as KeyEvent.ACTION_UP, so this acts on
            // the Enter key release only, not on both down and up.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // 软键盘的搜索动作不带按键事件
                if (event == null || event.getAction() == MotionEvent.ACTION_UP) {
                    if ("".equals(searchInputView.getText().toString().trim())) {
                        CenterToast.getInstance(MainActivity.this).showSystemToast("亲，请先输入搜索关键字！！");
                    } else {
                        clickToSearch();
                    }
                }
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Only the start of a touch-driven scroll matters here; onScroll is left empty.
     */
    private AbsListView.OnScrollListener historyScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 搜索历史列表开始滚动时，将键盘收起
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * initVar must run before initView, which reads cityName and isFirstOpenYP; doUsingLog runs
     * last and reads mPlugInList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_main_layout);

        initVar();

        initView();

        doUsingLog();
    }

    /**
     * 1.从shared参数中取出用户设置的城市. 2.从plugmger中取出，本地已引入的业务类型
     * 3.开启一个线程进行网络交互，将交互响应保存至本地数据库；然后通过handler来进行后续的初始化操作
     */
    private void initVar() {

        yPSharePreferences = YellowPageSharePreferences.getInstance(this);

        // 初始化 插件数据
        mPlugInsManager = PlugInsManager.getInstance();
        // Loaded from local storage first so the plug-in grid can be shown before any network
        // reply.
        mPlugInList = mPlugInsManager.getVisiblePlugInList();// 初始化界面上的插件（从数据库中调取）
        catalogList = CatalogDBManager.getInstance(this).getCatalogListById("0");// 从数据库中获取全部业务数据...

        // 从shared取出 城市名称 和 是否首次打开状态
        cityName = yPSharePreferences.cityGetfromSPs();
        // The flag is read before updateOffLineData and the fetch task start, so both see the
        // first-open state.
        isFirstOpenYP = yPSharePreferences.isFirstOpenYPGetfromSPs();
        if (isFirstOpenYP) {
            // Storing the current time now means updateOffLineData, called just below, finds less
            // than a week elapsed and does not start an update on first open.
            yPSharePreferences.lastUpdateDataTimeSave2SP(System.currentTimeMillis());
            // Province, city and number initialisation runs in parallel with the main fetch task
            // below; nothing orders the two.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 进行 省份 和 城市以及 号簿统一数据信息的更新
                    InitLocalData initLocalData = new InitLocalData(MainActivity.this);
                    initLocalData.initProvinceAndCitys();
                    initLocalData.initNumbers();
                }
            }); // 开启新线程，更新数据
        }

        updateOffLineData();

        // Main data load: network reply when possible, otherwise initLocalAssertData; both paths
        // end by passing quickList to the plug-in manager.
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (!TelephonyUtils.isNetWorkEnabled()) {
                    // 如果网络不可用，加载Assert内置的数据
                    initLocalAssertData();
                } else {

                    // Converts the saved city name to its id; if the lookup is empty, the default
                    // "115" or an earlier id is kept.
                    String tcityId = CityDBManager.getInstance(MainActivity.this).getCityId(cityName);
                    if (!TextUtils.isEmpty(tcityId)) {
                        cityId = tcityId;
                    }
                    // 若网络可用，则从网络上获取业务数据..
                    HttpUtils httpUtils = new HttpUtils();

                    // A null result, like an unparsable one below, falls back to the cached or
                    // bundled data.
                    String result = httpUtils.getMainResult("0", cityId);
                    if (null == result) {
                        initLocalAssertData();
                    } else {
                        JasonProcess jProcess = new JasonProcess();
                        ArrayList<ServiceEntity> tsvcsList = jProcess.parseGetSvcList(result);
                        ArrayList<CatalogEntity> tcatalogList = jProcess.parseGetCatalogList(result);
                        quickList = jProcess.getQuickSvcList();// 快捷按钮业务在这获取...

                        // 如果解析出数据，则从数据库中读取全部业务
                        if ((tcatalogList != null) && (tsvcsList != null)) {
                            catalogList = CatalogDBManager.getInstance(App.getAppContext()).getCatalogListById("0");

                            mPlugInsManager.formatToPluginEntity(quickList, isFirstOpenYP);
                            // Only on first open is the refresh posted from here; otherwise
                            // onRestart calls refreshPlugInView.
                            if (isFirstOpenYP) {
                                refreshPlugInView();
                            }
                        } else {
                            // 如果没有解析到数据，则加载Assert内置的数据
                            initLocalAssertData();
                        }
                    }

                    // Usage logs are uploaded only in the network branch, after the data load.
                    douploadlogs();

                }
            }
        });

        // Device registration is attempted only if the network is available at startup;
        // doRegisterDevice also skips it once registered.
        if (TelephonyUtils.isNetWorkEnabled()) {
            doRegisterDevice();
        }
        // The location service is started before the receiver is registered; its result arrives
        // later as a broadcast.
        startLocationService();
        getLocationReceiver();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 在这里先获取屏幕的分辩率信息，通过分辩率，确定应用中的一些显示效果
        if (getScreenPxWidth() > 700) {
            serviceRows = 4;
        } else {
            serviceRows = 3;
        }
    }

    /**
     * 1.视图的初始化 2.是否进行视图展示
     */
    private void initView() {
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });

        moreImageView = (ImageView) findViewById(R.id.iv_more);
        moreImageView.setOnClickListener(this);

        searchView = (ImageView) findViewById(R.id.iv_search);
        searchView.setOnClickListener(this);
        searchInputView = (EditText) findViewById(R.id.et_search_input);
        // The touch listener shows the saved history when the box is touched; see onTouch.
        searchInputView.setOnTouchListener(this);
        searchInputView.setOnEditorActionListener(searchInputListener);

        locationView = (LinearLayout) findViewById(R.id.layout_city_press);
        locationView.setOnClickListener(this); // 城市选择
        cityNameView = (TextView) findViewById(R.id.tv_city_name);
        cityNameView.setText(cityName);

        mainViewLayout = (FrameLayout) findViewById(R.id.fl_main);
        // On first open the views are built only after message 1003, so the main layout stays
        // hidden until then.
        if (isFirstOpenYP) {
            mainViewLayout.setVisibility(View.GONE);// 首次打开时，先隐藏主界面，等数据显示全后再显示
        } else {
            delayInitView();
        }
    }

    /**
     * 1.快捷业务显示 2.全部业务显示 3.搜索历史界面的展现
     */
    private void delayInitView() {

        mScrollView = (ScrollView) findViewById(R.id.sv_layout);
        allSvcLinearLayout = (LinearLayout) findViewById(R.id.ll_all_svc);
        // Builds the catalog table from the current catalogList; message 1009 repeats these steps
        // when the data changes.
        svcTableLayout = new SvcTableLayout(this, false);
        svcTableLayout.setTextSize(15);
        svcTableLayout.setTextColor(getResources().getColor(R.color.asp_all_item_text_color));
        svcTableLayout.setLineColor(getResources().getColor(R.color.asp_all_item_line_color));
        allSvcTableLayout = svcTableLayout.getTableLayout(catalogList, serviceRows);
        allSvcLinearLayout.addView(allSvcTableLayout);

        mContainer = (PlugInScrollLayout) findViewById(R.id.plug_container);
        mPlugInsAdapter = new PlugInScrollAdapter(this, mPlugInList);
        // While plug-ins are being edited, the scroll view is told not to intercept touches, so
        // drags move plug-ins instead of scrolling the page.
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
        // The plug-in container is set to 4 columns and 2 rows.
        mContainer.setColCount(4);
        mContainer.setRowCount(2);

        // The adapter must be attached before refreshView so the container has data to draw.
        mContainer.setSaAdapter(mPlugInsAdapter);
        mContainer.refreshView();

        historyLayout = (LinearLayout) findViewById(R.id.ll_search_history_layout);
        historyView = (ListView) findViewById(R.id.lv_search_history);
        historyView.setOnItemClickListener(this);
        historyView.setOnScrollListener(historyScrollListener);

        // Reveals the layout that initView hid on first open.
        if (mainViewLayout.getVisibility() == View.GONE) {
            mainViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在重新进行该Activity时，进行业务刷新
     */
    protected void onRestart() {
        // Unless the first-open load is still running, posts 1003 so the plug-ins are reloaded. The
        // city is read again from preferences because
        // the location dialog and onActivityResult save it there. The search box is cleared.
        if (!isFirstOpenYP) {
            refreshPlugInView();
        }

        cityName = yPSharePreferences.cityGetfromSPs();
        cityNameView.setText(cityName);

        searchInputView.setText("");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaves plug-in edit mode when the screen is paused; isPlugInEditing only becomes true
        // once mContainer exists.
        if (isPlugInEditing) {
            mContainer.showEdit(false);
        }
        super.onPause();
    }

    public void onBackPressed() {
        if (isPlugInEditing) { // 当在编辑模式下，back键是：取消编辑状态
            mContainer.showEdit(false);
        } else {
            if (historyLayout != null && (historyLayout.getVisibility() == View.VISIBLE)) { // 隐藏搜索历史界面
                // Hides the history list and keeps the activity open, so back needs a second press
                // to leave.
                historyLayout.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver may already have unregistered itself in onReceive; the null check avoids
        // unregistering it twice, which Android rejects with an exception.
        if (locationBroadcastReceiver != null) {
            unregisterReceiver(locationBroadcastReceiver);
            locationBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    /** 1.覆盖系统动画效果实现 */
    @Override
    public void finish() {
        super.finish();
        // The transition must be overridden right after finish to replace the default exit
        // animation.
        overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies to calls of startActivity(Intent) from this class; the city picker is opened
        // with startActivityForResult, which does not go through this method.
        overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
    }

    /**
     * 刷新 展示区...
     */
    private void refreshPlugInView() {
        // Can be called from worker threads; only the field is set here, and the adapter and view
        // are updated in the handler's 1003 branch.
        mPlugInList = mPlugInsManager.getVisiblePlugInList();
        mHandler.sendEmptyMessage(1003);
    }

    /**
     * 在EditText被触碰时，将搜索历史刷入到Adapter中去并显示
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false at the end lets the EditText still handle the touch, so it gets focus
        // and the keyboard.
        if (v.getId() == R.id.et_search_input) {

            String historyStrs = yPSharePreferences.historyGetfromSPs();
            if (historyStrs.length() != 0) {
                // History is one comma-separated string, e.g. "taxi,bank" gives two items.
                historyData = historyStrs.split(",");
                SearchHistoryListAdapter historyListAdapter = new SearchHistoryListAdapter(this, historyData, mHandler);
                historyView.setAdapter(historyListAdapter);
                historyLayout.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // While first-open data is loading, every click here only shows a toast.
        if (isFirstOpenYP) {
            CenterToast.getInstance(this).showSystemToast("数据正在初始化中...");
        } else {
            if (v.getId() == R.id.iv_search) {
                clickToSearch();
            }

            if (v.getId() == R.id.iv_more) {
                intent = new Intent(this, MoreActivity.class);
                startActivity(intent);
            }

            // The keyboard, focus and history list are cleared before opening the city picker; the
            // result is matched by resultCode 1002 in onActivityResult, not by request code 1000.
            if (v.getId() == R.id.layout_city_press) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                if (searchInputView.isFocused()) {
                    searchInputView.clearFocus();
                }
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    historyLayout.setVisibility(View.GONE);
                }
                intent = new Intent(this, ChooseCityActivity.class);
                startActivityForResult(intent, 1000);
            }
        }
    }

    /**
     * 搜索的单击方法实现，和下面的onItemClick方法存在相似之处 1、若搜索关键字为空，则提示 2、格式搜索关键字
     * 3、点击搜索后，开始搜索，并跳转到搜索结果界面，提示搜索关键字不能为空
     */
    @SuppressLint("NewApi")
    private void clickToSearch() {

        if (historyLayout != null) {
            historyLayout.setVisibility(View.GONE);
        }

        content = searchInputView.getText().toString().trim();

        if (content.isEmpty()) {
            CenterToast.getInstance(MainActivity.this).showSystemToast("亲，请先输入搜索关键字！！");
        } else {
            // Appends the keyword unless compareIsContain reports it as present, e.g. history
            // "taxi,bank" plus "hotel" gives "taxi,bank,hotel", while "taxi" leaves it unchanged.
            String historystr = yPSharePreferences.historyGetfromSPs();
            if (historystr.isEmpty()) {
                historystr = content;
            } else {
                historyData = historystr.split(",");
                if (!ApplicationUtils.compareIsContain(content, historyData)) {
                    historystr += "," + content;
                }
            }
            yPSharePreferences.historySave2SPs(historystr);
            // The search uses the city currently shown on screen, not only the field.
            cityName = cityNameView.getText().toString().trim();

            intent = new Intent(this, SearchResultActivity.class);
            Bundle b = new Bundle();
            b.putString("content", content);
            b.putString("city", cityName);
            b.putString("lastPage", CURRENT_PAGE);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    /**
     * 切换到 搜索结果界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the array split in onTouch, matching the adapter set there.
        content = historyData[position];
        Intent historyintent = new Intent(this, SearchResultActivity.class);
        historyintent.putExtra("content", content);
        historyintent.putExtra("city", cityName);
        startActivity(historyintent);
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * 从选择城市中返回给当前Activity的数据 1.若数据有效，则更新应用内的变量，刷新界面，将数据 存放至SharedPreferences
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1002 is handled; the city name is normalised by CityNameFormat before it
        // is shown and saved.
        if (resultCode == 1002) {
            cityName = data.getStringExtra("cityName");
            provinceName = data.getStringExtra("provinceName");
            cityName = ApplicationUtils.CityNameFormat(cityName);
            cityNameView.setText(cityName);
            yPSharePreferences.citySave2SPs(cityName);
            yPSharePreferences.provinceSave2SPs(provinceName);
            UsingLogs.cityChooseEvent("firstpage", provinceName, cityName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 当城市更改后，刷新界面... <br>
     * 1.快捷业务，通过网络的最新结果来确定显示 <br>
     * 2.同时也从数据库中读取出全部业务，进行重新显示
     */
    private void afterCityChageRefreshView() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (TelephonyUtils.isNetWorkEnabled()) {
                    // 若网络可用，进行业务获取...
                    HttpUtils httpUtils = new HttpUtils();
                    String result = httpUtils.getMainResult("0", cityName);
                    if (null != result) {
                        JasonProcess jProcess = new JasonProcess();
                        ArrayList<ServiceEntity> tsvcsList = jProcess.parseGetSvcList(result);
                        ArrayList<CatalogEntity> tcatalogList = jProcess.parseGetCatalogList(result);
                        quickList = jProcess.getQuickSvcList();// 快捷按钮业务在这获取...

                        // 如果解析出数据，则从数据库中读取全部业务
                        if ((tcatalogList != null) && (tsvcsList != null)) {
                            catalogList = CatalogDBManager.getInstance(App.getAppContext()).getCatalogListById("0");

                            mPlugInsManager.formatToPluginEntity(quickList, false);

                            refreshPlugInView();
                        }
                    }
                }
            }
        });
    }

    /**
     * 定位的接收者，监听到是否定位成功 1.定位成功时，从本地城市库中查找定位的城市. <br>
     * 假如定位到的城市和当前界面显示的城市不同，向用户建议切换界面 2.定位失败时，给于失败提示
     */
    public void getLocationReceiver() {
        // Registered from initVar; handles a single location broadcast and then unregisters
        // itself.
        locationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                UsingLogs.locateEvent("firstpage");
                // A missing extra counts as failure and shows the toast.
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    // The located city is read from preferences, not from the intent.
                    cityName = ApplicationUtils.CityNameFormat(yPSharePreferences.loccityGetfromSPs());
                    getCityFromSvc();
                } else {
                    CenterToast.getInstance(MainActivity.this).showToast("定位失败，请检查是否GPS功能是否正常开启!");
                }

                unregisterReceiver(locationBroadcastReceiver);
                locationBroadcastReceiver = null;
            }
        };

        IntentFilter intentFilter = new IntentFilter("android.aspire.location.GET_LOCATION");
        registerReceiver(locationBroadcastReceiver, intentFilter);
    }

    /**
     * 启动定位服务
     */
    public void startLocationService() {
        LocationUtils.getInstance(MainActivity.this).start();
    }

    /**
     * 如果定位到的城市和当前界面显示的城市不同，向用户建议切换界面
     */
    public void getCityFromSvc() {
        // Compares the located city with the displayed one; if they differ, cityName is set back
        // to the displayed city and a dialog offers the switch.
        if (!TextUtils.isEmpty(cityName)) {
            ArrayList<CityEntity> cityList = CityDBManager.getInstance(App.getAppContext()).getAllCityeList();
            cityEntity = SearchUtils.searchCity(cityName, cityList);
            final String locatedCityName = cityName;
            String currentCityName = cityNameView.getText().toString();
            if (!currentCityName.equals(cityName)) {
                cityName = currentCityName;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("GPS定位到您当前在" + locatedCityName + ",一键切换吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting shows and saves the located city; the negative button has no
                        // listener, so cancelling changes nothing.
                        cityName = ApplicationUtils.CityNameFormat(locatedCityName);
                        cityNameView.setText(cityName);
                        yPSharePreferences.citySave2SPs(cityName);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * 获取屏幕宽高并保存，返回屏幕宽度
     */
    private int getScreenPxWidth() {
        // Besides returning the width in pixels, this stores both width and height in preferences.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int W = mDisplayMetrics.widthPixels;
        int H = mDisplayMetrics.heightPixels;
        yPSharePreferences.widthSave2SPs(W);
        yPSharePreferences.heightSave2SPs(H);
        return W;
    }

    /**
     * 网络数据不可用时，进行本地缓存或assert中的数据加载
     */
    private void initLocalAssertData() {
        // Runs on a pool thread; tries the cached index.txt file first and uses the bundled asset
        // if that is null or empty.
        StringBuilder sb = new StringBuilder("");
        String tempResult = CacheFileToSD.getInstance(this).readJasonFile("index.txt");

        if (tempResult == null || "".equals(tempResult)) {
            tempResult = getAssetsIndexData();
        }
        JasonProcess jProcess = new JasonProcess();
        catalogList = jProcess.parseGetCatalogList(tempResult);
        ArrayList<ServiceEntity> tsvcsList = jProcess.parseGetSvcList(tempResult);
        quickList = jProcess.getQuickSvcList();

        // 如果解析失败，则重新从assets加载
        if (catalogList == null || tsvcsList == null) {
            // Parsing fails when either list is null; the bundled asset is then parsed again and
            // quickList is taken from that second parse.
            tempResult = getAssetsIndexData();
            jProcess.parseGetCatalogList(tempResult);
            jProcess.parseGetSvcList(tempResult);
            quickList = jProcess.getQuickSvcList();
        }

        // Whatever was parsed, the catalogs shown are re-read from the database, overwriting the
        // parsed list.
        catalogList = CatalogDBManager.getInstance(this).getCatalogListById("0");
        mPlugInsManager.formatToPluginEntity(quickList, isFirstOpenYP);
        if (isFirstOpenYP) {
            refreshPlugInView();
        }
    }

    /**
     * 从assert中取出业务数据
     */
    private String getAssetsIndexData() {
        // Reads the asset line by line and joins the lines with no separator; any exception
        // returns null, and the reader is closed in finally either way.
        StringBuilder sb = new StringBuilder("");
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("index.txt"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 触发一次日志上传
     */
    private void douploadlogs() {
        UsingLogs usingLogs = UsingLogs.getInstance(this);
        usingLogs.uploadUsingLogs();
    }

    /**
     * 进行产品设备的注册登记
     */
    private void doRegisterDevice() {
        // The flag is saved only when registration succeeds, so a failed attempt is retried on a
        // later launch.
        boolean hasRegisterDevice2YP = yPSharePreferences.hasRegisterDevice2YPFromSPs();
        // 如果还没有向黄页注册过，则开启新线程进行注册
        if (!hasRegisterDevice2YP) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtils httpUtils = new HttpUtils();
                    boolean result = httpUtils.registerDevice2YP(MainActivity.this);
                    if (result) {
                        yPSharePreferences.hasRegisterDevice2YPSave2SPs(true);
                    }
                }
            });
        }
    }

    /**
     * 进行访问的日志记录
     */
    private void doUsingLog() {
        UsingLogs.pageStateEvent("firstpage", null, null, null);
        // The array always has one slot per plug-in, but is filled only when there are more than
        // 2; e.g. with 2 plug-ins it holds two nulls.
        final int size = mPlugInList.size(); // 添加使用日志
        String[] ids = new String[size];
        if (mPlugInList != null && size > 2) {
            for (int i = 0; i < size; i++) {
                ids[i] = mPlugInList.get(i).getServiceId();
            }
        }
        UsingLogs.quickSvcStateEvent("firstpage", ids);
    }

    /**
     * 每隔一周，进行联网数据的更新
     */
    private void updateOffLineData() {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd");
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week since the last recorded update.
        if (System.currentTimeMillis() >= yPSharePreferences.lastUpdateDataTimeFromSPs() + 604800000L) {
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    String tcityId = CityDBManager.getInstance(MainActivity.this).getCityId(cityName);
                    if (!TextUtils.isEmpty(tcityId)) {
                        cityId = tcityId;
                    }
                    // 从网络上更新业务数据..
                    HttpUtils httpUtils = new HttpUtils();
                    // This request is made for its effect; the returned string is not used here.
                    httpUtils.getMainResult("1", cityId);
                    InitLocalData initLocalData = new InitLocalData(MainActivity.this);
                    boolean hasInitNumbers = initLocalData.initNumbers();

                    // The timestamp advances only when initNumbers returns true, so a failed
                    // update is tried again on the next launch.
                    if (hasInitNumbers) {
                        yPSharePreferences.lastUpdateDataTimeSave2SP(System.currentTimeMillis());
                    }
                }
            });
        }
    }
}
