/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * App methods: /app/versionCheck (data/version.txt), /app/ad (data/ads.txt), /app/getLoadPic
 * (start pictures, data/loadpics.txt), /app/uploadFlow and /app/uploadAppload (kept as records),
 * /app//detail (system messages, data/messages.txt), /app/getReply (replies to a user's feedback),
 * /report/attenlogs (counts which city a user looks at).
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Regions.Region;

public final class AppMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.service("/app/versionCheck", AppMethods::versionCheck);
		methods.service("/app/ad", AppMethods::ads);
		methods.service("/app/getLoadPic", AppMethods::loadPicture);
		methods.service("/app/uploadFlow", AppMethods::uploadFlow);
		methods.service("/app/uploadAppload", AppMethods::uploadAppload);
		methods.service("/app//detail", AppMethods::systemMessages);
		methods.service("/app/getReply", AppMethods::feedbackReplies);
		methods.service("/report/attenlogs", AppMethods::attention);
	}

	/** The answer is in the header: the core adds lastVerInfo when the client's verCode is older. */
	static Reply versionCheck(Call call, State state) {
		boolean newer = StubServer.lastVerInfo(call, state) != null;
		return Reply.data(Json.obj("msg", newer ? "发现新版本" : "当前已是最新版本"));
	}

	// ---------------------------------------------------------------- ads

	/** The ads of data/ads.txt whose area is the region's province or city, or "*". */
	static Reply ads(Call call, State state) {
		Region r = WeatherMethods.region(call, state);
		if (r == null) {
			return WeatherMethods.noRegion(call);
		}
		List<Object> list = new ArrayList<Object>();
		for (String[] f : state.table("ads.txt")) {
			// area | title | image | page
			if (f.length >= 4 && (f[0].equals("*") || f[0].equals(r.province) || f[0].equals(r.city))) {
				list.add(Json.obj("title", f[1], "image", call.fileUrl("ads/" + f[2]), "url", call.pageUrl(f[3])));
			}
		}
		return Reply.data(Json.obj("adList", list));
	}

	// ---------------------------------------------------------------- start picture

	private static final Map<String, String> RESOLUTIONS = new LinkedHashMap<String, String>();
	static {
		RESOLUTIONS.put("1", "480x800");
		RESOLUTIONS.put("2", "720x1280");
		RESOLUTIONS.put("3", "1080x1920");
		RESOLUTIONS.put("4", "540x960");
	}

	/**
	 * The start picture of data/loadpics.txt in force now for the channel, in the size of the
	 * resolution code; "2001" when there is none.
	 */
	static Reply loadPicture(Call call, State state) {
		String size = RESOLUTIONS.get(call.param("resolution", ""));
		if (size == null) {
			return Reply.fail(Reply.BAD_PARAM, "分辨率参数错误");
		}
		String channel = call.param("chnlCode", "");
		String now = state.now().format(State.DATE_TIME);
		for (String[] f : state.table("loadpics.txt")) {
			// configid | channel | start | end | image | page
			if (f.length < 6 || !(f[1].equals("*") || f[1].equals(channel))) {
				continue;
			}
			if (now.compareTo(f[2]) < 0 || now.compareTo(f[3]) > 0) {
				continue;
			}
			return Reply.data(Json.obj("data", Json.obj(
					"loadimage", call.fileUrl("loading/" + f[4] + "_" + size + ".png"),
					"startTime", millis(state, f[2]),
					"endTime", millis(state, f[3]),
					"linkUrl", call.pageUrl(f[5]),
					"configid", f[0])));
		}
		return Reply.fail(Reply.NO_DATA, "暂无启动图");
	}

	static long millis(State state, String dateTime) {
		return LocalDateTime.parse(dateTime, State.DATE_TIME).atZone(state.zone()).toInstant().toEpochMilli();
	}

	// ---------------------------------------------------------------- statistics uploads

	/**
	 * Traffic records "date,type,total,tx,rx[,regionId,city]" joined by ";" (util.UserStatisticsUtils),
	 * kept in records("flow").
	 */
	static Reply uploadFlow(Call call, State state) {
		String userId = call.paramNonBlank("userId");
		String flow = call.paramNonBlank("flowDate");
		if (userId == null || flow == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少流量数据");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String rec : flow.split(";")) {
			String[] f = rec.split(",", -1);
			if (f.length < 5) {
				return Reply.fail(Reply.BAD_PARAM, "流量数据格式错误");
			}
			try {
				rows.add(Json.obj("userId", userId, "date", f[0], "type", f[1], "total", Long.parseLong(f[2].trim()),
						"tx", Long.parseLong(f[3].trim()), "rx", Long.parseLong(f[4].trim()),
						"regionId", f.length > 5 ? f[5] : "", "city", f.length > 6 ? f[6] : ""));
			} catch (NumberFormatException e) {
				return Reply.fail(Reply.BAD_PARAM, "流量数据格式错误");
			}
		}
		state.records("flow").addAll(rows);
		return Reply.data(Json.obj("count", rows.size()));
	}

	/** Device information of util.UserStatisticsUtils.sendAppload, kept in records("appload"). */
	static Reply uploadAppload(Call call, State state) {
		if (call.paramNonBlank("uid") == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少用户标识");
		}
		state.records("appload").add(new LinkedHashMap<String, Object>(call.parameter));
		return Reply.data(Json.obj());
	}

	// ---------------------------------------------------------------- messages

	/** System messages of data/messages.txt published by now, newest first, one page. */
	static Reply systemMessages(Call call, State state) {
		int page = positive(call.param("currentPage"), 1);
		int size = positive(call.param("pageSize"), 30);
		String now = state.now().format(State.DATE_TIME);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (String[] f : state.table("messages.txt")) {
			// id | publishTime | publisher | title | content
			if (f.length < 5 || f[1].compareTo(now) > 0) {
				continue;
			}
			long ms;
			try {
				ms = millis(state, f[1]);
			} catch (DateTimeParseException e) {
				continue;
			}
			all.add(Json.obj("id", f[0], "title", f[3], "publishTime", String.valueOf(ms), "content", f[4],
					"publisher", f[2], "flag", "0"));
		}
		all.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("publishTime")),
				Long.parseLong((String) a.get("publishTime"))));
		return Reply.data(Json.obj("messageList", page(all, page, size), "total", all.size()));
	}

	/**
	 * The user's feedback and its replies (records("feedback"), filled by /app/sendProposal), newest
	 * first, one page. Each record: userId, q (the reply, "" while none: the app shows q), a (the
	 * feedback), title, status, imagePath, replyTime (milliseconds, as text).
	 */
	static Reply feedbackReplies(Call call, State state) {
		String userId = call.paramNonBlank("userId");
		if (userId == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少用户标识");
		}
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		synchronized (state.records("feedback")) {
			for (Map<String, Object> f : state.records("feedback")) {
				if (userId.equals(Call.text(f.get("userId")))) {
					mine.add(f);
				}
			}
		}
		if (mine.isEmpty() && !state.accounts().exists(userId)) {
			return Reply.fail(Reply.NO_DATA, "用户不存在");
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : mine) {
			out.add(Json.obj("userId", userId, "status", Call.text(f.get("status")), "q", Call.text(f.get("q")),
					"a", Call.text(f.get("a")), "imagePath", Call.text(f.get("imagePath")),
					"title", Call.text(f.get("title")), "replyTime", Call.text(f.get("replyTime"))));
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("replyTime"))),
				Long.parseLong(String.valueOf(a.get("replyTime")))));
		int page = positive(call.param("currentPage"), 1);
		int size = positive(call.param("pageSize"), 30);
		return Reply.data(Json.obj("adviceReplys", page(out, page, size)));
	}

	// ---------------------------------------------------------------- attention log

	/** Counts a look at a city (counter "attention", key regionName). */
	static Reply attention(Call call, State state) {
		String city = call.paramNonBlank("attencity");
		Region r = Regions.of(state).find(city);
		if (city == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少关注城市");
		}
		if (r == null) {
			return Reply.fail(Reply.NO_DATA, "未知的地区");
		}
		long n = state.increment("attention", r.name);
		return Reply.data(Json.obj("count", n));
	}

	// ---------------------------------------------------------------- helpers

	static int positive(String text, int def) {
		try {
			int v = Integer.parseInt(text.trim());
			return v > 0 ? v : def;
		} catch (Exception e) {
			return def;
		}
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = (page - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
