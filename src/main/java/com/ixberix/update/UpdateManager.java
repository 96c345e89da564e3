/*
 * Checks the server's XML version file against the installed versionCode and, if the server's is
 * higher or a caller asks directly, offers a download. Each flow reads the file on a background
 * AsyncTask through readVersion, which returns a map of tag texts or null. It then calls
 * showDownloadDialog on the main thread. The dialog's positive button calls downloadApk, which
 * streams the package into the external cache directory behind a progress dialog and then opens
 * the system installer. Only checkUpdateVersion writes the static isNewVersion flag.
 */
package com.ixberix.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新：读取服务器上的版本文件（versionCode、versionName、url、note），
 * 比较本应用版本，提示并下载安装包
 */
public class UpdateManager {

	/** 服务器上有新版本 */
	public static boolean isNewVersion;

	/**
	 * Every dialog here is built on this context, so it must be able to host a window. It also
	 * supplies the package info, the cache directory and startActivity.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查本应用是否有新版本，有则提示更新
	 */
	public void checkUpdateVersion() {
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				return readVersion(URLSet.UPDATE_APK);
			}

			@Override
			protected void onPostExecute(Map<String, String> version) {
				// readVersion returns null on a failed request, unparsable XML or a file with no
				// url tag. No dialog is shown then, and isNewVersion keeps its previous value.
				if (version == null) {
					return;
				}
				try {
					int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// For example, a server versionCode of 15 against an installed 14 gives true.
					// A missing or non-numeric versionCode makes parseInt throw, and the catch
					// returns without a dialog.
					isNewVersion = Integer.parseInt(version.get("versionCode")) > current;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (isNewVersion) {
					showDownloadDialog(version);
				}
			}
		}.execute();
	}

	/**
	 * 读取版本文件，提示下载其中的安装包
	 */
	public void downloadApkDialog(final String url, final String msg) {
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				return readVersion(url);
			}

			@Override
			protected void onPostExecute(Map<String, String> version) {
				// No version comparison is made here, so the dialog appears whenever the file has
				// a url, even if the installed version is current.
				if (version != null) {
					// A non-empty msg replaces the note text from the file; a null or empty msg
					// keeps it.
					if (msg != null && msg.length() > 0) {
						version.put("note", msg);
					}
					showDownloadDialog(version);
				}
			}
		}.execute();
	}

	private static Map<String, String> readVersion(String url) {
		String xml = DownloadManager.doGet(url, null);
		if (xml == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String tag = null;
			// Each start tag is paired with the first text event after it. For example,
			// <versionCode>15</versionCode> stores versionCode=15. The tag is cleared after
			// storing, so later text is not filed under the same name. A repeated tag overwrites
			// its earlier value.
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (e == XmlPullParser.TEXT && tag != null) {
					map.put(tag, parser.getText().trim());
					tag = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The download button passes url straight to downloadApk, so a file without it is treated
		// like a failed read.
		return map.containsKey("url") ? map : null;
	}

	private void showDownloadDialog(final Map<String, String> version) {
		new AlertDialog.Builder(mContext).setTitle(R.string.update)
				.setMessage(version.get("versionName") + "\n" + (version.get("note") == null ? "" : version.get("note")))
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(version.get("url"));
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/**
	 * 下载安装包，显示进度，完成后打开安装界面
	 */
	private void downloadApk(final String apkUrl) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_prgress, null);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_update_progress);
		// The dialog is not cancelable, so it stays up until onPostExecute dismisses it, whether
		// or not the download succeeded.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.uploging).setView(view).setCancelable(false).show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// The file name is the URL's last path segment, so ".../app-v2.apk" is saved as
				// app-v2.apk in the external cache directory.
				File apk = new File(mContext.getExternalCacheDir(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int n, done = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// Progress is the percentage of Content-Length received so far: 2048 of
						// 8192 bytes publishes 25. When the server sends no length (-1), progress
						// stays at 0 throughout.
						publishProgress(length > 0 ? done * 100 / length : 0);
					}
					out.close();
					in.close();
					return apk;
				} catch (Exception e) {
					e.printStackTrace();
					// Returning null makes onPostExecute close the dialog without starting the
					// installer.
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressBar.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File apk) {
				dialog.dismiss();
				if (apk != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK lets startActivity work even when mContext is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		}.execute();
	}
}
