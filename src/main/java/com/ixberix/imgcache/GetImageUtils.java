package com.ixberix.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.ixberix.tiku.library.Cosnt;
import com.ixberix.utils.Md5Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片：从存储卡缓存中取；没有缓存时在后台下载到缓存，本次返回null
 */
public class GetImageUtils {

	public GetImageUtils(Context context) {
	}

	public Bitmap getBitmap(final String url) {
		final File file = new File(new File(Environment.getExternalStorageDirectory(), Cosnt.IMG_CATCH_URL), Md5Encrypt.getMD5Str(url));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				File tmp = new File(file.getPath() + ".tmp");
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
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
				return null;
			}
		}.execute();
		return null;
	}
}
