/*
 * One screen edits either the password or the phone number, chosen by the "type" intent extra,
 * where "1" means password mode. onClick checks the fields locally first. In password mode it then
 * posts straight to URL_UPDATE_INFO through updateUserInfoAsyncTask, and on success it stores a
 * strength value and leaves. In phone mode it chains checkPwdAndPhone (URL_REGISTER_ONE, then
 * URL_CHECK_PWD) into sendAuthCode (URL_SEND_MESSAGE), then opens ReSendPhoneVerificationActivity
 * with the SMS key. The session values that getData reads are shared fields used by every request.
 * mProgressDialog is shown before a request, and each failure branch that shows a toast also
 * dismisses it.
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
import android.widget.TextView;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SendMsg;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mUserPwd, mUserNewPwd, mUserNewConfirmPwd;
	private EditText mPhoneEditText;
	/**
	 * Filled from the edit fields on every click, so they always hold what was typed at the last
	 * press.
	 */
	private String oldPwd, newPwd, editPhoneText, userNewConfirmPwdString;
	private Button mConfirmButton;
	/**
	 * "1" selects password mode; any other value selects phone mode, both here and in the request
	 * built by updateUserInfoAsyncTask.
	 */
	private String type;
	private String userId;
	private String sessionMd5;
	private String sessionId;
	private String uid;
	private TextView confineHint;
	/**
	 * Compared in onClick so that re-entering the current number is rejected before any request is
	 * made.
	 */
	private String storedPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pwd_activity);
		init();
	}

	/**
	 * getData runs after all views are bound because it hides some of them depending on the mode.
	 */
	private void init() {
		mUserPwd = (EditText) findViewById(R.id.userPwd);
		mUserNewPwd = (EditText) findViewById(R.id.userNewPwd);
		mUserNewConfirmPwd = (EditText) findViewById(R.id.userNewConfirmPwd);
		mPhoneEditText = (EditText) findViewById(R.id.phoneTextView);
		confineHint = (TextView) findViewById(R.id.confineHint);
		mConfirmButton = (Button) findViewById(R.id.confirmButton);
		mConfirmButton.setOnClickListener(this);
		getData();

		// A tap on the root layout closes the soft keyboard.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		//点击软件盘隐藏按钮
		ll.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v) {
        		InputMethodManager imm = (InputMethodManager) 
        		         getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
           }});

	}

	/**
	 * Phone mode keeps the old-password field visible because checkPwdAndPhone sends that password
	 * to URL_CHECK_PWD.
	 */
	private void getData() {
		type = getIntent().getStringExtra("type");
		if (type.equals("1")) {
			addTextInTitle("修改密码");
			mPhoneEditText.setVisibility(View.GONE);
		} else {
			addTextInTitle("修改手机号");
			mUserNewPwd.setVisibility(View.GONE);
			confineHint.setVisibility(View.GONE);
			mUserNewConfirmPwd.setVisibility(View.GONE);
		}
		// userId, sessionId, uid and the phone are read through the AES helper, while sessionMd5
		// comes from the plain one.
		userId = getAESSharedPreData(this, "studentId", null);
		sessionMd5 = getSharedPreData(this, SharedPreferenceManager.SESSION_ID_MD5,
				null);
		sessionId = getAESSharedPreData(this, SharedPreferenceManager.SESSION_ID,
				null);
		uid = getAESSharedPreData(this, SharedPreferenceManager.UID, null);
		storedPhone = getAESSharedPreData(this, SharedPreferenceManager.USER_PHONE, "");

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Inside the fast-double-click window a second press does nothing, not even hide the
		// keyboard.
		if (!SystemUtils.isFastDoubleClick()) {
			hideInputMethod();
			oldPwd = mUserPwd.getEditableText().toString();
			newPwd = mUserNewPwd.getEditableText().toString();
			editPhoneText = mPhoneEditText.getEditableText().toString();
			userNewConfirmPwdString = mUserNewConfirmPwd.getEditableText().toString();

			if (type.equals("1")) {
				if (!TextUtils.isEmpty(oldPwd)
						&& !TextUtils.isEmpty(newPwd)
						&& !TextUtils.isEmpty(userNewConfirmPwdString)) {
					// Accepts lengths from 6 to 20 inclusive: 5 characters shows
					// prompt_user_passwordlong, while 6 and 20 pass.
					if (newPwd.length() <= 20 & newPwd.length() >= 6) {
						if (!newPwd.equals(userNewConfirmPwdString)) {
							mToastManager
									.show(R.string.prompt_pwd_inconsistent);
						} else {
							if (newPwd.equals(oldPwd)) {
								mToastManager
										.show(R.string.prompt_same_pwd_inconsistent);
								
							} else if (id == R.id.confirmButton) {
								mProgressDialog.show();
								updateUserInfoAsyncTask(userId, sessionId,
										oldPwd, uid, sessionMd5,
										editPhoneText, newPwd, type, this);
							}
						}
					} else {
						mToastManager.show(R.string.prompt_user_passwordlong);
					}
				} else {
					mToastManager.show(R.string.pwd_info_unfilled);
				}
			} else {
				// Phone checks run in order: empty, then format via isCellphone, then equal to the
				// stored number.
				if (TextUtils.isEmpty(editPhoneText)) {
					mToastManager.show(R.string.null_phone);
				} else if (!SystemUtils.isCellphone(editPhoneText)) {
					mToastManager.show(R.string.prompt_phone_error);
				} else if(storedPhone.equals(editPhoneText)){
					mToastManager
							.show(R.string.prompt_same_phone_inconsistent);
				} else{
					if (id == R.id.confirmButton) {
						mProgressDialog.show();
						Intent intent = new Intent();
						// The next screen gets type, phone and oldPwd through this intent, and the
						// SMS key once sendAuthCode has it, so it can complete the update.
						intent.putExtra("fromContext", "UpdateUserInfoActivity");
						intent.putExtra("type", type);
						intent.putExtra("phone", editPhoneText);
						intent.putExtra("oldPwd", oldPwd);
						// The dialog stays shown through both chained tasks; it is dismissed on
						// their failure branches or after the hand-off.
						checkPwdAndPhone(userId, oldPwd, uid, intent, editPhoneText);
					}
				}
			}
		}
	}
	
	/**
	 * Sends one parameter map to two endpoints in turn. If URL_REGISTER_ONE answers ret "101", its
	 * desc text is returned. Otherwise the ret of URL_CHECK_PWD is returned. So onPostExecute
	 * compares the result against both codes and a message string. A missing response or a JSON
	 * error yields null, which shows the network message.
	 */
	private void checkPwdAndPhone(final String userId, final String oldPwd, final String uid,
			final Intent intent, final String phone) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				map.put("uid", uid);
				map.put("oldPwd", oldPwd);
				map.put("phone", phone);
				list.add(map);
				String phoneString = DownloadManager.doPost(URLSet.URL_REGISTER_ONE, list);
				if(phoneString != null){
					try {
						JSONObject phoneJson = new JSONObject(phoneString);
						// URL_CHECK_PWD is only called when the first endpoint does not report
						// "101".
						if(phoneJson.getString("ret").equals("101")){
							return phoneJson.getString("desc");
						} else{
							String str = DownloadManager.doPost(URLSet.URL_CHECK_PWD, list);
							if (str != null) {
								JSONObject json = new JSONObject(str);
								return json.getString("ret");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// "100" goes on to sendAuthCode without dismissing the dialog; any result
					// other than the three handled strings leaves the dialog showing.
					if (result.equals("100")) {
						sendAuthCode(editPhoneText, intent);
					} else if(result.equals("101")) {
						mToastManager.show("密码错误");
						SystemUtils.dismissProgressDialog(mProgressDialog);
					} else if (result.equals("账号已被注册")) {
						mToastManager.show("账号已被注册");
						SystemUtils.dismissProgressDialog(mProgressDialog);
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
					SystemUtils.dismissProgressDialog(mProgressDialog);
				}
			}
		}.execute((Void) null);
	}

	/**
	 * On ret "100" this opens ReSendPhoneVerificationActivity with the given intent and the SMS
	 * key, and finishes this screen. Ret "101" means the daily SMS limit has been reached.
	 */
	protected void sendAuthCode(final String phone, final Intent intent) {
		new AsyncTask<Void, Void, SendMsg>() {

			@Override
			protected SendMsg doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				list.add(map);
				String strRet = DownloadManager.doPost(
						URLSet.URL_SEND_MESSAGE, list);
				if (strRet != null) {
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						// ret is read as an int and turned into text, so 100 becomes "100". A
						// missing "key" throws, is caught, and yields null.
						return new SendMsg("" + jsonObject.getInt("ret"),jsonObject.getString("key"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(SendMsg result) {
				if (result != null) {					
					if (result.getmRet().equals("101")) {
						mToastManager.show("发送短信已超过三次，明天再来！");
						SystemUtils.dismissProgressDialog(mProgressDialog);
					} else if (result.getmRet().equals("100")) {
						// The key joins type, phone and oldPwd already in the intent before the
						// next screen starts.
						intent.putExtra("key", result.getKey());
						startActivity(intent, ReSendPhoneVerificationActivity.class);
						finish();
						SystemUtils.dismissProgressDialog(mProgressDialog);
					}

				} else {
					mToastManager.show(getString(R.string.no_net_exception));
					SystemUtils.dismissProgressDialog(mProgressDialog);
				}
			}
		}.execute((Void) null);
	}

	/**
	 * errorString and errorRet belong to this task instance. They are written in doInBackground
	 * and read in onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	protected void updateUserInfoAsyncTask(final String userId,
			final String sessionId, final String oldPwd, final String uid,
			final String sessionMd5, final String phone, final String newPwd,
			final String type, final Context mContext) {
		new AsyncTask<Void, Void, String>() {

			private String errorString;
			private int errorRet;

			@Override
			protected String doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				map.put("sessionId", sessionId);
				map.put("uid", uid);
				map.put("oldPwd", oldPwd);
				map.put("sessionMd5", sessionMd5);
				map.put("type", type);
				// Password mode sends newPwd; phone mode sends the phone instead, and oldPwd goes
				// in both cases.
				if(type.equals("1")){
					map.put("newPwd", newPwd);
				} else {
					map.put("phone", phone);
				}
				
				list.add(map);
				String response = DownloadManager.doPost(
						URLSet.URL_UPDATE_INFO, list);
				// no response means a network failure, reported in onPostExecute
				if (response == null) {
					return null;
				}
				try {
					JSONObject json = new JSONObject(response);
					// On ret 100 the desc is returned only as a non-null success marker; its text
					// is not shown.
					if (json.getInt("ret") == 100) {
						return json.getString("desc");
					} else {
						errorString = json.getString("desc");
						errorRet = json.getInt("ret");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					if (type.equals("1")) {
						mToastManager.show("修改密码成功");
						// The value checkPassword returns for the new password is stored under
						// "pwdStrength".
						String strength = checkPassword(newPwd);
						setSharedPreData(mContext, "pwdStrength", strength);
					} else {
						setAESSharedPreData(mContext, SharedPreferenceManager.USER_PHONE, phone);
						mToastManager.show("手机号码更改成功");
					}
					
					hideInputMethod();
					// onBackPressed hides the keyboard again and leaves the screen.
					onBackPressed();
				} else {
					SystemUtils.dismissProgressDialog(mProgressDialog);
					// errorRet keeps its default 0 when no response came or the JSON failed to
					// parse. That falls to the default case and shows a network-error message.
					switch (errorRet) {
					// Codes 101, 201 and 202 show the server's own desc; any other non-zero code
					// also gets the network message.
					case 101:
						mToastManager.show(errorString);
						break;
					case 201:
						mToastManager.show(errorString);
						break;
					case 202:
						mToastManager.show(errorString);
						break;
					default:
						mToastManager.show(getString(R.string.no_net_exception));
						break;
					}

				}
			}
		}.execute((Void) null);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		attribute.mAddBackButton = true;

	}

	@Override
	public void onBackPressed() {
		// Closes the keyboard before the screen goes, whether from the back key or from a
		// successful update.
		hideInputMethod();
		super.onBackPressed();
	}

}
