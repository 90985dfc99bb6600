/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The discovery rankings of the app's DiscoveryActivity, computed from the regions' weather now:
 *   /temperature/sortcpi  temperature of the districts of the asking region's province ("sortcpi"),
 *   /temperature/sortcp   temperature of the provincial capitals ("sortcp", flagname = own capital),
 *   /temperature/sortall  temperature of all districts ("sortall"),
 *   /temperature/sortpm   AQI of all districts ("pm", flagid = the asking region's area id).
 * Parameters: regionName, by ("1" high to low, "0" low to high), shownum (rows a page), index (the
 * page relative to the one that holds the asking region; negative pages come before it). Rows:
 * level1 (province), regionid, regionname, sort (rank), TEMPERATURE ("12℃") or AQI. The data also
 * carries by, index, firstindex (rank of the page's first row) and endindex (the number of rows).
 * Also the show-off pages ShowoffH5Activity.H5ADDR points at (showoff/province|capital|country|aqi.html),
 * which list the same rankings.
 */
package stubserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Regions.Region;

public final class DiscoveryMethods implements Methods.Domain {

	/** Provincial capitals (the municipalities are their own). */
	static final Map<String, String> CAPITALS = new LinkedHashMap<String, String>();
	static {
		String[] pairs = { "北京", "北京", "上海", "上海", "天津", "天津", "重庆", "重庆", "广东", "广州", "江苏", "南京",
				"四川", "成都", "浙江", "杭州", "湖北", "武汉", "山东", "济南", "河南", "郑州", "湖南", "长沙", "河北", "石家庄",
				"山西", "太原", "辽宁", "沈阳", "吉林", "长春", "黑龙江", "哈尔滨", "安徽", "合肥", "福建", "福州", "江西", "南昌",
				"广西", "南宁", "海南", "海口", "贵州", "贵阳", "云南", "昆明", "西藏", "拉萨", "陕西", "西安", "甘肃", "兰州",
				"青海", "西宁", "宁夏", "银川", "新疆", "乌鲁木齐", "内蒙古", "呼和浩特" };
		for (int i = 0; i < pairs.length; i += 2) {
			CAPITALS.put(pairs[i], pairs[i + 1]);
		}
	}

	private static final String[] SHOWOFF = { "province", "capital", "country", "aqi" };

	@Override
	public void register(Methods methods) {
		methods.service("/temperature/sortcpi", (call, state) -> ranking(call, state, 0));
		methods.service("/temperature/sortcp", (call, state) -> ranking(call, state, 1));
		methods.service("/temperature/sortall", (call, state) -> ranking(call, state, 2));
		methods.service("/temperature/sortpm", (call, state) -> ranking(call, state, 3));
		for (int i = 0; i < SHOWOFF.length; i++) {
			final int kind = i;
			methods.page("showoff/" + SHOWOFF[i] + ".html", (state, baseUrl) -> showoffPage(state, kind));
		}
	}

	/** One row of a ranking before it is numbered. */
	static final class Row {
		final String province;
		final String id;
		final String name;
		final int value;

		Row(String province, String id, String name, int value) {
			this.province = province;
			this.id = id;
			this.name = name;
			this.value = value;
		}
	}

	/** kind: 0 province, 1 capitals, 2 country, 3 air. */
	static Reply ranking(Call call, State state, int kind) {
		Region asking = WeatherMethods.region(call, state);
		if (asking == null) {
			return WeatherMethods.noRegion(call);
		}
		int by;
		int shownum;
		int index;
		try {
			by = Integer.parseInt(call.param("by", "1").trim());
			shownum = Integer.parseInt(call.param("shownum", "20").trim());
			index = Integer.parseInt(call.param("index", "0").trim());
		} catch (NumberFormatException e) {
			return Reply.fail(Reply.BAD_PARAM, "参数错误");
		}
		if (shownum <= 0 || (by != 0 && by != 1)) {
			return Reply.fail(Reply.BAD_PARAM, "参数错误");
		}
		List<Row> rows = rows(state, kind, asking);
		Comparator<Row> order = Comparator.comparingInt(r -> r.value);
		rows.sort(by == 1 ? order.reversed() : order);

		String flag = kind == 1 ? CAPITALS.get(asking.province) : asking.areaId;
		int own = -1;
		for (int i = 0; i < rows.size(); i++) {
			Row r = rows.get(i);
			if (kind == 1 ? r.name.equals(flag) : r.id.equals(asking.areaId)) {
				own = i;
			}
		}
		int page = (own < 0 ? 0 : own / shownum) + index;
		List<Object> list = new ArrayList<Object>();
		int first = page * shownum;
		for (int i = Math.max(first, 0); i < Math.min(first + shownum, rows.size()); i++) {
			Row r = rows.get(i);
			Map<String, Object> item = Json.obj("level1", r.province, "regionid", r.id, "regionname", r.name,
					"sort", String.valueOf(i + 1));
			item.put(kind == 3 ? "AQI" : "TEMPERATURE", kind == 3 ? String.valueOf(r.value) : r.value + "℃");
			list.add(item);
		}
		Map<String, Object> data = Json.obj("by", String.valueOf(by), "index", String.valueOf(index), "firstindex",
				String.valueOf(first + 1), "endindex", String.valueOf(rows.size()));
		if (kind == 3) {
			data.put("flagid", asking.areaId);
		} else if (kind == 1 && flag != null) {
			data.put("flagname", flag);
		}
		data.put(new String[] { "sortcpi", "sortcp", "sortall", "pm" }[kind], list);
		return Reply.data(data);
	}

	/** The rows of a ranking, unsorted: districts, or one row per capital city (its districts' mean). */
	static List<Row> rows(State state, int kind, Region asking) {
		LocalDateTime now = state.now();
		List<Row> rows = new ArrayList<Row>();
		if (kind == 1) {
			Map<String, List<Integer>> byCapital = new LinkedHashMap<String, List<Integer>>();
			Map<String, Region> first = new LinkedHashMap<String, Region>();
			for (Region r : Regions.of(state).all()) {
				if (r.city.equals(CAPITALS.get(r.province))) {
					byCapital.computeIfAbsent(r.city, k -> new ArrayList<Integer>())
							.add(WeatherModel.hour(r, now).temperature);
					first.putIfAbsent(r.city, r);
				}
			}
			for (Map.Entry<String, List<Integer>> e : byCapital.entrySet()) {
				Region r = first.get(e.getKey());
				double sum = 0;
				for (int t : e.getValue()) {
					sum += t;
				}
				rows.add(new Row(r.province, r.areaId.substring(0, 4) + "00", e.getKey(),
						(int) Math.round(sum / e.getValue().size())));
			}
			return rows;
		}
		for (Region r : Regions.of(state).all()) {
			if (kind == 0 && !r.province.equals(asking.province)) {
				continue;
			}
			int value = kind == 3 ? WeatherModel.day(r, now.toLocalDate()).aqi : WeatherModel.hour(r, now).temperature;
			rows.add(new Row(r.province, r.areaId, r.county, value));
		}
		return rows;
	}

	/** A show-off page: the whole ranking of its kind, highest first, by province for the province kind. */
	static String showoffPage(State state, int kind) {
		String[] titles = { "省内温度排行", "省会温度排行", "全国温度排行", "全国空气质量排行" };
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(titles[kind])
				.append("</title></head><body><h1>").append(titles[kind]).append("</h1>");
		List<String> provinces = new ArrayList<String>();
		for (Region r : Regions.of(state).all()) {
			if (!provinces.contains(r.province)) {
				provinces.add(r.province);
			}
		}
		List<List<Row>> tables = new ArrayList<List<Row>>();
		if (kind == 0) {
			for (String p : provinces) {
				for (Region r : Regions.of(state).all()) {
					if (r.province.equals(p)) {
						tables.add(rows(state, 0, r));
						break;
					}
				}
			}
		} else {
			tables.add(rows(state, kind, Regions.of(state).all().get(0)));
		}
		for (List<Row> rows : tables) {
			rows.sort(Comparator.comparingInt((Row r) -> r.value).reversed());
			html.append("<ol>");
			for (Row r : rows) {
				html.append("<li>").append(r.name).append("（").append(r.province).append("） ").append(r.value)
						.append(kind == 3 ? "" : "℃").append("</li>");
			}
			html.append("</ol>");
		}
		html.append("<p>下载和天气，看看你的城市排第几</p></body></html>");
		return html.toString();
	}
}
