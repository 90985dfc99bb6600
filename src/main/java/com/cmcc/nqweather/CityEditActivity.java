/*
 * Lets the user manage their chosen cities in a grid. On each resume it rebuilds the list from the
 * selected_city table, left-joined with each city's weather row for a fixed day value. The located
 * city is placed first and one add-button item goes last. Tapping a city makes it the current
 * city: it is written into Globals and the nqweather preferences, along with its weather fields
 * for the widgets, and the screen finishes. Tapping the add item opens CityListActivity. Deleting
 * a city removes its rows from several tables and picks a new current city when needed. The
 * DBHelper created on first load is shared with deletions and with finish, which purges data for
 * cities no longer selected.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcc.nqweather.adapter.CityEditAdapter;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.MessageItem;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.WeatherNotification;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：城市管理
 * 
 */
@SuppressLint("NewApi")
public class CityEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, CityEditAdapter.OnClickDelBtnListener {
    private GridView gridView;
    private CityEditAdapter citysAdapter;
    /**
     * Cities in display order, followed by the add-button item after each rebuild in onResume;
     * adapter positions index straight into this list.
     */
    private List<MessageItem> mListData = new ArrayList<MessageItem>();
    /**
     * Fallback width in pixels handed to the adapter, kept when the display reports a width of
     * zero.
     */
    private int screenWidth = 480;

    /**
     * Created lazily by loadAddedRegion and reused by deleteCity and deleteOtherData; closed in
     * onDestroy.
     */
    private DBHelper mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_edit);
        initViews();
        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels != 0) {
            screenWidth = dm.widthPixels;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first stops repeated resumes, such as returning from CityListActivity, from
        // duplicating entries; the add item is appended after the cities so it sits last.
        mListData.clear();
        loadAddedRegion();
        addItemAddView();
        setDataAdapter();

        // A size above one means at least one real city besides the add item, so with no saved
        // current city the first entry becomes current.
        if (TextUtils.isEmpty(Globals.sCurrentCity) && !mListData.isEmpty() && mListData.size() > 1) {
            saveCurrentCityInfo(mListData.get(0).weatherObj.regionName, mListData.get(0).weatherObj.regionShowName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 刷新widget
        WidgetUtil.refreshWidget4x1(this, false);
        WidgetUtil.refreshWidget4x2(this, false);
        WidgetUtil.refreshWidget5x1(this, false);
        WidgetUtil.refreshWidget5x2(this, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit through finish: the back icon, the back key, or choosing a city.
        deleteOtherData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDbHelper only exists once loadAddedRegion has run, hence the null check.
        if (mDbHelper != null) {
            mDbHelper.close();
        }

    }

    final int mRequestCodeAddCity = 0;

    /**
     * Appends the placeholder the adapter draws as the add-city cell; it carries no weatherObj.
     */
    void addItemAddView() {
        MessageItem item = new MessageItem();
        item.isAddBtn = true;
        mListData.add(item);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.city_gridview);

        findViewById(R.id.iv_back_edit).setOnClickListener(this);
        findViewById(R.id.iv_del_edit).setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    void setDataAdapter() {
        citysAdapter = new CityEditAdapter(this, mListData, screenWidth);
        citysAdapter.setOnClickDelBtnListener(this);
        gridView.setAdapter(citysAdapter);
        citysAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back_edit:
            finish();
            break;
        case R.id.iv_del_edit:
            MobclickAgent.onEvent(mContext, "edit_city_pv"); // 编辑城市
            EventStatisticsUtil.onEvent("edit_city_pv");
            showOrHideDeleteIcon();
            break;

        default:
            break;
        }
    }

    /**
     * Toggles the adapter's delete-button mode; reached from the edit icon, a long press and the
     * back key.
     */
    void showOrHideDeleteIcon() {
        boolean isShow = citysAdapter.isShow();
        if (isShow) {
            citysAdapter.setDelShow(false);
        } else {
            citysAdapter.setDelShow(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Removes cached data of cities that are no longer selected
    private void deleteOtherData() {
        // Keeps only rows whose regionName is still in selected_city; after removing a city, its
        // warning, index, life and weather rows are dropped here rather than in deleteCity.
        String clause = " not in(select regionName from selected_city)";
        mDbHelper.delete("warning", "regionName" + clause, null);
        mDbHelper.delete("city_index", "regionName" + clause, null);
        mDbHelper.delete("city_life", "regionName" + clause, null);
        mDbHelper.delete("weather", "regionName" + clause, null);
    }

    void loadAddedRegion() {

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }

        Cursor cur = null;
        try {

            String col_regionName = "regionName";
            String col_regionShowName = "showName";
            String col_regionId = "regionId";
            String col_weatherSign = "weatherSign";
            String col_highTemp = "highTemp";
            String col_lowTemp = "lowTemp";
            String col_weather = "weather";

            // The left join keeps every selected city even when it has no weather row for the
            // fixed day, in which case the b. columns come back null.
            String tableName = "selected_city a left join (select * from weather where day='\u4eca\u5929') b on a."
                    + col_regionName + " = b." + col_regionName;
            String[] columns = { "a." + col_regionName, "a." + col_regionShowName, "a." + col_regionId,
                    "b." + col_weatherSign, "b." + col_highTemp, "b." + col_lowTemp, "b." + col_weather };

            cur = mDbHelper.query(tableName, columns, null, null, null);

            while (cur.moveToNext()) {
                WeatherObject weatherObj = new WeatherObject();
                // Columns are looked up by bare name, without the a./b. prefixes used in the
                // projection.
                weatherObj.regionName = cur.getString(cur.getColumnIndex("regionName"));
                weatherObj.regionShowName = cur.getString(cur.getColumnIndex("showName"));
                weatherObj.weatherSign = cur.getInt(cur.getColumnIndex("weatherSign"));
                weatherObj.highTemp = cur.getInt(cur.getColumnIndex("highTemp"));
                weatherObj.lowTemp = cur.getInt(cur.getColumnIndex("lowTemp"));
                weatherObj.weather = cur.getString(cur.getColumnIndex("weather"));
                MessageItem item = new MessageItem();
                item.weatherObj = weatherObj;
                // The located city is inserted at index 0 so it shows first; the others keep query
                // order.
                if (!TextUtils.isEmpty(Globals.sLocateCity) && Globals.sLocateCity.equals(weatherObj.regionName)) {
                    mListData.add(0, item);
                } else {
                    mListData.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

    }

    /**
     * Makes regionName the current city in Globals and preferences, then copies that city's
     * weather row for the fixed day into the widget fields, storing "" where there is no row or
     * value. Called with empty strings when no city remains, which clears these values. Uses its
     * own DBHelper, opened and closed here.
     */
    private void saveCurrentCityInfo(String regionName, String showName) {
        Globals.sCurrentCity = regionName;
        Globals.sCurrentCityShowName = showName;
        SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit().putString("currentCity", Globals.sCurrentCity);
        editor.putString("currentCityShowName", Globals.sCurrentCityShowName);
        DBHelper mDbHelper = null;
        Cursor cur = null;

        try {
            mDbHelper = new DBHelper(this);

            String selection = "regionName='" + regionName + "' and day='\u4eca\u5929'";

            cur = mDbHelper.query("weather", null, selection, null, null);
            String weatherSign = null, highTemp = null, lowTemp = null, weather = null;
            // Only the first matching row is read.
            if (cur.moveToFirst()) {
                weatherSign = cur.getString(cur.getColumnIndex("weatherSign"));
                highTemp = cur.getString(cur.getColumnIndex("highTemp"));
                lowTemp = cur.getString(cur.getColumnIndex("lowTemp"));
                weather = cur.getString(cur.getColumnIndex("weather"));
            }
            if (weatherSign == null) {
                weatherSign = "";
            }
            Globals.sWidget_weatherSign = weatherSign;
            editor.putString("widget_weatherSign", weatherSign);
            if (highTemp == null) {
                highTemp = "";
            }
            Globals.sWidget_highTemp = highTemp;
            editor.putString("widget_highTemp", highTemp);
            if (lowTemp == null) {
                lowTemp = "";
            }
            Globals.sWidget_lowTemp = lowTemp;
            editor.putString("widget_lowTemp", lowTemp);
            if (weather == null) {
                weather = "";
            }
            Globals.sWidget_weather = weather;
            editor.putString("widget_weather", weather);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (mDbHelper != null) {
                mDbHelper.close();
            }
        }
        // Committing after the finally block saves the city names even if the weather query threw.
        editor.commit();
        // 显示通知栏
        new WeatherNotification(CityEditActivity.this).notifyNotification();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map directly into mListData because the adapter was built on that same list.
        MessageItem mItem = mListData.get(position);

        if (mItem.isAddBtn) {

            MobclickAgent.onEvent(this, "add_city_pv"); // 添加城市
            EventStatisticsUtil.onEvent("add_city_pv");

            Intent intent = new Intent(mActivity, CityListActivity.class);
            intent.putExtra("isFinishToMainActivity", false);
            // onActivityResult does nothing with this result; the list is rebuilt in onResume when
            // this screen returns.
            startActivityForResult(intent, 0);
        } else {
            WeatherObject weatherObj = mListData.get(position).weatherObj;

            // Saving before finish lets the widget refresh in onPause see the new city.
            saveCurrentCityInfo(weatherObj.regionName, weatherObj.regionShowName);

            finish();
        }

    }

    @Override
    public void onClickDelBtn(int position) {

        MobclickAgent.onEvent(this, "delete_city_pv");

        EventStatisticsUtil.onEvent("delete_city_pv");

        deleteCity(position);
    }

    void deleteCity(int position) {
        // An out-of-range position skips deletion but still reaches the only-add-cell check at the
        // end.
        if (position < mListData.size()) {
            String regionName = mListData.get(position).weatherObj.regionName;
            // Only these three tables are cleaned here; the other cached tables are purged by
            // deleteOtherData on finish.
            mDbHelper.delete("selected_city", "regionName=?", new String[] { regionName });
            mDbHelper.delete("weather_care", "region=?", new String[] { regionName });
            mDbHelper.delete("weather_24hour", "regionName=?", new String[] { regionName });

            // 删除弹出预警框的通知栏
            SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
            // A city's alert notification id is stored under regionName + "NotifyId"; -1 means
            // none was stored.
            int NotifyId = sp.getInt(regionName + "NotifyId", -1);
            if (NotifyId != -1) {
                new WeatherNotification(CityEditActivity.this).cancel(NotifyId);
            }

            mListData.remove(position);
            citysAdapter.setData(mListData);
            citysAdapter.notifyDataSetChanged();

            // Size 1 means only the add item remains, so the current city is cleared with empty
            // strings; otherwise, if the deleted city was current, the first remaining entry takes
            // over. Example: [A, B, add] with A current, delete A, size 2, so B becomes current.
            if (mListData.size() == 1 || regionName.equals(Globals.sCurrentCity)) {
                String currentCity = "";
                String currentCityShowName = "";
                if (mListData.size() > 1) {
                    currentCity = mListData.get(0).weatherObj.regionName;
                    currentCityShowName = mListData.get(0).weatherObj.regionShowName;
                }

                saveCurrentCityInfo(currentCity, currentCityShowName);
            }
            // Removing the located city also clears the located-city name in Globals and
            // preferences.
            if (!TextUtils.isEmpty(Globals.sLocateCity) && Globals.sLocateCity.equals(regionName)) {// 删除的是定位城市
                Globals.sLocateCity = "";
                sp.edit().putString("locateCity", "").commit();
                sp.edit().putString("locateCityShowName", "").commit();
            }

        }
        // A count of 1 means only the add cell is left, so the city list opens at once to pick a
        // city.
        if (citysAdapter.getCount() == 1) { // 添加城市时，删除最后一个进入添加城市
            Intent intent = new Intent(mActivity, CityListActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press so no item click follows.
        showOrHideDeleteIcon();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The first back press leaves delete mode; a back press outside delete mode finishes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (citysAdapter.isShow()) {
                showOrHideDeleteIcon();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
