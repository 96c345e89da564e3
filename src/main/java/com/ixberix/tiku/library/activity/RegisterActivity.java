/*
 * Phone registration screen. onClick checks the fields, agreement checkbox and network;
 * RegisterTask then asks the server whether the phone is free and, if so, asks it to send an SMS
 * code, keeping the key from that reply. On success it opens the verification screen with phone,
 * nickname, password, key and a fromContext value, and finishes this screen; any error text is
 * shown as a toast and the user stays on the form.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机注册：验证手机号未注册，发送短信验证码，再到验证码界面完成注册
 */
public class RegisterActivity extends BaseActivity {

	private EditText mNickNameEdit, mPhoneEdit, mPwdEdit, mConfirmPwdEdit;
	private CheckBox mAgreementCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		addTextInTitle(R.string.reg);
		mNickNameEdit = (EditText) findViewById(R.id.userRegNickName);
		mPhoneEdit = (EditText) findViewById(R.id.phoneEditText);
		mPwdEdit = (EditText) findViewById(R.id.registerPwdEdText);
		mConfirmPwdEdit = (EditText) findViewById(R.id.userConfirmPassword);
		mAgreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
		findViewById(R.id.agreement).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.agreement) {
			startActivity(new Intent(), UserAgreementActivity.class);
			return;
		}
		String nickName = mNickNameEdit.getEditableText().toString().trim();
		String phone = mPhoneEdit.getEditableText().toString().trim();
		// Passwords are not trimmed, unlike nickname and phone, so a space is caught by the
		// contains check below rather than being dropped.
		String pwd = mPwdEdit.getEditableText().toString();
		String confirmPwd = mConfirmPwdEdit.getEditableText().toString();
		// Checks run in order and only the first failure is shown; an empty phone has its own
		// message ahead of the other empty fields.
		if (TextUtils.isEmpty(phone)) {
			mToastManager.show(R.string.null_phone);
		} else if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
			mToastManager.show(R.string.prompt_info_unfilled);
		} else if (!isCellphone(phone)) {
			mToastManager.show(R.string.prompt_phone_error);
		} else if (nickName.length() > 16) {
			mToastManager.show(R.string.prompt_user_nicknamelong);
		} else if (pwd.contains(" ")) {
			mToastManager.show(R.string.isSpaces);
		} else if (pwd.length() > 20 || pwd.length() < 6) {
			mToastManager.show(R.string.prompt_user_passwordlong);
		} else if (!pwd.equals(confirmPwd)) {
			mToastManager.show(R.string.prompt_pwd_inconsistent);
		} else if (!mAgreementCheckBox.isChecked()) {
			mToastManager.show(R.string.argHint);
		} else if (!DownloadManager.isNetworkAvailable(this)) {
			mToastManager.show(R.string.check_net);
		} else {
			mProgressDialog.show();
			new RegisterTask(nickName, phone, pwd).execute();
		}
	}

	/**
	 * 先验证手机号未注册，再发送验证码
	 */
	private class RegisterTask extends AsyncTask<Void, Void, String> {

		private String nickName, phone, pwd;
		private String key;

		RegisterTask(String nickName, String phone, String pwd) {
			this.nickName = nickName;
			this.phone = phone;
			this.pwd = pwd;
		}

		@Override
		protected String doInBackground(Void... params) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			list.add(map);
			try {
				// Both requests send the same one-map list holding only the phone.
				JSONObject jsonObject = new JSONObject(DownloadManager.doPost(URLSet.URL_REGISTER_ONE, list));
				// "101"：已注册
				if (!jsonObject.getString("ret").equals("100")) {
					return jsonObject.getString("desc");
				}
				jsonObject = new JSONObject(DownloadManager.doPost(URLSet.URL_SEND_MESSAGE, list));
				if (jsonObject.getInt("ret") != 100) {
					return jsonObject.getString("desc");
				}
				// The key from the SMS reply is handed to the verification screen in
				// onPostExecute.
				key = jsonObject.getString("key");
				// null means success; any string is a message to show.
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				// Network or parse failures, including a null reply, become the generic no-network
				// message.
				return getString(R.string.no_net_exception);
			}
		}

		@Override
		protected void onPostExecute(String error) {
			SystemUtils.dismissProgressDialog(mProgressDialog);
			if (error != null) {
				mToastManager.show(error);
				return;
			}
			Intent i = new Intent();
			i.putExtra("phone", phone);
			// fromContext marks RegisterActivity as the screen that opened the verification step.
			i.putExtra("fromContext", "RegisterActivity");
			i.putExtra("userName", nickName);
			i.putExtra("pwd", pwd);
			i.putExtra("key", key);
			startActivity(i, ReSendPhoneVerificationActivity.class);
			// Finishing here means back from the verification screen does not return to this form.
			finish();
		}
	}
}
