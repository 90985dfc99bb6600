/*
 * Symmetric text encryption with one built-in 24-byte DESede key. encode turns UTF-8 text into
 * cipher bytes and then Base64 text, and decode runs the same steps backwards with the same key.
 */
package com.cmcc.nqweather.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES 编解码：DESede/ECB/PKCS5Padding，明文按 UTF-8 编码，密文为 Base64 文本（标准字母表，不换行）。
 * 用于 "sec-" 请求、本地保存的用户信息等。
 */
public class TripleDESUtil {

	private static final String ALGORITHM = "DESede";

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	private static final String ENCODING = "UTF-8";

	/** 24 字节密钥（ASCII） */
	private static final String KEY = "weather-3des-key-0123456";

	/**
	 * 加密：UTF-8 明文 → 3DES → Base64 文本
	 */
	public static String encode(String plainText) throws Exception {
		// A new Cipher is created on each call, so callers never share cipher state.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		byte[] encrypted = cipher.doFinal(plainText.getBytes(ENCODING));
		return Base64.encode(encrypted);
	}

	/**
	 * 解密：Base64 文本 → 3DES → UTF-8 明文，是 encode 的逆运算
	 */
	public static String decode(String encryptText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey());
		// doFinal throws if the length or padding is wrong, for example on text that encode did
		// not produce, and the exception reaches the caller.
		byte[] decrypted = cipher.doFinal(Base64.decode(encryptText));
		return new String(decrypted, ENCODING);
	}

	private static SecretKey getKey() throws Exception {
		// DESedeKeySpec needs at least 24 key bytes. The key string is ASCII, so its UTF-8 bytes
		// number exactly 24.
		DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes(ENCODING));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}
}
