/*
 * Sends one JSON POST over HttpURLConnection and reads the whole reply into memory as UTF-8 text,
 * blocking the caller for up to the timeouts. Every failure becomes a null return, and an opened
 * connection is disconnected on every path.
 */
package com.zentezo.yellowpage.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 黄页接口的网络请求：以 POST 发送 JSON 文本，返回应答文本
 */
public class HttpProcess {

	/**
	 * Values are in milliseconds: 10 s to connect and 20 s for each blocking read, not for the
	 * whole reply.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * 向 url 发送 jsonBody（UTF-8），返回应答文本；连接失败、超时或应答码不是 200 时返回 null
	 */
	public String HttpURL(String url, String jsonBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			// Needed before getOutputStream can be used to send the body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(jsonBody.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// The bytes are decoded once at the end, so a multi-byte character split across two
			// 4096-byte reads is not broken.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
