package com.umeng.fb.model;

import java.util.Map;

/**
 * Part of the feedback SDK replacement (see com.umeng.fb.FeedbackAgent): the user's contact.
 */
public class UserInfo {

	private Map<String, String> contact;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
