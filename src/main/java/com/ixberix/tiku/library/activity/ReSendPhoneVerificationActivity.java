/*
 * Android screen where the user types the SMS code sent to a phone number. It reads the phone,
 * credentials, origin screen and operation type from the launching Intent, and starts a 60-second
 * countdown that keeps the resend button disabled. On confirm it builds a request list from
 * Register.addPhoneList plus the code. The fromContext extra then picks the next step: post
 * registration and log in, or check the code on the server and either update the user's info or
 * open ForgotToSubmitActivity with the returned session values. All network calls run in
 * AsyncTasks, which share the key and phonelist fields with the click handler.
 */
package com.ixberix.tiku.library.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.library.CheckAuthMode;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.Register;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReSendPhoneVerificationActivity extends BaseActivity implements OnClickListener {

	private TextView mTimeView;
	private Button mRegCommitButton;
	private Button mResendMsgBtn;
	private EditText mAuthCodeEditText;
	private TextView mCallPhone;
	private TextView mPhoneNumberView;
	private String phone;

	private Intent getDataIntent;
	private InputMethodManager imm;
	private Register register;
	private String fromContext;
	private String userName;
	private String pwd;
	/**
	 * Null until the first click, which loads it from the Intent; a successful resend response
	 * then replaces it, so later confirms send the newest key.
	 */
	private String key;
	/**
	 * Request body for the resend and register posts, built on the first click and rebuilt on each
	 * confirm.
	 */
	private List<Map<String, String>> phonelist = null;
	private LinearLayout ll;
	private Intent startForgotIntent;
	private String type;
	private String oldPwd;
	/**
	 * Holds the most recently started countdown so that onDestroy can cancel it.
	 */
	private CountDownTimer timer;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_code_layout);
		init();
		// Assigned after init() has set up the listeners that use it; this works because clicks
		// cannot be handled before onCreate returns.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void init() {
		addTextInTitle(R.string.verification);// 设置标题
		mRegCommitButton = (Button) findViewById(R.id.confimBtn1);
		mRegCommitButton.setOnClickListener(this);
		mTimeView = (TextView) findViewById(R.id.timeView);
		mResendMsgBtn = (Button) findViewById(R.id.resendMsgBtn);
		mResendMsgBtn.setOnClickListener(this);
		mAuthCodeEditText = (EditText) findViewById(R.id.authCodeEditText);

		mCallPhone = (TextView) findViewById(R.id.calPphone);
		mCallPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置电话号下划线
		mCallPhone.setOnClickListener(this);
		// Must run before the phone text is set below, because that text reads the phone field.
		getData();
		mPhoneNumberView = (TextView) findViewById(R.id.phoneNumberView);
		mPhoneNumberView.setText("您的手机号码：" + phone);
		// The countdown starts as soon as the screen is built, so resend stays disabled for the
		// first 60 seconds.
		countDown();
		// 添加点击事件关闭键盘
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

	}

	@SuppressLint("NewApi")
	private void getData() {
		getDataIntent = getIntent();
		phone = getDataIntent.getStringExtra("phone");
		fromContext = getDataIntent.getStringExtra("fromContext");
		userName = getDataIntent.getStringExtra("userName");
		pwd = getDataIntent.getStringExtra("pwd");
		register = new Register();
		type = getDataIntent.getStringExtra("type");
		oldPwd = getDataIntent.getStringExtra("oldPwd");

	}

	// 倒计时方法
	private void countDown() {
		// 60000 ms in total, with one tick per 1000 ms; the integer division in onTick truncates,
		// so 59400 ms left is shown as "59s".
		timer = new CountDownTimer(60 * 1000, 1000) {

			@SuppressLint("NewApi")
			@Override
			public void onTick(long millisUntilFinished) {
				// 倒计时中
				mTimeView.setTextColor(Color.RED);
				mTimeView.setText(millisUntilFinished / 1000 + "s");
				mResendMsgBtn.setTextColor(Color.GRAY);
				// Set again on every tick so the button stays disabled until onFinish turns it
				// back on.
				mResendMsgBtn.setClickable(false);
			}

			@SuppressLint("NewApi")
			@Override
			public void onFinish() {
				// 倒计时结束
				mTimeView.setTextColor(getResources().getColor(R.color.guidgreen));
				mTimeView.setText("");
				mResendMsgBtn.setTextColor(Color.WHITE);
				mResendMsgBtn.setClickable(true);

			}
		};

		// Each call creates a new timer and stores it in the field.
		timer.start();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		attribute.mAddBackButton = true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Loads the key and builds phonelist before the button dispatch below, since resend posts
		// phonelist and would otherwise send null.
		if (key == null) {
			key = getDataIntent.getStringExtra("key");
			phonelist = register.addPhoneList(phone, userName, pwd, key);
		}

		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(ll.getWindowToken(), 0);
		}
		if (vId == R.id.resendMsgBtn) {
			// 重新发送短信验证码
			reSendPhoneAuthCode();
			// Restarts the 60-second lockout right after the resend request is queued.
			countDown();
		}
		if (vId == R.id.confimBtn1) {
			String authCode = mAuthCodeEditText.getEditableText().toString();
			// The code must be exactly 6 characters; for example "12345" shows the length toast
			// and nothing is posted.
			if (authCode.length() != 6) {
				mToastManager.show(R.string.authcodelength);
				return;
			}
			if (authCode != null) {
				// 获取验证码之后,如果是注册,则发送post date 到服务器
				Map<String, String> eMap = new HashMap<String, String>();
				eMap.put("code", authCode);
				// The list is rebuilt rather than appended to, so repeated confirm taps never pile
				// up several code entries; the rebuild also picks up a key replaced by a resend.
				phonelist.clear();
				phonelist = register.addPhoneList(phone, userName, pwd, key);
				phonelist.add(eMap);
				// fromContext decides the flow: registration posts the user data with the code,
				// while the forgot-password and phone-change paths first check the code on the server.
				if (fromContext.equals("RegisterActivity")) {
					// 提交用户数据和验证码给服务器注册
					sendRegisterPost();
				}
				if (fromContext.equals("ForgotPasswordActivity") || fromContext.equals("UpdateUserInfoActivity")) {
					// Created here so that onPostExecute of the check task can add the phone and
					// session extras before starting the next screen.
					startForgotIntent = new Intent();
					checkAuthCodePost(phone, key, authCode);
				}
			}
		}
		if (vId == R.id.calPphone) {
			// Dials the number in gdwxPhoneNumber via callPhone.
			callPhone(this, gdwxPhoneNumber);
		}
	}

	/**
	 * 提交修改，成功后跳转到"账号安全"并且销毁本页面
	 */
	private void editPasswordAsync() {
		// The student id, session id and uid are read through the AES helper, while the session
		// MD5 is read as plain shared data; the verified phone is sent as the new phone and newPwd
		// is passed as null.
		String userId = getAESSharedPreData(this, "studentId", null);
		String sessionMd5 = getSharedPreData(this,
				SharedPreferenceManager.SESSION_ID_MD5, null);
		String sessionId = getAESSharedPreData(this,
				SharedPreferenceManager.SESSION_ID, null);
		String uid = getAESSharedPreData(this, SharedPreferenceManager.UID,
				null);
		updateUserInfoAsyncTask(userId, sessionId, oldPwd, uid, sessionMd5, phone,
				null, type, this);
	}

	@Override
	public void onBackPressed() {
		hideInputMethod();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops the pending ticks from touching views after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	// “重发验证码”按钮的点击事件方法
	public void reSendPhoneAuthCode() {
		// 开启子线程访问“重发验证码”的网络接口
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The response is URL-decoded as UTF-8 before JSON parsing, and its "key"
				// overwrites the field; a decode or parse failure, or a missing field, returns
				// null.
				String strRet = DownloadManager.doPost(URLSet.URL_SEND_MESSAGE,
						phonelist);
				if (strRet != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								URLDecoder.decode(strRet, "UTF-8"));
						key = jsonObject.getString("key");
						return jsonObject.getString("ret");
					} catch (Exception e) {
						return null;
					}
				}
				return null;
			}

			// 根据“重发验证码”接口访问的结果提示用户
			@Override
			protected void onPostExecute(String result) {
				// Only a null result is reported; any "ret" value the server sends is accepted
				// without a message.
				if (result == null) {
					mToastManager.show(getString(R.string.no_net_exception));
				}
			}
		}.execute((Void) null);
	}

	private void sendRegisterPost() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Posts phonelist, which by now holds the user data and the code, and returns the
				// server's "desc" text.
				String stringData = DownloadManager.doPost(
						URLSet.URL_REGISTER_, phonelist);
				JSONObject jsonObject = null;
				try {
					if (stringData != null) {
						jsonObject = new JSONObject(stringData);
						return jsonObject.getString("desc");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// Success is detected by matching the server's exact success text; any other
					// desc is shown to the user as a toast, and login then uses the phone and
					// password from the Intent.
					if (result.equals("注册成功")) {
						mToastManager.show(R.string.register_success);
						SystemUtils.dismissProgressDialog(mProgressDialog);
						login(phone, pwd, null,ReSendPhoneVerificationActivity.this);
					} else {
						mToastManager.show(result);
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}
			}
		}.execute((Void) null);
	}

	private void checkAuthCodePost(final String phone, final String key,
			final String code) {
		// 用于验证验证码
		new AsyncTask<Void, Void, CheckAuthMode>() {
			@Override
			protected CheckAuthMode doInBackground(Void... params) {
				List<Map<String, String>> forgotMapInfo = getForgotMapInfo(
						phone, key, code);
				String stringData = DownloadManager.doPost(
						URLSet.URL_CHECK_AUTHCODE, forgotMapInfo);
				JSONObject jsonObject = null;
				try {
					if (stringData != null) {
						jsonObject = new JSONObject(stringData);
						// With ret "105" only ret and desc are read; any other ret also requires
						// sessid and sesstr, and if either is missing a JSONException is thrown
						// and null is returned.
						return jsonObject.getString("ret").equals(
								"105") ? new CheckAuthMode(
								jsonObject.getString("ret"),
								jsonObject.getString("desc"), null, null)
								: new CheckAuthMode(jsonObject.getString("ret"),
										jsonObject.getString("desc"),
										jsonObject.getString("sessid"),
										jsonObject.getString("sesstr"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(CheckAuthMode result) {
				if (result != null) {
					// On "105" the server's message is shown and the user stays on this screen to
					// retry.
					if (result.getmRet().equals("105")) {
						mToastManager.show(result.getDesc());
						return;
					} else {
						// After the check passes, the update path saves the change on the server,
						// while the forgot-password path goes on to ForgotToSubmitActivity.
						if (fromContext.equals("UpdateUserInfoActivity")) {
							editPasswordAsync();
						} else {
							finish();
							startForgotIntent.putExtra("phone", phone);
							startForgotIntent.putExtra("sessid",
									result.getmSessionId());
							startForgotIntent.putExtra("sesstr",
									result.getmSessionStr());
							startActivity(startForgotIntent,
									ForgotToSubmitActivity.class);
						}
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}

			}
		}.execute((Void) null);

	}

	/**
	 * Puts each value in its own single-entry map, in the order phone, key, code, in the list
	 * format that DownloadManager.doPost takes.
	 */
	private List<Map<String, String>> getForgotMapInfo(String phone,
			String key, String code) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> phoneMap = new HashMap<String, String>();
		phoneMap.put("phone", phone);
		list.add(phoneMap);
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("key", key);
		list.add(keyMap);
		Map<String, String> codeMap = new HashMap<String, String>();
		codeMap.put("code", code);
		list.add(codeMap);
		return list;
	}

	/**
	 * 修改密码或手机号码
	 * 
	 * @param type
	 *            //需要做的操作(1 为修改密码，其他为修改手机号码)
	 * @param sessionId
	 *            //用户sessionId
	 * 
	 */
	protected void updateUserInfoAsyncTask(final String userId,
			final String sessionId, final String oldPwd, final String uid,
			final String sessionMd5, final String phone,final String newPwd, final String type,final Context mContext) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// All fields go into one map; type "1" adds newPwd, and any other type adds phone
				// instead.
				List<Map<String, String>> postInfo = new ArrayList<Map<String, String>>();
				Map<String, String> userInfo = new HashMap<String, String>();
				userInfo.put("userId", userId);
				userInfo.put("sessionId", sessionId);
				userInfo.put("uid", uid);
				userInfo.put("oldPwd", oldPwd);
				userInfo.put("sessionMd5", sessionMd5);
				userInfo.put("type", type);
				// 如果是修改密码
				if (type.equals("1")) {
					userInfo.put("newPwd", newPwd);
				} else {
					userInfo.put("phone", phone);
				}
				postInfo.add(userInfo);
				String editPassword = DownloadManager.doPost(
						URLSet.URL_UPDATE_INFO, postInfo);
				String ret = null;
				try {
					if (editPassword != null) {
						JSONObject jsonObject = new JSONObject(editPassword);
						ret = jsonObject.getString("ret");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// "100" means success: type "1" stores the strength of the new password, and
					// other types store the new phone under AES. Both then open
					// AccountSecurityActivity and close this screen.
					if (result.equals("100")) {
						if (type.equals("1")) {
							mToastManager.show("修改密码成功");
							String strength = checkPassword(newPwd);
							setSharedPreData(mContext, "pwdStrength", strength);
						} else {
							setAESSharedPreData(mContext,
									SharedPreferenceManager.USER_PHONE, phone);
							mToastManager.show("手机号码更改成功");
						}
						hideInputMethod();
						Intent i = new Intent();
						startActivity(i, AccountSecurityActivity.class);
						finish();
						overridePendingTransition(R.anim.push_right_out,
								R.anim.push_right_in);
					} else if (result.equals("101")) {
						// A "101" result means the old password was wrong; any other code shows no
						// message.
						mToastManager.show("原密码错误");
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}
				// Runs on every outcome, so the progress dialog is dismissed whether the update
				// succeeded, failed or the network call returned nothing.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}

		}.execute((Void) null);
	}
}
