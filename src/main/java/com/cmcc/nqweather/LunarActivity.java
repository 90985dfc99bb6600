/*
 * Shows a month calendar grid and, for one chosen day, its lunar date and almanac entries read
 * through LunarDBHelper. The user can move that day by tapping the grid, the month arrows, the
 * one-day plus and minus buttons, or a date picker dialog. Every path that changes the day first
 * checks it with judgeDate against the range from 2000-01-01 up to but not including 2050-01-01.
 * It then sets mDate, calls getData to query and fill the text views, and rebuilds or updates the
 * grid adapter. mDate, calStartDate, calSelected and the mMonthView month and year fields are
 * shared state that these paths keep in step. onCreate must build the views and load the key/value
 * resource lists before the first getData, because setDataYJ looks words up in those lists.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.adapter.CalendarGridViewAdapter;
import com.cmcc.nqweather.db.LunarDBHelper;
import com.cmcc.nqweather.model.LunarObject;
import com.cmcc.nqweather.model.SimpleText;
import com.cmcc.nqweather.util.CalendarUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.view.SlidingRelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LunarActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Message codes handled by mHandler: one shows the shared progress dialog, the other dismisses
   * it.
   */
  private static final int SHOW_DIALOG = 0x1111;
  private static final int CLOSE_DIALOG = 0x1112;
  private ImageButton backBtn;
  private Activity mContext;

  private ImageButton mIbtnPlus;
  private ImageButton mIbtnMinus;
  private Date mDate;

  // 阳历日期
  private TextView mTvDate;
  // 阳历日期，几号
  private TextView mTvDay;
  // 星期
  private TextView mTvWeek;
  // 阴历日期
  private TextView mTvLunarcalendar;
  // 阴历年份，如 甲辰年
  private TextView mTvYear;
  // 宜
  private TextView mTvYi;
  // 忌
  private TextView mTvJi;
  // 彭祖百忌
  private TextView mTvPengzu;
  // 今日胎神占方
  private TextView mTvZhanfang;
  // 今日五行
  private TextView mTvWuxing;
  // 今日冲
  private TextView mTvChong;

  private ImageView mPreMonthImg;
  private ImageView mNextMonthImg;
  private TextView mDayMessage;
  private GridView currentGridView;
  private CalendarGridViewAdapter currentGridAdapter;
  private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
  private Calendar calSelected = Calendar.getInstance(); // 选择的日历
  private Calendar calToday = Calendar.getInstance(); // 今日

  /**
   * Zero-based like Calendar.MONTH, so 0..11; the month arrows wrap it at -1 and 12 while moving
   * the year.
   */
  private int mMonthViewCurrentMonth = 0; // 当前视图月
  private int mMonthViewCurrentYear = 0; // 当前视图年

  private AlertDialog mAlertDialog;
  private DatePicker mDatePicker;
  private LunarObject mHuangLiObject;
  private String mDateStr;
  private ProgressDialog mProgressDialog;
  // 当前视图默认是周一开始
  private int iFirstDayOfWeek = Calendar.MONDAY;
  private Dialog dialog = null;
  private Bitmap drawBitmap;
  /**
   * Bounds used by judgeDate: a day is accepted when it is at or after minDate and strictly before
   * maxDate, so the last selectable day is 2049-12-31.
   */
  private static String maxDate = "2050-01-01";
  private static String minDate = "2000-01-01";

  SlidingRelativeLayout mSlidingLayout = null;
  LinearLayout mRootLayout = null;
  boolean isFirstTimeShare = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.lunaractivity);
    mContext = this;
    mDate = Calendar.getInstance().getTime();
    // Formats now as yyyy-MM-dd and turns it back into a Date with the same StrToDate2 call
    // judgeDate uses for its bounds, so mDate and the bounds come from the same kind of date
    // string.
    mDateStr = DateUtil.formatTime(mDate, "yyyy-MM-dd");
    mDate = DateUtil.StrToDate2(mDateStr);
    // initView must run first so the text views exist, and initYJMaps must run before getData
    // because setDataYJ searches keyList.
    initView();
    initYJMaps();
    getData(mDateStr);
  }

  List<String> keyList;
  List<String> valueList;

  /**
   * Loads two string arrays used as parallel lists: the word at position i in keys_yiji_des is
   * explained by position i in values_yiji_des, so both arrays need the same order and length.
   */
  private void initYJMaps() {
    String[] ks = getResources().getStringArray(R.array.keys_yiji_des);
    String[] vs = getResources().getStringArray(R.array.values_yiji_des);
    keyList = Arrays.asList(ks);
    valueList = Arrays.asList(vs);
  }

  @SuppressLint("NewApi")
  void initCalendarView(View view) {
    mDayMessage = (TextView) view.findViewById(R.id.tvDate_calendar);
    mPreMonthImg = (ImageView) view.findViewById(R.id.ivLeft_calendar);
    mNextMonthImg = (ImageView) view.findViewById(R.id.ivRight_calendar);
    currentGridView = (GridView) view.findViewById(R.id.gv_calendar);

    // Overscroll mode exists from API level 9, so older devices skip this call.
    if (Build.VERSION.SDK_INT >= 9) {
      currentGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      currentGridView.invalidate();
    }

    mPreMonthImg.setOnClickListener(this);
    mNextMonthImg.setOnClickListener(this);
    mDayMessage.setOnClickListener(this);
    currentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each cell carries its Date under tagKey2 and a Boolean under tagKey3 telling whether it
        // lies in the month being shown; out-of-range days only raise judgeDate's toast.
        Date date = (Date) view.getTag(R.string.tagKey2);
        if (judgeDate(date.getTime())) {
          calSelected.setTime(date);
          boolean isCurrentMonth = (Boolean) view.getTag(R.string.tagKey3);
          if (!isCurrentMonth) {
            // For a day from a neighbouring month the grid is rebuilt around it; calStartDate then
            // refers to the same Calendar object as calSelected.
            calStartDate = calSelected;
            setGirdViewData();

            mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 获得当前日历视图的月和年
            mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
          }
          currentGridAdapter.setSelectedDate(calSelected);
          currentGridAdapter.notifyDataSetChanged();
          mDayMessage.setText(DateUtil.formatTime(date, "yyyy年MM月"));

          mDate = date;
          String strDate = DateUtil.formatTime(mDate, "yyyy-MM-dd");
          getData(strDate);
          forceRefresh();
        }
      }
    });

    // updateStartDateForMonth records the view month and year and the header text;
    // getCalendarStartDate then resets calStartDate to calSelected's time, which still holds the
    // moment of creation, so the first grid is built around today.
    updateStartDateForMonth();
    calStartDate = getCalendarStartDate();

    setGirdViewData();
  }

  /**
   * Moves the grid back one month and returns true only when the new month's first day passes
   * judgeDate; on failure the month and year fields are restored and the grid is left unchanged.
   * Example: from January 2000 the month becomes 11 and the year 1999, 1999-12-01 is below
   * minDate, so the month goes back to 0 and the year to 2000.
   */
  private boolean setPrevViewItem() {
    boolean flag = false;
    mMonthViewCurrentMonth--;

    if (mMonthViewCurrentMonth == -1) {
      mMonthViewCurrentMonth = 11;
      mMonthViewCurrentYear--;
    }

    // Setting day 1 before the month keeps a date such as the 31st from rolling into the following
    // month when the new month is shorter.
    calStartDate.set(Calendar.DAY_OF_MONTH, 1);
    calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
    calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    // 判断是否超出时间范围
    long b = calStartDate.getTimeInMillis();
    if (!judgeDate(b)) {
      mMonthViewCurrentMonth++;
      if (mMonthViewCurrentMonth == 12) {
        mMonthViewCurrentMonth = 0;
        mMonthViewCurrentYear++;
      }
      calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
      calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    } else {
      // The adapter is handed a fresh Calendar copied from calStartDate rather than the field
      // itself.
      Calendar thisCurrentCalendar = Calendar.getInstance();
      thisCurrentCalendar.setTime(calStartDate.getTime());
      currentGridAdapter = new CalendarGridViewAdapter(this, thisCurrentCalendar);
      currentGridView.setAdapter(currentGridAdapter);
      currentGridAdapter.notifyDataSetChanged();
      mDayMessage.setText(DateUtil.formatTime(calStartDate.getTime(), "yyyy年MM月"));
      flag = true;
    }

    return flag;
  }

  /**
   * Mirror of setPrevViewItem going forward; from December 2049 the next first day is 2050-01-01,
   * which equals maxDate and is rejected, so the view stays on December 2049.
   */
  private boolean setNextViewItem() {
    boolean flag = false;
    mMonthViewCurrentMonth++;
    if (mMonthViewCurrentMonth == 12) {
      mMonthViewCurrentMonth = 0;
      mMonthViewCurrentYear++;
    }

    calStartDate.set(Calendar.DAY_OF_MONTH, 1);
    calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
    calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);

    // 判断是否超出时间范围
    long b = calStartDate.getTimeInMillis();
    if (!judgeDate(b)) {
      mMonthViewCurrentMonth--;
      if (mMonthViewCurrentMonth == -1) {
        mMonthViewCurrentMonth = 11;
        mMonthViewCurrentYear--;
      }
      calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
      calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    } else {
      Calendar thisCurrentCalendar = Calendar.getInstance();
      thisCurrentCalendar.setTime(calStartDate.getTime());
      currentGridAdapter = new CalendarGridViewAdapter(this, thisCurrentCalendar);
      currentGridView.setAdapter(currentGridAdapter);
      currentGridAdapter.notifyDataSetChanged();
      mDayMessage.setText(DateUtil.formatTime(calStartDate.getTime(), "yyyy年MM月"));
      flag = true;
    }
    return flag;
  }

  /**
   * Moves calStartDate to the first of its month, then back to the Monday on or before it.
   * Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, iDay is 2 and the date moves back two
   * days; if it is a Sunday, 1 - 2 is -1, iDay becomes 6 and the date moves back six days.
   */
  private void updateStartDateForMonth() {
    calStartDate.set(Calendar.DATE, 1); // 设置成当月第一天
    mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 得到当前日历显示的月
    mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);// 得到当前日历显示的年

    mDayMessage.setText(DateUtil.formatTime(calStartDate.getTime(), "yyyy年MM月"));

    int iDay = 0;
    // 星期一是2哦
    int iFirstDayOfWeek = Calendar.MONDAY;
    if (iFirstDayOfWeek == Calendar.MONDAY) {
      iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 2;
      if (iDay < 0) {
        iDay = 6;
      }
    }
    if (iFirstDayOfWeek == Calendar.SUNDAY) {
      iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
      if (iDay < 0) {
        iDay = 6;
      }
    }
    calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
  }

  private Calendar getCalendarStartDate() {
    calToday.setTimeInMillis(System.currentTimeMillis());
    calToday.setFirstDayOfWeek(iFirstDayOfWeek);

    // A selection time of zero falls back to the current time; otherwise the calendar takes
    // calSelected's moment.
    if (0 == calSelected.getTimeInMillis()) {
      calStartDate.setTimeInMillis(System.currentTimeMillis());
      calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
    } else {
      calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
      calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
    }

    return calStartDate;
  }

  /**
   * Builds a new adapter around a copy of calStartDate and refreshes the header; callers that need
   * a highlighted day apply the selection to the new adapter afterwards.
   */
  private void setGirdViewData() {
    Calendar thisCurrentCalendar = Calendar.getInstance();
    thisCurrentCalendar.setTime(calStartDate.getTime());
    currentGridAdapter = new CalendarGridViewAdapter(this, thisCurrentCalendar);
    currentGridView.setAdapter(currentGridAdapter);
    mDayMessage.setText(DateUtil.formatTime(calStartDate.getTime(), "yyyy年MM月"));
  }

  private LinearLayout layoutCalendar;

  public void initView() {
    mRootLayout = (LinearLayout) this.findViewById(R.id.root_layout);
    mSlidingLayout = (SlidingRelativeLayout) this.findViewById(R.id.llSr_lunaractivity);

    layoutCalendar = (LinearLayout) findViewById(R.id.calendar_lunaractivity);
    // The calendar part is set up first; it does not rely on the other text views found below.
    initCalendarView(layoutCalendar);
    backBtn = (ImageButton) findViewById(R.id.back_iv);
    mIbtnPlus = (ImageButton) findViewById(R.id.ibtnPlus_secondtitle);
    mIbtnMinus = (ImageButton) findViewById(R.id.ibtnMinus_secondtitle);
    mTvDate = (TextView) findViewById(R.id.tvDate_lunaractivity);
    mTvDay = (TextView) findViewById(R.id.tvDay_lunaractivity);
    mTvWeek = (TextView) findViewById(R.id.tvWeek_lunaractivity);
    mTvLunarcalendar = (TextView) findViewById(R.id.tvLunarcalendar_lunaractivity);
    mTvYear = (TextView) findViewById(R.id.tvYear_lunaractivity);
    mTvYi = (TextView) findViewById(R.id.tvYi_lunaractivity);
    mTvJi = (TextView) findViewById(R.id.tvJi_lunaractivity);
    mTvPengzu = (TextView) findViewById(R.id.tvPengzu_lunaractivity);
    mTvZhanfang = (TextView) findViewById(R.id.tvZhanfang_lunaractivity);
    mTvWuxing = (TextView) findViewById(R.id.tvWuxing_lunaractivity);
    mTvChong = (TextView) findViewById(R.id.tvChong_lunaractivity);

    backBtn.setOnClickListener(this);
    mTvDay.setOnClickListener(this);
    mTvDate.setOnClickListener(this);
    mIbtnPlus.setOnClickListener(this);
    mIbtnMinus.setOnClickListener(this);
    mTvYi.setOnClickListener(this);
    mTvJi.setOnClickListener(this);

    setBackground(mContext, R.drawable.lunar_background, mRootLayout);
  }

  /* 设置背景图 */
  void setBackground(Context context, int id, View mView) {
    // RGB_565 stores two bytes per pixel instead of four, halving memory for this full-screen
    // background; the decoded bitmap is kept in drawBitmap so onDestroy can recycle it.
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    InputStream is = context.getResources().openRawResource(id);
    drawBitmap = BitmapFactory.decodeStream(is, null, opt);
    // The stream is only needed for decoding, so it is closed right away; a close failure is just
    // logged.
    try {
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    mView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), drawBitmap));
  }

  @SuppressLint("NewApi")
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_iv: // 返回
        finish();
        break;
      case R.id.ivLeft_calendar:
        if (setPrevViewItem()) {
          // After a successful month move the selection becomes day 1 of that month; calSelected
          // and calStartDate now point at the same Calendar object.
          calSelected = calStartDate;

          calSelected.set(Calendar.DAY_OF_MONTH, 1);
          currentGridAdapter.setSelectedDate(calSelected);
          currentGridAdapter.notifyDataSetChanged();

          mDate = calSelected.getTime();
          String date1 = DateUtil.formatTime(mDate, "yyyy-MM-dd");
          getData(date1);
          forceRefresh();
        }
        break;
      case R.id.ivRight_calendar:
        if (setNextViewItem()) {
          calSelected = calStartDate;
          calSelected.set(Calendar.DAY_OF_MONTH, 1);
          currentGridAdapter.setSelectedDate(calSelected);
          currentGridAdapter.notifyDataSetChanged();

          mDate = calSelected.getTime();
          String date1 = DateUtil.formatTime(mDate, "yyyy-MM-dd");
          getData(date1);
          forceRefresh();
        }
        break;
      case R.id.ibtnMinus_secondtitle:
        // Steps one day back; the earlier day is checked first so that at 2000-01-01 the toast
        // appears and nothing changes.
        long before = DateUtil.getDateBefore(mDate, 1).getTime();
        if (judgeDate(before)) {
          mDate = DateUtil.getDateBefore(mDate, 1);
          String date1 = DateUtil.formatTime(mDate, "yyyy-MM-dd");
          getData(date1);
          // The grid is rebuilt for the new day's month on each step, since the step may cross
          // into the previous month.
          calStartDate.setTime(mDate);
          mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
          mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
          setGirdViewData();
          calSelected.setTime(mDate);
          currentGridAdapter.setSelectedDate(calSelected);
          currentGridAdapter.notifyDataSetChanged();
        }

        break;
      case R.id.ibtnPlus_secondtitle:
        long after = DateUtil.getDateAfter(mDate, 1).getTime();
        // Same as the minus case one day forward; at 2049-12-31 the next day reaches maxDate and
        // is refused.
        if (judgeDate(after)) {
          mDate = DateUtil.getDateAfter(mDate, 1);
          String date1 = DateUtil.formatTime(mDate, "yyyy-MM-dd");
          getData(date1);
          calStartDate.setTime(mDate);
          mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
          mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
          setGirdViewData();
          calSelected.setTime(mDate);
          currentGridAdapter.setSelectedDate(calSelected);
          currentGridAdapter.notifyDataSetChanged();
        }
        break;

      case R.id.tvYi_lunaractivity:// 宜
        Intent intent0 = new Intent(mContext, YijiActivity.class);
        // YijiActivity receives type 0 for the favourable list and -1 for the unfavourable one,
        // plus the list setDataYJ built for the current day.
        intent0.putExtra("type", 0);
        intent0.putExtra("data", yTextst);
        startActivity(intent0);
        break;

      case R.id.tvJi_lunaractivity:// 忌
        Intent intent1 = new Intent(mContext, YijiActivity.class);
        intent1.putExtra("type", -1);
        intent1.putExtra("data", jTextst);
        startActivity(intent1);
        break;
      default:
        break;
    }
  }

  // 决定日期是否超出范围
  private boolean judgeDate(long date) {
    // Bounds are parsed on every call; out-of-range dates also show a toast here, so callers only
    // need to skip their update when this returns false.
    Date max = DateUtil.StrToDate2(maxDate);
    Date min = DateUtil.StrToDate2(minDate);

    if ((date >= max.getTime()) || (date < min.getTime())) {
      ToastUtil.show(mActivity, com.cmcc.nqweather.R.string.lunar_arange_hint);
      return false;
    } else {
      return true;
    }
  }

  void showDialogMessage(String message) {
    // The dialog and its layout are made once and reused; the text and the close listener are set
    // again on each call.
    if (dialog == null) {
      dialog = new Dialog(this, R.style.dialog);
      Window window = dialog.getWindow();
      WindowManager.LayoutParams wl = window.getAttributes();
      window.setGravity(Gravity.CENTER);
      window.setAttributes(wl);
      window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
      // 调整背景变暗程度
      wl.dimAmount = 0.5f;
      dialog.getWindow().setAttributes(wl);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog.setContentView(R.layout.alertdialog);
    }
    TextView te = (TextView) dialog.findViewById(R.id.message);
    te.setText(message);
    Button bt = (Button) dialog.findViewById(R.id.negativeButton);
    bt.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  // 显示 日期选择控件
  void showDateTimeDialog() {
    // The picker dialog is built once; each later call only resets the picker to mDate before
    // showing it.
    if (mAlertDialog == null) {
      mDatePicker = new DatePicker(mContext);
      final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setView(mDatePicker);

      builder.setMessage("请选择时间");
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(DialogInterface dialog, int which) {
          mDatePicker.clearFocus();
          Calendar calendarSelected = Calendar.getInstance();
          // set(year, month, day) leaves the hour and minute of getInstance's current time in
          // place, so the chosen mDate carries the present clock time.
          calendarSelected.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());

          if (judgeDate(calendarSelected.getTimeInMillis())) {
            mDate = calendarSelected.getTime();
            String date = DateUtil.formatTime(mDate, "yyyy-MM-dd");
            getData(date);
            calStartDate.setTime(mDate);
            mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 获得当前日历视图的月和年
            mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
            setGirdViewData();
            calSelected.setTime(mDate);
            currentGridAdapter.setSelectedDate(calSelected);
            currentGridAdapter.notifyDataSetChanged();
            forceRefresh();
          }
        }
      });
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
      mAlertDialog = builder.create();
    }

    Calendar mCalendar = Calendar.getInstance();
    mCalendar.setTime(mDate);
    mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
        mCalendar.get(Calendar.DAY_OF_MONTH));
    mAlertDialog.show();
  }

  /**
   * Fills the date header and lunar labels from mDate and the almanac labels from obj; a null obj
   * clears the almanac labels but still shows the date.
   */
  private void setData(LunarObject obj) {
    mTvDate.setText(DateUtil.formatTime(mDate, "yyyy年MM月dd日"));
    mTvDay.setText(DateUtil.formatTime(mDate, "dd"));
    mTvWeek.setText(DateUtil.getWeek2DayByTime(DateUtil.formatTime(mDate, "yyyy-MM-dd")));
    mTvLunarcalendar.setText(CalendarUtil.getLunarInChn(mDate));
    Calendar cal = Calendar.getInstance();
    cal.setTime(mDate);
    int y = cal.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so one is added before passing year, month and day to
    // CalendarUtil.calElement.
    int m = cal.get(Calendar.MONTH) + 1;
    int d = cal.get(Calendar.DATE);
    mTvYear.setText(CalendarUtil.cyclical((int) CalendarUtil.calElement(y, m, d)[0]) + "年");
    if (obj != null) {

      float densityTmp = getResources().getDisplayMetrics().density;
      // Long lists are cut to fit only at densities 2 and 3. Example at density 2: a 50-character
      // trimmed text is shown as its first 46 characters plus three dots, while texts of 47
      // characters or fewer stay whole; other densities never cut.
      if (densityTmp == 2f) {
        if (obj.yi.trim().length() < 48) {
          mTvYi.setText(obj.yi.trim());
        } else {
          mTvYi.setText(obj.yi.trim().substring(0, 46).concat("..."));
        }

        if (obj.ji.trim().length() < 48) {
          mTvJi.setText(obj.ji.trim());
        } else {
          mTvJi.setText(obj.ji.trim().substring(0, 46).concat("..."));
        }
      } else if (densityTmp == 3f) {
        if (obj.yi.trim().length() < 42) {
          mTvYi.setText(obj.yi.trim());
        } else {
          mTvYi.setText(obj.yi.trim().substring(0, 40).concat("..."));
        }

        if (obj.ji.trim().length() < 42) {
          mTvJi.setText(obj.ji.trim());
        } else {
          mTvJi.setText(obj.ji.trim().substring(0, 40).concat("..."));
        }
      } else {

        mTvYi.setText(obj.yi.trim());

        mTvJi.setText(obj.ji.trim());
      }
      // Each space in the entry becomes a line break.
      mTvPengzu.setText(obj.pengzubaiji.trim().replaceAll(" ", "\n"));
      mTvZhanfang.setText(obj.meiritaishenzhanfang.trim());
      mTvWuxing.setText(obj.wuxing.trim());
      mTvChong.setText(obj.chong.trim());
    } else {
      mTvYi.setText("");
      mTvJi.setText("");
      mTvPengzu.setText("");
      mTvZhanfang.setText("");
      mTvWuxing.setText("");
      mTvChong.setText("");
    }
  }

  /**
   * Writes the date labels when the views exist, then queries the almanac row for the yyyy-MM-dd
   * string and passes it, possibly null, to both fillers; setData writes the same date labels
   * again.
   */
  private void getData(String date) {
    if (mDate != null && mTvDate != null && mTvDay != null && mTvWeek != null) {
      mTvDate.setText(DateUtil.formatTime(mDate, "yyyy年MM月dd日"));
      mTvDay.setText(DateUtil.formatTime(mDate, "dd"));
      mTvWeek.setText(DateUtil.getWeek2DayByTime(DateUtil.formatTime(mDate, "yyyy-MM-dd")));
    }
    mHuangLiObject = LunarDBHelper.queryLunarData(mContext, date);
    setData(mHuangLiObject);
    setDataYJ(mHuangLiObject);
  }

  ArrayList<SimpleText> yTextst;
  ArrayList<SimpleText> jTextst;

  /**
   * Builds the two lists sent to YijiActivity: each space-separated word of yi and ji is looked up
   * in keyList and paired with the value at the same index. Words not in keyList are dropped,
   * repeated words are added each time, and indexOf uses the first matching key.
   */
  private void setDataYJ(LunarObject obj) {
    if (obj == null) {
      // 无当日黄历数据时宜忌列表为空
      yTextst = new ArrayList<SimpleText>();
      jTextst = new ArrayList<SimpleText>();
      return;
    }
    String yi = obj.yi;
    String ji = obj.ji;
    String[] ys = yi.split(" ");
    String[] js = ji.split(" ");
    yTextst = new ArrayList<SimpleText>();
    jTextst = new ArrayList<SimpleText>();

    for (int i = 0; i < ys.length; i++) {
      String key = ys[i];
      int index = keyList.indexOf(key);
      if (index != -1) {
        String value = valueList.get(index);
        yTextst.add(new SimpleText(key, value));
      }
    }

    for (int j = 0; j < js.length; j++) {
      String key = js[j];
      int index = keyList.indexOf(key);
      if (index != -1) {
        String value = valueList.get(index);
        jTextst.add(new SimpleText(key, value));
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the handler, background bitmap and lists when the screen goes away; the isRecycled
    // check keeps the bitmap from being recycled twice.
    if (mHandler != null) {
      mHandler.removeCallbacks(null);
      mHandler = null;
    }

    if (drawBitmap != null && !drawBitmap.isRecycled()) {
      drawBitmap.recycle();
      drawBitmap = null;
    }
    if (keyList != null) {
      keyList = null;
    }

    if (valueList != null) {
      valueList = null;
    }

    if (yTextst != null) {
      yTextst.clear();
      yTextst = null;
    }
    if (jTextst != null) {
      jTextst.clear();
      jTextst = null;
    }
  }

  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SHOW_DIALOG:
          // The progress dialog is created on the first show message and reused afterwards.
          if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", getResources()
                .getString(R.string.wait));
          }
          mProgressDialog.show();
          break;
        case CLOSE_DIALOG:
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // dismiss is wrapped in a catch so a failure while the window is going away only gets
            // logged.
            try {
              mProgressDialog.dismiss();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
          break;
        default:
          break;
      }
    }
  };

  @Override
  public void finish() {
    super.finish();
    // The exit animation is applied right after finishing, so the back button case and any other
    // call to finish use it.
    overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_trans_anim);
  }

  private void forceRefresh() {
    // The new Handler is bound to the calling thread's looper; invalidating 10 ms later lets the
    // text and grid updates from the same click land before the sliding layout redraws.
    Handler runHandler = new Handler();
    runHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        View mView = findViewById(R.id.llSr_lunaractivity);
        mView.invalidate();
      }
    }, 10);
  }

}
