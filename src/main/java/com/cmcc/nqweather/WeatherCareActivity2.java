/*
 * Shows the current city's weather text and a pager of saved care contacts for that city, and lets
 * the user call or text the contact on screen. A call or text goes either through server-side
 * quotas (a meeting call or a platform SMS) or through the device dialer and SMS app. On create it
 * resolves the city and builds the weather text from local warning or forecast rows. It then loads
 * contacts from the weather_care table and asks the server for the user's remaining call minutes,
 * SMS count, role flag and phone number, which steer every call and SMS branch. The click handler,
 * dialogs and network callbacks share currentPosition, carePeoples, the quotas, roleFlag, mPhone
 * and mStartMeetingCall. Ordering runs as a phone-number dialog, then an auth-code request with a
 * countdown dialog, then code verification.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.CarePeople;
import com.cmcc.nqweather.parser.CloseMeetingCallParser;
import com.cmcc.nqweather.parser.FarmerWeatherRequestParser;
import com.cmcc.nqweather.parser.FarmerWeatherVerifyParser;
import com.cmcc.nqweather.parser.LotteryTimesParser;
import com.cmcc.nqweather.parser.UserMeetingCallParser;
import com.cmcc.nqweather.parser.UserOpenCallParser;
import com.cmcc.nqweather.parser.UsersmsParer;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.DigestUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.MyToast;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.cmcc.nqweather.util.UserStatisticsUtils;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.FocusPointView;
import com.obvalin.mobileframe.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WeatherCareActivity2 extends BaseActivity implements OnClickListener {

    private ViewPager viewPager;
    private FocusPointView pointView;
    private ImageView notCarePeopleBgIv = null;
    private TextView callTv, smsTv, weatherTv, addContactPromptTv, nqqxRightsPromptTv;
    private Button orderBtn = null, addContactBtn = null;
    private String region = null;
    private View noCareLayout, careLayout;
    private DBHelper dbHelper = null;
    /**
     * Role from the server; 2 is the fallback when offline or on a non-success reply, 1 hides the
     * order button and makes SMS ask before using the system app, and 0 sends call and SMS clicks
     * into the ordering flow.
     */
    private int roleFlag = 2;
    private Drawable mStartCallDrawable, mEndCallDrawable;
    private String mWeatherBody = null;
    private TextView repeatGetTv;
    private String userId = null;
    protected String orderID = null; // 订购农情气象所需orderID
    private List<View> views;
    private ArrayList<CarePeople> carePeoples;

    private final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private BroadcastReceiver mSimStateReceiver;
    /**
     * simValid is kept by the SIM broadcast receiver and gates the dialer, the system SMS app and
     * meeting calls; isClickPhone and isClickSMS mark that the user left for a call or SMS, so
     * goToActivity may prompt on return.
     */
    private boolean simValid = true, isClickPhone = false, isClickSMS = false, isFromNotify = false;
    /**
     * phoneFW holds the number typed into the ordering dialog and is sent when an auth code is
     * requested; mCurrentRegion is the city name from the intent, saved state or the global city.
     */
    private String mPhone, phoneFW, mCurrentRegion = null;
    /**
     * Quotas from the last successful getUserInfo reply; mRemainingCall is in minutes and also
     * sets the auto-hangup period.
     */
    private int mRemainingCall, mRemainingSms;
    /**
     * True only from a successful open-call reply until a successful close reply; while true the
     * call button ends the call instead of starting one.
     */
    private boolean mStartMeetingCall = false;
    /**
     * Meeting id taken from the open-call reply's respDesc and sent back when the call is closed.
     */
    private String mMeetingId = null;
    /**
     * Wall-clock milliseconds used to work out the billed minutes in closeMeetingCall.
     */
    private long mStartCallTime, mEndCallTime;
    private final int ONE_MINIUTE = 60 * 1000;
    private ImageButton addbtn;
    /**
     * Index into carePeoples of the page on screen; every call, SMS, order and delete action reads
     * the contact at this index.
     */
    private int currentPosition = 0;
    /**
     * Countdown timer and task for the resend button in the auth-code dialog; both are null when
     * no countdown runs.
     */
    private Timer timer;
    private TimerTask task;
    private CustomDialog mDialog;
    /**
     * Timer that hangs up a meeting call automatically after the allowed minutes.
     */
    private Timer mCallTimer = null;
    /**
     * Seconds left before the auth code can be requested again.
     */
    private int mTimes = 60;

    /**
     * Runs on the main thread; what 1 comes from the countdown task once per second, and what 2
     * comes from closeMeetingCall, which may run on the auto-hangup timer thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // The text is formatted before the decrement, so the numbers shown run 60 down to
                // 2. When mTimes is 1 it drops to 0 and the resend link is enabled instead.
                String remainStr = getString(R.string.some_second_after, mTimes);
                if (--mTimes > 0) {
                    repeatGetTv.setText(remainStr);
                    repeatGetTv.setEnabled(false);
                } else if (mTimes <= 0) {
                    repeatGetTv.setText(R.string.reget);
                    repeatGetTv.setEnabled(true);
                    switchRepeatGet(true);
                    stopTimer();
                }
                break;
            case 2:
                callTv.setEnabled(false);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断是否是从通知跳转过来的
        isFromNotify = getIntent().getBooleanExtra("isFromNotify", false);
        // The city from the launching intent wins; when it is empty the global current city is
        // used.
        mCurrentRegion = getIntent().getStringExtra("currentCity");
        if (StringUtil.isEmpty(mCurrentRegion)) {
            mCurrentRegion = Globals.sCurrentCity;
        }
        // 恢复保存的状态
        if (savedInstanceState != null) {
            // Saved state overrides the intent values and also writes the saved city back into the
            // global, which may have been reset.
            isFromNotify = savedInstanceState.getBoolean("isFromNotify", false);
            Globals.sCurrentCity = savedInstanceState.getString("Globals.sCurrentCity");
            mCurrentRegion = savedInstanceState.getString("mCurrentRegion");
            LogUtil.e(TAG, "savedInstanceState--> isFromNotify=" + isFromNotify + "; mCurrentRegion=" + mCurrentRegion
                    + "; Globals.sCurrentCity=" + Globals.sCurrentCity);
        }

        setContentView(R.layout.weather_care_layout2);

        dbHelper = new DBHelper(this);
        // The user id goes into every server request body in this class.
        userId = new UserStatisticsUtils(this).getUID();
        initViews();
        modifyCurrentCity();
        getFurtherWeather();
        loadCarePeople();
        getUserRole();

        // 监听SIM卡状态变化
        mSimStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.e(TAG, "onReceive() --> sim state changed.");
                if (intent.getAction().equals(ACTION_SIM_STATE_CHANGED)) {
                    getUserInfo();
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // 得到SIM状态
                    int state = tm.getSimState();
                    switch (state) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                        simValid = false;
                        break;
                    case TelephonyManager.SIM_STATE_READY:
                        simValid = true;
                        break;
                    default:
                        simValid = false;
                        break;
                    }
                }
            }
        };
        // Stays registered until onDestroy unregisters it.
        registerReceiver(mSimStateReceiver, new IntentFilter(ACTION_SIM_STATE_CHANGED));
    }

    private void initViews() {

        // The progress dialog is closed either by getUserRole when offline or by the getUserInfo
        // callback.
        mDialog = new CustomDialog(this);
        mDialog.setMessage("请稍候...");
        mDialog.setCancelable(true);
        mDialog.show();

        // The title bar's refresh button serves here as the add-contact button; it is shown only
        // when contacts exist.
        addbtn = (ImageButton) findViewById(R.id.ibtnRefresh_secondtitle);
        addbtn.setImageResource(R.drawable.top_addfriend);
        addbtn.setOnClickListener(this);
        findViewById(R.id.ibtnAddCity_secondtitle).setOnClickListener(this);
        weatherTv = (TextView) findViewById(R.id.tv_show_weather);
        noCareLayout = findViewById(R.id.no_care_layout);
        careLayout = findViewById(R.id.care_layout);
        notCarePeopleBgIv = (ImageView) findViewById(R.id.not_care_people_bg_iv);
        addContactPromptTv = (TextView) findViewById(R.id.tv_add_contact_prompt);
        callTv = (TextView) findViewById(R.id.tv_phone);
        smsTv = (TextView) findViewById(R.id.tv_sms);
        nqqxRightsPromptTv = (TextView) findViewById(R.id.tv_bottom);
        orderBtn = (Button) findViewById(R.id.order_nqqx_btn);
        orderBtn.setOnClickListener(this);
        callTv.setOnClickListener(this);
        smsTv.setOnClickListener(this);
        addContactBtn = (Button) findViewById(R.id.bt_add_care_contact);
        addContactBtn.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.nqqx_details_tv).setOnClickListener(this);
        findViewById(R.id.tv_bottom).setOnClickListener(this);

        // Bounds are set because setCompoundDrawables draws a drawable with its own bounds, and
        // these drawables are swapped on the call button as a call starts and ends.
        mStartCallDrawable = getResources().getDrawable(R.drawable.surtimes);
        mStartCallDrawable.setBounds(0, 0, mStartCallDrawable.getMinimumWidth(), mStartCallDrawable.getMinimumHeight());
        mEndCallDrawable = getResources().getDrawable(R.drawable.surtimeson);
        mEndCallDrawable.setBounds(0, 0, mEndCallDrawable.getMinimumWidth(), mEndCallDrawable.getMinimumHeight());
        viewPager = (ViewPager) findViewById(R.id.care_viewpager);
        pointView = (FocusPointView) findViewById(R.id.care_pointview);
    }

    /**
     * When opened from a notification, scans the selected_city rows for a regionName equal to
     * mCurrentRegion. On a match the global city and show name switch to that row and region takes
     * its show name; with no match region keeps the current global show name.
     */
    private void modifyCurrentCity() {
        // 从通知跳转过来的，修改当前城市为通知中的城市
        if (isFromNotify) {
            // Default in case no selected city matches.
            region = Globals.sCurrentCityShowName;
            Cursor c = dbHelper.query("selected_city", DBHelper.SELECTED_CITY_PROJECTION, null,
                    null, null);
            if (c != null && c.moveToFirst()) {
                String city;
                do {
                    city = c.getString(c.getColumnIndex("regionName"));
                    if (mCurrentRegion.equals(city)) {
                        Globals.sCurrentCity = city;
                        Globals.sCurrentCityShowName = c.getString(c.getColumnIndex("showName"));
                        region = Globals.sCurrentCityShowName;
                        break;
                    }
                } while (c.moveToNext());
            }
            c.close();
        } else {
            region = Globals.sCurrentCityShowName;
        }
    }

    /**
     * Rebuilds the contact list from weather_care rows whose region equals the global current
     * city, then shows either the pager or the empty layout.
     */
    private void loadCarePeople() {
        if (carePeoples != null) {
            carePeoples.clear();
        }
        carePeoples = new ArrayList<CarePeople>();
        // Reset because the pager is rebuilt from its first page.
        currentPosition = 0;
        // 按当前城市查询关怀联系人
        Cursor cursor = dbHelper.query("weather_care", DBHelper.WEATHER_CARE_PROJECTION,
                "region=?", new String[] { Globals.sCurrentCity }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String careName = cursor.getString(cursor.getColumnIndex("displayName"));
                String carePhone = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String phoneID = cursor.getString(cursor.getColumnIndex("phoneId"));
                // Rows without a phone number are skipped, so the list can be shorter than the row
                // count.
                if (!TextUtils.isEmpty(carePhone)) {
                    // photoID and contactID are stored as text and parsed to long here; they
                    // decide later whether a contact photo is loaded.
                    long photoID = Long.parseLong(cursor.getString(cursor.getColumnIndex("photoID")));
                    long contactID = Long.parseLong(cursor.getString(cursor.getColumnIndex("contactId")));
                    CarePeople cp = new CarePeople();
                    cp.careName = careName;
                    cp.carePhone = carePhone;
                    cp.photoID = photoID;
                    cp.contactID = contactID;
                    cp.phoneID = phoneID;

                    carePeoples.add(cp);
                }
            }
            cursor.close();

            if (carePeoples.size() > 0) {
                initCarePeople();
            } else {
                initWithoutCarePeople();
            }
        } else {
            initWithoutCarePeople();
        }
    }

    /**
     * Offline there is no server callback to close the progress dialog or set the role, so both
     * are done here with role 2.
     */
    private void getUserRole() {
        if (NetworkUtil.isNetAvailable(this)) {
            getUserInfo();
        } else {
            roleFlag = 2;
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Asks the server for the user's quotas, role and phone number. Only respCode "2000" applies
     * them: the phone is stored encrypted under "userPhone" and setUserInfo redraws the labels.
     * Any other code only resets the role to 2 and leaves the old quotas, and a null reply only
     * shows a toast. It is called again after SIM changes, platform SMS, successful ordering and
     * closed meeting calls.
     */
    private void getUserInfo() {
        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        UserMeetingCallParser.MyRequestBody body = new UserMeetingCallParser.MyRequestBody();
        body.setParameter(userId);
        request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, AjaxStatus status) {
                super.callback(url, obj, status);
                LogUtil.e(TAG, "getUserInfo::callback() url=" + url + "; msg=" + status.getMessage() + "; obj=" + obj);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (obj != null) {
                    UserMeetingCallParser parser = new UserMeetingCallParser(obj);
                    if ("2000".equals(parser.getResponse().mHeader.respCode)) {
                        mRemainingCall = parser.getResponse().mBody.remainingCall;
                        mRemainingSms = parser.getResponse().mBody.remainingSms;
                        roleFlag = parser.getResponse().mBody.userFlag;
                        mPhone = parser.getResponse().mBody.userPhone;
                        try {
                            // A failure while encoding or saving is caught so the labels below are
                            // still refreshed.
                            SharedPreferences mPrefer = getSharedPreferences("nqweather", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPrefer.edit();
                            editor.putString("userPhone", TripleDESUtil.encode(mPhone));
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setUserInfo();
                    } else {
                        roleFlag = 2;
                    }
                } else {
                    MyToast.showToast(getBaseContext(), "获取信息失败，请稍后再试！");
                }
            }

        });
    }

    /**
     * Writes the remaining SMS and minute counts into the two buttons and picks the privilege
     * prompt by role.
     */
    private void setUserInfo() {
        LogUtil.e(TAG, "setUserInfo()--> mRemainingCall=" + mRemainingCall + "; mRemainingSms=" + mRemainingSms
                + "; roleFlag=" + roleFlag);
        smsTv.setText(getString(R.string.remaining) + mRemainingSms + getString(R.string.sms_unit));
        callTv.setText(getString(R.string.remaining) + mRemainingCall + getString(R.string.minutes_unit));

        String text;
        if (roleFlag == 1) {
            orderBtn.setVisibility(View.GONE);
            text = getString(R.string.prompt_nqqx_user);
        } else {
            orderBtn.setVisibility(View.VISIBLE);
            text = getString(R.string.prompt_not_order_nqqx);
        }
        // The colour span below covers exactly the four characters of this searched phrase, so
        // both prompt strings must contain it.
        int index = text.indexOf("用户特权");

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#0e5281")), index, index + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nqqxRightsPromptTv.setText(style);
    }

    /**
     * Switches to the contact layout and builds one pager page per contact, with the page dots
     * matching the page count and starting at the first.
     */
    private void initCarePeople() {
        addbtn.setVisibility(View.VISIBLE);
        notCarePeopleBgIv.setVisibility(View.GONE);
        careLayout.setVisibility(View.VISIBLE);
        noCareLayout.setVisibility(View.GONE);
        setUserInfo();

        int size = carePeoples.size();
        pointView.setPointNumber(size);
        pointView.setSelectPoint(0);
        LayoutInflater inflater = getLayoutInflater();
        views = new ArrayList<View>();
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.weather_care_people_layout, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_care_head);
            TextView tv = (TextView) view.findViewById(R.id.tv_contact_name);

            CarePeople people = carePeoples.get(i);
            long contactID = people.contactID;
            // A photo is read only when both ids are positive. The contact's photo stream is
            // decoded and rounded, and on a null bitmap the layout's default image stays.
            if (people.photoID > 0 && contactID > 0) {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
                Bitmap bmp = BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(
                        getContentResolver(), uri));
                if (bmp != null) {
                    Bitmap contactBmp = ImageUtil.toRoundedImage(bmp);
                    iv.setImageBitmap(contactBmp);
                }
            }
            tv.setText(people.careName);
            views.add(view);
        }

        // A new adapter and listener are set on every rebuild, so pages always reflect the current
        // list.
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new MyPageSelectedListener());
    }

    /**
     * Serves prebuilt page views: instantiateItem adds the view at that position and returns it,
     * and isViewFromObject matches by identity.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> list;

        public ViewPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return (list == null || list.size() <= 0) ? 0 : list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page when the data set
            // changes instead of keeping stale pages.
            return POSITION_NONE;
        }

    }

    /**
     * Keeps currentPosition and the page dots in step with the page the user swipes to.
     */
    class MyPageSelectedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            pointView.setSelectPoint(position);
        }

    }

    /**
     * Shows the empty layout, whose own add button replaces the title button.
     */
    private void initWithoutCarePeople() {
        addbtn.setVisibility(View.INVISIBLE);
        notCarePeopleBgIv.setVisibility(View.VISIBLE);
        noCareLayout.setVisibility(View.VISIBLE);
        careLayout.setVisibility(View.GONE);
        // Clears pages and dots left over after the last contact has been deleted.
        if (viewPager.getChildCount() > 0) {
            viewPager.removeAllViews();
            pointView.removeAllViews();
        }
        // The region appears twice in the prompt. len1 is where the first copy starts and len2
        // where the second starts. With a 5-char prompt_1, a 2-char region and a 4-char prompt_2,
        // the spans cover 5 to 7 and 11 to 13.
        String addContactPrompt = getString(R.string.care_prompt_1) + region + getString(R.string.care_prompt_2)
                + region + getString(R.string.care_prompt_3);
        SpannableStringBuilder span = new SpannableStringBuilder(addContactPrompt);

        int len1 = getString(R.string.care_prompt_1).length();
        int len2 = (getString(R.string.care_prompt_1) + region + getString(R.string.care_prompt_2)).length();
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_bar_bg)), len1, len1
                + region.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_bar_bg)), len2, len2
                + region.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.3f), len1, len1 + region.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.3f), len2, len2 + region.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        addContactPromptTv.setText(span);
    }

    /**
     * Builds mWeatherBody, which is reused in both SMS paths. It starts with the region on its own
     * line, then either every warning row for the city, newest first, or, when there are none,
     * today's, tomorrow's and the next day's forecast from the weather table.
     */
    private void getFurtherWeather() {
        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isEmpty(region)) {
            sb.append(region + "\n");
        }
        String selection = "regionName=?";
        String order = "publicDate desc";
        Cursor cur = dbHelper.query("warning", null, selection, new String[] { Globals.sCurrentCity }, order);
        LogUtil.e(TAG, "cur = " + cur.getCount());
        if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
            int len = cur.getCount();
            // A newline separates warnings but none follows the last one.
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    sb.append(cur.getString(cur.getColumnIndex("alertDetail")));
                } else {
                    sb.append(cur.getString(cur.getColumnIndex("alertDetail"))).append("\n");
                }
                cur.moveToNext();
            }
            cur.close();
        } else {
            LogUtil.e("", "getFurtherWeather()--> Globals.sCurrentCity=" + Globals.sCurrentCity + "; mCurrentRegion="
                    + mCurrentRegion);
            // Each forecast line reads as date, weather, low to high; a day is added only when its
            // row exists, and the last day ends with a full stop instead of a semicolon.
            Cursor c = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",
                    new String[] { Globals.sCurrentCity, "今天" }, null);
            if (c.moveToFirst()) {
                String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
                String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "M月d日");
                sb.append(date).append("，").append(c.getString(c.getColumnIndex("weather")))
                        .append("，").append(c.getString(c.getColumnIndex("lowTemp")))
                        .append("°~").append(c.getString(c.getColumnIndex("highTemp")))
                        .append("°；\n");
            }
            c = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",
                    new String[] { Globals.sCurrentCity, "明天" }, null);
            if (c.moveToFirst()) {
                String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
                String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "M月d日");
                sb.append(date).append("，").append(c.getString(c.getColumnIndex("weather")))
                        .append("，").append(c.getString(c.getColumnIndex("lowTemp")))
                        .append("°~").append(c.getString(c.getColumnIndex("highTemp")))
                        .append("°；\n");
            }
            c = dbHelper.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?",
                    new String[] { Globals.sCurrentCity, "后天" }, null);
            if (c.moveToFirst()) {
                String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
                String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "M月d日");
                sb.append(date).append("，").append(c.getString(c.getColumnIndex("weather")))
                        .append("，").append(c.getString(c.getColumnIndex("lowTemp")))
                        .append("°~").append(c.getString(c.getColumnIndex("highTemp")))
                        .append("°。");
            }
            c.close();
        }
        mWeatherBody = sb.toString();
        // Tapping the weather text opens it in full in a dialog (flag 2), but only when it is not
        // empty.
        weatherTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(weatherTv.getText())) {
                    privilegeIntroDialog(2);
                }
            }
        });
        weatherTv.setText(mWeatherBody);
    }

    @Override
    protected void onResume() {
        super.onResume();
        goToActivity();
    }

    /**
     * Only inside the fixed date window and only after a call or SMS click, reports the action to
     * the server with the user id and an MD5 of it plus a fixed suffix, and ignores the reply. The
     * flags are cleared so the prompt shows once per click. The dialog can open ActivityActivity
     * with the activity URL.
     */
    private void goToActivity() {
        String startDate = "2014-10-31";
        String endDate = "2014-11-20";
        if (DateUtil.isInSpecialDate(startDate, endDate, "yyyy-MM-dd") && (isClickPhone || isClickSMS)) {
            HttpRequest request = new HttpRequest();
            AQueryUtil aQuery = new AQueryUtil(this);
            LotteryTimesParser.MyRequestBody body = new LotteryTimesParser.MyRequestBody();
            body.setParameter(userId, DigestUtil.md5(userId + "htqaddcount"));
            request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
            });
            isClickPhone = false;
            isClickSMS = false;

            final Dialog dialog = new Dialog(this, R.style.CustomDialog);
            dialog.setContentView(R.layout.delete_contact_dialog_layout);
            TextView contentTv = (TextView) dialog.findViewById(R.id.dialog_content_tv);
            contentTv.setText("您可以参加抽奖活动，现在就去吧");
            dialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(WeatherCareActivity2.this, ActivityActivity.class);
                    intent.putExtra("url", AppConstants.WEATHER_CARE_ACTIVITY_URL);
                    intent.putExtra("title", getString(R.string.activityarea));
                    intent.putExtra("isFromWeatherCare", true);
                    startActivity(intent);
                }
            });
            dialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("UserPhone", mPhone);
        switch (v.getId()) {
        case R.id.ibtnAddCity_secondtitle:
            // The title's back button goes through the same hang-up check as the back key.
            hangUpPrompt();
            break;
        case R.id.ibtnRefresh_secondtitle:
            // At most five care contacts; the empty-layout add button has no such check because
            // the list is empty there.
            if (carePeoples != null && carePeoples.size() >= 5) {
                MyToast.showToast(this, "仅限添加5位关怀联系人");
            } else {
                // 返回的时候还是使用当前app的数据库对象
                if (dbHelper != null) {
                    dbHelper.close();
                }
                // Request code 16 is matched in onActivityResult, which reopens the database and
                // reloads the list.
                startActivityForResult(intent, 16);
            }
            break;
        case R.id.bt_add_care_contact:
            // 返回的时候还是使用当前app的数据库对象
            if (dbHelper != null) {
                dbHelper.close();
            }
            startActivityForResult(intent, 16);
            break;
        case R.id.tv_phone:
            MobclickAgent.onEvent(this, "weather_care_dial_pv");
            LogUtil.e(TAG, "call phone: mStartMeetingCall=" + mStartMeetingCall);
            // While a meeting call is live, the same button ends it with flag 1, so the page stays
            // open.
            if (mStartMeetingCall) {
                closeMeetingCall(1);
            } else {
                if (carePeoples == null) {
                    MyToast.showToast(getBaseContext(), R.string.tips_add_care_people);
                }
                CarePeople carePeople = carePeoples.get(currentPosition);
                if (TextUtils.isEmpty(carePeople.carePhone)) {
                    MyToast.showToast(getBaseContext(), R.string.no_care_phone);
                } else {
                    // With minutes left, a meeting call is used only when both the user's number
                    // and the contact's are 11 digits starting with 134 to 139, 150 to 152, 157 to
                    // 159, 182 to 184, 187, 188 or 147. Otherwise the dialer is used. With no
                    // minutes, roles 1 and 2 dial directly and role 0 goes to ordering; other role
                    // values do nothing.
                    if (mRemainingCall > 0) {// 剩余通话时长大于0
                        // 本机号码和被关怀号码都符合号段时发起会议电话，否则拨打系统电话
                        if (StringUtil.isNotEmpty(mPhone)
                                && StringUtil.regExpVerify(mPhone,
                                        "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$")
                                && StringUtil.regExpVerify(carePeople.carePhone,
                                        "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$")) {
                            startMeetingCall(carePeople.carePhone);
                        } else {
                            callSystemPhone();
                        }
                    } else if (roleFlag == 1 || roleFlag == 2) {
                        callSystemPhone();
                    } else if (roleFlag == 0) {
                        // Flag 1 makes the ordering dialog's cancel fall back to the dialer.
                        orderNQQX(1);// 先订购，再校验，取消时拨打系统电话
                    }
                }
            }
            break;
        case R.id.tv_sms:
            CarePeople carePeople2 = carePeoples.get(currentPosition);
            if (TextUtils.isEmpty(carePeople2.carePhone)) {
                MyToast.showToast(getBaseContext(), R.string.no_care_phone);
            } else {
                MobclickAgent.onEvent(this, "weather_care_sms_pv");
                // Set before branching so that a later return to the page can show the activity
                // prompt.
                isClickSMS = true;
                // With SMS quota left, outside platform hours the user is asked whether to use the
                // system app; otherwise a contact number matching the pattern goes through the
                // platform and any other number through the system app.
                if (mRemainingSms > 0) {
                    if (isPlatformClosed()) {
                        confirmSendSystemSMSDialog(0);
                    } else {
                        if (StringUtil.regExpVerify(carePeople2.carePhone,
                                "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$")) {
                            sendSMSDialog();
                        } else {
                            sendSystemSMS();
                        }
                    }
                } else {
                    // With no quota, role 0 users with a matching number of their own go to
                    // ordering with flag 3, whose cancel sends a system SMS; role 1 is asked
                    // first; role 2 goes straight to the system app.
                    if (roleFlag == 0) {
                        if(StringUtil.isNotEmpty(mPhone)
                                && StringUtil.regExpVerify(mPhone,
                                        "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$")){
                            orderNQQX(3);
                        }else{
                            sendSystemSMS();
                        }
                    } else if (roleFlag == 1) {
                        confirmSendSystemSMSDialog(1);
                    } else if (roleFlag == 2) {
                        sendSystemSMS();
                    }
                }
            }
            break;
        case R.id.tv_delete:
            deleteCareContact();
            break;
        case R.id.tv_bottom:
            privilegeIntroDialog(1);
            break;
        case R.id.order_nqqx_btn:
            MobclickAgent.onEvent(this, "weather_care_order_nqqx_pv");
            orderNQQX(0);
            break;
        case R.id.nqqx_details_tv:
            privilegeIntroDialog(0);
            break;
        default:
            break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private boolean isPlatformClosed() {
        Date currTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = format.format(currTime);
        Date eightClock;
        try {
            eightClock = format2.parse(dateString + " "
                    + "08:00:00");

            Date twentytwoClock = format2.parse(dateString + " "
                    + "22:00:00");
            if (currTime.after(new Date(eightClock.getTime()))
                    && currTime.before(new Date(twentytwoClock.getTime()))) {
                return false;
            }
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Flag 0 explains the platform's service hours, flag 1 just asks whether to use the system SMS
     * app.
     */
    private void confirmSendSystemSMSDialog(int flag) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.delete_contact_dialog_layout);
        TextView contentTv = (TextView) dialog.findViewById(R.id.dialog_content_tv);
        if (flag == 0) {// （短信平台服务：8:00-22:00）
            contentTv.setText(R.string.send_system_sms_time_prompt);
        } else if (flag == 1) {// 发送系统短信？
            contentTv.setText(R.string.prompt_send_system_sms);
        }

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel runs the activity check at once; confirm leaves that to onResume after
                // the SMS app returns.
                goToActivity();
            }
        });

        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSystemSMS();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * isClickPhone is set only when the dialer actually opens.
     */
    private void callSystemPhone() {
        if (!simValid) {
            MyToast.showToast(getBaseContext(), "SIM卡无效或未插入。");
        } else {
            isClickPhone = true;
            String phone = carePeoples.get(currentPosition).carePhone;
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }

    /**
     * Flag 0 shows call and SMS usage, flag 1 the privilege intro, flag 2 the weather text without
     * a title.
     */
    private void privilegeIntroDialog(int flag) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.nqqx_call_sms_details_dialog_layout);
        TextView privilegeTitleTv = (TextView) dialog.findViewById(R.id.privilege_title_tv);
        TextView privilegeTv = (TextView) dialog.findViewById(R.id.nqqx_user_privilege_tv);
        if (flag == 0) {
            privilegeTitleTv.setText(R.string.call_sms_usage_title);
            privilegeTv.setText(R.string.call_sms_usage_details);
        } else if (flag == 1) {
            privilegeTitleTv.setText(R.string.nqqx_privilege_title);
            privilegeTv.setText(R.string.nqqx_privilege_intro);
        } else if (flag == 2) {
            privilegeTitleTv.setVisibility(View.GONE);
            privilegeTv.setText(weatherTv.getText());
        }
        dialog.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the SMS app for the current contact with the weather text and short link as the body.
     * When the SIM is invalid, isClickSMS is cleared so no activity prompt follows.
     */
    private void sendSystemSMS() {
        if (!simValid) {
            MyToast.showToast(getBaseContext(), "SIM卡无效或未插入。");
            isClickSMS = false;
        } else {
            String phone = carePeoples.get(currentPosition).carePhone;
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", mWeatherBody + getString(R.string.weather_short_link));
            startActivity(intent);
        }
    }

    /**
     * Shows the weather text and a sender name prefilled with the last saved signature.
     */
    private void sendSMSDialog() {
        final SharedPreferences mPrefer = getSharedPreferences("nqweather", MODE_PRIVATE);
        String savedSender = mPrefer.getString("smsSignature", "");

        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.send_sms_dialog_layout);
        TextView showTv = (TextView) dialog.findViewById(R.id.show_contact_tv);
        showTv.setText(mWeatherBody);
        final EditText senderEt = (EditText) dialog.findViewById(R.id.sender_et);
        senderEt.setText(savedSender);

        dialog.findViewById(R.id.send_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed name is saved even when empty; an empty name keeps the dialog open
                // with a hint.
                String sender = senderEt.getText().toString().trim();
                SharedPreferences.Editor editor = mPrefer.edit();
                editor.putString("smsSignature", sender);
                editor.commit();
                if (StringUtil.isEmpty(sender)) {
                    MyToast.showToast(getBaseContext(), R.string.tips_input_your_name);
                } else {
                    sendPlatformSMS(sender);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the text through the server for the current contact, prefixed with the sender name and
     * a fixed phrase. Here success is respCode "0": it refreshes the quotas and checks the
     * activity prompt. Any other code, or a null reply, falls back to the system SMS app.
     */
    public void sendPlatformSMS(String sender) {
        if (!NetworkUtil.isNetAvailable(this)) {
            MyToast.showToast(getBaseContext(), R.string.connectionError);
        } else {
            String carePhone = carePeoples.get(currentPosition).carePhone;
            HttpRequest request = new HttpRequest();
            AQueryUtil aQuery = new AQueryUtil(this);
            UsersmsParer.MyRequestBody body = new UsersmsParer.MyRequestBody();
            body.setParameter(userId, carePhone, sender + "想要告诉你：" + mWeatherBody + getString(R.string.weather_short_link));
            request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject obj, AjaxStatus status) {
                    super.callback(url, obj, status);
                    LogUtil.e(TAG, "发送平台短信::callback() url=" + url + "; msg=" + status.getMessage() + "; obj=" + obj);
                    if (obj != null) {
                        UsersmsParer parser = new UsersmsParer(obj);
                        if ("0".equals(parser.getResponse().mHeader.respCode)) {
                            MyToast.showToast(getBaseContext(), "短信已发送！");
                            getUserInfo();
                            goToActivity();
                        } else {
                            MyToast.showToast(getBaseContext(), "短信发送失败！");
                            sendSystemSMS();
                        }
                    } else {
                        sendSystemSMS();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the list is empty; otherwise asks before deleting the contact on screen.
     */
    private void deleteCareContact() {
        if (carePeoples.size() != 0) {
            String careName = carePeoples.get(currentPosition).careName;
            final String phoneId = carePeoples.get(currentPosition).phoneID;
            final Dialog dialog = new Dialog(this, R.style.CustomDialog);
            dialog.setContentView(R.layout.delete_contact_dialog_layout);
            TextView contentTv = (TextView) dialog.findViewById(R.id.dialog_content_tv);
            contentTv.setText(getString(R.string.is_delete) + careName + getString(R.string.is_delete2));
            dialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is deleted by phoneId, and the list is then rebuilt from the
                    // database, which also returns to the first page or to the empty layout when
                    // none remain.
                    dbHelper.delete("weather_care", "phoneId=?",
                            new String[] { phoneId });
                    dialog.dismiss();
                    carePeoples.remove(currentPosition);
                    loadCarePeople();
                }
            });
            dialog.show();
        }
    }

    /**
     * The code dialog opens, and its countdown starts, before the code request goes out.
     */
    private void getFmWeatherInfo() {
        orderNQQXAuthCode();
        sendAuthCode();
    }

    /**
     * Asks the server to send an auth code to phoneFW. On "2000" the reply's respDesc becomes
     * orderID, which uploadAuthCode must send back. "2001" shows a fixed failure toast, any other
     * code shows respDesc when present, and a null reply shows a connection error.
     */
    private void sendAuthCode() {
        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        FarmerWeatherRequestParser.MyRequestBody body = new FarmerWeatherRequestParser.MyRequestBody();
        body.setParameter(userId, phoneFW);
        request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, AjaxStatus status) {
                super.callback(url, obj, status);
                LogUtil.e(TAG, "getFmWeatherInfo::callback() url=" + url + "; msg=" + status.getMessage() + "; obj="
                        + obj);
                if (obj != null) {
                    FarmerWeatherRequestParser paser = new FarmerWeatherRequestParser(obj);
                    if ("2000".equals(paser.getResponse().mHeader.respCode)) {
                        orderID = paser.getResponse().mHeader.respDesc;
                    } else if ("2001".equals(paser.getResponse().mHeader.respCode)) {
                        MyToast.showToast(getBaseContext(), "请求失败");
                    } else {
                        if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
                            Toast.makeText(WeatherCareActivity2.this, paser.getResponse().mHeader.respDesc,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WeatherCareActivity2.this, "mmmm", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(WeatherCareActivity2.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * The flag tells where ordering began: 0 from the order button, 1 from a call click, 3 from an
     * SMS click; cancel also handles 2 and 4. For role 2 from the order button, a text message
     * carrying the uid goes to a fixed service number instead of showing the dialog.
     */
    private void orderNQQX(final int flag) {
        if (roleFlag == 2 && flag == 0) {
            UserStatisticsUtils userStatisticsUtils = new UserStatisticsUtils(this);
            String uid = userStatisticsUtils.getUid();
            SmsManager.getDefault().sendTextMessage("1065000000", null, uid, null, null);

            MyToast.showToast(getBaseContext(), R.string.send_sms);
        } else {
            final Dialog dialog = new Dialog(this, R.style.CustomDialog);
            dialog.setContentView(R.layout.order_nqqx_dialog_layout);
            final EditText phoneEt = (EditText) dialog.findViewById(R.id.auth_code_et);
            // A known user number is filled in and locked; otherwise the user must type one.
            if (!TextUtils.isEmpty(mPhone)) {
                phoneEt.setText(mPhone);
                phoneEt.setFocusable(false);
            }
            // Reads the contact on screen, so carePeoples must hold an entry at currentPosition.
            final String carePhone = carePeoples.get(currentPosition).carePhone;
            // Cancel falls back to the dialer or system SMS according to where ordering began;
            // flag 0 just closes the dialog.
            dialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (flag == 1) {
                        if (!TextUtils.isEmpty(carePhone)) {
                            callSystemPhone();
                        }
                    } else if (flag == 2) {
                        if (!TextUtils.isEmpty(carePhone) && !TextUtils.isEmpty(mWeatherBody)) {
                            sendSystemSMS();
                        }
                    } else if (flag == 3) {
                        sendSystemSMS();
                    } else if (flag == 4) {
                        callSystemPhone();
                    }

                }
            });
            dialog.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The typed number must match the same 11-digit pattern used for meeting calls
                    // before a code is requested.
                    phoneFW = phoneEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneFW)) {
                        MyToast.showToast(WeatherCareActivity2.this, R.string.prompt_input_phone);
                    } else if (!StringUtil.regExpVerify(phoneFW,
                            "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$")) {
                        MyToast.showToast(WeatherCareActivity2.this, "请输入正确的11位中国移动手机号");
                    } else {
                        getFmWeatherInfo();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the user id, the orderID from sendAuthCode and the typed code. On "2000" the user info
     * is fetched again so the new role and quotas show, and the dialog closes. Any other code
     * clears the input and keeps the dialog open for another try.
     */
    private void uploadAuthCode(String authCode, final EditText authCodeEt, final Dialog dialog) {
        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        FarmerWeatherVerifyParser.MyRequestBody body = new FarmerWeatherVerifyParser.MyRequestBody();
        body.setParameter(userId, orderID, authCode);
        request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, AjaxStatus status) {
                super.callback(url, obj, status);
                LogUtil.e(TAG, "getFmWeatherInfo::callback() url=" + url + "; msg=" + status.getMessage() + "; obj="
                        + obj);
                if (obj != null) {
                    FarmerWeatherRequestParser parser = new FarmerWeatherRequestParser(obj);
                    if ("2000".equals(parser.getResponse().mHeader.respCode)) {
                        getUserInfo();
                        MyToast.showToast(getBaseContext(), "感谢您订购农情气象！");
                        dialog.dismiss();
                    } else {
                        MyToast.showToast(getBaseContext(), "请输入正确的验证码！");
                        authCodeEt.setText("");
                    }
                } else {
                    MyToast.showToast(getBaseContext(), R.string.connectionError);
                }
            }
        });
    }

    /**
     * Needs network and a valid SIM. It arms the auto-hangup timer and then asks the server to
     * open a call between the user's number and the contact's.
     */
    public void startMeetingCall(String carePhone) {
        if (!NetworkUtil.isNetAvailable(this)) {
            MyToast.showToast(getBaseContext(), R.string.connectionError);
        } else if (!simValid) {
            MyToast.showToast(getBaseContext(), "SIM卡无效或未插入。");
        } else {
            if (mCallTimer != null) {
                mCallTimer.cancel();
                mCallTimer = null;
            }
            // 定时器开始
            mCallTimer = new Timer();
            // The first run is immediate, but mStartMeetingCall is still false then, so it does
            // nothing; the next run closes the call. The timer thread gets a Looper because
            // closeMeetingCall shows toasts and starts requests from it.
            mCallTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mStartMeetingCall) {
                        Looper.prepare();
                        closeMeetingCall(1);
                        Looper.loop();
                        mCallTimer.cancel();
                    }
                }
            }, 0, mRemainingCall >= 5 ? 5 * (60 * 1000) : mRemainingCall * 60 * 1000);// 若剩余通话时长大于5分钟定时器5分钟主动挂断操作
            // Disabled until the server replies, to stop repeated taps from opening several calls.
            callTv.setEnabled(false);
            mStartCallTime = System.currentTimeMillis();
            HttpRequest request = new HttpRequest();
            AQueryUtil aQuery = new AQueryUtil(this);
            UserOpenCallParser.MyRequestBody body = new UserOpenCallParser.MyRequestBody();
            body.setParameter(userId, mPhone, carePhone);
            request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject obj, AjaxStatus status) {
                    super.callback(url, obj, status);
                    LogUtil.e(TAG, "发起会议电话::callback() url=" + url + "; msg=" + status.getMessage() + "; obj=" + obj);
                    if (obj != null) {
                        UserOpenCallParser parser = new UserOpenCallParser(obj);
                        // On "0" the button turns into an end-call button and the meeting id is
                        // kept for closing. Another code restores the remaining-minutes label, and
                        // a null reply falls back to the dialer.
                        if ("0".equals(parser.getResponse().mHeader.respCode)) {
                            callTv.setCompoundDrawables(null, mEndCallDrawable, null, null);
                            callTv.setText(R.string.end_call);
                            mMeetingId = parser.getResponse().mHeader.respDesc;
                            MyToast.showToast(getBaseContext(), "正在连接关怀对象，请稍等！");
                            LogUtil.e(TAG,
                                    "start time = "
                                            + DateUtil.formatTime(System.currentTimeMillis(),
                                                    "yyyy-MM-dd HH:mm:ss") + "; mRemainingCall=" + mRemainingCall);
                            mStartMeetingCall = true;
                        } else {
                            mStartMeetingCall = false;
                            callTv.setCompoundDrawables(null, mStartCallDrawable, null, null);
                            callTv.setText(getString(R.string.remaining) + mRemainingCall
                                    + getString(R.string.minutes_unit));
                            MyToast.showToast(getBaseContext(), "请求失败，请稍后再试！");
                        }
                    } else {
                        mStartMeetingCall = false;
                        callSystemPhone();
                    }
                    callTv.setEnabled(true);
                }
            });
        }
    }

    /**
     * Flag 0 finishes the page after a successful close (from hangUpPrompt), flag 1 stays and
     * refreshes the quotas, which also resets the call label through setUserInfo.
     */
    private void closeMeetingCall(final int flag) {
        if (!NetworkUtil.isNetAvailable(this)) {
            MyToast.showToast(getBaseContext(), R.string.connectionError);
        } else {
            // Sent through the handler so the button is disabled on the main thread even when
            // called from the timer thread.
            handler.sendEmptyMessage(2);
            if (mCallTimer != null) {
                mCallTimer.cancel();
                mCallTimer = null;
            }
            // 定时器停止
            mEndCallTime = System.currentTimeMillis();

            // The long division drops the partial minute and 1 is added. For example 30000 ms
            // gives 1 minute, 150000 ms gives 3, and exactly 60000 ms gives 2.
            int callTime = (int) Math.ceil(((mEndCallTime - mStartCallTime) / (ONE_MINIUTE)) + 1);

            LogUtil.e(TAG, "closeMeetingCall()--> callTime=" + callTime + "; StartCallTime=" + mStartCallTime
                    + "; mEndCallTime=" + mEndCallTime);
            HttpRequest request = new HttpRequest();
            AQueryUtil aQuery = new AQueryUtil(this);
            CloseMeetingCallParser.MyRequestBody body = new CloseMeetingCallParser.MyRequestBody();
            body.setParameter(userId, mMeetingId, mPhone, String.valueOf(callTime));
            request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject obj, AjaxStatus status) {
                    super.callback(url, obj, status);
                    LogUtil.e(TAG, "关闭电话::callback() url=" + url + "; msg=" + status.getMessage() + "; obj=" + obj);
                    if (obj != null) {
                        UserOpenCallParser parser = new UserOpenCallParser(obj);
                        // Only "0" clears the live-call flag; on any other reply the call is still
                        // treated as live, so the button keeps trying to close it.
                        if ("0".equals(parser.getResponse().mHeader.respCode)) {
                            mStartMeetingCall = false;
                            callTv.setCompoundDrawables(null, mStartCallDrawable, null, null);
                            MyToast.showToast(getBaseContext(), "通话已关闭！");
                            if (flag == 0) {
                                finish();
                                return;
                            } else {
                                getUserInfo();
                            }
                        } else {
                            MyToast.showToast(getBaseContext(), "电话挂断失败！");
                        }
                    } else {
                        MyToast.showToast(getBaseContext(), R.string.server_return_null);
                    }
                    callTv.setEnabled(true);
                }

            });
        }

    }

    // 通话中退出时提示将挂断电话
    private void hangUpPrompt() {
        // With no live meeting call the page closes at once; otherwise it asks first, and
        // confirming closes the call with flag 0, which finishes on success.
        if (mStartMeetingCall) {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.delete_contact_dialog_layout);
            TextView contentTv = (TextView) dialog.findViewById(R.id.dialog_content_tv);
            contentTv.setText("退出此页面将终止通话，\n是否继续？");
            dialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMeetingCall(0);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Only toggles clickability; the enabled state is set by the countdown handler.
     */
    private void switchRepeatGet(boolean isClickable) {
        repeatGetTv.setClickable(isClickable);
    }

    /**
     * Restarts the count at 60 and posts message 1 once a second, starting now, on a daemon timer.
     * A new timer is made only when none exists, so a restart needs stopTimer first, as the resend
     * link does.
     */
    private void startTimer() {
        mTimes = 60;
        switchRepeatGet(false);
        if (timer == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
            timer = new Timer(true);
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * Both are set to null so that startTimer creates a fresh pair next time.
     */
    private void stopTimer() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        timer = null;
    }

    /**
     * Opens the code dialog, which back presses and outside touches cannot close. repeatGetTv is
     * pointed at this dialog's resend link so the handler updates it. Resend requests a new code
     * and restarts the countdown, and cancel stops it. Confirm uploads a non-empty code and leaves
     * the dialog open until the server accepts it.
     */
    private void orderNQQXAuthCode() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.verification_code_dialog_layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final EditText authCodeEt = (EditText) dialog.findViewById(R.id.auth_code_et);
        repeatGetTv = (TextView) dialog.findViewById(R.id.repeat_get_authcode_tv);
        repeatGetTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAuthCode();
                switchRepeatGet(false);
                stopTimer();
                startTimer();

            }
        });
        switchRepeatGet(false);
        startTimer();
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopTimer();
            }
        });
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String authCode = authCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    MyToast.showToast(WeatherCareActivity2.this, R.string.prompt_input_auth_code);
                } else {
                    // 验证订购农情气象，上传校验码。
                    uploadAuthCode(authCode, authCodeEt, dialog);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The database was closed before the contacts screen opened, so a new helper is made
        // before reloading; other results leave it as is.
        if (resultCode == RESULT_OK && requestCode == 16) {
            dbHelper = new DBHelper(getApplicationContext());
            loadCarePeople();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and the auto-hangup timer, then releases the handler, the database
        // and the SIM receiver registered in onCreate.
        super.onDestroy();
        stopTimer();
        if (mCallTimer != null) {
            mCallTimer.cancel();
            mCallTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }

        if (dbHelper != null) {
            dbHelper.close();
        }
        if (mSimStateReceiver != null) {
            unregisterReceiver(mSimStateReceiver);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isFromNotify) {
            SharedPreferences mPrefer = getSharedPreferences("nqweather", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefer.edit();
            mEditor.putString("currentCity", Globals.sCurrentCity);
            mEditor.putString("currentCityShowName", Globals.sCurrentCityShowName);
            mEditor.commit();
        }
        overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_trans_anim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the hang-up check and is always consumed, so the page closes only
        // through hangUpPrompt or a successful close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hangUpPrompt();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the three values that onCreate reads back when it is re-created.
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentRegion", mCurrentRegion);
        outState.putString("Globals.sCurrentCity", Globals.sCurrentCity);
        outState.putBoolean("isFromNotify", isFromNotify);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration is done in onCreate, so only the default behaviour runs here.
        super.onRestoreInstanceState(savedInstanceState);
    }
}
