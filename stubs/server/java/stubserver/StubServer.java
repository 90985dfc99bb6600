/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The HTTP side: one com.sun.net.httpserver server on 127.0.0.1 answers
 *   POST /service and POST /meitu  - the envelope calls (form field "json", plain or "sec-"),
 *   GET  /files/...                - uploaded files, then stubs/server/data/files,
 *   GET  /pages/...                - pages rendered by a domain, then stubs/server/data/pages.
 * Start from the command line (port from -Dnqweather.host, default 8660, or the first argument) or
 * in-process: StubServer.start(port) (0 = a free port), port(), reset(), state(), stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	/** The domain classes; each registers its methods. Add a new domain here. */
	private static Methods.Domain[] domains() {
		return new Methods.Domain[] {
				new WeatherMethods(),
				new PushMethods(),
				new AppMethods(),
				new ActivityMethods(),
				new UserMethods(),
				new MeituMethods(),
				new DetailMethods(),
				new WidgetSkinMethods(),
				new AccountMethods(),
				new DiscoveryMethods(),
				new FeedbackMethods(),
				new PhotoMethods(),
				new CareMethods(),
		};
	}

	/** Port used when nqweather.host names none. */
	public static final int DEFAULT_PORT = 8660;

	private final HttpServer http;
	private final ExecutorService executor;
	private final Methods methods = new Methods();
	private final State state;
	private volatile boolean verbose;

	private StubServer(int port) throws IOException {
		for (Methods.Domain d : domains()) {
			d.register(methods);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		int bound = http.getAddress().getPort();
		Path runtime = Paths.get(System.getProperty("java.io.tmpdir"), "nqweather-server", String.valueOf(bound));
		state = new State(State.findDataDir(), runtime);
		seed();
		http.createContext("/service", ex -> handleCall(ex, Methods.SERVICE));
		http.createContext("/meitu", ex -> handleCall(ex, Methods.MEITU));
		http.createContext("/files/", this::handleFile);
		http.createContext("/pages/", this::handlePage);
		http.createContext(ShortLinks.PATH, ex -> ShortLinks.handle(ex, state));
		YellowPageMethods.attach(http, state);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver-" + bound);
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
	}

	private static StubServer shared;

	/** The one server of this JVM, on the port of nqweather.host, started on first use (tests). */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) {
			shared = start(portOf(System.getProperty("nqweather.host")));
		}
		return shared;
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port). */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the value for -Dnqweather.host. */
	public String host() {
		return "http://127.0.0.1:" + port();
	}

	/** The server's state (data files, records, counters, accounts). */
	public State state() {
		return state;
	}

	/**
	 * Returns the state to the data files: drops records, counters, accounts and uploads, re-reads
	 * the data files on next use, and runs the domains' seeds again.
	 */
	public void reset() throws IOException {
		state.reset();
		seed();
	}

	private void seed() throws IOException {
		try {
			methods.seed(state);
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Logs one line per request on standard output. */
	public StubServer verbose(boolean on) {
		verbose = on;
		return this;
	}

	/** Stops the server and deletes its runtime folder (uploads). */
	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		state.dispose();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : portOf(System.getProperty("nqweather.host"));
		final StubServer server = start(port).verbose(true);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("stand-in server on " + server.host() + " (data " + server.state.dataDir() + ")");
	}

	/** The port of a URL such as http://127.0.0.1:8660, DEFAULT_PORT when there is none. */
	public static int portOf(String host) {
		if (host == null || host.isEmpty()) {
			return DEFAULT_PORT;
		}
		int p = URI.create(host).getPort();
		return p > 0 ? p : DEFAULT_PORT;
	}

	// ---------------------------------------------------------------- envelope calls

	private void handleCall(HttpExchange ex, String endpoint) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				sendText(ex, 405, "text/plain", "POST only");
				return;
			}
			FormData form = FormData.read(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			String json = form.fields.get("json");
			Reply reply;
			Call call = null;
			if (json == null) {
				reply = Reply.fail(Reply.BAD_PARAM, "缺少请求参数json");
			} else {
				Map<String, Object> envelope;
				try {
					envelope = Json.parseObject(SecText.envelopeText(json));
				} catch (Exception e) {
					envelope = null;
				}
				if (envelope == null) {
					reply = Reply.fail(Reply.BAD_PARAM, "请求格式错误");
				} else {
					Map<String, String> uploads = new LinkedHashMap<String, String>();
					for (FormData.Part part : form.files.values()) {
						uploads.put(part.field, state.storeUpload(part.fileName, part.data));
					}
					call = new Call(endpoint, envelope, uploads, baseUrl(ex));
					Methods.Handler handler = methods.find(endpoint, call.method);
					if (handler == null) {
						System.err.println("stand-in server: no method " + endpoint + " \"" + call.method + "\"");
						reply = Reply.fail(Reply.NO_METHOD, "未知的接口: " + call.method);
					} else {
						reply = handler.handle(call, state);
					}
				}
			}
			String out = reply.raw ? Json.write(reply.body) : Json.write(envelope(reply, call));
			if (verbose) {
				System.out.println(endpoint + " " + (call == null ? "-" : call.method) + " -> "
						+ (reply.raw ? "(array)" : reply.code));
			}
			sendText(ex, 200, "application/json;charset=UTF-8", out);
		} catch (Exception e) {
			e.printStackTrace();
			sendText(ex, 500, "text/plain;charset=UTF-8", "server error: " + e);
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> envelope(Reply reply, Call call) {
		Map<String, Object> header = new LinkedHashMap<String, Object>();
		header.put("respCode", reply.code);
		header.put("respDesc", reply.desc);
		header.putAll(reply.headerExtra);
		if (call != null && !header.containsKey("lastVerInfo")) {
			Map<String, Object> info = lastVerInfo(call, state);
			if (info != null) {
				header.put("lastVerInfo", info);
			}
		}
		Map<String, Object> env = new LinkedHashMap<String, Object>();
		env.put("mobileRespHeader", header);
		if (reply.body != null) {
			env.put("mobileRespBody", reply.body);
		}
		return env;
	}

	/**
	 * The current version (data/version.txt) when the client's appInfo.verCode is older, else null.
	 * forceMiniver is given as the data has it.
	 */
	static Map<String, Object> lastVerInfo(Call call, State state) {
		Map<String, String> v = state.properties("version.txt");
		int current = Integer.parseInt(v.get("verCode"));
		int client;
		try {
			client = Integer.parseInt(call.appInfo("verCode").trim());
		} catch (Exception e) {
			return null;
		}
		if (client >= current) {
			return null;
		}
		return Json.obj("verCode", current, "verName", v.get("verName"), "verSize", v.get("verSize"),
				"forceMiniver", Integer.parseInt(v.get("forceMiniver")), "profile", v.get("profile").replace("\\n", "\n"),
				"downloadUrl", call.fileUrl(v.get("download")));
	}

	private static String baseUrl(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	// ---------------------------------------------------------------- files and pages

	private void handleFile(HttpExchange ex) throws IOException {
		try {
			String rel = relPath(ex, "/files/");
			Path file = rel == null ? null : inside(state.uploadDir(), rel);
			if (file == null || !Files.isRegularFile(file)) {
				file = rel == null ? null : inside(state.dataDir().resolve("files"), rel);
			}
			sendFile(ex, file);
		} finally {
			ex.close();
		}
	}

	private void handlePage(HttpExchange ex) throws IOException {
		try {
			String rel = relPath(ex, "/pages/");
			Methods.Page page = rel == null ? null : methods.page(rel);
			if (page != null) {
				sendText(ex, 200, "text/html;charset=UTF-8", page.render(state, baseUrl(ex)));
				return;
			}
			sendFile(ex, rel == null ? null : inside(state.dataDir().resolve("pages"), rel));
		} catch (Exception e) {
			e.printStackTrace();
			sendText(ex, 500, "text/plain", "server error: " + e);
		} finally {
			ex.close();
		}
	}

	private static String relPath(HttpExchange ex, String prefix) {
		String path = ex.getRequestURI().getPath();
		if (!path.startsWith(prefix)) {
			return null;
		}
		String rel = path.substring(prefix.length());
		return rel.isEmpty() ? null : rel;
	}

	/** base/rel when it stays inside base, else null. */
	private static Path inside(Path base, String rel) {
		Path b = base.toAbsolutePath().normalize();
		Path p = b.resolve(rel).normalize();
		return p.startsWith(b) ? p : null;
	}

	private static void sendFile(HttpExchange ex, Path file) throws IOException {
		if (file == null || !Files.isRegularFile(file)) {
			sendText(ex, 404, "text/plain", "not found");
			return;
		}
		byte[] data = Files.readAllBytes(file);
		ex.getResponseHeaders().set("Content-Type", contentType(file, data));
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static String contentType(Path file, byte[] data) {
		String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
		if (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".jsp")) {
			return "text/html;charset=UTF-8";
		}
		if (name.endsWith(".css")) {
			return "text/css;charset=UTF-8";
		}
		if (name.endsWith(".js")) {
			return "application/javascript;charset=UTF-8";
		}
		if (name.endsWith(".json")) {
			return "application/json;charset=UTF-8";
		}
		if (name.endsWith(".txt")) {
			return "text/plain;charset=UTF-8";
		}
		if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		}
		// by content: city cards and uploads may have no extension
		if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
