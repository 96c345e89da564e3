/*
 * Form POST through DownloadManager.request, with 30-second connect and 60-second read timeouts.
 */
package com.ixberix.utils;

import java.util.List;
import java.util.Map;

/**
 * 数据量大的请求：与DownloadManager相同，超时更长
 */
public class DownloadManagerTimeLong {

	public static String doPost(String url, List<Map<String, String>> params) {
		return DownloadManager.request(url, params, true, 30000, 60000);
	}
}
