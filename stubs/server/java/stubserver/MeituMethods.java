/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Methods posted to AppConstants.MEITU_SERVER_URL (/meitu) that the home screen sends:
 * /weatherconfig (the robot's hint texts, data/robot-hints.txt), /youmeng (click statistics),
 * /atMe and /pushMesg (comments that mention a user; the app reads them as a bare JSON array).
 * The photo methods (/newest, /detail, /comment...) belong in this domain too.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MeituMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.meitu("/weatherconfig", MeituMethods::robotHints);
		methods.meitu("/youmeng", MeituMethods::events);
		methods.meitu("/atMe", (call, state) -> atMe(call, state, true));
		methods.meitu("/pushMesg", (call, state) -> atMe(call, state, false));
	}

	/** data {GNLB: [{name}], XLJT: [{name}]} from data/robot-hints.txt (group | text). */
	static Reply robotHints(Call call, State state) {
		List<Object> functions = new ArrayList<Object>();
		List<Object> hearts = new ArrayList<Object>();
		for (String[] f : state.table("robot-hints.txt")) {
			if (f.length < 2) {
				continue;
			}
			if (f[0].equals("GNLB")) {
				functions.add(Json.obj("name", f[1]));
			} else if (f[0].equals("XLJT")) {
				hearts.add(Json.obj("name", f[1]));
			}
		}
		return Reply.data(Json.obj("GNLB", functions, "XLJT", hearts));
	}

	/**
	 * Click statistics {version, daytime, event: [{id, click}]} (util.EventStatisticsUtil). On the
	 * device Gson writes the org.json object as {"nameValuePairs": ...} and arrays as {"values": [...]};
	 * both forms are read. Clicks add up in the counter "events"; each upload is kept in
	 * records("eventUploads").
	 */
	static Reply events(Call call, State state) {
		Object payload = unwrap(call.parameter.get("parameter"));
		if (!(payload instanceof Map)) {
			return Reply.fail(Reply.BAD_PARAM, "缺少统计数据");
		}
		Map<?, ?> p = (Map<?, ?>) payload;
		Object events = unwrap(p.get("event"));
		if (!(events instanceof List)) {
			return Reply.fail(Reply.BAD_PARAM, "统计数据格式错误");
		}
		int n = 0;
		for (Object e : (List<?>) events) {
			Object ev = unwrap(e);
			if (!(ev instanceof Map)) {
				continue;
			}
			String id = Call.text(((Map<?, ?>) ev).get("id"));
			long clicks;
			try {
				clicks = Long.parseLong(Call.text(((Map<?, ?>) ev).get("click")));
			} catch (Exception ex) {
				continue;
			}
			if (id != null && clicks > 0) {
				state.add("events", id, clicks);
				n++;
			}
		}
		state.records("eventUploads").add(Json.obj("version", Call.text(p.get("version")),
				"daytime", Call.text(p.get("daytime")), "events", n));
		return Reply.data(Json.obj("count", n));
	}

	/** {"nameValuePairs": x} -> x, {"values": [...]} -> [...], recursively at the top. */
	static Object unwrap(Object v) {
		while (v instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) v;
			if (m.size() == 1 && m.containsKey("nameValuePairs")) {
				v = m.get("nameValuePairs");
			} else if (m.size() == 1 && m.containsKey("values") && m.get("values") instanceof List) {
				v = m.get("values");
			} else {
				break;
			}
		}
		return v;
	}

	/**
	 * The comments that mention userid (records("atMe"), filled by the photo comment methods; each
	 * record: userid (the one mentioned), content, exeid, exename (who wrote), exedid, exedname,
	 * imgid (the photo id, a number), status ("0" unread, "1" read)), newest first. /atMe gives all
	 * and marks them read; /pushMesg gives the unread ones.
	 */
	static Reply atMe(Call call, State state, boolean all) {
		String userId = call.paramNonBlank("userid");
		List<Object> out = new ArrayList<Object>();
		if (userId == null) {
			return Reply.raw(out);
		}
		List<Map<String, Object>> records = state.records("atMe");
		synchronized (records) {
			for (int i = records.size() - 1; i >= 0; i--) {
				Map<String, Object> r = records.get(i);
				if (!userId.equals(Call.text(r.get("userid")))) {
					continue;
				}
				boolean unread = !"1".equals(Call.text(r.get("status")));
				if (!all && !unread) {
					continue;
				}
				Object imgid = r.get("imgid");
				out.add(Json.obj("content", Call.text(r.get("content")), "exedid", Call.text(r.get("exedid")),
						"exedname", Call.text(r.get("exedname")), "exeid", Call.text(r.get("exeid")),
						"exename", Call.text(r.get("exename")),
						"imgid", imgid instanceof Number ? ((Number) imgid).longValue() : Long.parseLong(Call.text(imgid)),
						"status", unread ? "0" : "1"));
				if (all) {
					r.put("status", "1");
				}
			}
		}
		return Reply.raw(out);
	}
}
