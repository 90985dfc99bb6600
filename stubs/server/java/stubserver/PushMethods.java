/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Push methods the background service polls: /push/queryWeatherNotice (warnings and weather notices
 * of a region), /push/url (activity pushes from data/pushes.txt, each given once per user), and
 * /push/addMessageCount (counts taps on a notice).
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Regions.Region;

public final class PushMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.service("/push/queryWeatherNotice", PushMethods::queryWeatherNotice);
		methods.service("/push/url", PushMethods::activityPushes);
		methods.service("/push/addMessageCount", PushMethods::addMessageCount);
	}

	/**
	 * noticelist holds one entry: the region's weather of today, with weatheralert (type 0: today's
	 * warnings published after publishDate) and weathernotice (types 1, 2, 3, 6 of today, or of
	 * tomorrow when dayFlag is "1").
	 */
	static Reply queryWeatherNotice(Call call, State state) {
		Region r = WeatherMethods.region(call, state);
		if (r == null) {
			return WeatherMethods.noRegion(call);
		}
		Set<String> types = new LinkedHashSet<String>();
		for (String t : call.param("type", "").split(",")) {
			if (!t.trim().isEmpty()) {
				types.add(t.trim());
			}
		}
		LocalDateTime now = state.now();
		LocalDate today = now.toLocalDate();
		LocalDate noticeDay = "1".equals(call.param("dayFlag")) ? today.plusDays(1) : today;
		Map<String, Object> entry = WeatherReports.dayJson(state, r, today, now, null);
		List<Object> alerts = new ArrayList<Object>();
		if (types.contains("0")) {
			String after = call.param("publishDate", "");
			for (Map<String, Object> a : WeatherReports.alerts(state, r, today, now)) {
				if (((String) a.get("publicDate")).compareTo(after) > 0) {
					alerts.add(a);
				}
			}
		}
		entry.put("weatheralert", alerts);
		entry.put("weathernotice", WeatherReports.notices(state, r, noticeDay, now, types));
		return Reply.data(Json.obj("noticelist", Json.arr(entry)));
	}

	/**
	 * The activity pushes of data/pushes.txt whose time window holds now and that this uid has not
	 * been given yet (recorded in the counter "pushDelivered" as "uid|id").
	 */
	static Reply activityPushes(Call call, State state) {
		String uid = call.paramNonBlank("uid");
		if (uid == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少用户标识");
		}
		String now = state.now().format(State.DATE_TIME);
		List<Object> urls = new ArrayList<Object>();
		for (String[] f : state.table("pushes.txt")) {
			// id | title | content | page | start | end
			if (f.length < 6 || now.compareTo(f[4]) < 0 || now.compareTo(f[5]) > 0) {
				continue;
			}
			String key = uid + "|" + f[0];
			if (state.count("pushDelivered", key) > 0) {
				continue;
			}
			state.increment("pushDelivered", key);
			urls.add(Json.obj("ID", f[0], "TITLE", f[1], "CONTENT", f[2], "ISURL", 5, "URL", call.pageUrl(f[3])));
		}
		return Reply.data(Json.obj("url", urls));
	}

	/** Counts a tap on a notice given out by this server (msgId = its "data"). */
	static Reply addMessageCount(Call call, State state) {
		String msgId = call.paramNonBlank("msgId");
		if (msgId == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少消息标识");
		}
		if (state.count("notices", msgId) == 0) {
			return Reply.fail(Reply.NO_DATA, "消息不存在");
		}
		long clicks = state.increment("messageClicks", msgId);
		return Reply.data(Json.obj("mobileBean", Json.obj(
				"resultcode", "0",
				"errorMsg", "",
				"data", Json.obj("code", String.valueOf(clicks)))));
	}
}
