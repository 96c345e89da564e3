/*
 * Account security screen. It reads the last login date, phone, mail and password strength through
 * getAESSharedPreData, each with a default, and shows them. The strength text is coloured by its
 * value. The edit-phone and edit-password buttons open UpdateUserInfoActivity with a type extra,
 * then close this screen.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;

/**
 * 账户安全 
 *
 * Shows last login time, phone, mail and password strength from encrypted preferences, with
 * buttons to edit them.
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

	private TextView userLoginLastTime;
	private TextView userMailTextView;
	private TextView userPwdStrengthen;
	private Button editPhoneNumber;
	private Button editPwd;
	private Button editEmail;
	private Button editOtherLogin;
	private TextView userPhoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security_activity);
		init();
	}

	private void init() {
		addTextInTitle("账户安全");
		// With no stored login date, the current local system date is shown instead.
		String lastLoginDate=getAESSharedPreData(this, SharedPreferenceManager.LOGIN_DATE, getLocalSystemDate());
		String userPhone=getAESSharedPreData(this, SharedPreferenceManager.USER_PHONE, "");
		String userMail=getAESSharedPreData(this, SharedPreferenceManager.USER_MAIL, null);
		// A missing or empty mail shows a fixed placeholder text.
		if(userMail==null||userMail.equals("")) userMail="暂无邮箱";
		userLoginLastTime=(TextView)findViewById(R.id.userLoginLastTime);
		userLoginLastTime.setText(lastLoginDate);
		
		userPhoneNumber=(TextView)findViewById(R.id.userPhoneNumber);
		userPhoneNumber.setText(userPhone);
		
		userMailTextView=(TextView)findViewById(R.id.userMail);
		userMailTextView.setText(userMail);
		
		userPwdStrengthen=(TextView)findViewById(R.id.userPwdStrengthen);
		setTextColors();
		
		editPhoneNumber=(Button)findViewById(R.id.editPhoneNumber);
		editPhoneNumber.setOnClickListener(this);
		
		editEmail=(Button)findViewById(R.id.editEmail);
		editEmail.setOnClickListener(this);
		
		editPwd=(Button)findViewById(R.id.editPwd);
		editPwd.setOnClickListener(this);
		
		editOtherLogin=(Button)findViewById(R.id.editOtherLogin);
		editOtherLogin.setOnClickListener(this);
	}
	
	/**
	 * Only the exact values 弱, 中 and 强 change the colour, to red, yellow and green. Any other
	 * value, including the empty default, keeps the layout's colour.
	 */
	private void setTextColors() {
		String strength=getAESSharedPreData(this, SharedPreferenceManager.PWD_STRENGTH, "");
		userPwdStrengthen.setText(strength);
		if(strength.equals("弱")){
			userPwdStrengthen.setTextColor(getResources().getColor(R.color.red));
		}else if(strength.equals("中")){
			userPwdStrengthen.setTextColor(Color.YELLOW);
		}else if(strength.equals("强")){
			userPwdStrengthen.setTextColor(getResources().getColor(R.color.guidgreen));
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		// Only the back-button flag is set; this override does not call super.
		attribute.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		Intent i;
		int vId = v.getId();
		// The type extra selects the edit mode: "2" for the phone and "1" for the password. finish
		// removes this screen from the back stack, so it is created again, rereading its values,
		// the next time it is opened.
		if (vId == R.id.editPhoneNumber) {
			i=new Intent(this,UpdateUserInfoActivity.class);
			i.putExtra("type", "2");
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			finish();
		} else if (vId == R.id.editPwd) {
			i=new Intent(this,UpdateUserInfoActivity.class);
			i.putExtra("type", "1");
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			finish();
		}
		
	}

}
