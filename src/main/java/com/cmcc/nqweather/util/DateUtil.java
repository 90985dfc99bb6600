/*
 * Formats, parses and compares the app's date strings, and turns times into Chinese weekday names
 * and short relative labels. Most string entry points go through the private parse, which reads
 * from the start of the string and returns null rather than throwing. Each weekday lookup indexes
 * WEEK_DAYS with Calendar.DAY_OF_WEEK minus one. No state is shared beyond constants, and each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.cmcc.nqweather.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类。
 * <p>
 * 服务器时间（发布时间、预报日期等）为 "yyyy-MM-dd HH:mm:ss"；星期名为 "星期一" … "星期六"、"星期天"。
 */
public class DateUtil {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * Sunday comes first because Calendar.SUNDAY is 1, so DAY_OF_WEEK minus one lines up: Monday
	 * (2) gives index 1, "星期一".
	 */
	private static final String[] WEEK_DAYS = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 86,400,000 ms; declaring it long makes days * ONE_DAY a long product.
	 */
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/**
	 * 按 pattern 格式化日期
	 */
	public static String formatTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按 pattern 格式化毫秒时间
	 */
	public static String formatTime(long time, String pattern) {
		return formatTime(new Date(time), pattern);
	}

	/**
	 * 按 pattern 解析，解析不了抛出 ParseException
	 */
	public static Date parseTime(String time, String pattern) throws ParseException {
		// Unlike the private parse, failure surfaces as a ParseException instead of null.
		return new SimpleDateFormat(pattern).parse(time);
	}

	/**
	 * 解析 "yyyy-MM-dd HH:mm:ss"，解析不了返回 null
	 */
	public static Date StrToDate(String str) {
		return parse(str, DATE_TIME_PATTERN);
	}

	/**
	 * 解析 "yyyy-MM-dd"（其后的时间部分忽略），解析不了返回 null
	 */
	public static Date StrToDate2(String str) {
		return parse(str, DATE_PATTERN);
	}

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getcurrentTime() {
		return getcurrentTime(DATE_TIME_PATTERN);
	}

	/**
	 * 按 pattern 格式化的当前时间
	 */
	public static String getcurrentTime(String pattern) {
		return formatTime(new Date(), pattern);
	}

	/**
	 * 今天是星期几
	 */
	public static String getWeekDayByTime() {
		return getWeekDayByTime(System.currentTimeMillis());
	}

	/**
	 * 毫秒时间是星期几
	 */
	public static String getWeekDayByTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar.getInstance uses the default time zone, so the weekday is the local one.
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * "yyyy-MM-dd"（可带时间）日期是星期几，解析不了返回 ""
	 */
	public static String getWeekDayByTime(String date) {
		// The date-only pattern stops after the day, so an input that also carries a time still
		// yields the weekday.
		return weekDayOf(parse(date, DATE_PATTERN));
	}

	/**
	 * "yyyy/MM/dd" 日期是星期几，解析不了返回 ""
	 */
	public static String getWeekDayByTime2(String date) {
		return weekDayOf(parse(date, "yyyy/MM/dd"));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 时间是星期几，解析不了返回 ""
	 */
	public static String getWeekDayByTime3(String time) {
		return weekDayOf(parse(time, DATE_TIME_PATTERN));
	}

	/**
	 * "yyyy-MM-dd" 日期是星期几，解析不了返回 ""
	 */
	public static String getWeek2DayByTime(String date) {
		return weekDayOf(parse(date, DATE_PATTERN));
	}

	/**
	 * 今天之后第 offset 天是星期几（0 为今天，1 为明天）
	 */
	public static String getWeekDay(int offset) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls over months and years, and a negative offset goes back, so -1 gives
		// yesterday.
		cal.add(Calendar.DATE, offset);
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * date 之前 days 天的同一时刻
	 */
	public static Date getDateBefore(Date date, int days) {
		return getDateAfter(date, -days);
	}

	/**
	 * date 之后 days 天的同一时刻
	 */
	public static Date getDateAfter(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adding calendar days keeps the wall-clock time even across a daylight-saving change,
		// where adding ONE_DAY would not.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * 毫秒时间 time 是否早于现在 days 天以上
	 */
	public static boolean isSomeDaysAgo(long time, int days) {
		// The comparison is strict: a time exactly days * 24 h ago gives false. With days = 3 the
		// threshold is 259,200,000 ms. A future time gives a negative difference and so false.
		return System.currentTimeMillis() - time > days * ONE_DAY;
	}

	/**
	 * 三个 "yyyy-MM-dd HH:mm:ss" 时间：now 是否在 [start, end] 之内；任一解析不了为 false
	 */
	public static boolean isBetween(String now, String start, String end) {
		Date nowDate = StrToDate(now);
		Date startDate = StrToDate(start);
		Date endDate = StrToDate(end);
		if (nowDate == null || startDate == null || endDate == null) {
			return false;
		}
		// Negating before and after makes both ends inclusive: now equal to start or end returns
		// true.
		return !nowDate.before(startDate) && !nowDate.after(endDate);
	}

	/**
	 * 两个 "yyyy-MM-dd HH:mm:ss" 时间：time 是否晚于 specialTime；任一解析不了为 false
	 */
	public static boolean afterSpecialTime(String time, String specialTime) {
		Date date = StrToDate(time);
		Date specialDate = StrToDate(specialTime);
		if (date == null || specialDate == null) {
			return false;
		}
		// Strict: equal times give false.
		return date.after(specialDate);
	}

	/**
	 * 按 pattern 的精度比较，今天是否在 [startDate, endDate] 之内（含首尾两天）；解析不了为 false
	 */
	public static boolean isInSpecialDate(String startDate, String endDate, String pattern) {
		Date start = parse(startDate, pattern);
		Date end = parse(endDate, pattern);
		// The current time is formatted and re-parsed with the same pattern, which truncates it to
		// that precision. With "yyyy-MM-dd" it becomes today's midnight and matches start and end
		// exactly on those days.
		Date today = parse(getcurrentTime(pattern), pattern);
		if (start == null || end == null || today == null) {
			return false;
		}
		return !today.before(start) && !today.after(end);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 时间的近两天写法：今天为 "今天 HH:mm"，昨天为 "昨天 HH:mm"，
	 * 更早为 "yyyy-MM-dd HH:mm"；解析不了原样返回
	 */
	public static String getRecent2DayByDate(String time) {
		Date date = StrToDate(time);
		if (date == null) {
			return time;
		}
		String day = formatTime(date, DATE_PATTERN);
		// Calendar days are compared as date strings rather than as millisecond differences, so
		// any time today matches.
		if (day.equals(getcurrentTime(DATE_PATTERN))) {
			return "今天 " + formatTime(date, "HH:mm");
		}
		// Yesterday's date string comes from now minus 24 hours.
		if (day.equals(formatTime(System.currentTimeMillis() - ONE_DAY, DATE_PATTERN))) {
			return "昨天 " + formatTime(date, "HH:mm");
		}
		// Older and future times both fall through to the full form without seconds.
		return formatTime(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 上传日期 "yyyy-MM-dd"（可带时间）的列表写法 "dd M月"，例如 "2026-09-05" 为 "05 9月"
	 * （前两个字符总是日）；解析不了原样返回
	 */
	public static String getUploadMeituDate(String uptime) {
		Date date = parse(uptime, DATE_PATTERN);
		if (date == null) {
			return uptime;
		}
		// "dd" pads the day to two digits while "M" leaves the month unpadded.
		return formatTime(date, "dd M月");
	}

	private static String weekDayOf(Date date) {
		if (date == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 从开头按 pattern 解析（其后多余的文字忽略），解析不了返回 null
	 */
	private static Date parse(String str, String pattern) {
		if (str == null) {
			return null;
		}
		// The ParsePosition overload returns null on failure instead of throwing. It stops where
		// the pattern ends, so trailing text such as a time part is ignored. An empty string
		// yields null.
		return new SimpleDateFormat(pattern).parse(str, new ParsePosition(0));
	}
}
