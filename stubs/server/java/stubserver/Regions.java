/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The regions the server has weather for, from data/regions.txt (one line per region: the
 * regionName the app sends, "district-city", with its place and monthly climate numbers).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Regions {

	/** One region and its climate (month index 0 = January). */
	public static final class Region {
		public final String name;
		public final String province;
		public final String city;
		public final String county;
		public final String areaId;
		public final double lat;
		public final double lon;
		/** Mean daily high and low, degrees C. */
		public final double[] high;
		public final double[] low;
		/** Mean relative humidity, percent. */
		public final double[] humidity;
		/** Days with precipitation in the month. */
		public final double[] rainDays;
		/** Typical air quality index. */
		public final double[] aqi;

		Region(String[] f) {
			name = f[0];
			province = f[1];
			city = f[2];
			county = f[3];
			areaId = f[4];
			lat = Double.parseDouble(f[5]);
			lon = Double.parseDouble(f[6]);
			high = months(f[7]);
			low = months(f[8]);
			humidity = months(f[9]);
			rainDays = months(f[10]);
			aqi = months(f[11]);
		}

		private static double[] months(String field) {
			String[] parts = field.trim().split("\\s+");
			if (parts.length != 12) {
				throw new IllegalArgumentException("12 monthly values expected: " + field);
			}
			double[] v = new double[12];
			for (int i = 0; i < 12; i++) {
				v[i] = Double.parseDouble(parts[i]);
			}
			return v;
		}

		/** "北京市" style city name used by the city-card and ad data. */
		public String cityWithSuffix() {
			return city.endsWith("市") ? city : city + "市";
		}
	}

	private final Map<String, Region> byName = new LinkedHashMap<String, Region>();
	private final Map<String, Region> byKey = new LinkedHashMap<String, Region>();

	private Regions(List<String[]> rows) {
		for (String[] f : rows) {
			if (f.length < 12) {
				throw new IllegalArgumentException("regions.txt: 12 fields expected in " + String.join("|", f));
			}
			Region r = new Region(f);
			byName.put(r.name, r);
			byKey.put(key(r.name), r);
		}
	}

	/** The regions of the state's data (read once per reset). */
	public static Regions of(State state) {
		return state.cached("regions", () -> new Regions(state.table("regions.txt")));
	}

	/**
	 * The region a regionName names, or null. Matches the name exactly, else with the suffixes
	 * 市/区/县 of each part dropped ("海淀区-北京市" finds "海淀-北京").
	 */
	public Region find(String regionName) {
		if (regionName == null) {
			return null;
		}
		String n = regionName.trim();
		Region r = byName.get(n);
		return r != null ? r : byKey.get(key(n));
	}

	public List<Region> all() {
		return new ArrayList<Region>(byName.values());
	}

	private static String key(String name) {
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("-")) {
			String p = part.trim();
			if (p.length() > 2 && (p.endsWith("市") || p.endsWith("区") || p.endsWith("县"))) {
				p = p.substring(0, p.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append('-');
			}
			sb.append(p);
		}
		return sb.toString();
	}
}
