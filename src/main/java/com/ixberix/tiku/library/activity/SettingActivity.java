/*
 * Settings screen. refresh, run on every onResume and right after logout, shows the stored user
 * name and the logout button when the logged-in flag is "true", otherwise the login text with the
 * button hidden, and shows the new version marks from UpdateManager.isNewVersion. onClick sends
 * each row to its screen or action; the account and account security rows lead to login when not
 * logged in.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.update.UpdateManager;

/**
 * 设置：账号、账号安全、意见反馈、检查更新、客服电话、推荐应用、退出登录
 */
public class SettingActivity extends BaseActivity {

	private TextView mUserAccounts;
	private View mLogOutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		addTextInTitle(R.string.setting);
		mUserAccounts = (TextView) findViewById(R.id.userAccounts);
		mLogOutBtn = findViewById(R.id.btn_LogOut);
		int[] ids = { R.id.userAccounts, R.id.accountSecurityView, R.id.ReportProblemView, R.id.updateVersionView, R.id.hotLine, R.id.recommendApp, R.id.btn_LogOut };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private boolean isLogged() {
		return "true".equals(getSharedPreData(this, SharedPreferenceManager.LOGGED, "false"));
	}

	/** 登录状态和新版本标志 */
	private void refresh() {
		if (isLogged()) {
			mUserAccounts.setText(getAESSharedPreData(this, SharedPreferenceManager.USER_NAME, ""));
			mLogOutBtn.setVisibility(View.VISIBLE);
		} else {
			mUserAccounts.setText(R.string.login);
			mLogOutBtn.setVisibility(View.GONE);
		}
		// The flag is read only here, so a change made by an update check shows at the next
		// refresh.
		int newVersion = UpdateManager.isNewVersion ? View.VISIBLE : View.GONE;
		findViewById(R.id.tv_new_version).setVisibility(newVersion);
		findViewById(R.id.img_new_version).setVisibility(newVersion);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.userAccounts) {
			// When logged in, tapping the account does nothing.
			if (!isLogged()) {
				startActivity(new Intent(), LoginActivity.class);
			}
		} else if (vId == R.id.accountSecurityView) {
			startActivity(new Intent(), isLogged() ? AccountSecurityActivity.class : LoginActivity.class);
		} else if (vId == R.id.ReportProblemView) {
			startActivity(new Intent(), FeedBackActivity.class);
		} else if (vId == R.id.updateVersionView) {
			new UpdateManager(this).checkUpdateVersion();
		} else if (vId == R.id.hotLine) {
			callPhone(this, gdwxPhoneNumber);
		} else if (vId == R.id.recommendApp) {
			// The title and URL go through the application's static fields, set before starting
			// the screen, not through the Intent.
			GdwxQuestionApplication.webviewTitle = ((TextView) v).getText().toString();
			GdwxQuestionApplication.webviewUrl = URLSet.URL_REC_APP;
			startActivity(new Intent(), WebViewActivity.class);
		} else if (vId == R.id.btn_LogOut) {
			commitLogout();
			// Refreshing right after logout hides the logout button without waiting for onResume.
			refresh();
		}
	}
}
