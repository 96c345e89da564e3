/*
 * Shows toasts from any thread by posting to the main looper. The toast is held in a static field
 * shared by all instances, so each new toast cancels whichever one is showing, even one from
 * another ToastManager. Null text is ignored.
 */
package com.ixberix.tiku.library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息：同一时间只显示一条，新的替换旧的
 */
public class ToastManager {

	private static Toast mToast;
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ToastManager(Context context) {
		this.mContext = context;
	}

	public void show(int resId) {
		show(mContext.getString(resId));
	}

	public void show(final String text) {
		if (text == null) {
			return;
		}
		// Creating and cancelling toasts happens on the main thread, so show can be called from
		// background tasks.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}
}
