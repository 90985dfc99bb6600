/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Shared state of users and sessions, in memory. The account methods (/user/logintwo, register...)
 * fill it; other methods read it (for example /user/querySsoLog reads the machine of the last login).
 * A user is a JSON-like map that holds at least "userId" and "userName"; other keys are free.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Accounts {

	private final Map<String, Map<String, Object>> byId = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> idByName = new LinkedHashMap<String, String>();
	private final Map<String, String> lastMachineByName = new LinkedHashMap<String, String>();

	/** Adds or replaces a user; the map must hold "userId" and "userName". */
	public synchronized void put(Map<String, Object> user) {
		String id = Call.text(user.get("userId"));
		String name = Call.text(user.get("userName"));
		if (id == null || name == null) {
			throw new IllegalArgumentException("a user needs userId and userName");
		}
		Map<String, Object> old = byId.get(id);
		if (old != null) {
			idByName.remove(Call.text(old.get("userName")));
		}
		byId.put(id, user);
		idByName.put(name, id);
	}

	/** The user with this id, or null. The map is the stored one: change it under this object's lock. */
	public synchronized Map<String, Object> byId(String userId) {
		return userId == null ? null : byId.get(userId);
	}

	/** The user with this user name, or null. */
	public synchronized Map<String, Object> byName(String userName) {
		String id = userName == null ? null : idByName.get(userName);
		return id == null ? null : byId.get(id);
	}

	public synchronized boolean exists(String userId) {
		return userId != null && byId.containsKey(userId);
	}

	/** All users, in the order they were added. */
	public synchronized List<Map<String, Object>> all() {
		return new ArrayList<Map<String, Object>>(byId.values());
	}

	/** Records a login of userName from machineCode (the device's IMEI); the latest login wins. */
	public synchronized void recordLogin(String userName, String machineCode) {
		lastMachineByName.put(userName, machineCode);
	}

	/** Ends the session of userName (no machine is logged in for it any more). */
	public synchronized void recordLogout(String userName) {
		lastMachineByName.remove(userName);
	}

	/** The machineCode of userName's last login, or null when it is logged in nowhere. */
	public synchronized String lastLoginMachine(String userName) {
		return userName == null ? null : lastMachineByName.get(userName);
	}

	synchronized void clear() {
		byId.clear();
		idByName.clear();
		lastMachineByName.clear();
	}

	/** A user map built from key, value pairs. */
	public static Map<String, Object> user(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.putAll(Json.obj(keyValues));
		return m;
	}
}
