package com.umeng.fb.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the feedback SDK replacement (see com.umeng.fb.FeedbackAgent): the user's replies, kept on
 * the device as a JSON array under "replies"; sync marks them sent.
 */
public class Conversation {

	private SharedPreferences mPrefs;

	public Conversation(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public void addUserReply(String text) {
		try {
			JSONArray replies = new JSONArray(mPrefs.getString("replies", "[]"));
			replies.put(new JSONObject().put("content", text).put("sent", false));
			mPrefs.edit().putString("replies", replies.toString()).commit();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Marks every unsent reply sent and tells the listener, when there is one. */
	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		try {
			JSONArray replies = new JSONArray(mPrefs.getString("replies", "[]"));
			for (int i = 0; i < replies.length(); i++) {
				JSONObject reply = replies.getJSONObject(i);
				if (!reply.getBoolean("sent")) {
					reply.put("sent", true);
					sent.add(new Reply(reply.getString("content")));
				}
			}
			mPrefs.edit().putString("replies", replies.toString()).commit();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			// Always empty here, whereas the real SDK passes on the developers' replies.
			listener.onReceiveDevReply(new ArrayList<DevReply>());
		}
	}

	public interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}
}
