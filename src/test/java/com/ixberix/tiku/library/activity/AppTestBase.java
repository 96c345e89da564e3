package com.ixberix.tiku.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.view.MyDialog;
import com.ixberix.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import quizserver.QuizServer;

/**
 * Runs the real activities against the quiz-bank server replacement (stubs/server), started once on
 * a free port of 127.0.0.1 and set back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static QuizServer server;

	static {
		// Port 0 picks a free port. The base URL is published as "quizbank.url" before any
		// activity is built.
		server = QuizServer.start("127.0.0.1", 0, "stubs/server/seed.json");
		System.setProperty("quizbank.url", server.baseUrl());
	}

	@Before
	public void resetServer() {
		// Static application fields outlive a test, so they are reset along with the server's
		// data.
		server.reset();
		GdwxQuestionApplication.subjectId = null;
		GdwxQuestionApplication.setState(0);
	}

	/** Lets the requests a test leaves running answer here, so that their toasts don't reach the next test. */
	@After
	public void finishRequests() throws Exception {
		// The cast holds because AsyncTask's THREAD_POOL_EXECUTOR is a ThreadPoolExecutor. Waits
		// until no task is running or queued, then runs the results they posted.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds (background requests go on meanwhile). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// 15 seconds at most. fail() throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs posted main-thread work, such as request results, before each check. The 10 ms
			// sleep leaves time to background threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another one, and returns that intent. */
	protected static Intent awaitStarted(final Activity activity) throws Exception {
		// A one-element array, because the anonymous class can only capture final locals.
		// getNextStartedActivity removes what it returns, so every call sees a newer intent.
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for a toast with this text. */
	protected static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, so a match that a later toast replaced is missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Follows an intent that an activity started: builds and shows its activity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) throws Exception {
		// The class comes from the intent's component, and the intent itself is passed so its
		// extras reach the new activity. If T differs from that class, the unchecked cast fails at
		// the caller.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the expiry dialog among the shown dialogs, and returns its text. */
	protected static TextView awaitExpiryDialog() throws Exception {
		final TextView[] text = new TextView[1];
		await(() -> {
			// The last visible MyDialog wins. The result stays null until one is showing.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof MyDialog && d.isShowing()) {
					text[0] = (TextView) d.findViewById(R.id.mTvTitleDia);
				}
			}
			return text[0] != null;
		});
		return text[0];
	}

	/** A user's taps are far apart; SystemUtils drops a tap that comes within 600 ms of the last. */
	protected static void tap(View v) throws Exception {
		// lastClickTime is static, hence the null receiver. At 0, the previous tap looks far in
		// the past.
		Field last = SystemUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		v.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Starts the app as the host does (project "1"), then logs in through LoginActivity. */
	protected static Activity login(String phone, String pwd) throws Exception {
		Intent start = new Intent();
		start.putExtra("ID", "1");
		start.putExtra("Name", "题库");
		ViewPagerActivity launch = Robolectric.buildActivity(ViewPagerActivity.class, start).setup().get();
		// Drains every intent the host started, so awaitStarted(login) below sees only login's.
		while (shadowOf(launch).getNextStartedActivity() != null) {
			// a later launch goes straight to the subject list; that is not the screen login opens
		}
		// The subject is set to "11" before login, and login must then open
		// ChooseQuestionTypeActivity.
		GdwxQuestionApplication.subjectId = "11";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usercounts, phone);
		type(login, R.id.userPassword, pwd);
		login.findViewById(R.id.btn_login).performClick();
		Intent home = awaitStarted(login);
		assertEquals(ChooseQuestionTypeActivity.class.getName(), home.getComponent().getClassName());
		// Returns the login screen. Its intent to home has already been taken from the queue.
		return login;
	}
}
