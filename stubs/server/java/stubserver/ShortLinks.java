/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The short-link service the app shares links through (AppConstants.SHORT_URL_API):
 *   POST /dwz/create.php with the form field url -> {"status":0,"tinyurl":"http://host:port/dwz/<code>",
 *        "longurl":url,"err_msg":""}; a missing or non-http url -> {"status":-1,"err_msg":...};
 *   GET  /dwz/<code> -> a redirect (302) to the long url, 404 for an unknown code.
 * The same url always gets the same code; the links are kept in records("shortLinks") (code, url).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class ShortLinks {

	public static final String PATH = "/dwz/";

	private ShortLinks() {
	}

	static void handle(HttpExchange ex, State state) throws IOException {
		try {
			String rest = ex.getRequestURI().getPath().substring(PATH.length());
			if ("POST".equals(ex.getRequestMethod()) && rest.equals("create.php")) {
				FormData form = FormData.read(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
				String url = form.fields.get("url");
				Map<String, Object> out;
				if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
					out = Json.obj("status", -1, "err_msg", "网址无效");
				} else {
					String host = ex.getRequestHeaders().getFirst("Host");
					out = Json.obj("status", 0, "tinyurl", "http://" + host + PATH + code(state, url), "longurl", url,
							"err_msg", "");
				}
				send(ex, 200, "application/json;charset=UTF-8", Json.write(out));
				return;
			}
			String url = null;
			synchronized (state.records("shortLinks")) {
				for (Map<String, Object> link : state.records("shortLinks")) {
					if (rest.equals(link.get("code"))) {
						url = (String) link.get("url");
					}
				}
			}
			if (url == null) {
				send(ex, 404, "text/plain", "not found");
				return;
			}
			ex.getResponseHeaders().set("Location", url);
			ex.sendResponseHeaders(302, -1);
		} finally {
			ex.close();
		}
	}

	/** The code of url, made on first use. */
	private static String code(State state, String url) {
		List<Map<String, Object>> links = state.records("shortLinks");
		synchronized (links) {
			for (Map<String, Object> link : links) {
				if (url.equals(link.get("url"))) {
					return (String) link.get("code");
				}
			}
			String code = Long.toString(36 * 36 * 36 + links.size(), 36);
			links.add(Json.obj("code", code, "url", url));
			return code;
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
