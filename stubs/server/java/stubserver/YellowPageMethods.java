/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The yellow page (com.zentezo.yellowpage) has its own server: a JSON-RPC 2.0 endpoint
 * POST /pim/jsonrpc_api.php (AppConstants.YELLOWPAGE_URL; body {"jsonrpc","method","params","id"},
 * reply {"jsonrpc","result","id"} or {"jsonrpc","error":{"code","message"},"id"}) and its pages
 * GET /wap/plugs/yellow.php?pageId= (a number entry, AppConstants.YELLOWPAGE_NUMBER_URL) and
 * GET /wap/service.php?serviceId= (a service, the link.path of the services it hands out).
 * Data: data/yellowpage/ (provinces, cities, catalogs, services, number entries and the places of some,
 * the numbers whose balance and data plan can be queried, the signing settings). Records: "yellowpage.devices"
 * (device/general/reg, device/reg) and "yellowpage.logs" (log/sendlog, log/sendbilog).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class YellowPageMethods {

	static final String RPC_PATH = "/pim/jsonrpc_api.php";
	static final String WAP_PATH = "/wap/";

	private static final String DIR = "yellowpage/";

	/** A JSON-RPC error reply. */
	static final class RpcError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Answers one method: the value of "result". */
	interface Rpc {
		Object answer(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError;
	}

	private final State state;
	private final Map<String, Rpc> methods = new LinkedHashMap<String, Rpc>();

	private YellowPageMethods(State state) {
		this.state = state;
		methods.put("yellowpage/index", this::index);
		methods.put("yellowpage/hybrid/query", this::search);
		methods.put("yellowpage/index/query", this::search);
		methods.put("yellowpage/query", this::nearby);
		methods.put("yellowpage/list", this::list);
		methods.put("yellowpage/base/cityList", this::cityList);
		methods.put("yellowpage/base/provinceList", this::provinceList);
		methods.put("yellowpage/service/get", this::serviceGet);
		methods.put("log/sendlog", this::sendLog);
		methods.put("log/sendbilog", this::sendBiLog);
		methods.put("feixin/getBalance", this::balance);
		methods.put("feixin/getFlow", this::flow);
		methods.put("device/general/reg", this::register);
		methods.put("device/reg", this::register);
	}

	/** Adds the yellow page's endpoint and pages to the server. */
	static void attach(HttpServer http, State state) {
		YellowPageMethods yp = new YellowPageMethods(state);
		http.createContext(RPC_PATH, yp::handleRpc);
		http.createContext(WAP_PATH, yp::handlePage);
	}

	// ---------------------------------------------------------------- HTTP

	private void handleRpc(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "POST only");
				return;
			}
			Map<String, Object> request;
			try {
				request = Json.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				send(ex, 200, "application/json;charset=UTF-8", Json.write(error(null, -32700, "请求格式错误")));
				return;
			}
			Object id = request.get("id");
			String method = Call.text(request.get("method"));
			Rpc rpc = method == null ? null : methods.get(method);
			Map<String, Object> reply;
			if (rpc == null) {
				System.err.println("stand-in server: no yellow page method \"" + method + "\"");
				reply = error(id, -32601, "未知的接口: " + method);
			} else {
				try {
					reply = Json.obj("jsonrpc", "2.0", "result", rpc.answer(Call.object(request, "params"), request,
							baseUrl(ex)), "id", id);
				} catch (RpcError e) {
					reply = error(id, e.code, e.getMessage());
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", Json.write(reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", "server error: " + e);
		} finally {
			ex.close();
		}
	}

	private static Map<String, Object> error(Object id, int code, String message) {
		return Json.obj("jsonrpc", "2.0", "error", Json.obj("code", code, "message", message), "id", id);
	}

	private void handlePage(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String html = null;
			if ("/wap/plugs/yellow.php".equals(path)) {
				html = numberPage(query.get("pageId"));
			} else if ("/wap/service.php".equals(path)) {
				html = servicePage(query.get("serviceId"));
			}
			if (html == null) {
				send(ex, 404, "text/html;charset=UTF-8", html("没有找到", "<p>没有这个页面</p>"));
			} else {
				send(ex, 200, "text/html;charset=UTF-8", html);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", "server error: " + e);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return out;
	}

	private static String baseUrl(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	// ---------------------------------------------------------------- the catalogue

	/** loadType "1": the number entries of the city (national ones and its own); else catalogs and services. */
	private Object index(Map<String, Object> params, Map<String, Object> request, String baseUrl) {
		if ("1".equals(Call.text(params.get("loadType")))) {
			String city = cityName(Call.text(params.get("cityId")));
			List<Object> pages = new ArrayList<Object>();
			for (String[] p : state.table(DIR + "pages.txt")) {
				if (p[5].isEmpty() || p[5].equals(city)) {
					pages.add(page(p));
				}
			}
			return Json.obj("pages", pages);
		}
		List<Object> catalogs = new ArrayList<Object>();
		for (String[] c : state.table(DIR + "catalogs.txt")) {
			catalogs.add(Json.obj("catalogId", c[0], "name", c[1], "pId", c[2]));
		}
		List<Object> services = new ArrayList<Object>();
		for (String[] s : state.table(DIR + "services.txt")) {
			services.add(service(s, baseUrl));
		}
		return Json.obj("catalogs", catalogs, "services", services);
	}

	/** Entries whose name, number or catalog contains the key, national or of the given city, at most rowCount. */
	private Object search(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String key = required(params, "key");
		String city = shortName(Call.text(params.get("city")));
		int rows = rowCount(params, 40);
		List<Object> pages = new ArrayList<Object>();
		for (String[] p : state.table(DIR + "pages.txt")) {
			if (pages.size() < rows && (p[5].isEmpty() || p[5].equals(city)) && matches(p, key)) {
				pages.add(page(p));
			}
		}
		return Json.obj("pages", pages);
	}

	/**
	 * Nearby places: the matching entries that have an address and a position (pages.txt columns 7-9),
	 * within NEARBY_KM of the latitude and longitude sent, nearest first, at most rowCount.
	 */
	private Object nearby(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String key = required(params, "key");
		int rows = rowCount(params, 2);
		double lat = degrees(params, "latitude");
		double lng = degrees(params, "longitude");
		List<Object[]> near = new ArrayList<Object[]>();
		for (String[] p : state.table(DIR + "pages.txt")) {
			if (p.length > 8 && matches(p, key)) {
				double km = km(lat, lng, Double.parseDouble(p[7]), Double.parseDouble(p[8]));
				if (km <= NEARBY_KM) {
					near.add(new Object[] { km, p });
				}
			}
		}
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		List<Object> pages = new ArrayList<Object>();
		for (Object[] n : near.subList(0, Math.min(rows, near.size()))) {
			String[] p = (String[]) n[1];
			Map<String, Object> page = page(p);
			page.put("address", p[6]);
			page.put("latitude", Double.parseDouble(p[7]));
			page.put("longitude", Double.parseDouble(p[8]));
			pages.add(page);
		}
		return Json.obj("pages", pages);
	}

	/** How far "nearby" reaches. */
	private static final double NEARBY_KM = 10;

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	private Object list(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String catalogId = required(params, "catalogId");
		if (row("catalogs.txt", 0, catalogId) == null) {
			throw new RpcError(-32602, "没有这个分类: " + catalogId);
		}
		List<Object> services = new ArrayList<Object>();
		for (String[] s : state.table(DIR + "services.txt")) {
			if (s[5].equals(catalogId)) {
				services.add(service(s, baseUrl));
			}
		}
		return Json.obj("services", services);
	}

	private Object cityList(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String provinceId = required(params, "provinceId");
		if (row("provinces.txt", 0, provinceId) == null) {
			throw new RpcError(-32602, "没有这个省份: " + provinceId);
		}
		List<Object> cities = new ArrayList<Object>();
		for (String[] c : state.table(DIR + "cities.txt")) {
			if (c[0].equals(provinceId)) {
				cities.add(Json.obj("provinceId", Long.parseLong(c[0]), "cityId", Long.parseLong(c[1]), "cityName", c[2],
						"regionCode", Long.parseLong(c[3])));
			}
		}
		return Json.obj("cities", cities);
	}

	private Object provinceList(Map<String, Object> params, Map<String, Object> request, String baseUrl) {
		List<Object> provinces = new ArrayList<Object>();
		for (String[] p : state.table(DIR + "provinces.txt")) {
			provinces.add(Json.obj("id", Long.parseLong(p[0]), "name", p[1], "isMunicipality", Long.parseLong(p[2])));
		}
		return Json.obj("provinces", provinces);
	}

	private Object serviceGet(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String serviceId = required(params, "serviceId");
		String[] s = row("services.txt", 0, serviceId);
		if (s == null) {
			throw new RpcError(-32602, "没有这个业务: " + serviceId);
		}
		return Json.obj("service", service(s, baseUrl));
	}

	private static Map<String, Object> service(String[] s, String baseUrl) {
		Map<String, Object> link = Json.obj("type", s[3]);
		if ("h5".equals(s[3])) {
			link.put("path", baseUrl + "/wap/service.php?serviceId=" + s[0]);
		}
		return Json.obj("serviceId", s[0], "name", s[1], "subName", s[2], "desc", s[2], "showType", s[4], "link", link,
				"catalogIds", Json.arr(s[5]));
	}

	private static Map<String, Object> page(String[] p) {
		List<Object> numbers = new ArrayList<Object>();
		for (String n : p[3].split(";")) {
			int colon = n.indexOf(':');
			numbers.add(Json.obj("number", n.substring(0, colon), "desc", n.substring(colon + 1), "sourse", "platform",
					"type", "1", "ranking", "1", "tag", ""));
		}
		Map<String, Object> page = Json.obj("pageId", p[0], "catalogIds", Json.arr(p[1]), "name", p[2], "numbers",
				numbers);
		if (!p[4].isEmpty()) {
			page.put("website", p[4]);
		}
		page.put("dataFrom", "platform");
		return page;
	}

	private boolean matches(String[] page, String key) {
		if (page[2].contains(key) || page[3].contains(key)) {
			return true;
		}
		String[] catalog = row("catalogs.txt", 0, page[1]);
		while (catalog != null) {
			if (catalog[1].contains(key)) {
				return true;
			}
			catalog = "0".equals(catalog[2]) ? null : row("catalogs.txt", 0, catalog[2]);
		}
		return false;
	}

	/** The city's name without "市" ("广州"), or null for an unknown city id. */
	private String cityName(String cityId) {
		String[] c = cityId == null ? null : row("cities.txt", 1, cityId);
		return c == null ? null : shortName(c[2]);
	}

	private static String shortName(String city) {
		if (city != null && city.length() > 1 && city.endsWith("市")) {
			return city.substring(0, city.length() - 1);
		}
		return city;
	}

	// ---------------------------------------------------------------- balance and data plan

	private Object balance(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String[] account = account(params);
		return Json.obj("mobile", account[0], "balance", account[1]);
	}

	private Object flow(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String[] a = account(params);
		BigDecimal left = new BigDecimal(a[2]).subtract(new BigDecimal(a[3])).max(BigDecimal.ZERO);
		return Json.obj("mobile", a[0], "dataPackageSum", a[2], "dataPackageUsed", a[3],
				"dataPackageLeft", left.toPlainString(), "outOfPackageUsed", a[4], "unit", a[5]);
	}

	/** The account of params.mobile when params.sign is md5(salt + mobile). */
	private String[] account(Map<String, Object> params) throws RpcError {
		String mobile = required(params, "mobile");
		String sign = Call.text(params.get("sign"));
		if (!hex("MD5", settings().get("sign_salt") + mobile).equals(sign)) {
			throw new RpcError(-32001, "签名错误");
		}
		String[] account = row("accounts.txt", 0, mobile);
		if (account == null) {
			throw new RpcError(-32002, "该号码暂不支持查询");
		}
		return account;
	}

	// ---------------------------------------------------------------- devices and logs

	private Object register(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String device = Call.text(params.get("endpointId"));
		if (device == null) {
			device = Call.text(params.get("device_id"));
		}
		if (device == null || device.trim().isEmpty()) {
			throw new RpcError(-32602, "缺少设备编号");
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>(params);
		record.put("method", Call.text(request.get("method")));
		record.put("time", state.now().format(State.DATE_TIME));
		state.records("yellowpage.devices").add(record);
		return "1";
	}

	private Object sendLog(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		Object logs = params.get("logs");
		if (!(logs instanceof List)) {
			throw new RpcError(-32602, "缺少日志");
		}
		for (Object log : (List<?>) logs) {
			state.records("yellowpage.logs").add(Json.obj("device_id", Call.text(params.get("device_id")), "line",
					Json.write(log)));
		}
		return "1";
	}

	/** log.content = lines joined by "^|&"; signature = sha1("device_id=" + device + "id=" + id + "type=yellowpage" + key). */
	private Object sendBiLog(Map<String, Object> params, Map<String, Object> request, String baseUrl) throws RpcError {
		String device = required(params, "device_id");
		String expected = hex("SHA-1", "device_id=" + device + "id=" + Call.text(request.get("id")) + "type="
				+ Call.text(params.get("type")) + settings().get("log_key"));
		if (!expected.equals(Call.text(params.get("signature")))) {
			throw new RpcError(-32001, "签名错误");
		}
		String content = Call.text(Call.object(params, "log").get("content"));
		if (content == null || content.isEmpty()) {
			throw new RpcError(-32602, "缺少日志");
		}
		for (String line : content.split(Pattern.quote("^|&"))) {
			state.records("yellowpage.logs").add(Json.obj("device_id", device, "line", line));
		}
		return "1";
	}

	// ---------------------------------------------------------------- pages

	private String numberPage(String pageId) {
		String[] p = pageId == null ? null : row("pages.txt", 0, pageId);
		if (p == null) {
			return null;
		}
		StringBuilder body = new StringBuilder("<ul>");
		for (String n : p[3].split(";")) {
			int colon = n.indexOf(':');
			String number = n.substring(0, colon);
			body.append("<li>").append(escape(n.substring(colon + 1))).append("：<a href=\"tel:").append(number)
					.append("\">").append(number).append("</a></li>");
		}
		body.append("</ul>");
		if (!p[4].isEmpty()) {
			body.append("<p>网址：").append(escape(p[4])).append("</p>");
		}
		return html(p[2], body.toString());
	}

	private String servicePage(String serviceId) {
		String[] s = serviceId == null ? null : row("services.txt", 0, serviceId);
		if (s == null) {
			return null;
		}
		return html(s[1], "<p>" + escape(s[2]) + "</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- helpers

	private String[] row(String file, int column, String value) {
		for (String[] r : state.table(DIR + file)) {
			if (r[column].equals(value)) {
				return r;
			}
		}
		return null;
	}

	private Map<String, String> settings() {
		return state.properties(DIR + "yellowpage.txt");
	}

	private static String required(Map<String, Object> params, String name) throws RpcError {
		String v = Call.text(params.get(name));
		if (v == null || v.trim().isEmpty()) {
			throw new RpcError(-32602, "缺少参数 " + name);
		}
		return v.trim();
	}

	private static double degrees(Map<String, Object> params, String name) throws RpcError {
		try {
			return Double.parseDouble(required(params, name));
		} catch (NumberFormatException e) {
			throw new RpcError(-32602, name + " 不是数字");
		}
	}

	private static int rowCount(Map<String, Object> params, int def) throws RpcError {
		String v = Call.text(params.get("rowCount"));
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new RpcError(-32602, "rowCount 不是数字");
		}
	}

	private static String hex(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
