/*
 * Looks up the province and city of a Chinese mobile number in a text table from the app's assets.
 * The table is loaded into a static map on first use and kept for the life of the process. Input
 * is reduced to digits, a leading 86 is dropped, and the first seven digits form the key; any
 * input that fails a check gives "-".
 */
package com.zentezo.yellowpage.jni;

import com.zentezo.yellowpage.main.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号码归属地查询。数据文件 assets/number_location.txt 每行一个号段：
 * "号段(号码前7位),省份-城市"，以 # 开头的行为注释。
 */
public class Jni {

	private static final String DATA_FILE = "number_location.txt";

	private static Map<String, String> sSegments;

	/**
	 * 号码的归属地 "省份-城市"（如 "广东-广州"）；号码不是手机号或号段不在数据中时为 "-"。
	 * 号码可带 +86 或 86 前缀。
	 */
	public static String findLoc(String phoneNumber) {
		if (phoneNumber == null) {
			return "-";
		}
		// Example: "+86 138-0013-8000" becomes 8613800138000, which has 13 digits and starts with
		// 86, so 13800138000 remains and 1380013 is the key.
		String number = phoneNumber.replaceAll("[^0-9]", "");
		if (number.length() == 13 && number.startsWith("86")) {
			number = number.substring(2);
		}
		// Only 11-digit numbers starting with 1 pass, so landlines and short codes give "-".
		if (number.length() != 11 || number.charAt(0) != '1') {
			return "-";
		}
		String loc = segments().get(number.substring(0, 7));
		return loc == null ? "-" : loc;
	}

	/**
	 * Synchronized so two first lookups on different threads cannot both load the file, and the
	 * map is visible to both afterwards.
	 */
	private static synchronized Map<String, String> segments() {
		if (sSegments == null) {
			Map<String, String> table = new HashMap<String, String>();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(App.getAppContext().getAssets().open(DATA_FILE),
						"UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					int comma = line.indexOf(',');
					// Lines without a comma are skipped along with comments; a later line with the
					// same prefix overwrites an earlier one.
					if (line.startsWith("#") || comma < 0) {
						continue;
					}
					table.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// If reading fails part way, the rows read so far are kept and the file is not read
			// again.
			sSegments = table;
		}
		return sSegments;
	}
}
