/*
 * Static helpers for closing dialogs, reading the SDK level, throttling clicks and checking email
 * and phone formats.
 */
package com.ixberix.utils;

import android.app.Dialog;
import android.os.Build;

public class SystemUtils {

	/**
	 * This one timestamp is shared by every caller, so a tap on one view can make a tap on another
	 * count as fast.
	 */
	private static long lastClickTime;

	/**
	 * 关闭进度框（可为空，已关闭或窗口已销毁时不报错）
	 */
	public static void dismissProgressDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 600毫秒内的第二次点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// For example, taps at 1000 and 1500 ms make the second one fast. The stamp updates even
		// on a fast tap, so a rapid series keeps reporting fast.
		boolean fast = time - lastClickTime < 600;
		lastClickTime = time;
		return fast;
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 以1开头的11位手机号
	 */
	public static boolean isCellphone(String str) {
		return str != null && str.matches("1[0-9]{10}");
	}
}
