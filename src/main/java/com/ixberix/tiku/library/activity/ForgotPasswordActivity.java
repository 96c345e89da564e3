/*
 * Runs the first step of password recovery: the user enters a phone number, the server is asked
 * whether it is registered, and if so an SMS code is requested before the verification screen
 * opens. onClick checks the number and shows the shared progress dialog, then authPhoneInTheDb
 * posts the number on a background thread. On a registered reply,
 * jumpReSendPhoneVerificationActivity prepares the next intent and calls sendAuthCode. The
 * progress dialog stays up across both requests and is dismissed by whichever step ends the chain,
 * and a hint below the input is coloured with text spans.
 */
package com.ixberix.tiku.library.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SendMsg;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 说明：找回密码的的第一个界面
 *
 * First step of password recovery: checks that the phone number is registered, asks for an SMS
 * code, then opens the verification screen.
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mForgetPhoneNumberEditText;
	private Button mNextBtn;
	/**
	 * Rebuilt on every valid next tap as a one-entry list holding the phone; authPhoneInTheDb
	 * receives it through a parameter of the same name.
	 */
	private List<Map<String, String>> phonelist = null;
	private InputMethodManager imm;
	private TextView mText;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);
		init();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void init() {
		addTextInTitle("忘记密码");
		mForgetPhoneNumberEditText = (EditText) findViewById(R.id.forgerPhoneNumberEidtText);

		mText = (TextView) findViewById(R.id.text);
		mNextBtn = (Button) findViewById(R.id.nextBtn);
		mNextBtn.setOnClickListener(this);
		setEditTextClear(mForgetPhoneNumberEditText, null);
		setTextColor();
		ll = (LinearLayout) findViewById(R.id.forgetView_inputPhoneView);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	private void setTextColor() {
		
		
		// The red span covers only the first character and the gray span runs from index 1 to 35,
		// which is the full length of this text; a text shorter than 35 characters would make
		// setSpan throw IndexOutOfBoundsException.
		SpannableString s = new SpannableString("!如果您是邮箱注册会员，请登录www.ed.example找回您的密码");
		s.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 1, 35,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mText.setText(s);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		String phone = mForgetPhoneNumberEditText.getEditableText().toString();
		// The phone is checked before the button id, so any tap other than the clear icon shows
		// the phone error when the number is malformed; only the next button goes on to the
		// server.
		if (vId == R.id.image_clear) {
			mForgetPhoneNumberEditText.setText("");
		} else if (!isCellphone(phone)) {
			mToastManager.show(R.string.prompt_phone_error);
		} else {
			
			if (vId == R.id.nextBtn) {// 忘记密码界面,点击确认按钮:验证输入的电话号码是否是数据库中注册过的
				Map<String, String> map = new HashMap<String, String>();
				phonelist = new ArrayList<Map<String, String>>();
				map.put("phone", phone);
				phonelist.add(map);

				// Shown here but not dismissed on the registered path of authPhoneInTheDb;
				// sendAuthCode's onPostExecute dismisses it instead.
				mProgressDialog.show();
				authPhoneInTheDb(phonelist, phone);
			}
		}
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	/**
	 * 
	 * 说明：验证输入的电话号码在数据库中是否注册过;如果没有注册:则页面上消息弹框提示"帐号未注册，不能修改密码
	 * 
	 * */

	private void authPhoneInTheDb(final List<Map<String, String>> phonelist,
			final String phone) {
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... param) {
				Map<String, String> map = null;
				String strRet = DownloadManager.doPost(URLSet.URL_REGISTER_ONE,
						phonelist);
				// A null response, a body that is not JSON, or a reply missing ret or desc all
				// leave map null, which onPostExecute reports with the no-network message.
				if (strRet != null) {
					try {
						map = new HashMap<String, String>();
						JSONObject jsonObject = new JSONObject(strRet);
						map.put("ret", jsonObject.getString("ret"));
						map.put("desc", jsonObject.getString("desc"));
					} catch (Exception e) {
						map = null;
					}
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				if (result != null) {

					// Ret 101 continues to the SMS request and keeps the dialog showing; 100 shows
					// the not-registered message; any other code shows the server's desc.
					if (result.get("ret").equals("101")) {

						jumpReSendPhoneVerificationActivity(phone);


					} else if (result.get("ret").equals("100")) {
						mToastManager.show("帐号未注册，不能修改密码");
						SystemUtils.dismissProgressDialog(mProgressDialog);
					} else {
						mToastManager.show(result.get("desc"));
						SystemUtils.dismissProgressDialog(mProgressDialog);
					}
				}

				else {
					mToastManager.show(getString(R.string.no_net_exception));
					SystemUtils.dismissProgressDialog(mProgressDialog);
				}
			}

		}.execute((Void) null);
	}

	private void jumpReSendPhoneVerificationActivity(String phone) {
		Intent i = new Intent();
		i.putExtra("phone", phone);
		// The intent gets phone and fromContext here, but its key extra and target class are added
		// only after the SMS request returns 100.
		i.putExtra("fromContext", "ForgotPasswordActivity");
		// 发送短信验证码
		sendAuthCode(phone, i);

	}

	protected void sendAuthCode(final String phone, final Intent i) {
		new AsyncTask<Void, Void, SendMsg>() {

			@Override
			protected SendMsg doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> m = new HashMap<String, String>();
				m.put("phone", phone);
				list.add(m);
				String strRet = DownloadManager.doPost(
						URLSet.URL_SEND_MESSAGE, list);

				try {
					if (strRet != null) {
						JSONObject jsonObject = new JSONObject(strRet);
						if (jsonObject.getInt("ret") == 100) {
							// On 100 the SendMsg carries the server's key; on any other ret it
							// carries desc in the same slot, which is why onPostExecute shows
							// getKey() as the error text for 101.
							return new SendMsg("" + jsonObject.getInt("ret"),
									jsonObject.getString("key"));
						} else {
							return new SendMsg("" + jsonObject.getInt("ret"),
									jsonObject.getString("desc"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;

			}

			@Override
			protected void onPostExecute(SendMsg result) {
				if (result != null) {
					// Ret values other than 100 and 101 show nothing; every path, including a null
					// result, dismisses the progress dialog at the end.
					if (result.getmRet().equals("101")) {
						mToastManager.show(result.getKey());
					} else if (result.getmRet().equals("100")) {
						i.putExtra("key", result.getKey());
						startActivity(i, ReSendPhoneVerificationActivity.class);
						// finish removes this screen from the back stack, so going back from the
						// verification step does not return to phone entry.
						finish();
					}

				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);

			}
		}.execute((Void) null);

	}


}
