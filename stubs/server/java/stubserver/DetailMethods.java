/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Methods of the weather-detail screens: /life/navList (the "数字生活" columns of a region, from
 * data/life.txt), /report/list (weather reports of data/reports.txt published by now), and the
 * users' weather reports: /weather/correctAdd (a user reports the weather he sees) and
 * /weather/queryCorrect (what users reported for a region in the last hour, with shares).
 */
package stubserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Regions.Region;

public final class DetailMethods implements Methods.Domain {

	/** Reports older than this many minutes no longer count in /weather/queryCorrect. */
	static final int CORRECT_WINDOW_MINUTES = 60;

	@Override
	public void register(Methods methods) {
		methods.service("/life/navList", DetailMethods::lifeColumns);
		methods.service("/report/list", DetailMethods::reports);
		methods.service("/weather/correctAdd", DetailMethods::correctAdd);
		methods.service("/weather/queryCorrect", DetailMethods::queryCorrect);
	}

	/** The columns of data/life.txt for a known region, with its city in the summary. */
	static Reply lifeColumns(Call call, State state) {
		Region r = WeatherMethods.region(call, state);
		if (r == null) {
			return WeatherMethods.noRegion(call);
		}
		List<Object> list = new ArrayList<Object>();
		for (String[] f : state.table("life.txt")) {
			// columnid | columnname | summary | page
			if (f.length < 4) {
				continue;
			}
			list.add(Json.obj(
					"regionname", r.name,
					"columnid", f[0],
					"columnname", f[1],
					"summary", f[2].replace("{city}", r.city),
					"url", call.pageUrl(f[3]),
					"praise", String.valueOf(state.count("lifePraise", f[0])),
					"setback", String.valueOf(state.count("lifeSetback", f[0]))));
		}
		return Reply.data(Json.obj("lifelist", list));
	}

	/**
	 * The reports of data/reports.txt created by now, newest first. count is the number of devices
	 * (imei) that have been given the report.
	 */
	static Reply reports(Call call, State state) {
		String imei = call.paramNonBlank("imei");
		if (imei == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少设备标识");
		}
		String now = state.now().format(State.DATE_TIME);
		List<String[]> published = new ArrayList<String[]>();
		for (String[] f : state.table("reports.txt")) {
			// id | name | introduce | createtime | page
			if (f.length >= 5 && f[3].compareTo(now) <= 0) {
				published.add(f);
			}
		}
		published.sort((a, b) -> b[3].compareTo(a[3]));
		List<Object> list = new ArrayList<Object>();
		for (String[] f : published) {
			if (state.count("reportReaders", f[0] + "|" + imei) == 0) {
				state.increment("reportReaders", f[0] + "|" + imei);
				state.increment("reportReads", f[0]);
			}
			list.add(Json.obj(
					"id", Integer.parseInt(f[0]),
					"count", state.count("reportReads", f[0]),
					"name", f[1],
					"introduce", f[2],
					"createtime", f[3],
					"url", call.pageUrl(f[4])));
		}
		return Reply.data(Json.obj("data", list));
	}

	/** Records what weather a user sees in a known region (records "corrections"). */
	static Reply correctAdd(Call call, State state) {
		Region r = WeatherMethods.region(call, state);
		if (r == null) {
			return WeatherMethods.noRegion(call);
		}
		String weather = call.paramNonBlank("receivObject");
		if (weather == null) {
			return Reply.fail(Reply.BAD_PARAM, "请选择天气状况");
		}
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		rec.put("regionName", r.name);
		rec.put("weather", weather);
		rec.put("time", state.now().format(State.DATE_TIME));
		state.records("corrections").add(rec);
		return Reply.data(Json.obj("msg", "播报成功"));
	}

	/**
	 * The reports of the region in the last CORRECT_WINDOW_MINUTES, one entry per weather (most
	 * reported first): person, count (share, "NN.N%"), startTime (the first report), createTime (now).
	 */
	static Reply queryCorrect(Call call, State state) {
		Region r = WeatherMethods.region(call, state);
		if (r == null) {
			return WeatherMethods.noRegion(call);
		}
		LocalDateTime now = state.now();
		String from = now.minusMinutes(CORRECT_WINDOW_MINUTES).format(State.DATE_TIME);
		String to = now.format(State.DATE_TIME);
		Map<String, Integer> persons = new LinkedHashMap<String, Integer>();
		String first = null;
		int sum = 0;
		List<Map<String, Object>> records = state.records("corrections");
		synchronized (records) {
			for (Map<String, Object> rec : records) {
				String time = (String) rec.get("time");
				if (!r.name.equals(rec.get("regionName")) || time.compareTo(from) < 0 || time.compareTo(to) > 0) {
					continue;
				}
				String w = (String) rec.get("weather");
				persons.put(w, persons.getOrDefault(w, 0) + 1);
				if (first == null || time.compareTo(first) < 0) {
					first = time;
				}
				sum++;
			}
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(persons.entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : sorted) {
			list.add(Json.obj(
					"weather", e.getKey(),
					"person", String.valueOf(e.getValue()),
					"count", String.format("%.1f%%", e.getValue() * 100.0 / sum),
					"startTime", first,
					"createTime", to));
		}
		return Reply.data(Json.obj("sum", sum, "weatherlist", list));
	}
}
