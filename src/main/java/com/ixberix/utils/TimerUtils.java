/*
 * Shows the time elapsed since startTimer in a TextView, re-posting one ticker on the main looper
 * every second. Starting again removes the previous ticker, so at most one runs, and its count
 * starts from zero again.
 */
package com.ixberix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * 做题计时：每秒刷新一次 HH:mm:ss
 */
public class TimerUtils {

	/** 答题卡显示或滑动时为false，此时不能刷新文字 */
	public static boolean isUpdate = true;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable ticker;

	public static void startTimer(final TextView textView) {
		if (ticker != null) {
			handler.removeCallbacks(ticker);
		}
		final long start = SystemClock.elapsedRealtime();
		ticker = new Runnable() {
			@Override
			public void run() {
				// Once the activity is finishing, the ticker returns without re-posting, which
				// ends the loop.
				if (textView.getContext() instanceof android.app.Activity
						&& ((android.app.Activity) textView.getContext()).isFinishing()) {
					return;
				}
				// The count uses elapsedRealtime, so wall-clock changes don't move it. For
				// example, 3725 seconds shows 01:02:05.
				long s = (SystemClock.elapsedRealtime() - start) / 1000;
				// While isUpdate is false the ticker keeps running and counting but leaves the
				// text alone.
				if (isUpdate) {
					textView.setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
				}
				handler.postDelayed(this, 1000);
			}
		};
		handler.post(ticker);
	}
}
