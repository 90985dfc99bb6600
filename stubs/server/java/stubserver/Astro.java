/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Astronomy the weather replies need, computed (no tables): sunrise and sunset for a place, the sun's
 * longitude and the 24 solar terms, new moons, and from them the Chinese lunar date. Local times
 * are China time (UTC+8). Accuracy: minutes, which is enough for display.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

public final class Astro {

	private Astro() {
	}

	/** China time offset in days. */
	private static final double CHINA = 8.0 / 24.0;
	private static final double UNIX_EPOCH_JD = 2440587.5;
	/** TT - UT in days (about 69 s in the 2020s). */
	private static final double DELTA_T = 69.0 / 86400.0;

	/** Solar term names by index: index i starts when the sun's longitude reaches 15 * i degrees. */
	public static final String[] TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
			"立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水",
			"惊蛰" };

	/** Short Latin keys of the terms, same order (used for page anchors). */
	public static final String[] TERM_KEYS = { "chunfen", "qingming", "guyu", "lixia", "xiaoman", "mangzhong",
			"xiazhi", "xiaoshu", "dashu", "liqiu", "chushu", "bailu", "qiufen", "hanlu", "shuangjiang", "lidong",
			"xiaoxue", "daxue", "dongzhi", "xiaohan", "dahan", "lichun", "yushui", "jingzhe" };

	// ---------------------------------------------------------------- sunrise and sunset

	/**
	 * Sunrise and sunset in minutes after local midnight (UTC+8) for latitude/longitude in degrees,
	 * by the almanac algorithm with the zenith 90.833 degrees. Returns {rise, set}.
	 */
	public static int[] sunTimes(double lat, double lon, LocalDate date) {
		return new int[] { sunEvent(lat, lon, date, true), sunEvent(lat, lon, date, false) };
	}

	private static int sunEvent(double lat, double lon, LocalDate date, boolean rise) {
		int n = date.getDayOfYear();
		double lngHour = lon / 15.0;
		double t = n + ((rise ? 6.0 : 18.0) - lngHour) / 24.0;
		double m = 0.9856 * t - 3.289;
		double l = norm360(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634);
		double ra = norm360(Math.toDegrees(Math.atan(0.91764 * tan(l))));
		ra += Math.floor(l / 90.0) * 90.0 - Math.floor(ra / 90.0) * 90.0;
		ra /= 15.0;
		double sinDec = 0.39782 * sin(l);
		double cosDec = Math.cos(Math.asin(sinDec));
		double cosH = (cos(90.833) - sinDec * sin(lat)) / (cosDec * cos(lat));
		cosH = Math.max(-1, Math.min(1, cosH));
		double h = rise ? 360.0 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH));
		h /= 15.0;
		double localMean = h + ra - 0.06571 * t - 6.622;
		double ut = mod(localMean - lngHour, 24.0);
		double local = mod(ut + 8.0, 24.0);
		return (int) Math.round(local * 60.0);
	}

	/** "HH:mm" of minutes after midnight. */
	public static String hhmm(int minutes) {
		return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
	}

	// ---------------------------------------------------------------- the sun's longitude

	/** Apparent geometric longitude of the sun in degrees [0, 360) at Julian day jd. */
	public static double sunLongitude(double jd) {
		double t = (jd - 2451545.0) / 36525.0;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = 357.52911 + 35999.05029 * t - 0.0001537 * t * t;
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) + (0.019993 - 0.000101 * t) * sin(2 * m)
				+ 0.000289 * sin(3 * m);
		double omega = 125.04 - 1934.136 * t;
		return norm360(l0 + c - 0.00569 - 0.00478 * sin(omega));
	}

	/** The Julian day nearest to guess at which the sun's longitude is target degrees. */
	public static double sunLongitudeTime(double target, double guess) {
		double jd = guess;
		for (int i = 0; i < 8; i++) {
			double diff = norm180(target - sunLongitude(jd));
			jd += diff / 360.0 * 365.2422;
			if (Math.abs(diff) < 1e-7) {
				break;
			}
		}
		return jd;
	}

	/** The solar term in force at a moment: {index, startJd, nextStartJd}. */
	public static double[] solarTerm(LocalDateTime chinaTime) {
		double jd = jd(chinaTime);
		int index = (int) Math.floor(sunLongitude(jd) / 15.0) % 24;
		double start = sunLongitudeTime(index * 15.0, jd - 7);
		if (start > jd) {
			index = (index + 23) % 24;
			start = sunLongitudeTime(index * 15.0, jd - 15);
		}
		double next = sunLongitudeTime(((index + 1) % 24) * 15.0, start + 15);
		return new double[] { index, start, next };
	}

	// ---------------------------------------------------------------- new moons and the lunar date

	/** Julian day (UT) of new moon number k (k = 0 is the new moon of 2000-01-06), after Meeus ch. 49. */
	public static double newMoon(long k) {
		double t = k / 1236.85;
		double t2 = t * t, t3 = t2 * t, t4 = t3 * t;
		double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t2 - 0.000000150 * t3 + 0.00000000073 * t4;
		double e = 1 - 0.002516 * t - 0.0000074 * t2;
		double m = 2.5534 + 29.10535670 * k - 0.0000014 * t2 - 0.00000011 * t3;
		double mp = 201.5643 + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t3 - 0.000000058 * t4;
		double f = 160.7108 + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t3 + 0.000000011 * t4;
		double om = 124.7746 - 1.56375588 * k + 0.0020672 * t2 + 0.00000215 * t3;
		double corr = -0.40720 * sin(mp) + 0.17241 * e * sin(m) + 0.01608 * sin(2 * mp) + 0.01039 * sin(2 * f)
				+ 0.00739 * e * sin(mp - m) - 0.00514 * e * sin(mp + m) + 0.00208 * e * e * sin(2 * m)
				- 0.00111 * sin(mp - 2 * f) - 0.00057 * sin(mp + 2 * f) + 0.00056 * e * sin(2 * mp + m)
				- 0.00042 * sin(3 * mp) + 0.00042 * e * sin(m + 2 * f) + 0.00038 * e * sin(m - 2 * f)
				- 0.00024 * e * sin(2 * mp - m) - 0.00017 * sin(om) - 0.00007 * sin(mp + 2 * m)
				+ 0.00004 * sin(2 * mp - 2 * f) + 0.00004 * sin(3 * m) + 0.00003 * sin(mp + m - 2 * f)
				+ 0.00003 * sin(2 * mp + 2 * f) - 0.00003 * sin(mp + m + 2 * f) + 0.00003 * sin(mp - m + 2 * f)
				- 0.00002 * sin(mp - m - 2 * f) - 0.00002 * sin(3 * mp + m) + 0.00002 * sin(4 * mp);
		// the planetary arguments (A1..A14) add at most about a minute; left out
		return jde + corr - DELTA_T;
	}

	/** Number of the last new moon whose China-time day is on or before chinaDay. */
	private static long newMoonOnOrBefore(long chinaDay) {
		long k = (long) Math.floor((chinaMidnightJd(chinaDay) - 2451550.09766) / 29.530588861);
		while (chinaDay(newMoon(k)) > chinaDay) {
			k--;
		}
		while (chinaDay(newMoon(k + 1)) <= chinaDay) {
			k++;
		}
		return k;
	}

	/** China-time day (days since 1970-01-01) of the winter solstice of a Gregorian year. */
	private static long winterSolsticeDay(int year) {
		double guess = chinaMidnightJd(LocalDate.of(year, 12, 21).toEpochDay());
		return chinaDay(sunLongitudeTime(270.0, guess));
	}

	/** True when the days [start, end) hold a principal term (sun's longitude a multiple of 30 degrees). */
	private static boolean hasPrincipalTerm(long start, long end) {
		double a = sunLongitude(chinaMidnightJd(start));
		double b = sunLongitude(chinaMidnightJd(end));
		if (b < a) {
			b += 360.0;
		}
		return Math.floor(b / 30.0) > Math.floor(a / 30.0);
	}

	/** The lunar date of a day: {month (1-12), day (1-30), leap (1 or 0)}. */
	public static int[] lunarDate(LocalDate date) {
		long day = date.toEpochDay();
		int year = date.getYear();
		// the sui runs from the month holding one winter solstice to the month holding the next
		long startA = monthStartOfSolstice(year - 1);
		long startB = monthStartOfSolstice(year);
		if (day >= startB) {
			startA = startB;
			year++;
			startB = monthStartOfSolstice(year);
		} else if (day < startA) {
			startB = startA;
			year--;
			startA = monthStartOfSolstice(year - 1);
		}
		long ka = newMoonOnOrBefore(startA);
		long kb = newMoonOnOrBefore(startB);
		boolean leapSui = kb - ka == 13;
		boolean leapFound = false;
		int month = 11;
		boolean leap = false;
		for (long k = ka; k < kb; k++) {
			long s = chinaDay(newMoon(k));
			long e = chinaDay(newMoon(k + 1));
			if (k > ka) {
				if (leapSui && !leapFound && !hasPrincipalTerm(s, e)) {
					leapFound = true;
					leap = true;
				} else {
					month = month % 12 + 1;
					leap = false;
				}
			}
			if (day >= s && day < e) {
				return new int[] { month, (int) (day - s) + 1, leap ? 1 : 0 };
			}
		}
		throw new IllegalStateException("lunar date not found for " + date);
	}

	private static long monthStartOfSolstice(int year) {
		return chinaDay(newMoon(newMoonOnOrBefore(winterSolsticeDay(year))));
	}

	private static final String[] MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "冬月", "腊月" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** "闰二月初一", "八月十五" ... */
	public static String lunarText(LocalDate date) {
		int[] l = lunarDate(date);
		String month = (l[2] == 1 ? "闰" : "") + MONTHS[l[0] - 1];
		int d = l[1];
		String dayText;
		if (d == 10) {
			dayText = "初十";
		} else if (d == 20) {
			dayText = "二十";
		} else if (d == 30) {
			dayText = "三十";
		} else {
			dayText = DAY_TENS[d / 10] + DIGITS[d % 10 - 1];
		}
		return month + dayText;
	}

	// ---------------------------------------------------------------- helpers

	/** Julian day of a China-time moment. */
	public static double jd(LocalDateTime chinaTime) {
		return chinaTime.toEpochSecond(ZoneOffset.ofHours(8)) / 86400.0 + UNIX_EPOCH_JD;
	}

	/** China-time moment of a Julian day. */
	public static LocalDateTime chinaTime(double jd) {
		long seconds = Math.round((jd - UNIX_EPOCH_JD) * 86400.0);
		return LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.ofHours(8));
	}

	private static double chinaMidnightJd(long epochDay) {
		return epochDay + UNIX_EPOCH_JD - CHINA;
	}

	private static long chinaDay(double jd) {
		return (long) Math.floor(jd - UNIX_EPOCH_JD + CHINA);
	}

	private static double sin(double deg) {
		return Math.sin(Math.toRadians(deg));
	}

	private static double cos(double deg) {
		return Math.cos(Math.toRadians(deg));
	}

	private static double tan(double deg) {
		return Math.tan(Math.toRadians(deg));
	}

	private static double norm360(double d) {
		return mod(d, 360.0);
	}

	private static double norm180(double d) {
		double x = mod(d + 180.0, 360.0) - 180.0;
		return x;
	}

	private static double mod(double a, double b) {
		double r = a % b;
		return r < 0 ? r + b : r;
	}
}
