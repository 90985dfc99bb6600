/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Makes a region's weather for any day and hour from its climate numbers (data/regions.txt):
 * temperatures, sky, rain or snow, wind, humidity, air quality, UV. The same region and date always
 * give the same weather (every random draw is a hash of region name, date and a purpose), and
 * neighbouring days are related (temperature anomalies carry over, rain tends to persist).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;

import stubserver.Regions.Region;

public final class WeatherModel {

	private WeatherModel() {
	}

	/** One day's weather. dayText/nightText are single conditions such as "晴", "小雨". */
	public static final class Day {
		public LocalDate date;
		public int high;
		public int low;
		public String dayText;
		public String nightText;
		public String windDirection;
		public String windPowerDay;
		public String windPowerNight;
		public int humidity;
		public int aqi;
		public int pm25;
		public int pm10;
		public double co;
		public int no2;
		public int so2;
		public int o3;
		public int uv;
		public boolean precipitation;

		/** "晴" or "多云转小雨". */
		public String weather() {
			return dayText.equals(nightText) ? dayText : dayText + "转" + nightText;
		}

		/** "微风", "3~4级" or "3~4级转微风". */
		public String windPower() {
			return windPowerDay.equals(windPowerNight) ? windPowerDay : windPowerDay + "转" + windPowerNight;
		}

		/** The weather sign of the day part (1 晴 2 多云 3 阴 4 雨 5 雾 6 雪 7 沙 8 霾). */
		public int sign() {
			return WeatherModel.sign(dayText);
		}

		/** The precipitation of the day, or null: "小雨", "中雪", "雷阵雨"... */
		public String precipitationText() {
			if (isPrecipitation(dayText)) {
				return dayText;
			}
			return isPrecipitation(nightText) ? nightText : null;
		}
	}

	/** One hour's weather. */
	public static final class Hour {
		public LocalDateTime time;
		public int temperature;
		public String text;
		public int humidity;
		public String windDirection;
		public String windPower;
	}

	private static final String[] DIRECTIONS = { "北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风" };
	private static final String[] POWERS = { "微风", "3~4级", "4~5级", "5~6级", "6~7级" };

	// ---------------------------------------------------------------- days

	public static Day day(Region r, LocalDate d) {
		Day day = new Day();
		day.date = d;
		int m = d.getMonthValue() - 1;
		double hum = climate(r.humidity, d);
		boolean rain = rainy(r, d);
		day.precipitation = rain;
		day.high = high(r, d);
		day.low = low(r, d);

		// sky and precipitation
		if (rain) {
			String p = precipitation(r, d, day.high, day.low);
			double part = u(r, d, "part");
			String other = u(r, d, "cover") < 0.6 ? "阴" : "多云";
			if (part < 0.5) {
				day.dayText = p;
				day.nightText = p;
			} else if (part < 0.75) {
				day.dayText = p;
				day.nightText = other;
			} else {
				day.dayText = other;
				day.nightText = p;
			}
		} else {
			double clear = clamp(0.62 - (hum - 50) / 90.0, 0.12, 0.7);
			double c = u(r, d, "cover");
			day.dayText = c < clear ? "晴" : c < clear + 0.28 ? "多云" : "阴";
			double v = u(r, d, "night");
			if (v < 0.65) {
				day.nightText = day.dayText;
			} else if (day.dayText.equals("晴")) {
				day.nightText = "多云";
			} else if (day.dayText.equals("多云")) {
				day.nightText = v < 0.82 ? "晴" : "阴";
			} else {
				day.nightText = "多云";
			}
			boolean foggySeason = m >= 9 || m <= 1;
			if (foggySeason && hum >= 70 && u(r, d, "fog") < 0.10) {
				day.dayText = "雾";
			}
		}

		// wind
		boolean winter = m <= 2 || m >= 10;
		boolean summer = m >= 4 && m <= 7;
		double wd = u(r, d, "winddir");
		if (winter && wd < 0.6) {
			day.windDirection = wd < 0.3 ? "北风" : "西北风";
		} else if (summer && wd < 0.6) {
			day.windDirection = wd < 0.3 ? "南风" : "东南风";
		} else {
			day.windDirection = DIRECTIONS[(int) (u(r, d, "winddir2") * DIRECTIONS.length)];
		}
		double w = u(r, d, "wind");
		int level = w < 0.5 ? 0 : w < 0.82 ? 1 : w < 0.95 ? 2 : 3;
		if (high(r, d.minusDays(1)) - day.high >= 5) {
			level++; // a cold front brings wind
		}
		day.windPowerDay = POWERS[Math.min(level, POWERS.length - 1)];
		day.windPowerNight = level > 0 && u(r, d, "windnight") < 0.3 ? "微风" : day.windPowerDay;
		if (level == 0 && u(r, d, "winddirN") < 0.35) {
			day.windDirection = "N"; // no steady direction
		}

		// humidity
		int h = (int) Math.round(hum + 8 * n(r, d, "hum") + (rain ? 14 : 0) - ("晴".equals(day.dayText) ? 8 : 0));
		day.humidity = (int) clamp(h, 12, 98);

		// air
		double a = climate(r.aqi, d) * Math.exp(0.8 * (0.6 * n(r, d, "aqi") + 0.4 * n(r, d.minusDays(1), "aqi")));
		if (rain) {
			a *= 0.55;
		}
		if (level >= 2) {
			a *= 0.7;
		}
		day.aqi = (int) clamp(Math.round(a), 12, 480);
		if (!rain && day.aqi > 200 && !"晴".equals(day.dayText)) {
			day.dayText = "霾";
		}
		day.pm25 = pm25(day.aqi);
		day.pm10 = (int) Math.round(day.pm25 * 1.55 + 8);
		day.co = Math.round((0.3 + day.pm25 / 110.0) * 10) / 10.0;
		day.no2 = (int) Math.round(12 + day.pm25 * 0.45);
		day.so2 = (int) Math.round(3 + day.pm25 * 0.1);
		day.o3 = (int) Math.round(30 + 5 * Math.max(0, day.high - 10) * ("晴".equals(day.dayText) ? 1.0 : 0.6));

		// ultraviolet: clear-sky noon strength by the sun's height, less under cloud
		double decl = 23.44 * Math.sin(2 * Math.PI * (d.getDayOfYear() - 81) / 365.0);
		double noon = Math.cos(Math.toRadians(r.lat - decl));
		double uv = 12 * noon * noon * noon;
		String t = day.dayText;
		double f = t.equals("晴") ? 1.0 : t.equals("多云") ? 0.7 : t.equals("阴") ? 0.4
				: isPrecipitation(t) ? 0.25 : 0.35;
		day.uv = (int) Math.max(1, Math.round(uv * f));
		return day;
	}

	/** The weather of the hour that contains t. */
	public static Hour hour(Region r, LocalDateTime t) {
		LocalDateTime slot = t.withMinute(0).withSecond(0).withNano(0);
		LocalDate d = slot.toLocalDate();
		int h = slot.getHour();
		Hour hour = new Hour();
		hour.time = slot;
		hour.temperature = (int) Math.round(temperatureAt(r, d, h));
		Day today = day(r, d);
		Day source = h < 6 ? day(r, d.minusDays(1)) : today;
		boolean daytime = h >= 6 && h < 18;
		hour.text = daytime ? source.dayText : source.nightText;
		hour.windDirection = source.windDirection;
		hour.windPower = daytime ? source.windPowerDay : source.windPowerNight;
		int hum = (int) Math.round(today.humidity + 10 * Math.cos(2 * Math.PI * (h - 4) / 24.0));
		hour.humidity = (int) clamp(hum, 10, 100);
		return hour;
	}

	/** Temperature at hour h of day d: lows at 05:00, highs at 14:00, cosine in between. */
	static double temperatureAt(Region r, LocalDate d, int h) {
		double from, to, frac;
		if (h < 5) {
			from = high(r, d.minusDays(1));
			to = low(r, d);
			frac = (h + 10) / 15.0;
		} else if (h < 14) {
			from = low(r, d);
			to = high(r, d);
			frac = (h - 5) / 9.0;
		} else {
			from = high(r, d);
			to = low(r, d.plusDays(1));
			frac = (h - 14) / 15.0;
		}
		return from + (to - from) * (1 - Math.cos(Math.PI * frac)) / 2;
	}

	// ---------------------------------------------------------------- the pieces of a day

	/** Temperature anomaly, carried over two days. */
	private static double anomaly(Region r, LocalDate d) {
		return 6.5 * (0.5 * n(r, d, "t") + 0.3 * n(r, d.minusDays(1), "t") + 0.2 * n(r, d.minusDays(2), "t"));
	}

	private static boolean rainyRaw(Region r, LocalDate d) {
		double p = climate(r.rainDays, d) / 30.4;
		return u(r, d, "rain") < p;
	}

	static boolean rainy(Region r, LocalDate d) {
		return rainyRaw(r, d) || (rainyRaw(r, d.minusDays(1)) && u(r, d, "rain2") < 0.3);
	}

	static int high(Region r, LocalDate d) {
		double range = 1.5 * n(r, d, "range");
		double v = climate(r.high, d) + anomaly(r, d) + range / 2 - (rainy(r, d) ? 2.5 : 0);
		return Math.max((int) Math.round(v), low(r, d) + 2);
	}

	static int low(Region r, LocalDate d) {
		double range = 1.5 * n(r, d, "range");
		double v = climate(r.low, d) + anomaly(r, d) * 0.8 - range / 2 + (rainy(r, d) ? 0.5 : 0);
		return (int) Math.round(v);
	}

	private static String precipitation(Region r, LocalDate d, int high, int low) {
		double i = u(r, d, "intensity");
		double k = u(r, d, "kind");
		if (high <= 2 && low <= -1) {
			return i < 0.6 ? "小雪" : i < 0.9 ? "中雪" : "大雪";
		}
		if (low <= 1 && high <= 6) {
			return "雨夹雪";
		}
		if (high >= 26 && k < 0.45) {
			return "雷阵雨";
		}
		if (k < 0.2) {
			return "阵雨";
		}
		if (i < 0.55) {
			return "小雨";
		}
		if (i < 0.8) {
			return "中雨";
		}
		if (i < 0.95 || high < 24) {
			return "大雨";
		}
		return "暴雨";
	}

	// ---------------------------------------------------------------- codes and texts

	/** Weather sign of a condition text, in the app's numbering (as util.WeatherFormartUtil reads it). */
	public static int sign(String text) {
		if (text.contains("雨")) {
			return 4;
		}
		if (text.contains("雪")) {
			return 6;
		}
		if (text.contains("沙") || text.contains("尘")) {
			return 7;
		}
		if (text.contains("晴")) {
			return 1;
		}
		if (text.contains("阴")) {
			return 3;
		}
		if (text.contains("雾")) {
			return 5;
		}
		if (text.contains("霾")) {
			return 8;
		}
		return 2;
	}

	public static boolean isPrecipitation(String text) {
		return text.contains("雨") || text.contains("雪");
	}

	/** The air-quality level of an AQI: 优 良 轻度污染 中度污染 重度污染 严重污染. */
	public static String airQuality(int aqi) {
		return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : aqi <= 200 ? "中度污染"
				: aqi <= 300 ? "重度污染" : "严重污染";
	}

	/** The advice that goes with an AQI. */
	public static String airQualityDesc(int aqi) {
		if (aqi <= 50) {
			return "空气质量令人满意，基本无空气污染，各类人群可正常活动。";
		}
		if (aqi <= 100) {
			return "空气质量可接受，极少数异常敏感人群应减少户外活动。";
		}
		if (aqi <= 150) {
			return "易感人群症状有轻度加剧，儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼。";
		}
		if (aqi <= 200) {
			return "进一步加剧易感人群症状，一般人群适量减少户外运动。";
		}
		if (aqi <= 300) {
			return "心脏病和肺病患者症状显著加剧，一般人群应减少户外运动。";
		}
		return "健康人群运动耐受力降低，有明显强烈症状，应避免户外活动。";
	}

	/** PM2.5 (ug/m3) whose sub-index is the given AQI (China's HJ 633 breakpoints). */
	static int pm25(int aqi) {
		int[] iaqi = { 0, 50, 100, 150, 200, 300, 400, 500 };
		int[] conc = { 0, 35, 75, 115, 150, 250, 350, 500 };
		for (int i = 1; i < iaqi.length; i++) {
			if (aqi <= iaqi[i]) {
				return (int) Math.round(conc[i - 1] + (double) (aqi - iaqi[i - 1]) * (conc[i] - conc[i - 1])
						/ (iaqi[i] - iaqi[i - 1]));
			}
		}
		return 500;
	}

	/** The number at the start of a wind power text ("4~5级" gives 4, "微风" gives 2). */
	public static int windLevel(String power) {
		int n = 0;
		int i = 0;
		while (i < power.length() && Character.isDigit(power.charAt(i))) {
			n = n * 10 + (power.charAt(i) - '0');
			i++;
		}
		return i == 0 ? 2 : n;
	}

	// ---------------------------------------------------------------- climate and random draws

	/** A monthly climate value for a day, interpolated between the middles of the months. */
	static double climate(double[] months, LocalDate d) {
		double pos = d.getMonthValue() - 1 + (d.getDayOfMonth() - 15.5) / d.lengthOfMonth();
		int a = (int) Math.floor(pos);
		double f = pos - a;
		return months[Math.floorMod(a, 12)] * (1 - f) + months[Math.floorMod(a + 1, 12)] * f;
	}

	/** A draw in [0, 1) fixed by region, date and purpose. */
	static double u(Region r, LocalDate d, String purpose) {
		return u(r.name + "|" + d + "|" + purpose);
	}

	/** A draw in [-1, 1). */
	static double n(Region r, LocalDate d, String purpose) {
		return 2 * u(r, d, purpose) - 1;
	}

	/** A draw in [0, 1) fixed by a text (FNV-1a, then the SplitMix64 finaliser). */
	static double u(String key) {
		long h = 0xcbf29ce484222325L;
		for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
			h ^= (b & 0xff);
			h *= 0x100000001b3L;
		}
		h += 0x9e3779b97f4a7c15L;
		h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
		h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
		h = h ^ (h >>> 31);
		return (h >>> 11) / (double) (1L << 53);
	}

	static double clamp(double v, double lo, double hi) {
		return Math.max(lo, Math.min(hi, v));
	}
}
