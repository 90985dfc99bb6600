/*
 * Feeds a calendar GridView with 42 consecutive dates, six rows of seven, starting on the Sunday
 * just before the Monday on or before the displayed month's 1st. The two-argument constructor
 * builds that list once from the given Calendar. getView then labels each cell with its day number
 * and, by priority, a Gregorian holiday, lunar holiday, solar term or lunar day from CalendarUtil,
 * marks days found in the static holiday and work lists with an icon, greys days outside the
 * displayed month, and draws circles for the selected day and today. Each cell view carries its
 * Date and an in-month flag as tags.
 */
package com.cmcc.nqweather.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarGridViewAdapter extends BaseAdapter {
	Resources resources;
	Drawable currentDayBg;
	Drawable selectedDayBg;
	ArrayList<Date> titles;
	/**
	 * Points at the caller's Calendar once the two-argument constructor runs; getDates moves it in
	 * place, so the caller's object ends up 42 days past the grid's first cell.
	 */
	private Calendar calStartDate = Calendar.getInstance();;
	/**
	 * Captured when the adapter is created and used to mark today's cell.
	 */
	private Calendar calToday = Calendar.getInstance(); // 今日
	private Calendar calSelected; // 选中日
	/**
	 * Zero-based month index, as Calendar.MONTH gives it, of the month being shown; cells from
	 * other months are greyed against it.
	 */
	private int iMonthViewCurrentMonth = 0; // 当前视图月
	/**
	 * Keys are year.month.day with a one-based month and no zero padding, matching the key built
	 * in getView; both lists are static and shared by every adapter.
	 */
	private static ArrayList<String> holidayList = new ArrayList<String>();
	private static ArrayList<String> workList;
	private Activity mContext;

	static{
		holidayList.add("2014.1.1");// 元旦节
		holidayList.add("2014.1.31");// 春节
		holidayList.add("2014.2.1");
		holidayList.add("2014.2.2");
		holidayList.add("2014.2.3");
		holidayList.add("2014.2.4");
		holidayList.add("2014.2.5");
		holidayList.add("2014.2.6");
		holidayList.add("2014.4.5");// 清明节
		holidayList.add("2014.4.6");// 清明节
		holidayList.add("2014.4.7");// 清明节
		holidayList.add("2014.5.1");// 劳动节
		holidayList.add("2014.5.2");// 劳动节
		holidayList.add("2014.5.3");// 劳动节
		holidayList.add("2014.5.31");// 端午节
		holidayList.add("2014.6.1");// 端午节
		holidayList.add("2014.6.2");// 端午节
		holidayList.add("2014.9.6");// 中秋节
		holidayList.add("2014.9.7");// 中秋节
		holidayList.add("2014.9.8");// 中秋节
		holidayList.add("2014.10.1");// 国庆节
		holidayList.add("2014.10.2");
		holidayList.add("2014.10.3");
		holidayList.add("2014.10.4");
		holidayList.add("2014.10.5");
		holidayList.add("2014.10.6");
		holidayList.add("2014.10.7");
		
		holidayList.add("2015.1.1");// 元旦节
		holidayList.add("2015.1.2");// 元旦节
		holidayList.add("2015.1.3");// 元旦节
		holidayList.add("2015.2.18");// 春节
		holidayList.add("2015.2.19");// 春节
		holidayList.add("2015.2.20");// 春节
		holidayList.add("2015.2.21");// 春节
		holidayList.add("2015.2.22");// 春节
		holidayList.add("2015.2.23");// 春节
		holidayList.add("2015.2.24");// 春节
		holidayList.add("2015.4.5");// 清明节
		holidayList.add("2015.4.6");// 清明节
		holidayList.add("2015.5.1");// 劳动节
		holidayList.add("2015.5.2");// 劳动节
		holidayList.add("2015.5.3");// 劳动节
		holidayList.add("2015.6.20");// 端午节
		holidayList.add("2015.6.21");// 端午节
		holidayList.add("2015.6.22");// 端午节
		holidayList.add("2015.9.27");// 中秋节
		holidayList.add("2015.10.1");// 国庆节
		holidayList.add("2015.10.2");// 国庆节
		holidayList.add("2015.10.3");// 国庆节
		holidayList.add("2015.10.4");// 国庆节
		holidayList.add("2015.10.5");// 国庆节
		holidayList.add("2015.10.6");// 国庆节
		holidayList.add("2015.10.7");// 国庆节
		
		workList = new ArrayList<String>();
		workList.add("2014.1.26");
		workList.add("2014.2.8");
		workList.add("2014.5.4");
		workList.add("2014.9.28");
		workList.add("2014.10.11");
		
		workList.add("2015.1.4");
		workList.add("2015.2.15");
		workList.add("2015.2.28");
		workList.add("2015.10.10");
	}
	/**
	 * Loads neither the circle drawables nor the dates; only the two-argument constructor prepares
	 * the grid.
	 */
	public CalendarGridViewAdapter(Activity context) {
		this.mContext = context;
		this.resources = mContext.getResources();
	}
	/**
	 * calStartDate must be set before getDates reads and moves it.
	 */
	public CalendarGridViewAdapter(Activity context, Calendar cal) {
		calStartDate =cal;
		this.mContext = context;
		this.resources = mContext.getResources();
		currentDayBg = resources.getDrawable(R.drawable.shape_circle_red_bg);
		selectedDayBg = resources.getDrawable(R.drawable.shape_circle_gray_bg);
		titles = getDates();
	}
	/**
	 * Only read in getView, so cells already drawn change once the grid redraws them.
	 */
	public void setSelectedDate(Calendar cal){
		this.calSelected = cal;
	}
	// 设置日历控件要显示的日期范围
		private void UpdateStartDateForMonth() {
			calStartDate.set(Calendar.DATE, 1); // 设置成当月第一天
			iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 得到当前日历显示的月
			 //星期一是2|星期天是1
			int iDay = 0;
			 int iFirstDayOfWeek = Calendar.MONDAY;
			 int iStartDay = iFirstDayOfWeek;
			 if (iStartDay == Calendar.MONDAY) {
			  // Counts the days back from the 1st to the Monday on or before it: a Wednesday gives
			  // 4 - 2 = 2; a Sunday gives 1 - 2 = -1, which becomes 6.
			  iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			  if (iDay < 0) {
			   iDay = 6;
			  }
			 }
			 if (iStartDay == Calendar.SUNDAY) {
			  iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			  if (iDay < 0) {
			   iDay = 6;
			  }
			 }
			calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
			// The extra day back makes the grid start on a Sunday: a 1st on Wednesday starts the
			// grid three days earlier, a 1st on Monday one day earlier, and a 1st on Sunday a full
			// week earlier.
			calStartDate.add(Calendar.DAY_OF_MONTH, -1);
		}
		private ArrayList<Date> getDates() {
			UpdateStartDateForMonth();
			ArrayList<Date> alArrayList = new ArrayList<Date>();
			// 42 cells fit any month, since at most seven leading days plus 31 days of the month
			// make 38.
			for (int i = 1; i <= 6* 7; i++) {
				alArrayList.add( calStartDate.getTime());
				calStartDate.add(Calendar.DAY_OF_MONTH, 1);
			}
			return alArrayList;
		}
		@Override
		public int getCount() {
			return this.titles.size();
		}
		@Override
		public Object getItem(int position) {
			return this.titles.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_griditem, null);
				holder.txtDay = (TextView) convertView.findViewById(R.id.tv1); //公历日
				holder.txtToDay = (TextView) convertView.findViewById(R.id.tv2); //农历日
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv); //休假、上班标志
				holder.ivBg = (ImageView) convertView.findViewById(R.id.calendar_grid_item_iv); //日期背景图
				convertView.setTag(R.string.tagKey1, holder);
			}else{
				holder = (Holder) convertView.getTag(R.string.tagKey1);
			}
			if(holder == null) {
				return convertView;
			}
			Date myDate = (Date) getItem(position);
			Calendar calCalendar = Calendar.getInstance();
			calCalendar.setTime( myDate);
			int year = calCalendar.get(Calendar.YEAR);
			int month = calCalendar.get(Calendar.MONTH) + 1;
			int day = calCalendar.get(Calendar.DATE);
			
			int iMonth = calCalendar.get(Calendar.MONTH);// 月

			int iDay = calCalendar.get(Calendar.DAY_OF_WEEK); // 星期几
			convertView.setBackgroundColor(resources.getColor(R.color.calendarbg));
			
			String gregorianHoliday = CalendarUtil.getGregorianHoliday(myDate);
			String lunarHoliday = CalendarUtil.getLunarHoliday(year, month, day);
			String solarTerms = CalendarUtil.getSoralTerm(myDate);
			// Keeps only the text after the first 月 of CalendarUtil's lunar date string.
			String lunar = CalendarUtil.getLunarInChn(myDate).split("月")[1];
			
			// Only the first non-empty label among Gregorian holiday, lunar holiday, solar term
			// and lunar day is shown; the colours set here can still be overridden below for
			// other-month days and today.
			if(!TextUtils.isEmpty(gregorianHoliday)){
				holder.txtToDay.setText(gregorianHoliday);
				holder.txtToDay.setTextColor(Color.parseColor("#b31e12"));
				holder.txtDay.setTextColor(Color.parseColor("#b31e12"));
			}else if(!TextUtils.isEmpty(lunarHoliday)){
				holder.txtToDay.setText(lunarHoliday);
				holder.txtToDay.setTextColor(Color.parseColor("#b31e12"));
				holder.txtDay.setTextColor(Color.parseColor("#b31e12"));
			}else if(!TextUtils.isEmpty(solarTerms)){
				holder.txtToDay.setText( solarTerms );
				holder.txtToDay.setTextColor( Color.parseColor("#0093E0") );
				holder.txtDay.setTextColor( resources.getColor(R.color.text) );
			}else if(!TextUtils.isEmpty(lunar)){
				holder.txtToDay.setText( lunar);
				holder.txtDay.setTextColor(resources.getColor(R.color.text));
				holder.txtToDay.setTextColor(resources.getColor(R.color.text));
			}
			
			String key = new StringBuilder().append(year).append(".").append(month).append(".").append(day).toString() ;
			// A date in both lists would get the holiday icon, since holidayList is checked first.
			if(holidayList.contains(key)){
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(R.drawable.lunar_holiday);
			}else if(workList.contains(key)){
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(R.drawable.lunar_work);
			}else{
				holder.ivIcon.setVisibility(View.INVISIBLE);
			}
			
			// Leading and trailing days from neighbouring months are greyed, and tagKey3 records
			// false for them and true for in-month days.
			if(iMonth != iMonthViewCurrentMonth ) {
				holder.txtToDay.setTextColor(Color.parseColor("#CCCDCC"));
				holder.txtDay.setTextColor(Color.parseColor("#CCCDCC"));
				convertView.setTag(R.string.tagKey3, false);
			} 
			else
				convertView.setTag(R.string.tagKey3, true);
			// Today's check runs after this one, so on today's cell the today background replaces
			// the selected one and its text turns white even when it lies outside the displayed
			// month.
			if(calSelected != null && equalsDate(calSelected.getTime(),myDate)) {
				holder.ivBg.setBackgroundDrawable(selectedDayBg);
			}
			else
				holder.ivBg.setBackgroundDrawable(null);
			
			if(equalsDate(calToday.getTime(), myDate)) {
				holder.txtToDay.setTextColor( resources.getColor(R.color.white) );
				holder.txtDay.setTextColor( resources.getColor(R.color.white) );
				holder.ivBg.setBackgroundDrawable(currentDayBg);
			} 	
			holder.txtDay.setText(String.valueOf(day));
			// The cell's Date is stored under tagKey2 alongside the holder under tagKey1.
			convertView.setTag(R.string.tagKey2,  myDate);
			return convertView;
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		/**
		 * Compares year, month and day of month through Date's local-time getters, so the time of
		 * day is ignored.
		 */
		private Boolean equalsDate(Date date1, Date date2) {
			if(date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate()) {
				return true;
			}
			else
				return false;
		}
		
		/**
		 * Caches the four views found in the inflated cell so recycled views skip findViewById.
		 */
		class Holder{
			TextView txtDay;
			TextView txtToDay;
			ImageView ivIcon; 
			ImageView ivBg; 
		}
}
