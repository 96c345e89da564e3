package com.umeng.fb.model;

/**
 * Part of the feedback SDK replacement (see com.umeng.fb.FeedbackAgent): one reply's text.
 */
public class Reply {

	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
