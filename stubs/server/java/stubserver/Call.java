/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * One request as a method handler sees it: the envelope's method, header and parameter, the files
 * that came with it (already stored and served under /files/), and the server's own address.
 */
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {

	/** "service" (AppConstants.SERVER_URL) or "meitu" (AppConstants.MEITU_SERVER_URL). */
	public final String endpoint;
	/** servReqInfo.method exactly as sent (may be null). */
	public final String method;
	/** The whole envelope {mobileReqHeader, mobileReqBody}. */
	public final Map<String, Object> envelope;
	/** mobileReqHeader, empty when absent. */
	public final Map<String, Object> header;
	/** mobileReqBody.parameter, empty when absent. */
	public final Map<String, Object> parameter;
	/** Uploaded file parts: form field name -> path under /files/ where the file is kept. */
	public final Map<String, String> uploads;
	/** "http://host:port" as the client addressed this server. */
	public final String baseUrl;

	Call(String endpoint, Map<String, Object> envelope, Map<String, String> uploads, String baseUrl) {
		this.endpoint = endpoint;
		this.envelope = envelope;
		this.header = object(envelope, "mobileReqHeader");
		Map<String, Object> body = object(envelope, "mobileReqBody");
		Map<String, Object> servReqInfo = object(body, "servReqInfo");
		Object m = servReqInfo.get("method");
		this.method = m == null ? null : m.toString();
		this.parameter = object(body, "parameter");
		this.uploads = uploads == null ? Collections.<String, String>emptyMap() : uploads;
		this.baseUrl = baseUrl;
	}

	/** A parameter as text: null when absent or JSON null; numbers without a trailing ".0". */
	public String param(String name) {
		return text(parameter.get(name));
	}

	/** A parameter as text, or def when absent. */
	public String param(String name, String def) {
		String v = param(name);
		return v == null ? def : v;
	}

	/** A parameter as trimmed text; null when absent or blank. */
	public String paramNonBlank(String name) {
		String v = param(name);
		if (v == null || v.trim().isEmpty()) {
			return null;
		}
		return v.trim();
	}

	/** A parameter that is itself an object (empty when not an object). */
	public Map<String, Object> paramObject(String name) {
		return object(parameter, name);
	}

	/** mobileReqHeader.appInfo.key as text, or null. */
	public String appInfo(String key) {
		return text(object(header, "appInfo").get(key));
	}

	/** Absolute URL of a file under /files/. */
	public String fileUrl(String path) {
		return baseUrl + "/files/" + path;
	}

	/** Absolute URL of a page under /pages/. */
	public String pageUrl(String path) {
		return baseUrl + "/pages/" + path;
	}

	static String text(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Double) {
			double d = (Double) v;
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		return v.toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(Map<String, Object> parent, String key) {
		Object v = parent == null ? null : parent.get(key);
		if (v instanceof Map) {
			return (Map<String, Object>) v;
		}
		return new LinkedHashMap<String, Object>();
	}
}
