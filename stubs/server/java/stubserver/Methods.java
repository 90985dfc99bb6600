/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The dispatch table: servReqInfo.method (exact string) -> handler, one table per endpoint
 * (/service and /meitu), plus pages the server renders itself. Each domain class registers its own
 * methods here; StubServer.DOMAINS lists the domain classes.
 */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Methods {

	/** Answers one method. */
	public interface Handler {
		Reply handle(Call call, State state) throws Exception;
	}

	/** Renders one page under /pages/ (HTML text); baseUrl is "http://host:port". */
	public interface Page {
		String render(State state, String baseUrl) throws Exception;
	}

	/** A group of methods (weather, app, push, user, meitu...). */
	public interface Domain {
		void register(Methods methods);
	}

	/** Fills the state after it is loaded or reset (for example users from a data file). */
	public interface Seed {
		void seed(State state) throws Exception;
	}

	public static final String SERVICE = "service";
	public static final String MEITU = "meitu";

	private final Map<String, Handler> service = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> meitu = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();
	private final List<Seed> seeds = new CopyOnWriteArrayList<Seed>();

	/** A method posted to AppConstants.SERVER_URL (/service). */
	public void service(String method, Handler handler) {
		put(service, method, handler);
	}

	/** A method posted to AppConstants.MEITU_SERVER_URL (/meitu). */
	public void meitu(String method, Handler handler) {
		put(meitu, method, handler);
	}

	/** A page served at /pages/path, rendered on each request. */
	public void page(String path, Page page) {
		if (pages.put(path, page) != null) {
			throw new IllegalStateException("page registered twice: " + path);
		}
	}

	/** Runs seed at the start and after every reset. */
	public void onReset(Seed seed) {
		seeds.add(seed);
	}

	void seed(State state) throws Exception {
		for (Seed s : seeds) {
			s.seed(state);
		}
	}

	Handler find(String endpoint, String method) {
		if (method == null) {
			return null;
		}
		return (MEITU.equals(endpoint) ? meitu : service).get(method);
	}

	Page page(String path) {
		return pages.get(path);
	}

	private static void put(Map<String, Handler> table, String method, Handler handler) {
		if (table.put(method, handler) != null) {
			throw new IllegalStateException("method registered twice: " + method);
		}
	}
}
