package com.cmcc.nqweather.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历与节日、节气工具类（公历 1900-01-31 起至农历 2100 年末）。
 * <p>
 * 农历由 1900-2100 年的农历年份表推算；二十四节气按太阳视黄经（VSOP87 截断级数）计算，
 * 以北京时间 (UTC+8) 定日。
 */
public class CalendarUtil {

	/**
	 * 1900-2100 年每个农历年的数据：低 4 位为闰月月份（0 为无闰月）；第 4-15 位自高到低
	 * 为 1-12 月的大小（1 为 30 天，0 为 29 天），即 m 月对应 0x10000 >> m；第 16 位为闰月大小。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
			0x0d520 // 2100
	};

	private static final int MIN_YEAR = 1900;

	private static final int MAX_YEAR = 2100;

	/** 农历 1900 年正月初一 = 公历 1900-01-31 */
	private static final int BASE_EPOCH_DAY = epochDay(1900, 1, 31);

	/** 表内最后一天（农历 2100 年除夕） */
	private static final int LAST_EPOCH_DAY = BASE_EPOCH_DAY + totalLunarDays() - 1;

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };

	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };

	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

	private static final String[] DAY_TENS = { "初", "十", "廿" };

	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** 二十四节气，自小寒（太阳视黄经 285°）起每 15° 一个，公历每月两个 */
	private static final String[] SOLAR_TERMS = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
			"立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪",
			"大雪", "冬至" };

	/** 公历节日，键为 月*100+日 */
	private static final int[] GREGORIAN_HOLIDAY_DATES = { 101, 214, 308, 312, 401, 501, 504, 601, 701, 801, 910,
			1001, 1225 };

	private static final String[] GREGORIAN_HOLIDAY_NAMES = { "元旦", "情人节", "妇女节", "植树节", "愚人节", "劳动节",
			"青年节", "儿童节", "建党节", "建军节", "教师节", "国庆节", "圣诞节" };

	/** 农历节日（非闰月），键为 月*100+日；除夕另算 */
	private static final int[] LUNAR_HOLIDAY_DATES = { 101, 115, 505, 707, 715, 815, 909, 1208, 1223 };

	private static final String[] LUNAR_HOLIDAY_NAMES = { "春节", "元宵节", "端午节", "七夕节", "中元节", "中秋节",
			"重阳节", "腊八节", "小年" };

	/**
	 * 公历日期的农历，形如 "农历  八月十五"、"农历  闰四月初一"（"农历" 后两个空格，月名后为 "月"）
	 */
	public static String getLunarInChn(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long[] lunar = calElement(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		StringBuilder sb = new StringBuilder("农历  ");
		if (lunar[3] == 1) {
			sb.append("闰");
		}
		sb.append(MONTH_NAMES[(int) lunar[1] - 1]).append("月").append(getLunarDayName((int) lunar[2]));
		return sb.toString();
	}

	/**
	 * 农历年份的干支名，例如 2026 为 "丙午"
	 */
	public static String cyclical(int lunarYear) {
		int index = lunarYear - 4;
		return GAN[floorMod(index, 10)] + ZHI[floorMod(index, 12)];
	}

	/**
	 * 公历 year-month-day（month 为 1-12）对应的农历：{农历年, 农历月 (1-12), 农历日 (1-30), 是否闰月 (1/0)}
	 * 
	 * @throws IllegalArgumentException 日期早于 1900-01-31 或晚于农历 2100 年末
	 */
	public static long[] calElement(int year, int month, int day) {
		return lunarOf(epochDay(year, month, day));
	}

	/**
	 * 公历 year-month-day（month 为 1-12）当天的农历节日，例如 "春节"、"中秋节"、"除夕"，没有时为 ""
	 */
	public static String getLunarHoliday(int year, int month, int day) {
		int epochDay = epochDay(year, month, day);
		long[] lunar = lunarOf(epochDay);
		if (lunar[3] == 0) {
			int key = (int) (lunar[1] * 100 + lunar[2]);
			for (int i = 0; i < LUNAR_HOLIDAY_DATES.length; i++) {
				if (LUNAR_HOLIDAY_DATES[i] == key) {
					return LUNAR_HOLIDAY_NAMES[i];
				}
			}
		}
		// 除夕：次日为正月初一
		if (epochDay < LAST_EPOCH_DAY) {
			long[] next = lunarOf(epochDay + 1);
			if (next[1] == 1 && next[2] == 1 && next[3] == 0) {
				return "除夕";
			}
		}
		return "";
	}

	/**
	 * 公历节日，例如 "元旦"、"国庆节"，没有时为 ""
	 */
	public static String getGregorianHoliday(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int key = (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
		for (int i = 0; i < GREGORIAN_HOLIDAY_DATES.length; i++) {
			if (GREGORIAN_HOLIDAY_DATES[i] == key) {
				return GREGORIAN_HOLIDAY_NAMES[i];
			}
		}
		return "";
	}

	/**
	 * 当天交节的节气名，例如 "冬至"，不是节气日时为 ""
	 */
	public static String getSoralTerm(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int today = epochDay(year, month, cal.get(Calendar.DATE));
		for (int index = (month - 1) * 2; index <= (month - 1) * 2 + 1; index++) {
			if (solarTermEpochDay(year, index) == today) {
				return SOLAR_TERMS[index];
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- 农历

	private static long[] lunarOf(int epochDay) {
		int offset = epochDay - BASE_EPOCH_DAY;
		if (offset < 0) {
			throw new IllegalArgumentException("date before 1900-01-31");
		}
		int year = MIN_YEAR;
		int days = lunarYearDays(year);
		while (offset >= days) {
			offset -= days;
			year++;
			if (year > MAX_YEAR) {
				throw new IllegalArgumentException("date after the lunar year " + MAX_YEAR);
			}
			days = lunarYearDays(year);
		}
		int leapMonth = leapMonth(year);
		boolean isLeap = false;
		int month = 1;
		while (true) {
			days = lunarMonthDays(year, month);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (month == leapMonth) {
				days = leapMonthDays(year);
				if (offset < days) {
					isLeap = true;
					break;
				}
				offset -= days;
			}
			month++;
		}
		return new long[] { year, month, offset + 1, isLeap ? 1 : 0 };
	}

	/** 表内全部农历年的天数 */
	private static int totalLunarDays() {
		int sum = 0;
		for (int y = MIN_YEAR; y <= MAX_YEAR; y++) {
			sum += lunarYearDays(y);
		}
		return sum;
	}

	private static int lunarYearDays(int year) {
		int sum = 0;
		for (int month = 1; month <= 12; month++) {
			sum += lunarMonthDays(year, month);
		}
		return sum + leapMonthDays(year);
	}

	private static int lunarMonthDays(int year, int month) {
		return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int leapMonth(int year) {
		return LUNAR_INFO[year - MIN_YEAR] & 0xf;
	}

	private static int leapMonthDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	private static String getLunarDayName(int day) {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
	}

	// ---------------------------------------------------------------- 节气

	/**
	 * year 年第 index 个节气（0 为小寒）交节时刻在北京时间的日期（1970-01-01 起的天数）
	 */
	private static int solarTermEpochDay(int year, int index) {
		double target = (285 + 15 * index) % 360;
		// 初值：小寒约在 1 月 6 日，之后每个节气约 15.22 天
		double jde = epochDay(year, 1, 6) + 2440587.5 + index * 15.2184;
		for (int i = 0; i < 10; i++) {
			double diff = target - apparentSolarLongitude(jde);
			diff = (diff + 540) % 360 - 180;
			jde += diff * 365.2422 / 360;
			if (Math.abs(diff) < 1e-7) {
				break;
			}
		}
		double jdBeijing = jde - deltaT(year) / 86400 + 8.0 / 24;
		return (int) Math.floor(jdBeijing + 0.5) - 2440588;
	}

	/**
	 * 力学时儒略日 jde 的太阳视黄经（度）：VSOP87 地球日心黄经截断级数 + FK5 修正 + 章动 + 光行差
	 */
	private static double apparentSolarLongitude(double jde) {
		double tau = (jde - 2451545.0) / 365250;
		double t = tau * 10;
		double l = 0;
		double power = 1;
		for (double[][] series : EARTH_L) {
			double sum = 0;
			for (double[] term : series) {
				sum += term[0] * Math.cos(term[1] + term[2] * tau);
			}
			l += sum * power;
			power *= tau;
		}
		// 地心黄经 = 日心黄经 + 180°
		double longitude = Math.toDegrees(l / 1e8) + 180;
		// FK5
		longitude += -0.09033 / 3600;
		// 章动（主要项）
		double omega = Math.toRadians(125.04452 - 1934.136261 * t);
		double sunMean = Math.toRadians(280.4665 + 36000.7698 * t);
		double moonMean = Math.toRadians(218.3165 + 481267.8813 * t);
		double nutation = -17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sunMean) - 0.23 * Math.sin(2 * moonMean)
				+ 0.21 * Math.sin(2 * omega);
		longitude += nutation / 3600;
		// 光行差
		longitude += -20.4898 / 3600;
		longitude %= 360;
		if (longitude < 0) {
			longitude += 360;
		}
		return longitude;
	}

	/** 力学时与世界时之差 ΔT（秒）：1900-2000 年每 10 年的观测值间线性插值，之后用外推式 */
	private static final double[] DELTA_T = { -2.8, 10.4, 21.2, 24.0, 24.3, 29.1, 33.2, 40.2, 50.5, 56.9, 63.8 };

	private static double deltaT(int year) {
		if (year >= 2005) {
			double t = year - 2000;
			return 62.92 + 0.32217 * t + 0.005589 * t * t;
		}
		if (year >= 2000) {
			return 63.8 + (year - 2000) * 0.18;
		}
		if (year <= 1900) {
			return DELTA_T[0];
		}
		int i = (year - 1900) / 10;
		return DELTA_T[i] + (DELTA_T[i + 1] - DELTA_T[i]) * (year - 1900 - i * 10) / 10;
	}

	/** VSOP87 地球日心黄经 L0-L5 的截断项 {A, B, C}：A cos(B + C tau)，单位 1e-8 弧度 */
	private static final double[][][] EARTH_L = {
			{ { 175347046, 0, 0 }, { 3341656, 4.6692568, 6283.07585 }, { 34894, 4.6261, 12566.1517 },
					{ 3497, 2.7441, 5753.3849 }, { 3418, 2.8289, 3.5231 }, { 3136, 3.6277, 77713.7715 },
					{ 2676, 4.4181, 7860.4194 }, { 2343, 6.1352, 3930.2097 }, { 1324, 0.7425, 11506.7698 },
					{ 1273, 2.0371, 529.691 }, { 1199, 1.1096, 1577.3435 }, { 990, 5.233, 5884.927 },
					{ 902, 2.045, 26.298 }, { 857, 3.508, 398.149 }, { 780, 1.179, 5223.694 },
					{ 753, 2.533, 5507.553 }, { 505, 4.583, 18849.228 }, { 492, 4.205, 775.523 },
					{ 357, 2.92, 0.067 }, { 317, 5.849, 11790.629 }, { 284, 1.899, 796.298 },
					{ 271, 0.315, 10977.079 }, { 243, 0.345, 5486.778 }, { 206, 4.806, 2544.314 },
					{ 205, 1.869, 5573.143 }, { 202, 2.458, 6069.777 }, { 156, 0.833, 213.299 },
					{ 132, 3.411, 2942.463 }, { 126, 1.083, 20.775 }, { 115, 0.645, 0.98 },
					{ 103, 0.636, 4694.003 }, { 102, 0.976, 15720.839 }, { 102, 4.267, 7.114 },
					{ 99, 6.21, 2146.17 }, { 98, 0.68, 155.42 }, { 86, 5.98, 161000.69 }, { 85, 1.3, 6275.96 },
					{ 85, 3.67, 71430.7 }, { 80, 1.81, 17260.15 }, { 79, 3.04, 12036.46 }, { 75, 1.76, 5088.63 },
					{ 74, 3.5, 3154.69 }, { 74, 4.68, 801.82 }, { 70, 0.83, 9437.76 }, { 62, 3.98, 8827.39 },
					{ 61, 1.82, 7084.9 }, { 57, 2.78, 6286.6 }, { 56, 4.39, 14143.5 }, { 56, 3.47, 6279.55 },
					{ 52, 0.19, 12139.55 }, { 52, 1.33, 1748.02 }, { 51, 0.28, 5856.48 }, { 49, 0.49, 1194.45 },
					{ 41, 5.37, 8429.24 }, { 41, 2.4, 19651.05 }, { 39, 6.17, 10447.39 }, { 37, 6.04, 10213.29 },
					{ 37, 2.57, 1059.38 }, { 36, 1.71, 2352.87 }, { 36, 1.78, 6812.77 }, { 33, 0.59, 17789.85 },
					{ 30, 0.44, 83996.85 }, { 30, 2.74, 1349.87 }, { 25, 3.16, 4690.48 } },
			{ { 628331966747.0, 0, 0 }, { 206059, 2.678235, 6283.07585 }, { 4303, 2.6351, 12566.1517 },
					{ 425, 1.59, 3.523 }, { 119, 5.796, 26.298 }, { 109, 2.966, 1577.344 }, { 93, 2.59, 18849.23 },
					{ 72, 1.14, 529.69 }, { 68, 1.87, 398.15 }, { 67, 4.41, 5507.55 }, { 59, 2.89, 5223.69 },
					{ 56, 2.17, 155.42 }, { 45, 0.4, 796.3 }, { 36, 0.47, 775.52 }, { 29, 2.65, 7.11 },
					{ 21, 5.34, 0.98 }, { 19, 1.85, 5486.78 }, { 19, 4.97, 213.3 }, { 17, 2.99, 6275.96 },
					{ 16, 0.03, 2544.31 }, { 16, 1.43, 2146.17 }, { 15, 1.21, 10977.08 }, { 12, 2.83, 1748.02 },
					{ 12, 3.26, 5088.63 }, { 12, 5.27, 1194.45 }, { 12, 2.08, 4694.0 }, { 11, 0.77, 553.57 },
					{ 10, 1.3, 6286.6 }, { 10, 4.24, 1349.87 }, { 9, 2.7, 242.73 }, { 9, 5.64, 951.72 },
					{ 8, 5.3, 2352.87 }, { 6, 2.65, 9437.76 }, { 6, 4.67, 4690.48 } },
			{ { 52919, 0, 0 }, { 8720, 1.0721, 6283.0758 }, { 309, 0.867, 12566.152 }, { 27, 0.05, 3.52 },
					{ 16, 5.19, 26.3 }, { 16, 3.68, 155.42 }, { 10, 0.76, 18849.23 }, { 9, 2.06, 77713.77 },
					{ 7, 0.83, 775.52 }, { 5, 4.66, 1577.34 }, { 4, 1.03, 7.11 }, { 4, 3.44, 5573.14 },
					{ 3, 5.14, 796.3 }, { 3, 6.05, 5507.55 }, { 3, 1.19, 242.73 }, { 3, 6.12, 529.69 },
					{ 3, 0.31, 398.15 }, { 3, 2.28, 553.57 }, { 2, 4.38, 5223.69 }, { 2, 3.75, 0.98 } },
			{ { 289, 5.844, 6283.076 }, { 35, 0, 0 }, { 17, 5.49, 12566.15 }, { 3, 5.2, 155.42 },
					{ 1, 4.72, 3.52 }, { 1, 5.3, 18849.23 }, { 1, 5.97, 242.73 } },
			{ { 114, 3.142, 0 }, { 8, 4.13, 6283.08 }, { 1, 3.84, 12566.15 } },
			{ { 1, 3.14, 0 } } };

	// ---------------------------------------------------------------- 公共

	/** 公历日期距 1970-01-01 的天数 */
	private static int epochDay(int year, int month, int day) {
		int y = month <= 2 ? year - 1 : year;
		int era = (y >= 0 ? y : y - 399) / 400;
		int yoe = y - era * 400;
		int doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
		int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}

	private static int floorMod(int x, int y) {
		int r = x % y;
		return r < 0 ? r + y : r;
	}
}
