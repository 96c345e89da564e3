/*
 * Login screen. checkAndLogin validates the account and password locally and then calls
 * BaseActivity's login. The QQ, Sina and Renren buttons call SignIn.authorize; on completion
 * OtherLoginTask posts the openid, token and platform to the server. A reply of 100 stores the
 * login with keepLoginAnswer and saveLoginData and opens the question type screen, 101 opens the
 * bind account screen, and anything else shows the server's message. onStop finishes this screen
 * once the stored logged-in flag reads "true".
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import signin.SignIn;

/**
 * 登录：账号密码登录，或QQ、新浪微博、人人网账号登录（未绑定时去绑定账号）
 */
public class LoginActivity extends BaseActivity {

	/** 第三方登录的openid和token，绑定账号时使用 */
	public static String mOpenId;
	public static String mAccessToken;

	private EditText mAccountEdit;
	private EditText mPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		addTextInTitle(R.string.login);
		mAccountEdit = (EditText) findViewById(R.id.usercounts);
		mPwdEdit = (EditText) findViewById(R.id.userPassword);
		setEditTextClear(mAccountEdit, mPwdEdit);
		int[] ids = { R.id.btn_login, R.id.btn_register_new_account_textView, R.id.forgetPwd, R.id.qqBtn, R.id.sinaBtn, R.id.renrenBtn };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.image_clear) {
			mAccountEdit.setText("");
		} else if (vId == R.id.pwd_clear) {
			mPwdEdit.setText("");
		} else if (vId == R.id.btn_login) {
			checkAndLogin();
		} else if (vId == R.id.btn_register_new_account_textView) {
			startActivity(new Intent(), RegisterActivity.class);
		} else if (vId == R.id.forgetPwd) {
			startActivity(new Intent(), ForgotPasswordActivity.class);
		} else if (vId == R.id.qqBtn) {
			otherLogin("qq", GdwxQuestionApplication.getInstance().getQQId());
		} else if (vId == R.id.sinaBtn) {
			otherLogin("sina", GdwxQuestionApplication.getInstance().getWeiboKey());
		} else if (vId == R.id.renrenBtn) {
			// Renren is authorized with a null app key.
			otherLogin("renren", null);
		}
	}

	private void checkAndLogin() {
		// Both fields are trimmed, so leading and trailing spaces are never part of what is
		// checked or sent.
		String account = mAccountEdit.getEditableText().toString().trim();
		String pwd = mPwdEdit.getEditableText().toString().trim();
		// Checks run in order and only the first failure is shown: empty field, account over 32
		// characters, account neither a phone number nor an email, password outside 6 to 20
		// characters, no network.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
			mToastManager.show(R.string.prompt_info_unfilled);
		} else if (account.length() > 32) {
			mToastManager.show(R.string.prompt_user_mailboxlong);
		} else if (!isCellphone(account) && !SystemUtils.isEmail(account)) {
			mToastManager.show(R.string.prompt_email_error);
		} else if (pwd.length() > 20 || pwd.length() < 6) {
			mToastManager.show(R.string.prompt_user_passwordlong);
		} else if (!DownloadManager.isNetworkAvailable(this)) {
			mToastManager.show(R.string.check_net);
		} else {
			// The account is stored before the request, so it stays stored even if the login then
			// fails.
			setAESSharedPreData(this, SharedPreferenceManager.USER_PHONE, account);
			mProgressDialog.show();
			login(account, pwd, GdwxQuestionApplication.subjectId, this);
		}
	}

	/**
	 * 登录成功打开首页后关闭登录界面
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Any value other than "true", including the "false" default for a missing entry, keeps
		// the screen open.
		if ("true".equals(getSharedPreData(this, SharedPreferenceManager.LOGGED, "false"))) {
			finish();
		}
	}

	/**
	 * 第三方登录：取得openid后查询是否已绑定账号
	 */
	private void otherLogin(final String platform, String appKey) {
		SignIn.authorize(this, platform, appKey, new SignIn.Listener() {
			@Override
			public void onComplete(String openId, String accessToken) {
				// Stored statically before the task starts, because OtherLoginTask reads the
				// openid, token and platform from these fields.
				mOpenId = openId;
				mAccessToken = accessToken;
				GdwxQuestionApplication.platform = platform;
				mProgressDialog.show();
				new OtherLoginTask().execute();
			}
		});
	}

	private class OtherLoginTask extends AsyncTask<Void, Void, Integer> {

		private String desc;

		@Override
		protected Integer doInBackground(Void... params) {
			// doPost takes a list of parameter maps; here the list holds one map with the three
			// values.
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("openid", mOpenId);
			map.put("accesstoken", mAccessToken);
			map.put("platfrom", GdwxQuestionApplication.platform);
			list.add(map);
			String strRet = DownloadManager.doPost(URLSet.URL_OTHERLOGIN, list);
			try {
				JSONObject jsonObject = new JSONObject(strRet);
				int ret = jsonObject.getInt("ret");
				// desc is kept for every reply so onPostExecute can show the server's message; it
				// stays null when the reply has none.
				desc = jsonObject.optString("desc", null);
				if (ret == 100) {
					// Only a reply of 100 stores the login data, and this happens on the
					// background thread before returning.
					keepLoginAnswer(LoginActivity.this, jsonObject);
				}
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				// 0 stands for a failed request or unparsable reply, including a null reply, and
				// leads to the generic error toast unless desc was already read.
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// The dialog shown in otherLogin is dismissed before any branch runs.
			SystemUtils.dismissProgressDialog(mProgressDialog);
			if (ret == 100) {
				// 已绑定：直接登录
				saveLoginData();
				GdwxQuestionApplication.setState(Const.ATV_CHOOSE_QUESTION_TYPE);
				mToastManager.show(R.string.login_success);
				Intent intent = new Intent();
				// CLEAR_TOP removes activities above an existing question type screen in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent, ChooseQuestionTypeActivity.class);
			} else if (ret == 101) {
				// 未绑定：去绑定账号
				startActivity(new Intent(), BindAccountActivity.class);
			} else {
				mToastManager.show(desc != null ? desc : getString(R.string.no_net_exception));
			}
		}
	}
}
