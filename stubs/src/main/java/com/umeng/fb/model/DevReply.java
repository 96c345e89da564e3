package com.umeng.fb.model;

/**
 * Part of the feedback SDK replacement (see com.umeng.fb.FeedbackAgent): a reply from the
 * developers; this replacement receives none.
 */
public class DevReply extends Reply {

	public DevReply(String content) {
		super(content);
	}
}
