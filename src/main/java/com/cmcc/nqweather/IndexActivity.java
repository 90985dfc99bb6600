/*
 * Shows the detail screen for one kind of life index for the current city, one pager page per
 * stored day. The kind comes from the "indexType" extra and defaults to 1. onCreate logs page-view
 * events and binds the views. init() then picks the per-type colour, title and bitmaps, and
 * getIndexs() turns the city_index rows into maps that LifeIndexAdapter renders, opening on
 * today's page. indexType is shared by init, getIndexs and the page-change analytics, and the
 * bitmaps decoded in init are recycled in onDestroy.
 */
package com.cmcc.nqweather;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.adapter.LifeIndexAdapter;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.util.CalendarUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private PagerSlidingTabStrip mTitlePagerTabs;
    private ViewPager mViewPager;
    /**
     * Types 1, 3, 4, 5 and 6 get styling and analytics here; any other value, such as 2, gets
     * neither.
     */
    private int indexType = 0;
    /**
     * Copied into every page map as its decimal string under "IndexSumaryColor".
     */
    private int colorResId = 0;

    /**
     * One map per database row, in cursor order; this is the list handed to LifeIndexAdapter.
     */
    private List<Map<String, String>> mIndexs = null;

    private TextView mTitleTv;

    private RelativeLayout mRootView;
    private Bitmap mBottomBitmap;
    private ImageView mBottomView;
    private Bitmap mBackgroundBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indexType = getIntent().getIntExtra("indexType", 1);

        // Each known type logs a pv event and a second today event to both analytics sinks; an
        // unknown type logs nothing.
        switch (indexType) {
            case 1:
                MobclickAgent.onEvent(this, "index_sware_pv");
                MobclickAgent.onEvent(this, "index_sware_today_pv");
                EventStatisticsUtil.onEvent("index_sware_pv");
                EventStatisticsUtil.onEvent("index_sware_today_pv");
                break;
            case 3://紫外线
                MobclickAgent.onEvent(this, "index_zwx_pv");
                MobclickAgent.onEvent(this, "index_zwx_today_pv");
                EventStatisticsUtil.onEvent("index_zwx_pv");
                EventStatisticsUtil.onEvent("index_zwx_today_pv");
                break;
            case 4:
                MobclickAgent.onEvent(this, "index_sport_pv");
                MobclickAgent.onEvent(this, "index_sport_tody_pv");
                EventStatisticsUtil.onEvent("index_sport_pv");
                EventStatisticsUtil.onEvent("index_sport_tody_pv");
                break;
            case 5:
                MobclickAgent.onEvent(this, "index_lk_pv");
                MobclickAgent.onEvent(this, "index_lk_today_pv");
                EventStatisticsUtil.onEvent("index_lk_pv");
                EventStatisticsUtil.onEvent("index_lk_today_pv");
                break;
            case 6:
                MobclickAgent.onEvent(this, "index_xc_pv");
                MobclickAgent.onEvent(this, "index_xc_tody_pv");
                EventStatisticsUtil.onEvent("index_xc_pv");
                EventStatisticsUtil.onEvent("index_xc_tody_pv");
                break;

            default:
                break;
        }
        setContentView(R.layout.activity_life_index);

        mRootView = (RelativeLayout) findViewById(R.id.rlMain_index_item);

        mTitlePagerTabs = (PagerSlidingTabStrip) findViewById(R.id.tabstrip_life_index);
        mViewPager = (ViewPager) findViewById(R.id.vp_life_index);
        mBottomView = (ImageView) findViewById(R.id.index_bottom_view);

        findViewById(R.id.ivBack_index).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tvIndexType_life_index);
        // init() uses mTitleTv, mRootView and mBottomView, and getIndexs() uses the pager and tab
        // strip, so both calls must follow the lookups above.
        init();
        getIndexs(indexType);
    }

    private void init() {
        // Default colour, so an unknown type still holds a valid resource id; its two bitmaps stay
        // null.
        colorResId = R.color.index_dress_txt_color;
        String model = Build.MODEL;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Models whose Build.MODEL contains "GT-" decode at RGB_565, two bytes per pixel instead
        // of ARGB_8888's four. A 720x1280 background drops from about 3.7 MB to about 1.8 MB.
        if (model.contains("GT-")) {
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // On older Android versions these flags let the decoded pixels be purged under memory
        // pressure and decoded again from the kept input.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        switch (indexType) {
            case 1:
                colorResId = R.color.index_dress_txt_color;
                mTitleTv.setText("穿衣指数详情");
                mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_dress_bg, opt);
                mBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_dress_bottom_iv, opt);
                break;
            case 3://紫外线
                colorResId = R.color.index_ultraviolet_txt_color;
                mTitleTv.setText("紫外线指数详情");
                mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_ultraviolet_bg, opt);
                mBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_ultraviolet_bottom_iv, opt);
                // The ultraviolet query in getIndexs is limited to today's weekday, so the day
                // tabs are hidden for it.
                mTitlePagerTabs.setVisibility(View.GONE);
                break;
            case 4:
                colorResId = R.color.index_excise_txt_color;
                mTitleTv.setText("运动指数详情");
                mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_excise_bg, opt);
                mBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_excise_bottom_iv, opt);
                break;
            case 5:
                colorResId = R.color.index_traffic_txt_color;
                mTitleTv.setText("路况指数详情");
                mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_traffic_bg, opt);
                mBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_traffic_bottom_iv, opt);
                break;
            case 6:
                colorResId = R.color.index_wash_txt_color;
                mTitleTv.setText("洗车指数详情");
                mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_wash_bg, opt);
                mBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_wash_bottom_iv, opt);
                break;

            default:
                break;
        }
        // Both bitmaps belong to this activity and stay attached to these views until onDestroy
        // recycles them.
        mRootView.setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
        mBottomView.setImageBitmap(mBottomBitmap);

    }

    /**
     * Builds one page map per city_index row for Globals.sCurrentCity and the given type, then
     * attaches the adapter and tab strip and selects today's page. The type goes into the query as
     * its string form.
     */
    private void getIndexs(int indexType) {
        mIndexs = new ArrayList<Map<String, String>>();
        DBHelper db = new DBHelper(this);
        Cursor cursor = null;
        if (indexType == 3) {//获取紫外线指数详情的时候查询weekday
            cursor = db.query("city_index", DBHelper.INDEX_PROJECTION,
                    "regionName=? and indexType=? and weekday=?",
                    new String[] { Globals.sCurrentCity, indexType + "", DateUtil.getWeekDayByTime() }, null);

        } else {
            cursor = db.query("city_index", DBHelper.INDEX_PROJECTION, "regionName=? and indexType=?",
                    new String[] { Globals.sCurrentCity, indexType + "" }, null);

        }

        // Starts at 1 and changes only when a row's weekday equals today, so with no match the
        // pager opens on the second page.
        int position = 1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i = 0;
                String toDay = DateUtil.getWeekDayByTime();
                do {
                    Map<String, String> index = new HashMap<String, String>();
                    // These keys are what LifeIndexAdapter receives for each page.
                    index.put("IndexSumaryColor", colorResId + "");
                    index.put("IndexSumary", cursor.getString(cursor.getColumnIndex("summary")));
                    index.put("IndexContent", cursor.getString(cursor.getColumnIndex("content")));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    // Shortens the weekday prefix, for example 星期二 to 周二, so it can be compared
                    // with today's shortened name below and used as the tab title.
                    String weekday = cursor.getString(cursor.getColumnIndex("weekday")).replace("星期", "周");
                    Date realTime = DateUtil.StrToDate2(date);
                    // Drops the "农历" prefix and its two spaces, so only the lunar date text
                    // remains.
                    String time = CalendarUtil.getLunarInChn(realTime).replace("农历  ", "");
                    // Yields "yyyy.MM.dd  周二", a newline, then the lunar text.
                    index.put("IndexTime", DateUtil.formatTime(realTime, "yyyy.MM.dd") + "  " + weekday + "\n" + time);
                    index.put("IndexTitle", weekday);
                    mIndexs.add(index);
                    // A later matching row overwrites an earlier one. For example, rows 周一, 周二, 周三
                    // with today 周二 give position 1.
                    if (toDay.replace("星期", "周").equals(weekday)) {//默认首先展示当天的指数详情
                        position = i;
                    }
                    i++;
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        db.close();

        LifeIndexAdapter adapter = new LifeIndexAdapter(mContext, mIndexs);
        mViewPager.setAdapter(adapter);

        mTitlePagerTabs.setViewPager(mViewPager);
        mTitlePagerTabs.setOnPageChangeListener(this);

        // With zero or one page the default 1 would be out of range, so item 0 is used. Three
        // pages with no match open item 1.
        mViewPager.setCurrentItem(mIndexs.size() <= 1 ? 0 : position);

    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener, so every click is treated as back and handed
        // to AppManager.
        AppManager.getInstance().finishActivity();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation pair on every path that finishes this activity.
        overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_trans_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers types that decoded nothing, and the isRecycled check avoids
        // recycling twice.
        if (mBottomBitmap != null && !mBottomBitmap.isRecycled()) {
            mBottomBitmap.recycle();
            mBottomBitmap = null;
        }

        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        onEvent1(arg0);
    }

    /**
     * Maps indexType to its base pv event name; an unknown type logs nothing.
     */
    void onEvent1(int positon) {
        switch (indexType) {
            case 1:
                onEvent2(positon, "index_sware_pv");
                break;
            case 3:
                onEvent2(positon, "index_zwx_pv");
                break;
            case 4:
                onEvent2(positon, "index_sport_pv");
                break;
            case 5:
                onEvent2(positon, "index_lk_pv");
                break;
            case 6:
                onEvent2(positon, "index_xc_pv");
                break;

            default:
                break;
        }
    }

    void onEvent2(int positon, String event) {
        // With base "index_zwx_pv", page 0 logs "index_zwx_pv_0", page 1 logs nothing, and pages 3
        // and 5 both log "index_zwx_pv_4".
        if (positon == 0) {
            MobclickAgent.onEvent(this, event + "_0");//0帧显示
            EventStatisticsUtil.onEvent(event + "_0");
        } else if (positon > 1) {//位置1不统计，2及以后统一记为_4
            MobclickAgent.onEvent(this, event + "_4");
            EventStatisticsUtil.onEvent(event + "_4");
        }
    }

}
