/*
 * Sends blocking requests through HttpURLConnection with 15-second connect and read timeouts.
 * doPost form-encodes its map with getRequestData and writes that as the body, while get sends a
 * bare GET. Both read the reply through readBody. Any IOException is logged through EGUtil.log and
 * turned into null, and the finally block disconnects every connection that was opened.
 */
package com.rensara.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP for the SDK's server calls: each returns the response body, or null when the
 * network fails.
 */
public class EGHttpUtil {
	private static final String TAG = "EGHttpUtil";
	private static final int TIMEOUT = 15000;

	public static String doPost(String url, Map<String, String> params, String charset) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			// The body is built before the connection opens. If the charset is unknown and the map
			// holds a non-null value, getRequestData throws IllegalArgumentException, which
			// escapes this method instead of becoming null.
			byte[] body = getRequestData("POST", params, charset).getBytes(charset);
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			os = conn.getOutputStream();
			os.write(body);
			os.flush();
			return readBody(conn, charset);
		} catch (IOException e) {
			EGUtil.log(TAG, "doPost failed: " + e);
			return null;
		} finally {
			IOUtils.closeOutputStream(os);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readBody(conn, "UTF-8");
		} catch (IOException e) {
			EGUtil.log(TAG, "get failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The parameters form-encoded, entries with a null value left out; for "GET" with the leading
	 * "?" that is appended to a URL.
	 */
	public static String getRequestData(String method, Map<String, String> params, String charset) {
		StringBuilder sb = new StringBuilder();
		try {
			// Entries come out in the map's own order. For a LinkedHashMap {a=1, b=null, c="x y"}
			// with UTF-8 and "GET", the result is "?a=1&c=x+y", because URLEncoder turns a space
			// into "+".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), charset))
						.append('=').append(URLEncoder.encode(entry.getValue(), charset));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return "GET".equalsIgnoreCase(method) ? "?" + sb : sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String readBody(HttpURLConnection conn, String charset) throws IOException {
		// getResponseCode sends the request and waits for the status line. For status 400 and
		// above the error stream is read, so a server's error body is returned as well. That
		// stream can be null when the reply has no body, which gives null here.
		InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads to the end of the stream and decodes the whole body at once, so a multi-byte
			// character split across two reads stays intact.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toString(charset);
		} finally {
			IOUtils.closeInputStream(is);
		}
	}
}
