package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement of the Umeng feedback SDK, which can't be had here, written from
 * FeedBackActivity's calls alone. It keeps the user's contact and the conversation on the device
 * (shared preferences "umeng_fb"); nothing is sent over the network.
 */
public class FeedbackAgent {

	private SharedPreferences mPrefs;

	public FeedbackAgent(Context context) {
		mPrefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	/** The stored contact, or null before any was set. */
	public UserInfo getUserInfo() {
		Map<String, String> contact = new HashMap<String, String>();
		for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
			if (e.getKey().startsWith("contact.")) {
				contact.put(e.getKey().substring(8), (String) e.getValue());
			}
		}
		if (contact.isEmpty()) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (info.getContact() != null) {
			for (Map.Entry<String, String> e : info.getContact().entrySet()) {
				editor.putString("contact." + e.getKey(), e.getValue());
			}
		}
		editor.commit();
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mPrefs);
	}
}
