package com.cmcc.nqweather.util;

/**
 * MD5 摘要。
 */
public class MD5Utils {

	/**
	 * 字符串按 UTF-8 计算 MD5，返回 32 位小写十六进制
	 */
	public static String MD5(String str) {
		return DigestUtil.md5(str);
	}
}
