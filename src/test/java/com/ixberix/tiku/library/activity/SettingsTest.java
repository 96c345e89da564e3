/*
 * Tests the settings screens end to end under Robolectric against the local quiz server held by
 * the base class. They log in as PHONE, open the home screen and tap through to the screen under
 * test. Each test then checks both the views (texts, visibility, toasts, started intents) and what
 * the server stored. The helpers build on each other: home() sets the home field, openSettings()
 * taps its settings icon and follows the started screen, editor() passes through account security,
 * and askCode() submits a phone change up to the code screen. One test stops the server and starts
 * it again on the same port so that later tests can still reach it.
 */
package com.ixberix.tiku.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.update.UpdateManager;
import com.ixberix.utils.DownloadManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import quizserver.QuizServer;

/** Settings and account: settings screen, account security, password and phone, feedback, web page, update check. */
public class SettingsTest extends AppTestBase {

	/**
	 * The seeded account whose password the tests give as "123456".
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Must belong to no account, because updateInfo and the phone check refuse a phone that is
	 * already registered.
	 */
	private static final String NEW_PHONE = "13900000009";

	/**
	 * Set by home(). openSettings() taps a view of this activity, so home() has to run first or
	 * the tap fails on null.
	 */
	private ChooseQuestionTypeActivity home;

	/** Logs in and opens home. */
	private void home() throws Exception {
		login(PHONE, "123456");
		home = Robolectric.buildActivity(ChooseQuestionTypeActivity.class).setup().get();
	}

	/** Opens Settings with home's settings icon. */
	private SettingActivity openSettings() throws Exception {
		tap(home, R.id.setImg);
		return follow(awaitStarted(home));
	}

	private SettingActivity settings() throws Exception {
		home();
		return openSettings();
	}

	private static void tap(Activity activity, int id) throws Exception {
		tap(activity.findViewById(id));
	}

	/** Settings, account security, then the editor that button opens (editPwd or editPhoneNumber). */
	private UpdateUserInfoActivity editor(SettingActivity settings, int button) throws Exception {
		tap(settings, R.id.accountSecurityView);
		AccountSecurityActivity security = follow(awaitStarted(settings));
		tap(security, button);
		return follow(awaitStarted(security));
	}

	/** Asks to change the phone to NEW_PHONE and follows to the code screen. */
	private ReSendPhoneVerificationActivity askCode(SettingActivity settings) throws Exception {
		UpdateUserInfoActivity edit = editor(settings, R.id.editPhoneNumber);
		type(edit, R.id.userPwd, "123456");
		type(edit, R.id.phoneTextView, NEW_PHONE);
		tap(edit, R.id.confirmButton);
		return follow(awaitStarted(edit));
	}

	/**
	 * Casts the found view, so the id must belong to a TextView or its subclass, or this throws
	 * ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowsTheUserAndLogsOut() throws Exception {
		SettingActivity settings = settings();
		assertEquals("学员甲", text(settings, R.id.userAccounts));

		tap(settings, R.id.btn_LogOut);
		// The default is "", so reading "false" proves that logout wrote the flag and that it was
		// not just absent.
		assertEquals("false", settings.getSharedPreData(settings, SharedPreferenceManager.LOGGED, ""));
		assertEquals(settings.getString(R.string.login), text(settings, R.id.userAccounts));
		assertEquals(View.GONE, settings.findViewById(R.id.btn_LogOut).getVisibility());
		// Once logged out, the account security entry leads to LoginActivity instead of
		// AccountSecurityActivity.
		tap(settings, R.id.accountSecurityView);
		assertEquals(LoginActivity.class.getName(), awaitStarted(settings).getComponent().getClassName());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		UpdateUserInfoActivity edit = editor(settings(), R.id.editPwd);
		type(edit, R.id.userPwd, "123456");
		type(edit, R.id.userNewPwd, "abc12345");
		type(edit, R.id.userNewConfirmPwd, "abc12345");
		tap(edit, R.id.confirmButton);
		awaitToast("修改密码成功");
		// Reads the password the server stored, so the check does not depend only on the toast.
		assertEquals("abc12345", server.account(PHONE).password);

		// A fresh login screen, so the new password is checked by a full login and not by the
		// existing session.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usercounts, PHONE);
		type(login, R.id.userPassword, "123456");
		tap(login, R.id.btn_login);
		// The old password now fails the server's password comparison and gets its 101 message
		// back.
		awaitToast("用户名或密码错误");
		type(login, R.id.userPassword, "abc12345");
		tap(login, R.id.btn_login);
		assertEquals(ChooseQuestionTypeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
	}

	@Test
	public void phoneChangesWithTheServersCode() throws Exception {
		ReSendPhoneVerificationActivity code = askCode(settings());
		// The app never shows the code, so the test reads the last code the server made for
		// NEW_PHONE.
		type(code, R.id.authCodeEditText, server.lastSmsCode(NEW_PHONE));
		tap(code, R.id.confimBtn1);
		// Confirm used to act only for registration and forgot password
		AccountSecurityActivity security = follow(awaitStarted(code));
		// The account is now found only under the new phone, and a lookup by the old phone gives
		// null.
		assertEquals(NEW_PHONE, text(security, R.id.userPhoneNumber));
		assertEquals(NEW_PHONE, server.account(NEW_PHONE).phone);
		assertNull(server.account(PHONE));
	}

	@Test
	public void aCodeFromAnEarlierMessageIsRefused() throws Exception {
		SettingActivity settings = settings();
		// The first request sends one code to NEW_PHONE, and the second request below sends
		// another under a new key.
		askCode(settings);
		// Captured before the second askCode, which replaces the last code the server holds for
		// this phone.
		String first = server.lastSmsCode(NEW_PHONE);
		ReSendPhoneVerificationActivity code = askCode(settings);
		// Without the key of the latest message the server takes any code it sent to the phone
		type(code, R.id.authCodeEditText, first);
		tap(code, R.id.confimBtn1);
		// The server's ret 105 answer, so the old code is refused even though it was never used.
		awaitToast("验证码错误或已过期");
		assertEquals(PHONE, server.account(PHONE).phone);
		// A refused code must leave the user on the code screen with no new activity.
		assertNull(shadowOf(code).getNextStartedActivity());
	}

	@Test
	public void aWrongCurrentPasswordIsRefused() throws Exception {
		UpdateUserInfoActivity edit = editor(settings(), R.id.editPhoneNumber);
		// Differs from the seeded password, so the check answers "密码错误" and no SMS may be sent.
		type(edit, R.id.userPwd, "654321");
		type(edit, R.id.phoneTextView, NEW_PHONE);
		tap(edit, R.id.confirmButton);
		awaitToast("密码错误");
		assertNull(server.lastSmsCode(NEW_PHONE));
		assertNull(shadowOf(edit).getNextStartedActivity());

		// with the server out of reach the check fails, and the progress dialog must close
		int port = server.port();
		// The port is kept so the restarted server listens where the app already points.
		server.stop();
		try {
			type(edit, R.id.userPwd, "123456");
			tap(edit, R.id.confirmButton);
			// With the server down, the toast shows the app's own no-network string instead of a
			// server message.
			awaitToast(edit.getString(R.string.no_net_exception));
			assertFalse(edit.mProgressDialog.isShowing());
		} finally {
			// Runs in finally so that tests after this one get a running server even when an
			// assertion above fails.
			server = QuizServer.start("127.0.0.1", port, "stubs/server/seed.json");
		}
	}

	@Test
	public void feedbackIsKeptAndSent() throws Exception {
		SettingActivity settings = settings();
		tap(settings, R.id.ReportProblemView);
		FeedBackActivity feedback = follow(awaitStarted(settings));
		// new char[100] holds 100 '\0' characters, and the replace gives 100 copies of '好', a
		// longer text to store and send.
		String words = new String(new char[100]).replace('\0', '好');
		type(feedback, R.id.feedEditText, words);
		tap(feedback, R.id.mBtnFeedBackCommit);
		awaitToast("感谢您的反馈,我们会尽快处理。");
		assertTrue(feedback.isFinishing());

		// Mode 0 is MODE_PRIVATE. The feedback screen keeps its contact and replies in this file.
		SharedPreferences kept = feedback.getSharedPreferences("umeng_fb", 0);
		// The contact is made of the nickname and the phone, joined by a slash.
		assertEquals("学员甲/" + PHONE, kept.getString("contact.plain", null));
		JSONArray replies = new JSONArray(kept.getString("replies", "[]"));
		assertEquals(1, replies.length());
		assertEquals(words, replies.getJSONObject(0).getString("content"));
		// The single reply is marked as sent once the submit has finished.
		assertTrue(replies.getJSONObject(0).getBoolean("sent"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		SettingActivity settings = settings();
		tap(settings, R.id.ReportProblemView);
		FeedBackActivity feedback = follow(awaitStarted(settings));
		tap(feedback, R.id.mBtnFeedBackCommit);
		awaitToast("请填写反馈内容");
		assertFalse(feedback.isFinishing());
		// A null default shows that an empty submit never wrote the replies key.
		assertNull(feedback.getSharedPreferences("umeng_fb", 0).getString("replies", null));
	}

	@Test
	public void updateCheckMarksANewerVersionAndNoneWhenVersionsMatch() throws Exception {
		// The flag is static and outlives a test in the same JVM, so it is reset before home()
		// runs its check.
		UpdateManager.isNewVersion = false;
		home();
		// home checks on opening: the server offers versionCode 3, the app is 1
		await(new Callable<Boolean>() {
			public Boolean call() {
				return UpdateManager.isNewVersion;
			}
		});
		SettingActivity settings = openSettings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_new_version).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.img_new_version).getVisibility());

		// Kept so the wait below can tell the dialog of the settings check apart from the one home
		// opened.
		final AlertDialog homeOffer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		tap(settings, R.id.updateVersionView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != homeOffer;
			}
		});
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The offer's message begins with the version name the server offers.
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).startsWith("1.2.0"));
		// Accepting the offer downloads the file and starts an ACTION_VIEW intent on its path.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = awaitStarted(settings);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(22, new File(install.getData().getPath()).length());

		// The app's own versionCode, stored as a string on the server, makes the next check find
		// no newer version.
		int versionCode = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionCode;
		server.store().app.put("versionCode", String.valueOf(versionCode));
		// No new dialog may appear, so the latest dialog must stay this same object.
		final AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		tap(settings, R.id.updateVersionView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !UpdateManager.isNewVersion;
			}
		});
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// A fresh settings screen reads the cleared flag, and both new-version marks are gone.
		settings = openSettings();
		assertEquals(View.GONE, settings.findViewById(R.id.tv_new_version).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.img_new_version).getVisibility());
	}

	@Test
	public void webPageEntryLoadsTheServersPage() throws Exception {
		SettingActivity settings = settings();
		tap(settings, R.id.recommendApp);
		WebViewActivity web = follow(awaitStarted(settings));
		// The shadow records the URL the WebView was asked to load.
		String url = shadowOf((WebView) web.findViewById(R.id.webview_layout)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "AppConfig/recommend.html", url);
		// Fetches the same URL directly to show that the server really serves the page.
		assertTrue(DownloadManager.doGet(url, null).contains("推荐课程"));
	}
}
