/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The server's state: the data files under stubs/server/data (read once, kept in memory, mutable so
 * a test can change them), named record lists and counters that the methods fill, the shared
 * accounts, and the runtime folder where uploaded files are kept. reset() returns all of it to the
 * data files.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class State {

	public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private final Path dataDir;
	private final Path runtimeDir;
	private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
	private final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	private final Map<String, Map<String, AtomicLong>> counters = new ConcurrentHashMap<String, Map<String, AtomicLong>>();
	private final Accounts accounts = new Accounts();
	private final AtomicLong uploadSeq = new AtomicLong();

	State(Path dataDir, Path runtimeDir) throws IOException {
		this.dataDir = dataDir;
		this.runtimeDir = runtimeDir;
		reset();
	}

	/** stubs/server/data. */
	public Path dataDir() {
		return dataDir;
	}

	/** Where uploads are kept (served under /files/ before data/files). */
	public Path uploadDir() {
		return runtimeDir.resolve("files");
	}

	/** Returns everything to the data files: caches, records, counters, accounts and uploads (see StubServer.reset). */
	synchronized void reset() throws IOException {
		cache.clear();
		records.clear();
		counters.clear();
		accounts.clear();
		deleteTree(uploadDir());
		Files.createDirectories(uploadDir());
	}

	// ---------------------------------------------------------------- time

	/** The server's clock and zone are the machine's, as the app's are. */
	public ZoneId zone() {
		return ZoneId.systemDefault();
	}

	public LocalDateTime now() {
		return LocalDateTime.now(zone());
	}

	public LocalDate today() {
		return now().toLocalDate();
	}

	// ---------------------------------------------------------------- data files

	/** A value computed once per reset (for example a parsed data file). */
	@SuppressWarnings("unchecked")
	public <T> T cached(String key, Supplier<T> loader) {
		Object v = cache.get(key);
		if (v == null) {
			synchronized (this) {
				v = cache.get(key);
				if (v == null) {
					v = loader.get();
					cache.put(key, v);
				}
			}
		}
		return (T) v;
	}

	/** Lines of a text data file, without blank lines and lines starting with '#'. */
	public List<String> lines(String file) {
		return cached("lines:" + file, () -> {
			List<String> out = new ArrayList<String>();
			for (String line : readText(file).split("\r?\n")) {
				String t = line.trim();
				if (!t.isEmpty() && !t.startsWith("#")) {
					out.add(t);
				}
			}
			return Collections.synchronizedList(out);
		});
	}

	/** Records of a table data file: one per line, fields separated by '|', trimmed. */
	public List<String[]> table(String file) {
		return cached("table:" + file, () -> {
			List<String[]> out = new ArrayList<String[]>();
			for (String line : lines(file)) {
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				out.add(f);
			}
			return Collections.synchronizedList(out);
		});
	}

	/** A "key = value" data file. */
	public Map<String, String> properties(String file) {
		return cached("properties:" + file, () -> {
			Map<String, String> out = new ConcurrentHashMap<String, String>();
			for (String line : lines(file)) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					out.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			return out;
		});
	}

	/** A JSON data file. */
	public Object json(String file) {
		return cached("json:" + file, () -> Json.parse(readText(file)));
	}

	/** The text of a data file. */
	public String readText(String file) {
		try {
			return new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read data file " + file + ": " + e, e);
		}
	}

	// ---------------------------------------------------------------- memory

	/** A named, growing list of records (feedback, at-me messages, uploads of flow data...). */
	public List<Map<String, Object>> records(String name) {
		return records.computeIfAbsent(name,
				k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
	}

	/** Adds one to counter[key] and returns the new value. */
	public long increment(String counter, String key) {
		return counters.computeIfAbsent(counter, k -> new ConcurrentHashMap<String, AtomicLong>())
				.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
	}

	/** Adds delta to counter[key] and returns the new value. */
	public long add(String counter, String key, long delta) {
		return counters.computeIfAbsent(counter, k -> new ConcurrentHashMap<String, AtomicLong>())
				.computeIfAbsent(key, k -> new AtomicLong()).addAndGet(delta);
	}

	/** counter[key], 0 when never counted. */
	public long count(String counter, String key) {
		Map<String, AtomicLong> c = counters.get(counter);
		AtomicLong v = c == null ? null : c.get(key);
		return v == null ? 0 : v.get();
	}

	/** All keys and values of a counter. */
	public Map<String, Long> counts(String counter) {
		Map<String, Long> out = new LinkedHashMap<String, Long>();
		Map<String, AtomicLong> c = counters.get(counter);
		if (c != null) {
			for (Map.Entry<String, AtomicLong> e : c.entrySet()) {
				out.put(e.getKey(), e.getValue().get());
			}
		}
		return out;
	}

	/** Users and sessions, shared by all methods. */
	public Accounts accounts() {
		return accounts;
	}

	/** Keeps an uploaded file; returns its path under /files/ (e.g. "uploads/20250101/3_head.png"). */
	public String storeUpload(String fileName, byte[] data) throws IOException {
		String safe = fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		if (safe.isEmpty() || safe.startsWith(".")) {
			safe = "file" + safe;
		}
		String rel = "uploads/" + today().format(DateTimeFormatter.BASIC_ISO_DATE) + "/"
				+ uploadSeq.incrementAndGet() + "_" + safe;
		Path target = uploadDir().resolve(rel);
		Files.createDirectories(target.getParent());
		Files.write(target, data);
		return rel;
	}

	/** Deletes the runtime folder (the server stops). */
	void dispose() {
		try {
			deleteTree(runtimeDir);
		} catch (IOException e) {
			// left for the next start on this port, whose reset() empties it
		}
	}

	private static void deleteTree(Path root) throws IOException {
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> walk = Files.walk(root)) {
			for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
				Files.deleteIfExists(p);
			}
		}
	}

	/** Finds stubs/server/data: the system property nqweather.server.data, else from the working folder up. */
	static Path findDataDir() {
		String prop = System.getProperty("nqweather.server.data");
		if (prop != null && !prop.isEmpty()) {
			return Paths.get(prop).toAbsolutePath();
		}
		Path dir = Paths.get("").toAbsolutePath();
		while (dir != null) {
			Path candidate = dir.resolve("stubs/server/data");
			if (Files.isDirectory(candidate)) {
				return candidate;
			}
			dir = dir.getParent();
		}
		throw new IllegalStateException("stubs/server/data not found; set -Dnqweather.server.data");
	}
}
