/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Turns the weather model into the JSON pieces the app's parsers read: a day of weatherAfterList or
 * noticelist (parser.WeatherParser, parser.NotificationParser), the 24 hours, sunrise and sunset,
 * life indexes, warnings (warnList / weatheralert) and weather notices (weathernotice).
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import stubserver.Regions.Region;
import stubserver.WeatherModel.Day;
import stubserver.WeatherModel.Hour;

public final class WeatherReports {

	private WeatherReports() {
	}

	private static final String[] WEEK_DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
	private static final String[] LEVELS = { "蓝色", "黄色", "橙色", "红色" };
	static final DateTimeFormatter COMPACT = DateTimeFormatter.BASIC_ISO_DATE;

	/** The day label the app expects: 前天 昨天 今天 明天 后天, else the weekday ("星期五"). */
	public static String label(LocalDate day, LocalDate today) {
		long offset = day.toEpochDay() - today.toEpochDay();
		if (offset == -2) {
			return "前天";
		}
		if (offset == -1) {
			return "昨天";
		}
		if (offset == 0) {
			return "今天";
		}
		if (offset == 1) {
			return "明天";
		}
		if (offset == 2) {
			return "后天";
		}
		return WEEK_DAYS[day.getDayOfWeek().getValue() - 1];
	}

	/** The forecast's publish time: the start of the current hour. */
	public static String publishTime(LocalDateTime now) {
		return now.withMinute(0).withSecond(0).withNano(0).format(State.DATE_TIME);
	}

	/** One day in the shape of weatherAfterList[] / noticelist[]; the real-time fields only for today. */
	public static Map<String, Object> dayJson(State state, Region r, LocalDate date, LocalDateTime now,
			List<Object> notices) {
		Day d = WeatherModel.day(r, date);
		boolean today = date.equals(now.toLocalDate());
		Hour current = today ? WeatherModel.hour(r, now) : null;
		String pub = publishTime(now);
		Map<String, Object> m = Json.obj(
				"regionname", r.name,
				"actualtemperature", today ? String.valueOf(current.temperature) : "",
				"airquality", WeatherModel.airQuality(d.aqi),
				"airaqi", String.valueOf(d.aqi),
				"pmtwentyfour", String.valueOf(d.pm25),
				"airqulitydesc", WeatherModel.airQualityDesc(d.aqi),
				"lunarcalendar", "农历 " + Astro.lunarText(date),
				"winddirection", d.windDirection,
				"weathersign", String.valueOf(d.sign()),
				"temperature", d.low + "~" + d.high + "℃",
				"hitemperature", String.valueOf(d.high),
				"lotemperature", String.valueOf(d.low),
				"relativehumidity", d.humidity + "%",
				"windpower", d.windPower(),
				"publishdate", pub,
				"publishDateTime", pub,
				"humidity", d.humidity + "%",
				"forcastdate", date.format(State.DATE) + " 00:00:00",
				"day", label(date, now.toLocalDate()),
				"rtweather", today ? current.text : "",
				"weather", d.weather(),
				"co", String.valueOf(d.co),
				"no2", String.valueOf(d.no2),
				"so2", String.valueOf(d.so2),
				"o3", String.valueOf(d.o3),
				"pm10", String.valueOf(d.pm10),
				"rtwinddirection", today ? current.windDirection : "",
				"rtwindpower", today ? WeatherModel.windLevel(current.windPower) + "级" : "",
				"rtrelativehumidity", today ? current.humidity + "%" : "");
		if (notices != null) {
			m.put("weathernotice", notices);
		}
		return m;
	}

	/** 24 hours from the hour before now (slot 0 is the past hour, slot 1 is "现在"). */
	public static List<Object> hours(Region r, LocalDateTime now) {
		List<Object> list = new ArrayList<Object>();
		LocalDateTime start = now.withMinute(0).withSecond(0).withNano(0).minusHours(1);
		for (int i = 0; i < 24; i++) {
			Hour h = WeatherModel.hour(r, start.plusHours(i));
			list.add(Json.obj(
					"forcastdate", h.time.format(State.DATE_TIME),
					"humidity", h.humidity + "%",
					"temperature", h.temperature + "℃",
					"weather", h.text,
					"weathersign", String.valueOf(WeatherModel.sign(h.text)),
					"winddirection", "N".equals(h.windDirection) ? "无持续风向" : h.windDirection,
					"windpower", h.windPower));
		}
		return list;
	}

	/** The sunupanddown block of a day. */
	public static Map<String, Object> sun(Region r, LocalDate date, LocalDateTime now) {
		int[] t = Astro.sunTimes(r.lat, r.lon, date);
		return Json.obj(
				"SUNUP", Astro.hhmm(t[0]),
				"SUNDOWN", Astro.hhmm(t[1]),
				"AREA_ID", r.areaId,
				"CITY", r.city,
				"COUNTY", r.county,
				"CREATE_DATE", publishTime(now),
				"ID", r.areaId + date.format(COMPACT),
				"IDS", r.areaId,
				"PROVINCE", r.province,
				"PUB_DATE", date.format(State.DATE));
	}

	// ---------------------------------------------------------------- life indexes

	/** The life indexes of a day (types 1, 3, 4, 5, 6; type 3 only when withUv). */
	public static List<Object> indexes(State state, Region r, LocalDate date, boolean withUv) {
		Day d = WeatherModel.day(r, date);
		List<Object> list = new ArrayList<Object>();
		double mean = (d.high + d.low) / 2.0;
		String wear = mean >= 28 ? "炎热" : mean >= 23 ? "热" : mean >= 18 ? "舒适" : mean >= 13 ? "较舒适"
				: mean >= 8 ? "较冷" : mean >= 0 ? "冷" : "寒冷";
		list.add(index(state, r, date, 1, wear));
		if (withUv) {
			String uv = d.uv <= 2 ? "最弱" : d.uv <= 4 ? "弱" : d.uv <= 6 ? "中等" : d.uv <= 9 ? "强" : "很强";
			list.add(index(state, r, date, 3, uv));
		}
		String sport;
		if (d.precipitation || d.aqi > 200 || d.high >= 37 || d.high <= -5) {
			sport = "不宜";
		} else if (d.aqi > 150 || d.high >= 33 || d.high <= 3 || WeatherModel.windLevel(d.windPowerDay) >= 5) {
			sport = "较不宜";
		} else if ("晴".equals(d.dayText) || "多云".equals(d.dayText)) {
			sport = mean >= 12 && mean <= 26 && d.aqi <= 100 ? "适宜" : "较适宜";
		} else {
			sport = "较适宜";
		}
		list.add(index(state, r, date, 4, sport));
		String w = d.weather();
		String traffic;
		if (w.contains("雪") || w.contains("暴雨") || (w.contains("雾") && d.humidity > 90) || d.aqi > 300) {
			traffic = "较差";
		} else if (w.contains("中雨") || w.contains("大雨") || w.contains("雾") || w.contains("霾")) {
			traffic = "一般";
		} else if (d.precipitation) {
			traffic = "较好";
		} else {
			traffic = "良好";
		}
		list.add(index(state, r, date, 5, traffic));
		String wash;
		if (d.precipitation) {
			wash = "不宜";
		} else if (WeatherModel.rainy(r, date.plusDays(1))) {
			wash = "较不宜";
		} else if (WeatherModel.rainy(r, date.plusDays(2))) {
			wash = "较适宜";
		} else {
			wash = "适宜";
		}
		list.add(index(state, r, date, 6, wash));
		return list;
	}

	private static Map<String, Object> index(State state, Region r, LocalDate date, int type, String level) {
		for (String[] f : state.table("indexes.txt")) {
			if (f.length >= 6 && f[0].equals(String.valueOf(type)) && f[2].equals(level)) {
				return Json.obj(
						"id", r.areaId + "-" + date.format(COMPACT) + "-" + type,
						"indextype", type,
						"indexname", f[1],
						"summary", f[2],
						"content", f[3],
						"praise", f[4],
						"setback", f[5],
						"regionName", r.name,
						"date", date.format(State.DATE));
			}
		}
		throw new IllegalStateException("indexes.txt has no line for type " + type + " level " + level);
	}

	// ---------------------------------------------------------------- warnings

	/**
	 * The warnings of a day that are published by now (each at a fixed time between 06:00 and
	 * 09:00), newest last. Raised from the day's weather: 高温, 暴雨, 暴雪, 寒潮, 大风, 大雾, 霾, 雷电, 霜冻.
	 */
	public static List<Map<String, Object>> alerts(State state, Region r, LocalDate date, LocalDateTime now) {
		Day d = WeatherModel.day(r, date);
		Day next = WeatherModel.day(r, date.plusDays(1));
		String w = d.weather();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (d.high >= 35) {
			add(state, list, r, d, now, "高温", d.high >= 40 ? 3 : d.high >= 37 ? 2 : 1);
		}
		if (w.contains("暴雨")) {
			add(state, list, r, d, now, "暴雨", 1);
		} else if (w.contains("大雨")) {
			add(state, list, r, d, now, "暴雨", 0);
		}
		if (w.contains("大雪")) {
			add(state, list, r, d, now, "暴雪", 0);
		}
		int drop = d.high - next.high;
		if (drop >= 8 && next.low <= 4) {
			Day shown = next;
			add(state, list, r, shown, now, "寒潮", drop >= 10 ? 1 : 0);
		}
		if (WeatherModel.windLevel(d.windPowerDay) >= 5) {
			add(state, list, r, d, now, "大风", 0);
		}
		if (w.contains("雾")) {
			add(state, list, r, d, now, "大雾", 1);
		}
		if (w.contains("霾")) {
			add(state, list, r, d, now, "霾", d.aqi > 300 ? 2 : 1);
		}
		if (w.contains("雷阵雨")) {
			add(state, list, r, d, now, "雷电", 1);
		}
		int month = date.getMonthValue();
		if ((month == 4 || month == 10) && d.low <= 0) {
			add(state, list, r, d, now, "霜冻", 0);
		}
		list.sort((a, b) -> ((String) a.get("publicDate")).compareTo((String) b.get("publicDate")));
		return list;
	}

	private static void add(State state, List<Map<String, Object>> list, Region r, Day d, LocalDateTime now,
			String typeName, int level) {
		String[] type = null;
		for (String[] f : state.table("warning-types.txt")) {
			if (f.length >= 3 && f[1].equals(typeName)) {
				type = f;
			}
		}
		if (type == null) {
			throw new IllegalStateException("warning-types.txt has no type " + typeName);
		}
		LocalDate day = now.toLocalDate();
		int minutes = (int) (WeatherModel.u(r.name + "|" + day + "|alert|" + typeName) * 180);
		LocalDateTime published = day.atTime(6, 0).plusMinutes(minutes);
		if (published.isAfter(now)) {
			return;
		}
		String place = r.cityWithSuffix();
		String title = place + "气象台发布" + type[1] + LEVELS[level] + "预警";
		String detail = type[2].replace("{high}", String.valueOf(d.high)).replace("{low}", String.valueOf(d.low))
				.replace("{weather}", d.weather()).replace("{aqi}", String.valueOf(d.aqi))
				.replace("{wind}", d.windPower());
		String head = place + "气象台" + published.format(DateTimeFormatter.ofPattern("M月d日H时m分")) + "发布"
				+ type[1] + LEVELS[level] + "预警信号：";
		list.add(Json.obj(
				"title", title,
				"publicDate", published.format(State.DATE_TIME),
				"alertDetail", head + detail,
				"alertLevelType", level + type[0],
				"type", "0"));
	}

	// ---------------------------------------------------------------- notices

	/**
	 * The weather notices of a day for the requested types: 1 天气预报, 2 温度变化 (high changed by 5 or
	 * more), 3 空气污染 (AQI over 150), 6 降水提醒. Each carries its message id in "data" (the id that
	 * /push/addMessageCount counts); the ids given out are recorded in the counter "notices".
	 */
	public static List<Object> notices(State state, Region r, LocalDate date, LocalDateTime now,
			Collection<String> types) {
		Day d = WeatherModel.day(r, date);
		Day before = WeatherModel.day(r, date.minusDays(1));
		String label = label(date, now.toLocalDate());
		String pub = publishTime(now);
		List<Object> list = new ArrayList<Object>();
		if (types.contains("1")) {
			String dir = "N".equals(d.windDirection) ? "" : d.windDirection;
			list.add(notice(state, r, date, "1", (label.equals("今天") ? "今日" : label.equals("明天") ? "明日" : label)
					+ "天气", label + d.weather() + "，" + d.low + "~" + d.high + "℃，" + dir + d.windPower() + "。", pub));
		}
		int change = d.high - before.high;
		if (types.contains("2") && Math.abs(change) >= 5) {
			list.add(notice(state, r, date, "2", change < 0 ? "降温提醒" : "升温提醒",
					label + "最高气温" + d.high + "℃，比前一天" + (change < 0 ? "降低" : "升高") + Math.abs(change)
							+ "℃，请注意增减衣物。", pub));
		}
		if (types.contains("3") && d.aqi > 150) {
			list.add(notice(state, r, date, "3", "空气污染提醒", label + "空气质量" + WeatherModel.airQuality(d.aqi)
					+ "（AQI " + d.aqi + "），请减少户外活动，外出佩戴口罩。", pub));
		}
		String p = d.precipitationText();
		if (types.contains("6") && p != null) {
			boolean snow = p.contains("雪") && !p.contains("雨");
			list.add(notice(state, r, date, "6", snow ? "降雪提醒" : "降雨提醒",
					label + "有" + p + "，出门记得" + (snow ? "注意防滑保暖" : "带伞") + "。", pub));
		}
		return list;
	}

	private static Map<String, Object> notice(State state, Region r, LocalDate date, String type, String title,
			String detail, String pub) {
		String id = r.areaId + "-" + date.format(COMPACT) + "-" + type;
		state.increment("notices", id);
		return Json.obj(
				"title", title,
				"publicDate", pub,
				"alertDetail", detail,
				"alertLevelType", "",
				"type", type,
				"url", "",
				"data", id);
	}
}
