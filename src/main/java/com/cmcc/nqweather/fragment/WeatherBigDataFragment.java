/*
 * Shows weather statistics for one city over a date range: four modules of four figures each
 * (temperature, air quality, weather conditions, other), fetched from the server and shown in a
 * list. initData builds the fixed labels, sets the range to the last calendar month and sends the
 * first request. onResume reloads the city and requests again, and the search button requests with
 * the range that the date picker stored in the shared request parameter and the two millisecond
 * fields. getWeatherData writes the values into the same item list and hands it back to the
 * adapter, and isRequesting stops a second request while one is pending. Sharing renders the
 * header and every list row into one JPEG, then opens a share dialog with that file.
 */
package com.cmcc.nqweather.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.CityEditActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.adapter.WeatherDataAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.Result;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.model.WeatherDataItem;
import com.cmcc.nqweather.parser.WeatherBigDataRequest;
import com.cmcc.nqweather.share.ShareUtil;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 天气大数据
 */
public class WeatherBigDataFragment extends BaseFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final int INDEX_IN_ACTIVITY = 1;

    /** ListView展示天气大数据具体条目 */
    private ListView mListView;
    /** ListView条目适配器 */
    private WeatherDataAdapter topAdapter;
    /** 分享 */
    private TextView showoff;
    /** 城市选择 */
    private TextView txtLocation;
    /** 开始时间 */
    private TextView txtStartDate;
    /** 结束时间 */
    private TextView txtEndDate;
    /** 日历 */
    private Calendar mCalendar;
    /** 日期选择对话框 */
    private DatePickerDialog dateDialog;
    /** 搜索查询 */
    private ImageView imgSearch;
    /** 保存天气大数据具体条目的内容 */
    private ArrayList<WeatherDataItem> weatherData;
    /** 天气大数据请求类 */
    private WeatherBigDataRequest mBigDataRequest;
    /** 开始时间的毫秒数 */
    private long startTimeInMillis;
    /** 结束时间的毫秒数 */
    private long endTimeInMillis;
    /** 根布局 */
    private LinearLayout mRootView;
    /**
     * Progress dialog shown while getWeatherData waits for the server; it is dismissed in the
     * callback and again in onStop.
     */
    private CustomDialog mDialog;
    /**
     * Created on the first share and then reused, so its isShowing check can stop a second share
     * dialog opening over the first.
     */
    private ShareUtil shareUtil;

    /**
     * Copied from the arguments bundle in onCreate.
     */
    private String mParam1;
    private String mParam2;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; it is null outside that span,
     * so onButtonPressed checks it before use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Set when a request is sent and cleared at the top of its callback, so calls from initData,
     * onResume or the search button made while a request is pending are dropped rather than
     * queued.
     */
    private boolean isRequesting = false;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * 
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WeatherBigDataFragment.
     */
    public static WeatherBigDataFragment newInstance(String param1, String param2) {
        WeatherBigDataFragment fragment = new WeatherBigDataFragment();
        // The values go into the arguments bundle rather than fields so the framework keeps them
        // when it recreates the fragment; onCreate copies them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any setup has to
     * come from the arguments bundle or the lifecycle methods.
     */
    public WeatherBigDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor directly instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and data are set up only on the first call; later calls return the root view built
        // then, which keeps the list values and the chosen dates.
        if (isFirstCreat) {
            // With a null parent, the layout_ attributes on the layout's root element are not
            // resolved against the container.
            mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_weather_big_data, null);
            // initViews must run first, because initData uses mCalendar, mListView and the date
            // text views that it assigns.
            initViews();
            initData();
            isFirstCreat = false;
        }

        return mRootView;
    }

    private void initData() {
        // Five rows are built: four labelled modules and a trailing default item; getWeatherData
        // only ever writes indexes 0 to 3.
        weatherData = new ArrayList<WeatherDataItem>();
        WeatherDataItem dataItem0 = new WeatherDataItem();
        dataItem0.moduleName = "温度";
        dataItem0.moduleIconResID = R.drawable.icon_weatherdata_module_temp;
        // subItems[0] to [3] are written on a freshly constructed item, so every new
        // WeatherDataItem must already hold at least four non-null sub-items.
        dataItem0.subItems[0].name = "平均温度";
        dataItem0.subItems[1].name = "最高温度";
        dataItem0.subItems[2].name = "最低温度";
        dataItem0.subItems[3].name = "最大温差";
        weatherData.add(dataItem0);
        WeatherDataItem dataItem1 = new WeatherDataItem();
        dataItem1.moduleName = "空气质量";
        dataItem1.moduleIconResID = R.drawable.icon_weatherdata_module_aq;
        dataItem1.subItems[0].name = "平均AQI";
        dataItem1.subItems[1].name = "最高AQI";
        dataItem1.subItems[2].name = "最低AQI";
        dataItem1.subItems[3].name = "空气污染天数";
        weatherData.add(dataItem1);
        WeatherDataItem dataItem2 = new WeatherDataItem();
        dataItem2.moduleName = "天气状况";
        dataItem2.moduleIconResID = R.drawable.icon_weatherdata_module_cond;
        dataItem2.subItems[0].name = "晴天数";
        dataItem2.subItems[1].name = "雨天数";
        dataItem2.subItems[2].name = "阴天多云";
        dataItem2.subItems[3].name = "其他";
        weatherData.add(dataItem2);
        WeatherDataItem dataItem3 = new WeatherDataItem();
        dataItem3.moduleName = "其他";
        dataItem3.moduleIconResID = R.drawable.icon_weatherdata_module_temp;
        dataItem3.subItems[0].name = "紫外线弱的天数";
        dataItem3.subItems[1].name = "平均湿度";
        dataItem3.subItems[2].name = "最大风力";
        dataItem3.subItems[3].name = "平均PM2.5";
        weatherData.add(dataItem3);
        // This fifth item gets no labels or values here or in getWeatherData, yet it still counts
        // as a row, including in the shared image.
        weatherData.add(new WeatherDataItem());

        // The adapter gets the list object itself; getWeatherData later edits these same items and
        // passes the same reference to refreshData again.
        topAdapter = new WeatherDataAdapter(mActivity);
        mListView.setAdapter(topAdapter);
        topAdapter.refreshData(weatherData);

        // The request object and its inner Parameter are shared state: initData, onResume and
        // onDateSet write its fields, and every getWeatherData call sends whatever it holds at
        // that moment.
        mBigDataRequest = new WeatherBigDataRequest();
        WeatherBigDataRequest.Parameter parameter = mBigDataRequest.new Parameter();
        mBigDataRequest.setParameter(parameter);
        // A trailing L on the current city value is dropped before sending, e.g. abcL goes out as
        // abc; other values are sent unchanged.
        parameter.regionName =
                Globals.sCurrentCity.endsWith("L") ? Globals.sCurrentCity.substring(0,
                        Globals.sCurrentCity.length() - 1) : Globals.sCurrentCity;

        // The end of the default range is now, taken from the calendar created in initViews.
        long c = mCalendar.getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // calendar is a separate instance from mCalendar, so the month subtraction below leaves
        // mCalendar, and with it endTimeInMillis, at now.
        calendar.clear();
        calendar.setTimeInMillis(c);
        // Calendar months are zero-based, hence the +1; month and day are zero-padded to two
        // digits for the label, e.g. month index 2 and day 7 give 03月07日.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DATE);
        String sm, sd;
        sm = (m < 10) ? "0" + String.valueOf(m) : String.valueOf(m);
        sd = (d < 10) ? "0" + String.valueOf(d) : String.valueOf(d);
        txtEndDate.setText(sm + "月" + sd + "日");
        // The server gets yyyy-MM-dd, while the label shows only month and day.
        parameter.end_date = sdf.format(calendar.getTime());

        // This goes back one calendar month, not a fixed 30 days; when the day does not exist in
        // the earlier month, Calendar clamps it, e.g. 31 March becomes 28 or 29 February.
        calendar.add(Calendar.MONTH, -1);
        m = calendar.get(Calendar.MONTH) + 1;
        d = calendar.get(Calendar.DATE);
        sm = (m < 10) ? "0" + String.valueOf(m) : String.valueOf(m);
        sd = (d < 10) ? "0" + String.valueOf(d) : String.valueOf(d);
        txtStartDate.setText(sm + "月" + sd + "日");
        parameter.start_date = sdf.format(calendar.getTime());

        endTimeInMillis = mCalendar.getTimeInMillis();
        // The start time matches the start date above, one calendar month back. This span is
        // what gap_days is later derived from.
        startTimeInMillis = calendar.getTimeInMillis();

        // The first request goes out as soon as the defaults are set; the onResume call that
        // follows on first display is dropped by isRequesting if this one is still pending.
        getWeatherData();
    }

    private void initViews() {
        // mCalendar holds the date and time at creation; it seeds both the picker and the default
        // end date in initData.
        mCalendar = Calendar.getInstance();
        // One dialog serves both date fields: onClick tags its DatePicker with the target
        // TextView, and onDateSet reads the tag to know which end of the range to change. The
        // picker opens on the creation date.
        dateDialog = new DatePickerDialog(mActivity, this, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        dateDialog.setCanceledOnTouchOutside(true);
        mListView = (ListView) mRootView.findViewById(R.id.weather_data_list);
        // A fully transparent selector, so tapping a row shows no highlight.
        mListView.setSelector(new ColorDrawable(0));

        showoff = (TextView) mRootView.findViewById(R.id.weatherdata_txt_show_off);
        showoff.setOnClickListener(this);
        txtLocation = (TextView) mRootView.findViewById(R.id.txt_location);
        txtLocation.setOnClickListener(this);
        txtLocation.setText(Globals.sCurrentCityShowName);
        txtLocation.setSelected(true);
        txtStartDate = (TextView) mRootView.findViewById(R.id.txt_date_start);
        txtStartDate.setOnClickListener(this);
        txtEndDate = (TextView) mRootView.findViewById(R.id.txt_date_end);
        txtEndDate.setOnClickListener(this);
        imgSearch = (ImageView) mRootView.findViewById(R.id.img_search_data);
        imgSearch.setOnClickListener(this);

        // Created once and reused for every request; share builds its own separate dialog.
        mDialog = new CustomDialog(mActivity);
    }

    @Override
    public void onButtonPressed(int keyCode, KeyEvent event) {
        if (mListener != null) {
            mListener.onFragmentInteraction(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the listener; rethrowing with the activity's name makes a wrong
        // host fail as soon as it attaches.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Globals are read again on every resume, so the label, region and data follow whatever
        // city they hold at that point, for example after returning from the city editor started
        // in onClick.
        txtLocation.setText(Globals.sCurrentCityShowName);
        txtLocation.requestFocus();
        // Applies the same trailing-L rule as initData.
        mBigDataRequest.parameter.regionName =
                Globals.sCurrentCity.endsWith("L") ? Globals.sCurrentCity.substring(0,
                        Globals.sCurrentCity.length() - 1) : Globals.sCurrentCity;
        // Uses the date range already stored in the parameter, so dates picked before leaving are
        // kept.
        getWeatherData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the progress dialog if the fragment stops while a request is pending; isRequesting
        // is still cleared later by the callback.
        mDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weatherdata_txt_show_off:
                share();

                break;
            case R.id.txt_location:
                startActivity(new Intent(mActivity, CityEditActivity.class));
                break;
            case R.id.txt_date_start:
                // The tag tells onDateSet which label, date string and millisecond field to
                // update.
                dateDialog.getDatePicker().setTag(txtStartDate);
                dateDialog.show();
                break;
            case R.id.txt_date_end:
                dateDialog.getDatePicker().setTag(txtEndDate);
                dateDialog.show();
                break;
            case R.id.img_search_data:
                // Equal or reversed dates are refused with only a log line; the user sees no
                // message.
                if (endTimeInMillis <= startTimeInMillis) {
                    LogUtil.d("search_bigdata", "时间段错误");
                    return;
                }
                // The 365L keeps the product in long: 365*24*3600*1000 is 31,536,000,000 ms, which
                // is beyond the int range. A span of exactly 365 days passes, and anything longer
                // shows a toast.
                if ((endTimeInMillis - startTimeInMillis) > 365L * 24 * 3600 * 1000) {
                    ToastUtil.show(mContext, "最长能查询1年的数据，请重新选择时间段");
                    return;
                }
                // Sends the dates set through onDateSet; the city is the one set by initData or
                // the last onResume.
                getWeatherData();
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void share() {
        final CustomDialog dialog = new CustomDialog(mActivity);
        dialog.setCancelable(false);
        dialog.setMessage("保存截图中...");

        File saveDir;

        // External storage is used when it is mounted; otherwise the path falls back to a
        // directory under the app's data folder, built from the package name.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            saveDir =
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather"
                            + "/screenshots/");
        } else {
            saveDir = new File("/data/data/" + mActivity.getPackageName() + "/screenshots/");
        }

        if (!saveDir.exists()) {
            // If the directory cannot be made, the later write throws, the renderer deletes the
            // file, and the runnable stops before sharing.
            saveDir.mkdirs();
        }

        // The millisecond timestamp gives each share a new name, so the existence check below
        // rarely finds anything to delete.
        final File saveFile = new File(saveDir, "cmweather" + System.currentTimeMillis() + ".jpg");
        if (saveFile.exists()) {
            saveFile.delete();
        }

        // The screenshot utility gets the target path and the runnable; the runnable then renders
        // the full list into that same path and replaces any content already there, so after a
        // successful render the shared file is the rendered list.
        ImageUtil.takeScreenshotOfAll(mActivity, saveFile.getAbsolutePath(), new Runnable() {
            @Override
            public void run() {
                // The dialog is shown inside the callback, so it covers only rendering and icon
                // writing.
                dialog.show();
                // The header is looked up on the activity, not on the fragment root; it must
                // already be laid out, because its measured height sizes the image.
                getWholeListViewItemsToBitmap(mListView, mActivity.findViewById(R.id.ll_weatherdata_header),
                        saveFile.getAbsolutePath());
                // The renderer deletes the file on any failure, so a missing file means there is
                // no image to share.
                if (!saveFile.exists()) {
                    dialog.dismiss();
                    return;
                }

                // The launcher icon is written to the cache as share_icon.png on every share,
                // overwriting the previous copy; a failed write is only logged and sharing
                // continues.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                File iconFile = new File(mActivity.getCacheDir(), "share_icon.png");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] buffer = baos.toByteArray();
                try {
                    FileOutputStream fos = new FileOutputStream(iconFile);
                    fos.write(buffer, 0, buffer.length);
                    fos.flush();
                    fos.close();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                icon.recycle();

                dialog.dismiss();

                if (shareUtil == null) {
                    shareUtil = new ShareUtil();
                }
                if (!shareUtil.isShowing()) {
                    // With no stored user, the id stays an empty string.
                    UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
                    String userId = "";
                    if (userInfo != null) {
                        userId = userInfo.userId;
                    }

                    // The message quotes the current location label text, so it names the city as
                    // it is displayed.
                    shareUtil.showShareDialog(userId, mActivity, null, "我推荐你查看“" + txtLocation.getText().toString()
                            + "”的天气大数据，换个姿势看天气，你就涨姿势了", saveFile.getAbsolutePath(), "");
                }
            }
        });
    }

    /**
     * 将ListView中所有的Item对象转换成Bitmap，与header和背景组装成一个Bitmap对象，
     * <p>
     * 并保存到本地
     * 
     * @param listView
     * @param header
     * @param savePath
     */
    public void getWholeListViewItemsToBitmap(ListView listView, View header, String savePath) {
        // Any failure is logged and the file at savePath is deleted.
        try {
            // Rows are rebuilt through the adapter instead of being taken from the ListView, which
            // holds views only for visible rows; this way rows off screen are included too.
            ListAdapter adapter = listView.getAdapter();
            int itemscount = adapter.getCount();
            int allitemsheight = 0;
            ArrayList<View> itemViews = new ArrayList<View>();

            for (int i = 0; i < itemscount; i++) {

                // A null convertView asks the adapter for a new view for each position instead of
                // reusing one.
                View childView =
                        adapter.getView(i, null, listView);
                // The width is pinned to the list's current width and the height is unspecified,
                // so each row takes its natural height.
                childView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // Each row is laid out at the origin before drawing; the canvas translation below
                // places it.
                childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
                // A divider height is added after every row, including the last, e.g. 5 rows of
                // 200 px with 2 px dividers give 1010 px before the header.
                allitemsheight += childView.getMeasuredHeight() + listView.getDividerHeight();

                itemViews.add(childView);
            }

            // Uses the header's existing measured height; an unmeasured header adds 0.
            allitemsheight += header.getMeasuredHeight();

            // A zero width or height here throws, and the catch turns that into a deleted file.
            Bitmap outBitmap = Bitmap.createBitmap(listView.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
            Canvas outCanvas = new Canvas(outBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);

            Bitmap bgBitmap1 = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.bg_weather_data);
            Matrix matrix = new Matrix();
            matrix.reset();
            // Scales the background on each axis separately to cover the whole image, e.g. a
            // 720x1280 background on a 1080x3000 image scales by 1.5 and 2.34375.
            matrix.postScale(
                    outBitmap.getWidth() * 1.0f / bgBitmap1.getWidth() * 1.0f,
                    outBitmap.getHeight() * 1.0f / bgBitmap1.getHeight() * 1.0f);
            outCanvas.drawBitmap(bgBitmap1, matrix, paint);

            // The header draws at the top, and the translate then moves the origin below it so the
            // rows start under the header.
            header.draw(outCanvas);

            outCanvas.translate(0, header.getMeasuredHeight());

            for (int i = 0; i < itemscount; i++) {
                View view = itemViews.get(i);
                view.draw(outCanvas);
                // Each step moves down by the row height plus one divider, matching the total
                // computed above, so one divider's height is left below the last row.
                outCanvas.translate(0, view.getMeasuredHeight() + listView.getDividerHeight());
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 30 keeps the file small; the alpha channel of the ARGB bitmap is
            // dropped.
            outBitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
            byte[] data = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(savePath);
            fos.write(data, 0, data.length);
            fos.flush();
            fos.close();
            bos.close();

            outBitmap.recycle();
            bgBitmap1.recycle();
        }
        catch (Exception eee) {
            eee.printStackTrace();
            // Removes any partial or stale file, so share can detect a failure by the file's
            // absence.
            new File(savePath).delete();
        }
    }

    public void getWeatherData() {

        // A call made while a request is pending is ignored, not queued.
        if (!isRequesting) {
            isRequesting = true;
            mDialog.show();
            AQueryUtil aq = new AQueryUtil(mActivity);
            // Sends mBigDataRequest with the city and dates it holds now; the callback receives
            // the JSON response or null.
            mRequest.excuteJson(AppConstants.SERVER_URL, mBigDataRequest, aq, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    try {
                        // The dialog and the flag are cleared before any parsing, so a bad or
                        // empty response still lets the next request through.
                        mDialog.dismiss();
                        isRequesting = false;
                        LogUtil.d("getWeatherData()", object == null ? "null" : object.toString());
                        // Only the path mobileRespBody.data.weather.result is used; any missing or
                        // null level leaves the list as it was, with no message.
                        if (object != null && !object.isNull("mobileRespBody")) {
                            JSONObject respBody = object.getJSONObject("mobileRespBody");
                            if (!respBody.isNull("data")) {
                                JSONObject data = respBody.getJSONObject("data");
                                if (!data.isNull("weather")) {
                                    JSONObject weather = data.getJSONObject("weather");
                                    if (!weather.isNull("result")) {
                                        // Only the first entry of the result array is used; an
                                        // empty array throws and is caught below.
                                        JSONObject json = weather.getJSONArray("result").getJSONObject(0);
                                        Gson gson = new Gson();
                                        Result result =
                                                gson.fromJson(json.toString(),
                                                        new TypeToken<Result>() {
                                                        }.getType());
                                        // Counts whole days between the two stored times,
                                        // truncated, e.g. 2,678,400,000 ms is 31 days, and a span
                                        // of 30 days and 20 hours gives 30.
                                        int gap_days =
                                                (int) ((endTimeInMillis - startTimeInMillis) / 1000 / 60 / 60 / 24);
                                        // Counts the days not marked sunny, rain or cloudy, with a
                                        // floor of 0: with 31 days and counts of 12, 9 and 6 it is
                                        // 4; if the server's counts add up to more than the span,
                                        // it is 0.
                                        result.setOther_days((gap_days - result.getSunny_days() - result
                                                .getRain_days() - result.getCloudy_days()) < 0 ? 0 : (gap_days - result
                                                .getSunny_days() - result.getRain_days() - result.getCloudy_days()));

                                        // 温度
                                        weatherData.get(0).subItems[0].value =
                                                String.valueOf((double) Math.round(result.getAvg_temperature() * 100.0) / 100.0);
                                        // The note on the average is the date range as shown in
                                        // the two labels, e.g. 02月15日至03月15日.
                                        weatherData.get(0).subItems[0].extra =
                                                txtStartDate.getText().toString() + "至" + txtEndDate.getText().toString();
                                        // moduleIndex records which module each sub-item belongs
                                        // to and matches that module's position in weatherData.
                                        weatherData.get(0).subItems[0].moduleIndex = 0;

                                        weatherData.get(0).subItems[1].value = String.valueOf(result
                                                .getMax_temperature());
                                        // Time strings lose their first five characters, so a
                                        // yyyy-MM-dd shaped value shows as MM-dd. An empty or null
                                        // time leaves the previous extra in place, and a time
                                        // shorter than five characters throws, which stops the
                                        // update before refreshData.
                                        if (!TextUtils.isEmpty(result.getMax_temperature_time())) {
                                            weatherData.get(0).subItems[1].extra =
                                                    result.getMax_temperature_time().substring(5);
                                        }
                                        weatherData.get(0).subItems[1].moduleIndex = 0;

                                        weatherData.get(0).subItems[2].value = String.valueOf(result
                                                .getMin_temperature());
                                        if (!TextUtils.isEmpty(result.getMin_temperature_time())) {
                                            weatherData.get(0).subItems[2].extra =
                                                    result.getMin_temperature_time().substring(5);
                                        }
                                        weatherData.get(0).subItems[2].moduleIndex = 0;

                                        weatherData.get(0).subItems[3].value = String.valueOf(result
                                                .getMax_diff_temperature());
                                        if (!TextUtils.isEmpty(result.getMax_diff_temperature_time())) {
                                            weatherData.get(0).subItems[3].extra =
                                                    result.getMax_diff_temperature_time().substring(5);
                                        }
                                        weatherData.get(0).subItems[3].moduleIndex = 0;

                                        // 空气质量
                                        weatherData.get(1).subItems[0].value =
                                                String.valueOf((double) Math.round(result.getAvg_air_quality() * 100.0) / 100.0);
                                        weatherData.get(1).subItems[0].extra =
                                                txtStartDate.getText().toString() + "至" + txtEndDate.getText().toString();
                                        weatherData.get(1).subItems[0].moduleIndex = 1;

                                        weatherData.get(1).subItems[1].value = String.valueOf(result
                                                .getMax_air_quality());
                                        if (!TextUtils.isEmpty(result.getMax_air_quality_time())) {
                                            weatherData.get(1).subItems[1].extra =
                                                    result.getMax_air_quality_time().substring(5);
                                        }
                                        weatherData.get(1).subItems[1].moduleIndex = 1;

                                        weatherData.get(1).subItems[2].value = String.valueOf(result
                                                .getMin_air_quality());
                                        if (!TextUtils.isEmpty(result.getMin_air_quality_time())) {
                                            weatherData.get(1).subItems[2].extra =
                                                    result.getMin_air_quality_time().substring(5);
                                        }
                                        weatherData.get(1).subItems[2].moduleIndex = 1;

                                        weatherData.get(1).subItems[3].value = String.valueOf(result
                                                .getContaminated_days());
                                        weatherData.get(1).subItems[3].moduleIndex = 1;
                                        // Pollution days have no note; the extra is set to empty
                                        // so no earlier text remains.
                                        weatherData.get(1).subItems[3].extra = "";


                                        // 天气状况
                                        weatherData.get(2).subItems[0].value = String.valueOf(result.getSunny_days());
                                        // Weather-condition rows get values only; this method
                                        // never sets their extra.
                                        weatherData.get(2).subItems[0].moduleIndex = 2;
                                        weatherData.get(2).subItems[1].value = String.valueOf(result.getRain_days());
                                        weatherData.get(2).subItems[1].moduleIndex = 2;
                                        weatherData.get(2).subItems[2].value = String.valueOf(result.getCloudy_days());
                                        weatherData.get(2).subItems[2].moduleIndex = 2;
                                        // Other days comes from the clamped value computed above,
                                        // not from the server.
                                        weatherData.get(2).subItems[3].value = String.valueOf(result.getOther_days());
                                        weatherData.get(2).subItems[3].moduleIndex = 2;

                                        // 其他
                                        weatherData.get(3).subItems[0].value = String.valueOf(result
                                                .getAvg_ultraviolet());
                                        weatherData.get(3).subItems[0].moduleIndex = 3;
                                        // Averages are rounded to two decimals: 65.4567 becomes
                                        // 6545.67, rounds to 6546 and shows as 65.46; a whole
                                        // number still shows with .0, e.g. 40.0.
                                        weatherData.get(3).subItems[1].value =
                                                String.valueOf((double) Math.round(result.getAvg_humidity() * 100.0) / 100.0);
                                        weatherData.get(3).subItems[1].moduleIndex = 3;
                                        weatherData.get(3).subItems[2].value =
                                                String.valueOf((double) Math.round(result.getMax_wind_power() * 100.0) / 100.0);
                                        weatherData.get(3).subItems[2].moduleIndex = 3;

                                        weatherData.get(3).subItems[3].value =
                                                String.valueOf((double) Math.round(result.getAvg_pm25_1hour() * 100.0) / 100.0);
                                        weatherData.get(3).subItems[3].moduleIndex = 3;

                                        // The same list instance is handed back, so the adapter
                                        // redraws the updated values.
                                        topAdapter.refreshData(weatherData);
                                        isRequesting = false;
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any parsing or type error is only logged; values set before the failure
                        // stay in the items, but the list is not refreshed.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based; it is made one-based for the label and turned back for
        // GregorianCalendar.
        monthOfYear += 1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // This is the chosen day at local midnight, so ranges picked here are whole days, while
        // the default end from initData keeps its time of day.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, monthOfYear - 1, dayOfMonth);
        String formatedDateString = sdf.format(gregorianCalendar.getTime());
        String m, d;
        m = (monthOfYear < 10) ? "0" + String.valueOf(monthOfYear) : String.valueOf(monthOfYear);
        d = (dayOfMonth < 10) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
        // An identity comparison against the tag set in onClick picks which end of the range
        // changes; with no matching tag, nothing is stored.
        if (view.getTag() == txtStartDate) {
            txtStartDate.setText(m + "月" + d + "日");
            mBigDataRequest.parameter.start_date = formatedDateString;
            // The range is not checked here; the search branch in onClick rejects reversed or
            // over-long ranges before sending.
            startTimeInMillis = gregorianCalendar.getTimeInMillis();
        } else if (view.getTag() == txtEndDate) {
            txtEndDate.setText(m + "月" + d + "日");
            mBigDataRequest.parameter.end_date = formatedDateString;
            endTimeInMillis = gregorianCalendar.getTimeInMillis();
        }
        // Clearing the tag means a later date set cannot land on this field without a fresh click.
        view.setTag(null);
    }
}
