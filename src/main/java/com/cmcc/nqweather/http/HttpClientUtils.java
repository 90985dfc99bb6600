package com.cmcc.nqweather.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片等文件的HTTP下载
 */
public class HttpClientUtils {

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * GET 图片地址，返回内容的输入流，由调用者关闭；应答不是200时抛出IOException
	 */
	public static InputStream getImageStream(String imageUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + imageUrl);
		}
		return conn.getInputStream();
	}
}
