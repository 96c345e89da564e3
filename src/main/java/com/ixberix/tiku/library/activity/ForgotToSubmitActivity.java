/*
 * Finishes password recovery by posting a new password for a phone number to the server. The phone
 * and the two session values arrive as intent extras, are read once in getData during init, and
 * are sent unchanged with the password. onClick handles both clear icons and the submit button. It
 * checks that the two entries are filled, 6 to 20 characters long and equal before
 * modificationPwdTask posts them on a background thread and reports the server's ret code in a
 * toast.
 */
package com.ixberix.tiku.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：找回密码时提交新密码的界面
 *
 * Last step of password recovery: sends the new password together with the phone and session
 * values passed in through the intent.
 */
public class ForgotToSubmitActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText newPwd;
	private EditText confirmPassword;
	private Button submitBtn;
	private String pwd;
	private String confirmPwd;
	/**
	 * sessionId, phone and sessionStr come only from the launching intent and are null if that
	 * extra is missing.
	 */
	private String sessionId;
	private String phone;
	private String sessionStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_submit_layout);
		init();
	}

	private void init() {
		addTextInTitle("忘记密码");
		newPwd = (EditText) findViewById(R.id.newPwd);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		setEditTextClear(newPwd, confirmPassword);
		getData();
		LinearLayout ll=(LinearLayout) findViewById(R.id.forgetView_SubmitView);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			}
		});
	}

	private void getData() {
		Intent i = getIntent();
		phone = i.getStringExtra("phone");
		sessionId = i.getStringExtra("sessid");
		sessionStr = i.getStringExtra("sesstr");
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		pwd = newPwd.getEditableText().toString();
		confirmPwd = confirmPassword.getEditableText().toString();
		// The clear icons are handled before any check, so they work with empty or invalid fields;
		// pwd_clear empties the confirmation box and image_clear the new password.
		if (vId == R.id.pwd_clear) {
			confirmPassword.setText("");
		} else if (vId == R.id.image_clear) {
			newPwd.setText("");
		} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
			mToastManager.show(R.string.pwd_info_unfilled);
		} else {
			// Both entries must be 6 to 20 characters; a five-character password, for example,
			// gets this toast before the equality check runs.
			if (pwd.length() > 20 || pwd.length() < 6) {
				mToastManager.show(R.string.prompt_user_passwordlong);
			} else if (confirmPwd.length() > 20 || confirmPwd.length() < 6) {
				mToastManager.show(R.string.prompt_user_passwordlong);
			}
			/* 在两次输入的密码都合法的情况下，比较两次输入的密码是否一致 */
			else if (!pwd.equals(confirmPwd)) {
				mToastManager.show(R.string.prompt_pwd_inconsistent);
			}
			/* 在密码都合法的情况下，请求URL提交新密码 */
			else {
				if (vId == R.id.submitBtn) {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					Map<String, String> mPhone = new HashMap<String, String>();
					mPhone.put("phone", phone);
					list.add(mPhone);
					Map<String, String> confirmPwdMap = new HashMap<String, String>();
					// Only the confirmation is sent as pwdnew, which equals pwd once the check
					// above passes; each parameter goes in its own single-entry map in the list
					// passed to doPost.
					confirmPwdMap.put("pwdnew", confirmPwd);
					list.add(confirmPwdMap);
					Map<String, String> sessionIdMap = new HashMap<String, String>();
					sessionIdMap.put("sessid", sessionId);
					list.add(sessionIdMap);
					Map<String, String> sessionStrMap = new HashMap<String, String>();
					sessionStrMap.put("sesstr", sessionStr);
					list.add(sessionStrMap);
					modificationPwdTask(list);
				}
			}
		}
	}

	private void modificationPwdTask(
			final List<Map<String, String>> list) {
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(
					Void... params) {
				String str = DownloadManager
						.doPost(URLSet.URL_FORGOT_PWD, list);
				if (str != null) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ret", "" + jsonObject.getInt("ret"));
						map.put("desc", "" + jsonObject.getString("desc"));
						// status must also be present as an integer; if it, ret or desc is
						// missing, the JSONException leaves the result null and the user sees the
						// no-network message.
						map.put("status", "" + jsonObject.getInt("status"));
						return map;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			protected void onPostExecute(Map<String, String> result) {
				if (result != null) {
					// Only ret 100 closes the screen; 101 and 102 show the server text and 202 a
					// fixed failure message, while any other code shows nothing, and no progress
					// dialog is used here.
					if (result.get("ret").equals("202")) {
						mToastManager.show("修改失败！");

					} else if (result.get("ret").equals("101")) {
						mToastManager.show(result.get("desc"));
					} else if (result.get("ret").equals("100")) {
						mToastManager.show(result.get("desc"));
						onBackPressed();
					} else if (result.get("ret").equals("102")) {
						mToastManager.show(result.get("desc"));
					}
				} else {
					mToastManager
							.show(getString(R.string.no_net_exception));
				}

			}
		}.execute((Void) null);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;

	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before finishing, so this also runs when a successful submit calls
		// onBackPressed.
		hideInputMethod();
		super.onBackPressed();
	}

}
