/*
 * Performs a blocking GET and returns the body decoded as UTF-8. Any failure is thrown to the
 * caller, and on Android the call must run off the main thread.
 */
package com.norvofen.union.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description: HTTP请求工具
 */
public class WebTool {

	// GET请求，返回UTF-8文本
	public static String GetString(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// HttpURLConnection throws here for HTTP error statuses, so only successful bodies are
			// read.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs even when reading throws.
			conn.disconnect();
		}
	}
}
