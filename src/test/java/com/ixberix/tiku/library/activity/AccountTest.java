/*
 * Drives the account screens against the local test server: subject choice, login, registration,
 * password reset, third-party binding, expiry and ended sessions. Each test checks which activity
 * a screen starts and what the server or shared preferences hold afterwards. Helpers start the
 * host activity with a project id, fill and submit forms, and follow started intents into the next
 * activity. AppTestBase resets the server before each test, so every test begins from the same
 * seed accounts.
 */
package com.ixberix.tiku.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

public class AccountTest extends AppTestBase {

	/**
	 * Compares by class name from the intent's component, so it suits explicit intents only.
	 */
	private static void assertStarted(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	private static Activity startHost() {
		return startHost("1");
	}

	/**
	 * Builds and resumes the host activity with the project id in the ID extra. Most tests do this
	 * before building any other screen.
	 */
	private static Activity startHost(String projectId) {
		Intent start = new Intent();
		start.putExtra("ID", projectId);
		return Robolectric.buildActivity(ViewPagerActivity.class, start).setup().get();
	}

	/** Types the code the server sent to the phone and confirms it. */
	private Intent confirmCode(Intent toCodeScreen, String phone) throws Exception {
		// Reads the code the server actually generated for this phone, so the test never assumes a
		// fixed code.
		Activity code = follow(toCodeScreen);
		type(code, R.id.authCodeEditText, server.lastSmsCode(phone));
		code.findViewById(R.id.confimBtn1).performClick();
		return awaitStarted(code);
	}

	private Intent loginWith(String phone, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usercounts, phone);
		type(login, R.id.userPassword, pwd);
		login.findViewById(R.id.btn_login).performClick();
		// A failed login starts nothing, so the wait also ends once the progress dialog hides, and
		// the method returns null. peek leaves the intent in place for getNextStartedActivity.
		await(() -> shadowOf(login).peekNextStartedActivity() != null || !login.mProgressDialog.isShowing());
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void chooseASubjectFromTheServersList() throws Exception {
		startHost();
		final ChooseSubjectActivity choose = Robolectric.buildActivity(ChooseSubjectActivity.class).setup().get();
		final GridView grid = (GridView) choose.findViewById(R.id.subjectView);
		// The subject list loads asynchronously from the server; the seed data holds three
		// subjects.
		await(() -> grid.getAdapter().getCount() == 3);
		// Lays out child views so getChildAt returns grid items.
		shadowOf(grid).populateItems();
		TextView name = (TextView) grid.getChildAt(1).findViewById(R.id.subjectName);
		assertEquals("财经法规与会计职业道德", name.getText().toString());

		// Position 1 is the subject whose id the asserts expect to be "12".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertStarted(ChooseQuestionTypeActivity.class, shadowOf(choose).getNextStartedActivity());
		assertEquals("12", GdwxQuestionApplication.subjectId);
		assertEquals("12", choose.getSharedPreData(choose, SharedPreferenceManager.SUBJECT_ID, null));

		// the stored choice (kept plain, read back through AES) skips the list next time
		GdwxQuestionApplication.subjectId = null;
		ChooseSubjectActivity next = Robolectric.buildActivity(ChooseSubjectActivity.class).setup().get();
		assertStarted(ChooseQuestionTypeActivity.class, shadowOf(next).getNextStartedActivity());
		assertEquals("12", GdwxQuestionApplication.subjectId);
	}

	@Test
	public void logIn() throws Exception {
		BaseActivity host = (BaseActivity) startHost();
		// With an empty password, no activity starts, a toast appears, and the server records no
		// session.
		assertNull(loginWith("13800000001", ""));
		awaitToast("请填写完整信息");
		assertNull(server.account("13800000001").sessionId);

		// A wrong password also starts nothing and shows a different toast.
		assertNull(loginWith("13800000001", "654321"));
		awaitToast("用户名或密码错误");

		assertStarted(ChooseQuestionTypeActivity.class, loginWith("13800000001", "123456"));
		// The encrypted preference must hold the same session id the server issued for this login.
		assertEquals(server.account("13800000001").sessionId,
				host.getAESSharedPreData(host, SharedPreferenceManager.SESSION_ID, null));
	}

	@Test
	public void registerWithTheCodeTheServerSent() throws Exception {
		startHost();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.userRegNickName, "学员丙");
		type(register, R.id.phoneEditText, "13900000003");
		type(register, R.id.registerPwdEdText, "abc123");
		type(register, R.id.userConfirmPassword, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		// Registration is blocked until the agreement checkbox is ticked; the second click goes
		// through.
		awaitToast("请先阅读并同意用户协议");
		register.findViewById(R.id.agreementCheckBox).performClick();
		register.findViewById(R.id.btn_register).performClick();

		// The register screen opens the code screen, and confirming lands on the home screen. The
		// server then holds the nickname and password typed above.
		assertStarted(ChooseQuestionTypeActivity.class, confirmCode(awaitStarted(register), "13900000003"));
		assertEquals("学员丙", server.account("13900000003").nickname);
		assertEquals("abc123", server.account("13900000003").password);
	}

	@Test
	public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
		startHost();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.forgerPhoneNumberEidtText, "13800000001");
		forgot.findViewById(R.id.nextBtn).performClick();
		Intent toSubmit = confirmCode(awaitStarted(forgot), "13800000001");
		assertStarted(ForgotToSubmitActivity.class, toSubmit);

		Activity submit = follow(toSubmit);
		type(submit, R.id.newPwd, "newpass1");
		type(submit, R.id.confirmPassword, "newpass1");
		submit.findViewById(R.id.submitBtn).performClick();
		// Waits on the server's stored password, since that is what the submit changes.
		await(() -> "newpass1".equals(server.account("13800000001").password));

		// After the reset the old password fails and only the new one logs in.
		assertNull(loginWith("13800000001", "123456"));
		assertStarted(ChooseQuestionTypeActivity.class, loginWith("13800000001", "newpass1"));
	}

	@Test
	public void thirdPartyLoginOfAnUnboundIdGoesToBinding() throws Exception {
		// This test uses project "2" instead of the default "1".
		startHost("2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qqBtn).performClick();
		Intent toBind = awaitStarted(login);
		assertStarted(BindAccountActivity.class, toBind);
		// The third-party button records its platform in app state before opening the binding
		// screen.
		assertEquals("qq", GdwxQuestionApplication.platform);

		Activity bind = follow(toBind);
		// Clicks registed_bind, then binds seed account 13800000002 with its password.
		bind.findViewById(R.id.registed_bind).performClick();
		type(bind, R.id.bindAccountsText, "13800000002");
		type(bind, R.id.bindPwdText, "123456");
		bind.findViewById(R.id.bindConfimBtn).performClick();
		assertStarted(SettingActivity.class, awaitStarted(bind));

		// the bound id logs in directly, and keeps what the password login keeps
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.qqBtn).performClick();
		// Once the id is bound, the same button goes straight to the home screen without binding
		// again.
		ChooseQuestionTypeActivity home = follow(awaitStarted(again));
		assertEquals(server.account("13800000002").sesstr, home.getSharedPreData(home, SharedPreferenceManager.SESSION_ID_MD5, null));
		assertEquals("no", home.getSharedPreData(home, SharedPreferenceManager.IS_SHOW_TK, null));
		// tap resets the shared click stamp, so this click is not dropped as a fast double click.
		tap(home.findViewById(R.id.knowledgeImg));
		// Seed account 13800000002 has expired, so the knowledge entry shows the expiry dialog and
		// starts nothing.
		awaitExpiryDialog();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void anExpiredAccountGetsTheExpiryDialog() throws Exception {
		startHost();
		Intent toHome = loginWith("13800000002", "123456");
		ChooseQuestionTypeActivity home = follow(toHome);
		// The dialog text includes gdwxPhoneNumber, and the home screen stays open instead of
		// finishing.
		assertTrue(awaitExpiryDialog().getText().toString().contains(home.gdwxPhoneNumber));
		assertTrue(home.isExpire);
		assertFalse(home.isFinishing());
	}

	@Test
	public void theResendCountdownEndsInGreen() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("phone", "13800000001");
		intent.putExtra("fromContext", "ForgotPasswordActivity");
		Activity code = Robolectric.buildActivity(ReSendPhoneVerificationActivity.class, intent).setup().get();
		// Moves the main looper's clock 61 seconds ahead, past the countdown's end, without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(code.getResources().getColor(R.color.guidgreen),
				((TextView) code.findViewById(R.id.timeView)).getCurrentTextColor());
	}

	@Test
	public void anEndedSessionLandsOnLogin() throws Exception {
		startHost();
		Intent toHome = loginWith("13800000001", "123456");
		// the same account logs in on another device, which ends this device's session
		HttpURLConnection other = (HttpURLConnection) new URL(server.baseUrl() + "tk/login").openConnection();
		other.setDoOutput(true);
		OutputStream out = other.getOutputStream();
		out.write("email=13800000001&pwd=123456".getBytes("UTF-8"));
		out.close();
		assertEquals(200, other.getResponseCode());

		// Opening home with the old session sends the user back to login and stores LOGGED as
		// "false".
		ChooseQuestionTypeActivity home = follow(toHome);
		assertStarted(LoginActivity.class, awaitStarted(home));
		assertEquals("false", home.getSharedPreData(home, SharedPreferenceManager.LOGGED, null));
	}
}
