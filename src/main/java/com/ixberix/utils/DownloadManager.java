/*
 * Sends HTTP GET and form POST requests and returns the body as a UTF-8 string. It returns null on
 * any exception or a status outside 2xx. Both public calls, and DownloadManagerTimeLong, go
 * through request with their own timeouts. encode turns a list of parameter maps into one
 * url-encoded string, used as the GET query or the POST body.
 */
package com.ixberix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：POST表单（UTF-8），GET；失败时返回null
 */
public class DownloadManager {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either the service or the active network can be null; both cases mean no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String doPost(String url, List<Map<String, String>> params) {
		// 10 seconds to connect and 20 seconds to read.
		return request(url, params, true, 10000, 20000);
	}

	public static String doGet(String url, List<Map<String, String>> params) {
		String query = encode(params);
		// For example, url "a?x=1" with {k=v} becomes "a?x=1&k=v", while "a" becomes "a?k=v". An
		// empty query leaves url untouched.
		return request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, false, 10000, 20000);
	}

	static String request(String url, List<Map<String, String>> params, boolean post, int connectTimeout, int readTimeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (post) {
				// Null params give an empty body, so a POST is still sent.
				byte[] body = encode(params).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Integer division by 100 keeps only the status class: 200 and 204 pass, while 304 and
			// 404 return null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, including the early null return, so no connection is left
			// open.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(List<Map<String, String>> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map<String, String> map : params) {
				// Maps are joined in list order, each in its own iteration order, and entries with
				// null values are skipped. For example, [{a=1,b=null},{c="x y"}] gives
				// "a=1&c=x+y".
				for (Map.Entry<String, String> e : map.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only wraps a checked exception.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
