/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Weather methods: /weather/queryTrend (the home screen's days, hours, indexes, sun, warnings),
 * /weather/queryTianYuan (the solar-term banner), /online/weather (statistics of a date range),
 * /component/multipartCityImage (city cards), and the solar-term pages /pages/tianyuan/<key>.html.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import stubserver.Regions.Region;
import stubserver.WeatherModel.Day;

/**
 * Registers four envelope methods and one page per solar term; each method looks up the region
 * first and answers with a failure reply from noRegion when the lookup gives null.
 */
public final class WeatherMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.service("/weather/queryTrend", WeatherMethods::queryTrend);
		methods.service("/weather/queryTianYuan", WeatherMethods::queryTianYuan);
		methods.service("/online/weather", WeatherMethods::statistics);
		methods.service("/component/multipartCityImage", WeatherMethods::cityImages);
		// Each key gets its own page path; the lambda captures the final key, and the page reads
		// solar-terms.txt through state.table only when requested, so the page shows the data as
		// of the current reset.
		for (final String key : Astro.TERM_KEYS) {
			methods.page("tianyuan/" + key + ".html", (state, baseUrl) -> termPage(state, key));
		}
	}

	/** The region named by the parameter regionName, or null. */
	static Region region(Call call, State state) {
		return Regions.of(state).find(call.paramNonBlank("regionName"));
	}

	/**
	 * Called only after region() gave null: a missing or blank regionName is a parameter error,
	 * while a name that finds no region is reported as no data.
	 */
	static Reply noRegion(Call call) {
		if (call.paramNonBlank("regionName") == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少地区名称");
		}
		return Reply.fail(Reply.NO_DATA, "暂无该地区的天气数据");
	}

	// ---------------------------------------------------------------- /weather/queryTrend

	/** Yesterday, today and four days ahead, today's indexes, each day's indexes, 24 hours, sun, warnings. */
	static Reply queryTrend(Call call, State state) {
		Region r = region(call, state);
		if (r == null) {
			return noRegion(call);
		}
		LocalDateTime now = state.now();
		LocalDate today = now.toLocalDate();
		List<Object> days = new ArrayList<Object>();
		List<Object> dayIndexes = new ArrayList<Object>();
		List<String> noticeTypes = List.of("2", "3", "6");
		// Offsets -1 to 4 give six days, yesterday through four days ahead; days and dayIndexes
		// are filled in the same order, so entry i of otherIndexList belongs to entry i of
		// weatherAfterList.
		for (int offset = -1; offset <= 4; offset++) {
			LocalDate date = today.plusDays(offset);
			days.add(WeatherReports.dayJson(state, r, date, now,
					WeatherReports.notices(state, r, date, now, noticeTypes)));
			dayIndexes.add(WeatherReports.indexes(state, r, date, false));
		}
		Map<String, Object> data = Json.obj(
				"regionName", r.name,
				"weatherAfterList", days,
				"indexlist", WeatherReports.indexes(state, r, today, true),
				"otherIndexList", dayIndexes,
				"hourWeathers", WeatherReports.hours(r, now),
				"sunupanddown", WeatherReports.sun(r, today, now),
				"warnList", WeatherReports.alerts(state, r, today, now));
		return Reply.data(data);
	}

	// ---------------------------------------------------------------- /weather/queryTianYuan

	/** The solar term in force now: its title, page, and the days it lasts. */
	static Reply queryTianYuan(Call call, State state) {
		ZonedDateTime now = ZonedDateTime.now(state.zone());
		// The term is found from the current instant read as local time at UTC+8; term[0] is the
		// index into Astro.TERM_KEYS, and term[1] and term[2] are converted by local() into the
		// start of this term and of the next.
		double[] term = Astro.solarTerm(now.withZoneSameInstant(ZoneOffset.ofHours(8)).toLocalDateTime());
		int index = (int) term[0];
		String[] line = termLine(state, Astro.TERM_KEYS[index]);
		LocalDate start = local(state, term[1]).toLocalDate();
		LocalDate next = local(state, term[2]).toLocalDate();
		return Reply.data(Json.obj("tianyuan", Json.obj(
				"TITLE", line[2],
				"URL", call.pageUrl("tianyuan/" + line[0] + ".html"),
				"STARTTIME", start.atStartOfDay().format(State.DATE_TIME),
				"ENDTIME", next.atStartOfDay().minusSeconds(1).format(State.DATE_TIME))));
	}

	private static LocalDateTime local(State state, double jd) {
		// The time from Astro.chinaTime is read at +08:00 and shifted into the server's zone; on a
		// machine in UTC, 00:30 China time becomes 16:30 of the previous day.
		return Astro.chinaTime(jd).atOffset(ZoneOffset.ofHours(8)).atZoneSameInstant(state.zone()).toLocalDateTime();
	}

	/** The line of data/solar-terms.txt for a term key: key | name | title | text. */
	static String[] termLine(State state, String key) {
		// The first line with this key and at least four fields wins; when none matches, the
		// exception reaches the caller's catch and the request answers 500.
		for (String[] f : state.table("solar-terms.txt")) {
			if (f.length >= 4 && f[0].equals(key)) {
				return f;
			}
		}
		throw new IllegalStateException("solar-terms.txt has no term " + key);
	}

	static String termPage(State state, String key) {
		String[] f = termLine(state, key);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + f[1] + "</title>"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head><body>"
				+ "<h2>" + f[1] + "</h2><h3>" + f[2] + "</h3><p>" + f[3] + "</p></body></html>";
	}

	// ---------------------------------------------------------------- /online/weather

	/** Statistics of the region's days from start_date to end_date (yyyy-MM-dd, both included). */
	static Reply statistics(Call call, State state) {
		Region r = region(call, state);
		if (r == null) {
			return noRegion(call);
		}
		LocalDate start;
		LocalDate end;
		try {
			// A missing date becomes "" and fails to parse, so it gives the same date-format error
			// as a malformed one.
			start = LocalDate.parse(call.param("start_date", ""), State.DATE);
			end = LocalDate.parse(call.param("end_date", ""), State.DATE);
		} catch (DateTimeParseException e) {
			return Reply.fail(Reply.BAD_PARAM, "日期格式错误");
		}
		// Because end is not before start and at most 366 days after it, the loop runs 1 to 367
		// times; at least one day keeps the divisions by n and the max/min days below non-null.
		if (end.isBefore(start) || end.toEpochDay() - start.toEpochDay() > 366) {
			return Reply.fail(Reply.BAD_PARAM, "日期范围错误");
		}
		double sumT = 0, sumAqi = 0, sumUv = 0, sumHum = 0, sumPm = 0;
		int n = 0, contaminated = 0, sunny = 0, rain = 0, cloudy = 0;
		Day maxT = null, minT = null, maxDiff = null, maxAqi = null, minAqi = null, maxWind = null;
		for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
			Day day = WeatherModel.day(r, d);
			n++;
			// The day's mean is the midpoint of high and low: high 30 and low 21 give 25.5.
			sumT += (day.high + day.low) / 2.0;
			sumAqi += day.aqi;
			sumUv += day.uv;
			sumHum += day.humidity;
			sumPm += day.pm25;
			if (day.aqi > 100) {
				contaminated++;
			}
			String w = day.weather();
			// Rain is tested first on the weather text, so a day counts in at most one of rain,
			// sunny or cloudy; days whose sign is not 1, 2 or 3 count in none.
			if (w.contains("雨")) {
				rain++;
			} else if (day.sign() == 1) {
				sunny++;
			} else if (day.sign() == 2 || day.sign() == 3) {
				cloudy++;
			}
			// Strict comparisons keep the earliest day on ties, since days are visited in date
			// order.
			if (maxT == null || day.high > maxT.high) {
				maxT = day;
			}
			if (minT == null || day.low < minT.low) {
				minT = day;
			}
			if (maxDiff == null || day.high - day.low > maxDiff.high - maxDiff.low) {
				maxDiff = day;
			}
			if (maxAqi == null || day.aqi > maxAqi.aqi) {
				maxAqi = day;
			}
			if (minAqi == null || day.aqi < minAqi.aqi) {
				minAqi = day;
			}
			if (maxWind == null || WeatherModel.windLevel(day.windPowerDay) > WeatherModel.windLevel(maxWind.windPowerDay)) {
				maxWind = day;
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("avg_temperature", round1(sumT / n));
		result.put("max_temperature", maxT.high);
		result.put("max_temperature_time", maxT.date.format(State.DATE));
		result.put("min_temperature", minT.low);
		result.put("min_temperature_time", minT.date.format(State.DATE));
		result.put("max_diff_temperature", maxDiff.high - maxDiff.low);
		result.put("max_diff_temperature_time", maxDiff.date.format(State.DATE));
		result.put("avg_air_quality", round1(sumAqi / n));
		result.put("max_air_quality", maxAqi.aqi);
		result.put("max_air_quality_time", maxAqi.date.format(State.DATE));
		result.put("min_air_quality", minAqi.aqi);
		result.put("min_air_quality_time", minAqi.date.format(State.DATE));
		result.put("contaminated_days", contaminated);
		result.put("sunny_days", sunny);
		result.put("rain_days", rain);
		result.put("cloudy_days", cloudy);
		result.put("avg_ultraviolet", round1(sumUv / n));
		result.put("avg_humidity", round1(sumHum / n));
		// The wind level is cast to double so it is written like the other numeric results.
		result.put("max_wind_power", (double) WeatherModel.windLevel(maxWind.windPowerDay));
		result.put("max_wind_power_time", maxWind.date.format(State.DATE));
		result.put("avg_pm25_1hour", round1(sumPm / n));
		return Reply.data(Json.obj("weather", Json.obj(
				"regionName", r.name,
				"start_date", start.format(State.DATE),
				"end_date", end.format(State.DATE),
				"result", Json.arr(result))));
	}

	private static double round1(double v) {
		// Rounds to one decimal: 25.46 becomes 254.6, rounds to 255, and gives 25.5.
		return Math.round(v * 10) / 10.0;
	}

	// ---------------------------------------------------------------- /component/multipartCityImage

	/**
	 * The city cards of the region's city (data/citycards.txt) in the size that suits the screen
	 * (px = width * height): the largest size folder under data/files/citycard not above px, else the
	 * smallest. The last character of each card's name is its day type (0 day, 1 night).
	 */
	static Reply cityImages(Call call, State state) throws IOException {
		Region r = region(call, state);
		if (r == null) {
			return noRegion(call);
		}
		String[] cards = null;
		for (String[] f : state.table("citycards.txt")) {
			// There is no break, so when a city appears on several lines the last one's cards are
			// used; the card names are split on whitespace.
			if (f.length >= 2 && f[0].equals(r.city)) {
				cards = f[1].split("\\s+");
			}
		}
		if (cards == null) {
			return Reply.fail(Reply.NO_DATA, "该城市暂无城市名片");
		}
		long px;
		try {
			// A missing px defaults to "0" and an unparsable one is set to 0; both make cardSize
			// pick the smallest size.
			px = Long.parseLong(call.param("px", "0"));
		} catch (NumberFormatException e) {
			px = 0;
		}
		String size = cardSize(state, px);
		Map<String, Object> links = new LinkedHashMap<String, Object>();
		for (int i = 0; i < cards.length; i++) {
			// Links are keyed "1", "2" and so on in the card order of the data line.
			links.put(String.valueOf(i + 1), call.fileUrl("citycard/" + size + "/" + cards[i]));
		}
		return Reply.data(Json.obj("downLoadLink", links));
	}

	/**
	 * The size folders are listed again on each call. Sorted by area, the last folder whose area
	 * is not above px is chosen, else the first: with folders 480x800 (384000) and 720x1280
	 * (921600), px 1000000 picks 720x1280, while px 500000 or 0 picks 480x800. With no folders,
	 * sizes.get(0) throws.
	 */
	private static String cardSize(State state, long px) throws IOException {
		List<String> sizes = new ArrayList<String>();
		Path dir = state.dataDir().resolve("files/citycard");
		try (Stream<Path> s = Files.list(dir)) {
			s.filter(Files::isDirectory).forEach(p -> sizes.add(p.getFileName().toString()));
		}
		sizes.sort((a, b) -> Long.compare(area(a), area(b)));
		String chosen = sizes.get(0);
		for (String s : sizes) {
			if (area(s) <= px) {
				chosen = s;
			}
		}
		return chosen;
	}

	private static long area(String size) {
		// Folder names must be "<width>x<height>" in digits; any other name makes parseLong or the
		// index access throw.
		String[] wh = size.split("x");
		return Long.parseLong(wh[0]) * Long.parseLong(wh[1]);
	}
}
