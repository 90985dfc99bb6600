/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Activity methods: /actpush/activity (the recommended activity pop-up) and /online/findRecord (are
 * there activities?) from data/activities.txt; /actpush/stream and /actpush/streamHot (the
 * data-traffic gift of a region) from data/streams.txt; and the activity area page
 * /pages/activities/activitieOne.jsp listing the activities in force.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import stubserver.Regions.Region;

public final class ActivityMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.service("/actpush/activity", ActivityMethods::recommended);
		methods.service("/online/findRecord", ActivityMethods::records);
		methods.service("/actpush/stream", (call, state) -> stream(call, state, "stream"));
		methods.service("/actpush/streamHot", (call, state) -> stream(call, state, "streamHot"));
		methods.page("activities/activitieOne.jsp", ActivityMethods::activityArea);
	}

	/** Lines of data/activities.txt in force now (id | title | content | image | page | start | end), latest start first. */
	static List<String[]> current(State state) {
		String now = state.now().format(State.DATE_TIME);
		List<String[]> list = new ArrayList<String[]>();
		for (String[] f : state.table("activities.txt")) {
			if (f.length >= 7 && now.compareTo(f[5]) >= 0 && now.compareTo(f[6]) <= 0) {
				list.add(f);
			}
		}
		list.sort((a, b) -> b[5].compareTo(a[5]));
		return list;
	}

	static Reply recommended(Call call, State state) {
		List<Object> list = new ArrayList<Object>();
		for (String[] f : current(state)) {
			list.add(Json.obj("id", f[0], "title", f[1], "content", f[2], "image", call.fileUrl("activities/" + f[3]),
					"url", call.pageUrl(f[4]), "startTime", f[5], "endTime", f[6]));
		}
		return Reply.data(Json.obj("list", list));
	}

	static Reply records(Call call, State state) {
		List<Object> list = new ArrayList<Object>();
		for (String[] f : current(state)) {
			list.add(Json.obj("id", f[0], "title", f[1], "url", call.pageUrl(f[4]), "startTime", f[5],
					"endTime", f[6]));
		}
		return Reply.data(Json.obj("value", list));
	}

	/**
	 * The gift of data/streams.txt for this method whose area is the region's province or city (or
	 * "*") and whose window holds now: data {url, share, shareurl}; data {} when there is none.
	 * Each ask is counted (counter "streamAsks", key "method|imei").
	 */
	static Reply stream(Call call, State state, String kind) {
		Region r = WeatherMethods.region(call, state);
		if (r == null) {
			return WeatherMethods.noRegion(call);
		}
		state.increment("streamAsks", kind + "|" + call.param("imei", ""));
		String now = state.now().format(State.DATE_TIME);
		for (String[] f : state.table("streams.txt")) {
			// method | area | start | end | page | share text | share page
			if (f.length < 7 || !f[0].equals(kind)) {
				continue;
			}
			if (!(f[1].equals("*") || f[1].equals(r.province) || f[1].equals(r.city))) {
				continue;
			}
			if (now.compareTo(f[2]) < 0 || now.compareTo(f[3]) > 0) {
				continue;
			}
			return Reply.data(Json.obj("url", call.pageUrl(f[4]), "share", f[5], "shareurl", call.pageUrl(f[6])));
		}
		return Reply.data(Json.obj());
	}

	/** The activity area: the activities in force, each with its picture and page. */
	static String activityArea(State state, String baseUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动专区</title>")
				.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head><body>")
				.append("<h2>活动专区</h2>");
		List<String[]> list = current(state);
		if (list.isEmpty()) {
			sb.append("<p>暂无活动</p>");
		}
		for (String[] f : list) {
			sb.append("<div><a href=\"").append(baseUrl).append("/pages/").append(f[4]).append("\">")
					.append("<img src=\"").append(baseUrl).append("/files/activities/").append(f[3])
					.append("\" width=\"100%\"/><h3>").append(f[1]).append("</h3></a><p>").append(f[2])
					.append("</p><p>").append(f[5]).append(" 至 ").append(f[6]).append("</p></div>");
		}
		return sb.append("</body></html>").toString();
	}
}
