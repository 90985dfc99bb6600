/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * What a method handler answers: the header's respCode/respDesc and the mobileRespBody, or (for the
 * few calls the app reads with excuteJsonArray) a bare JSON value. The core wraps it in
 * {"mobileRespHeader":{...},"mobileRespBody":{...}} and adds lastVerInfo where due.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

	/** Success of weather, app, push, ad, activity calls (the callers compare "2000"). */
	public static final String OK = "2000";
	/** No data for the request: unknown region, nothing on offer ("2001" is "no ad / no data" to the callers). */
	public static final String NO_DATA = "2001";
	/** A required parameter is missing or malformed. */
	public static final String BAD_PARAM = "2002";
	/** The method name is not known to this server. */
	public static final String NO_METHOD = "2004";
	/** Success of /user calls (the callers compare "0"). */
	public static final String USER_OK = "0";
	/** /user/querySsoLog: logged in on another machine. */
	public static final String USER_ELSEWHERE = "1";
	/** /user calls: failure whose respDesc the app shows. */
	public static final String USER_FAIL = "2";

	final String code;
	final String desc;
	final Object body;
	final boolean raw;
	final Map<String, Object> headerExtra = new LinkedHashMap<String, Object>();

	private Reply(String code, String desc, Object body, boolean raw) {
		this.code = code;
		this.desc = desc;
		this.body = body;
		this.raw = raw;
	}

	/** respCode "2000" with this mobileRespBody. */
	public static Reply ok(Map<String, Object> body) {
		return new Reply(OK, "成功", body, false);
	}

	/** respCode "2000" with mobileRespBody {"data": data}. */
	public static Reply data(Object data) {
		return ok(Json.obj("data", data));
	}

	/** Any respCode and respDesc with a mobileRespBody (null for none). */
	public static Reply of(String code, String desc, Map<String, Object> body) {
		return new Reply(code, desc, body, false);
	}

	/** A failure: header only, no mobileRespBody. */
	public static Reply fail(String code, String desc) {
		return new Reply(code, desc, null, false);
	}

	/** A bare JSON value (no envelope), for calls the app reads as a JSON array. */
	public static Reply raw(Object json) {
		return new Reply(null, null, json, true);
	}

	/** Adds a field to mobileRespHeader. */
	public Reply header(String key, Object value) {
		headerExtra.put(key, value);
		return this;
	}

	public String code() {
		return code;
	}
}
