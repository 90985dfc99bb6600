/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, two
 * characters per byte, with no shared state.
 */
package com.cmcc.nqweather.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类。
 */
public class DigestUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字符串按 UTF-8 计算 MD5，返回 32 位小写十六进制
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// High nibble first, then low. Masking with 0x0f drops sign extension, so byte -93
				// (0xA3) becomes "a3".
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// 每个 Java 平台都必须提供 MD5 与 UTF-8
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
