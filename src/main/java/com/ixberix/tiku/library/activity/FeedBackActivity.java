/*
 * Collects free-text feedback, checks it when the commit button is tapped, and hands it to the
 * Umeng FeedbackAgent before closing the screen. onCreate wires the views in init, then fetches
 * the InputMethodManager that both the background tap and the commit path use to hide the
 * keyboard. On a valid commit, sendFeedback attaches the stored user name and phone as contact
 * info, adds the text as a user reply on the default conversation and starts a sync. The
 * conversation is kept in a field so the listener-based sync method can reuse it.
 */
package com.ixberix.tiku.library.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.view.ToastManager;
import com.ixberix.utils.DownloadManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题反馈类
 *
 * Submits the typed text to the Umeng feedback service and closes the screen; the text must be
 * 1 to 100 characters.
 */

public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mBtnFeedBackCommit;
	private EditText mFeedEditText;
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	/**
	 * Set by sendFeedback to the agent's default conversation; it stays null until the first
	 * accepted commit.
	 */
	private Conversation c = null;
	private InputMethodManager imm;
	private RelativeLayout rl;

	private ToastManager toastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		init();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void init() {
		addTextInTitle(R.string.feedback);
		mFeedEditText = (EditText) findViewById(R.id.feedEditText);
		mBtnFeedBackCommit = (Button) findViewById(R.id.mBtnFeedBackCommit);
		mBtnFeedBackCommit.setOnClickListener(this);
		toastManager = new ToastManager(FeedBackActivity.this);

		rl = (RelativeLayout) findViewById(R.id.rl);
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the background layout dismisses the soft keyboard using the tapped
				// view's window token.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

		});

	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.mBtnFeedBackCommit) {
			// length() counts characters, so an empty box is rejected here and 101 characters fall
			// to the too-long branch; only 1 to 100 characters reach the network check.
			if (mFeedEditText.length() <= 0) {
				toastManager.show("请填写反馈内容");
			} else if (mFeedEditText.length() > 100) {
				toastManager.show("输入的文字过长");
			} else if (DownloadManager
					.isNetworkAvailable(FeedBackActivity.this) == false) {
				toastManager.show("网络信号不太好！");
			} else {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(rl.getWindowToken(), 0);
				}

				// The thanks toast and the closing of the screen follow at once, because
				// sync(null) inside sendFeedback takes no listener and neither step waits for the
				// upload result.
				sendFeedback();
				toastManager.show("感谢您的反馈,我们会尽快处理。");
				this.onBackPressed();
			}
		}

	}

	private void sendFeedback() {
		String mUserName = getAESSharedPreData(FeedBackActivity.this,
				SharedPreferenceManager.USER_NAME, "");
		String mUserAccount = getAESSharedPreData(FeedBackActivity.this,
				SharedPreferenceManager.USER_PHONE, "");

		FeedbackAgent agent = new FeedbackAgent(this);// ----反馈

		// ----向服务器提交反馈
		UserInfo info = agent.getUserInfo();
		// Reuses the UserInfo and contact map returned by the agent, creating empty ones only when
		// they are null, so other contact entries are kept and only the plain entry is
		// overwritten.
		if (info == null) {
			info = new UserInfo();
		}

		// 用文本方式提交notes到服务器
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		String feedbackText = mFeedEditText.getEditableText().toString();
		// Stored as name/phone, so a name A and a phone 123 give A/123; with nothing saved, both
		// defaults are empty and the value is just the slash.
		contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, mUserName + "/"
				+ mUserAccount);
		info.setContact(contact);
		agent.setUserInfo(info);

		c = agent.getDefaultConversation();
		c.addUserReply(feedbackText);
		c.sync(null);
	}

	/**
	 * Syncs the conversation with a listener whose callbacks do nothing. It reads c, which is only
	 * set once sendFeedback has run.
	 */
	void sync() {
		Conversation.SyncListener listener = new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replies) {

			}

			@Override
			public void onReceiveDevReply(List<DevReply> list) {

			}
		};

		c.sync(listener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
