/*
 * Screen that links a third-party login to an app account, opening on a panel that asks whether
 * the user already has an account. The "registered" button swaps that panel for an account and
 * password form, and "unregistered" opens RegisterActivity after setting the application state to
 * 3. The confirm button checks the input, then bindAccount posts it on a background task and reads
 * the JSON reply. A "success" description saves the login, finishes this screen and opens
 * SettingActivity. Back returns from the form to the choice panel, and from the choice panel it
 * leaves the screen.
 */
package com.ixberix.tiku.library.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.User;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BindAccountActivity  extends BaseActivity implements OnClickListener{
	private LinearLayout rootLayout;
	
	private InputMethodManager imm;//输入法
	/**绑定区域与选择区域*/
	private View bindLayoutView,bindOrRegLayoutView;
	
	private Button bindConfirmBtn,registed_bind,unregister_bind;
	
	private EditText accountEdit,pwdEdit;
	protected ProgressDialog mAccountProgressDialog;
	/**
	 * Set to 0 in onPostExecute once the bind reply is "success".
	 */
	int state = 1;//默认是1，绑定成功后是0
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_account);
		init();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	}
	private void init(){
		registed_bind = (Button) findViewById(R.id.registed_bind); //已注册按钮
		registed_bind.setOnClickListener(this);
		
		bindConfirmBtn = (Button) findViewById(R.id.bindConfimBtn); //绑定确认按钮
		bindConfirmBtn.setOnClickListener(this);
		
		unregister_bind = (Button) findViewById(R.id.unregister_bind); //未注册
		unregister_bind.setOnClickListener(this);
		
		addTextInTitle(R.string.bind_account);
		
		accountEdit = (EditText) findViewById(R.id.bindAccountsText); //邮箱或手机号
		pwdEdit = (EditText) findViewById(R.id.bindPwdText);			//密码
		
		bindOrRegLayoutView = findViewById(R.id.bindOrRegLayoutView);
		bindLayoutView = findViewById(R.id.bindLayoutView);
		
		SystemUtils.dismissProgressDialog(mProgressDialog);
		rootLayout = (LinearLayout) findViewById(R.id.ll);
		
		rootLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
			}	
		});
	}
	/**
	 * 帐号绑定
	 * @param account
	 * @param username 
	 * @param pwd
	 * @param openid
	 * @param accesstoken
	 * @param platform
	 * @param registered
	 */
	private void bindAccount(final String account,final String username,final String pwd,final String openid,final String accesstoken,final String platform,final String registered){
		// The network post and JSON parsing run in doInBackground, off the UI thread. The toasts,
		// dialog and navigation run in onPostExecute on the main thread.
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				// Stays null if doPost returns null or parsing throws. onPostExecute shows a null
				// result as the no-network message.
				String errorDesc = null;
				
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				Map<String,String> eMap = new HashMap<String,String>();
				eMap.put("email", account);
				list.add(eMap);
				
				Map<String,String> pMap = new HashMap<String,String>();
				pMap.put("pwd", pwd);
				list.add(pMap);
				
				Map<String,String> oiMap = new HashMap<String,String>();
				pMap.put("openid", openid);
				list.add(oiMap);
				
				Map<String,String> atMap = new HashMap<String,String>();
				pMap.put("accesstoken", accesstoken);
				list.add(atMap);
				
				Map<String,String> pftMap = new HashMap<String,String>();
				pMap.put("platfrom", platform);
				list.add(pftMap);
				
				Map<String,String> rMap = new HashMap<String,String>();
				pMap.put("registered", registered);
				list.add(rMap);
				
				// The platform is stored on the application before the post, so it is set even if
				// binding fails.
				GdwxQuestionApplication.platform=platform;
				String strRet = DownloadManager.doPost(URLSet.URL_ACCOUNTBOUND,list);
				
				
				if (strRet != null) {
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						int ret = jsonObject.getInt("ret");
						
						// A User is built only when ret is 100. The "desc" value is read whatever
						// ret is, and that description decides what onPostExecute does.
						if (ret == 100) {

							int userid = jsonObject.getInt("userid");
							String sessionid = jsonObject.getString("sessionid");
							String userName = jsonObject.getString("username");
							user = new User(userName, userid, sessionid, null, null);
						
						}
						// If "desc" is missing, or if ret is 100 but a user field is missing, the
						// exception is caught and errorDesc remains null.
						errorDesc = jsonObject.getString("desc");

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				return errorDesc;

			}

			protected void onPostExecute(String result) {
				if (result != null) {
					// Only the exact text "success" counts as bound. Any other description is
					// shown to the user as it stands.
					if (result.equals("success")) {
						saveLoginData();
						mToastManager.show(R.string.bind_success);
						state = 0;
						
						SystemUtils.dismissProgressDialog(mProgressDialog);
						finish();
						
						Intent i = new Intent();
						// With CLEAR_TOP, an existing SettingActivity in the task is brought
						// forward and the activities above it are removed.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i, SettingActivity.class);
						
					} else {
						mToastManager.show(result);
					}

				} else {
					mToastManager.show(BindAccountActivity.this.getString(R.string.no_net_exception));
				}

				// Runs on every outcome, so the progress dialog never outlives the request.
				SystemUtils.dismissProgressDialog(mAccountProgressDialog);
			}

		}.execute();
	}
	/**
	 * A GONE bind form means the choice panel is showing, so back leaves the screen. Otherwise
	 * back only swaps the panels.
	 */
	public void onBackPressed(){
			SystemUtils.dismissProgressDialog(mAccountProgressDialog);
			hideInputMethod();
			if(bindLayoutView.getVisibility()==View.GONE){
				finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in); //添加动画
			}else{
				bindOrRegLayoutView.setVisibility(View.VISIBLE);
				bindLayoutView.setVisibility(View.GONE);
			}
	}
	@Override
	protected void onCreateAttribute(BaseActivity.BaseAttribute attribute) {
		attribute.mAddBackButton = true;
	}
	public void onClick(View v) {
		// Without a network, no button does anything beyond this toast, not even the panel switch.
		if(!DownloadManager.isNetworkAvailable(this)){
			mToastManager.show(R.string.check_net);
		}else{
			int vId = v.getId();
			if (imm.isActive()) { //编辑框展开的状态  下面就是收缩
				imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0); //隐藏键盘
			}
			bindOrRegLayoutView = findViewById(R.id.bindOrRegLayoutView);
			bindLayoutView = findViewById(R.id.bindLayoutView);
			if(vId == R.id.registed_bind){
				bindOrRegLayoutView.setVisibility(View.GONE);
				bindLayoutView.setVisibility(View.VISIBLE);
			}else if(vId == R.id.unregister_bind){//去注册账号
				GdwxQuestionApplication.setState(3);
				Intent i = new Intent();
				startActivity(i, RegisterActivity.class);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); //添加动画
			}else if(vId == R.id.bindConfimBtn){
				String accounts = accountEdit.getEditableText().toString().trim();
				String password = pwdEdit.getEditableText().toString().trim();
				// Checks run in order: both fields filled, account at most 32 characters, account
				// a cellphone or email. Then the account is saved, and only after that is the
				// password length checked (6 to 20). An account is therefore stored even when its
				// password is rejected.
				if (TextUtils.isEmpty(accounts) || TextUtils.isEmpty(password)) {
					mToastManager.show(R.string.prompt_info_unfilled);
				} else {
					if(accounts.length()>32){
						mToastManager.show(R.string.prompt_user_mailboxlong);
					}else if (!(this.isCellphone(accounts)) && (!SystemUtils.isEmail(accounts))) {
						mToastManager.show(R.string.prompt_email_error);
					} else {
						setAESSharedPreData(this,SharedPreferenceManager.USER_PHONE, accounts);
						if(password.length()>20||password.length()<6){
							mToastManager.show(R.string.prompt_user_passwordlong);
						}else{
							mAccountProgressDialog = ProgressDialog.show(this, null, this.getString(R.string.loging), true, true);	
							// The username is passed empty and registered as "1". The openid and
							// access token come from static fields on LoginActivity, filled by the
							// earlier third-party login.
							bindAccount(accounts, "", password, LoginActivity.mOpenId, LoginActivity.mAccessToken,GdwxQuestionApplication.platform, "1");
						}
					}
				}
			}
		
		}
		
	}
	 /**
	  * 验证输入的手机号码是否合法的一个规则
	  * @param cellphone 用户输入的手机号码
	  * @return
	  */
	 @Override
	 public  boolean isCellphone(String cellphone){  
		 // matches() tests the whole string, so only 11 digits starting with 1 pass. For example,
		 // "13812345678" matches, while "138123456789" (12 digits) and "23812345678" fail.
		 String regex = "1[0-9]{10}"; 
		 Pattern p = Pattern.compile( regex );  
		 Matcher m = p.matcher( cellphone );  
		 return m.matches();  
	 }  
}
