package com.cmcc.nqweather.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 字符串工具类。
 * <p>
 * 地区名 (regionName) 的形式为 "区县-城市"，定位得到的城市末尾另带定位标记 "L"，例如 "海淀-北京L"；
 * 显示名 (showName) 只是地名本身，例如 "海淀"。
 */
public class StringUtil {

	/** 定位城市在地区名末尾的标记 */
	private static final String LOCATE_MARK = "L";

	/**
	 * null 或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 在 value 中查找 regex（表达式自带 ^ $ 时即整体校验），value 为 null 时不匹配
	 */
	public static boolean regExpVerify(String value, String regex) {
		if (value == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(value).find();
	}

	/**
	 * 去掉城市名末尾的定位标记 "L"，例如 "海淀-北京L" 为 "海淀-北京"，"海淀" 不变
	 */
	public static String FormatCityName(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		if (name.endsWith(LOCATE_MARK)) {
			name = name.substring(0, name.length() - LOCATE_MARK.length());
		}
		return name;
	}

	/**
	 * 标题中显示的城市名：地区名 "区县-城市" 只取 "-" 前的地名，例如 "海淀-北京" 为 "海淀"，
	 * 没有 "-" 的名称不变（定位标记 "L" 不在此处理）
	 */
	public static String FormatTitleCityName(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		int index = name.indexOf("-");
		if (index > 0) {
			name = name.substring(0, index);
		}
		return name;
	}

	/**
	 * 标题（通知栏、分享、详情页头部）中的地名：去掉定位标记后取标题城市名，
	 * 例如 "海淀-北京L" 与 "海淀" 都为 "海淀"，null 为 ""
	 */
	public static String FormatTitle(String name) {
		return FormatTitleCityName(FormatCityName(name));
	}

	/**
	 * 按 UTF-8 读出流中的全部文本，读完后关闭流
	 */
	public static String readTextFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			inputStream.close();
		}
		return out.toString("UTF-8");
	}
}
