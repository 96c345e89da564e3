/*
 * Returns a bitmap for a URL from a file cache on external storage, with the file named by the MD5
 * of the URL. When the file is missing, a call on the main thread starts a background download and
 * returns null, so a later call finds the file; a call on any other thread downloads first and
 * then decodes. Downloads write to a .tmp file that is renamed into place only after the whole
 * body is read, and the temporary file is deleted on any exception.
 */
package com.ixberix.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.ixberix.tiku.library.Const;
import com.ixberix.utils.Md5Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片：先从存储卡缓存中取；没有缓存时下载到缓存。
 * 在后台线程调用时当场下载；在界面线程调用时转到后台下载，本次返回null
 */
public class GetImageUtils {

	public GetImageUtils(Context context) {
	}

	public Bitmap getBitmap(final String url) {
		final File file = new File(new File(Environment.getExternalStorageDirectory(), Const.IMG_CACHE_URL), Md5Encrypt.getMD5Str(url));
		if (!file.exists()) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						download(url, file);
						return null;
					}
				}.execute();
				return null;
			}
			download(url, file);
		}
		// Gives null when the download did not produce the file; decodeFile also returns null for
		// data it cannot decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private static void download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 10 s to connect and 20 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
		}
	}
}
